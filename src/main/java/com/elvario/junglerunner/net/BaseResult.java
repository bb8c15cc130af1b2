/*
 * Parses a server answer: fromJSONString keeps the parsed object in jobj, reads the required
 * result and nexttime strings, then calls parseDetail so subclasses read the rest from jobj; a
 * missing key throws JSONException before parseDetail runs.
 */
package com.elvario.junglerunner.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer: {"result","nexttime",...}; subclasses read the rest in parseDetail.
 */
public abstract class BaseResult {

	protected JSONObject jobj;
	protected String result;
	protected String nexttime;

	public void fromJSONString(String s) throws JSONException {
		jobj = new JSONObject(s);
		result = jobj.getString("result");
		nexttime = jobj.getString("nexttime");
		parseDetail();
	}

	protected abstract void parseDetail() throws JSONException;

	public String getResult() {
		return result;
	}

	public String getNexttime() {
		return nexttime;
	}

	public void setNexttime(String nexttime) {
		this.nexttime = nexttime;
	}
}

package com.elvario.junglerunner.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushResult extends BaseResult {

	private final String TID_STR = "tid";
	private final String TYPE_STR = "type";
	private final String TITLE_STR = "title";
	private final String CON_STR = "content";
	private final String LCON_STR = "lcontent";
	private final String TIME_STR = "time";
	private final String TIMES_STR = "times";
	private List<PushData> list;		
		@Override
		protected void parseDetail() throws JSONException {
			 // getJSONArray and every getString below throw JSONException on a missing key, so one
			 // incomplete item aborts the whole parse.
			 JSONArray ja = jobj.getJSONArray("data");
			 list = new ArrayList<PushData>();
			 if(ja.length() > 0){
				 for(int i=0;i<ja.length();i++){
					 JSONObject job = ja.getJSONObject(i);
					 PushData mData = new PushData();
					 mData.setTid(job.getString(TID_STR));
					 mData.setType(job.getString(TYPE_STR));
					 mData.setTitle(job.getString(TITLE_STR));
					 mData.setContent(job.getString(CON_STR));
					 mData.setLContent(job.getString(LCON_STR));
					 mData.setTime(job.getString(TIME_STR));
					 mData.setTimes(job.getString(TIMES_STR));
					 list.add(mData);
				 }				 
			 }
		}
		public List<PushData> getList() {
			return list;
		}
		@Override
		public String toString(){
			// Always writes result "0" and an empty message. Each item opens its own brace, so an
			// empty list comes out as [], and JSONObject.quote escapes each item's values.
			String s ="{\"result\":\"0\",\"message\":\"\",\"nexttime\":\"" + this.nexttime + "\",\"data\":[";
			for(int i=0;i<list.size();i++){
				s += "{\"tid\":" + JSONObject.quote(list.get(i).getTid()) + ",";
				s += "\"type\":" + JSONObject.quote(list.get(i).getType()) + ",";
				s += "\"title\":" + JSONObject.quote(list.get(i).getTitle()) + ",";
				s += "\"content\":" + JSONObject.quote(list.get(i).getContent()) + ",";
				s += "\"lcontent\":" + JSONObject.quote(list.get(i).getLContent()) + ",";
				s += "\"time\":" + JSONObject.quote(list.get(i).getTime()) + ",";
				s += "\"times\":" + JSONObject.quote(list.get(i).getTimes()) + "}";
				if(i < list.size() - 1)
				s+=",";
			}
			s += "]}";
			return s;
		}
		public void addList(PushData pd){
			list.add(pd);
		}
		/**
		 * Removes by position, so later items shift down by one.
		 */
		public void delList(int iPd){
			list.remove(iPd);
		}
		public class PushData{
			private String tid;
			private String type;
			private String title;
			private String content;
			private String lcontent;
			private String time;
			private String times;
			
			public String getTid() {
				return tid;
			}		
			public void setTid(String tid) {
				this.tid = tid;
			}
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
			public String getTitle() {
				return title;
			}
			public void setTitle(String title) {
				this.title = title;
			}
			public String getContent() {
				return content;
			}
			public void setContent(String content) {
				this.content = content;
			}
			public String getLContent() {
				return lcontent;
			}
			public void setLContent(String lcontent) {
				this.lcontent = lcontent;
			}
			public String getTime() {
				return time;
			}
			public void setTime(String time) {
				this.time = time;
			}
			public String getTimes() {
				return times;
			}
			public void setTimes(String times) {
				this.times = times;
			}
		}
}

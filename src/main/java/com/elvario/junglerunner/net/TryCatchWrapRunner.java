package com.elvario.junglerunner.net;

import java.text.ParseException;

/**
 * Runs run() and wraps its value, or the error it threw, in a TaskResult.
 */
public abstract class TryCatchWrapRunner<T> {

	public abstract T run() throws NetworkException, ParseException;

	public TaskResult<T> execute() {
		try {
			return new TaskResult<T>(TaskResult.RetCode.OK, run());
		} catch (NetworkException e) {
			e.printStackTrace();
			return new TaskResult<T>(TaskResult.RetCode.NETWORK_ERROR, null);
		} catch (ParseException e) {
			e.printStackTrace();
			return new TaskResult<T>(TaskResult.RetCode.PARSE_ERROR, null);
		}
	}
}

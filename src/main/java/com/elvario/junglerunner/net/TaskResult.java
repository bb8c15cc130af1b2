package com.elvario.junglerunner.net;

/**
 * The outcome of a background task: its return code, and its value when the code is OK.
 */
public class TaskResult<T> {

	public enum RetCode {
		OK, NETWORK_ERROR, PARSE_ERROR
	}

	private final RetCode retCode;
	private final T value;

	public TaskResult(RetCode retCode, T value) {
		this.retCode = retCode;
		this.value = value;
	}

	public RetCode getRetCode() {
		return retCode;
	}

	public T getValue() {
		return value;
	}
}

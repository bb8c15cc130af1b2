/*
 * Checked wrapper that HandyCateDao throws around a failed request's IOException.
 */
package com.elvario.junglerunner.net;

public class NetworkException extends Exception {

	public NetworkException(Throwable cause) {
		super(cause);
	}
}

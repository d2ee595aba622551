/*
 * Checked exception for network failures that can carry a numeric server code alongside the
 * message.
 */
package com.welvono.network.exceptions;

public class NetworkException extends Exception {

	/**
	 * A value of -1 means no code was supplied. Only the (String, int) constructor sets it, so
	 * errors built with a cause carry no code.
	 */
	private int serverCode=-1;
	
	public NetworkException() {
		super();
	}

	public NetworkException(String message) {
		super(message);
	}

	public NetworkException(String message, int serverCode) {
		super(message);
		this.serverCode=serverCode;
	}
	
	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getServerCode() {
		return serverCode;
	}

	
	
}

/*
 * Distinguishes a NetworkException case by type alone. Every constructor only forwards to the
 * parent, so getServerCode always stays -1.
 */
package com.welvono.network.exceptions;

public class ExpertNotFoundException extends NetworkException {

	public ExpertNotFoundException() {
		super();
	}

	public ExpertNotFoundException(String message) {
		super(message);
	}

	public ExpertNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}


}

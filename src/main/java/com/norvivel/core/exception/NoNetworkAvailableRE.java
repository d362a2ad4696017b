/*
 * Unchecked exception that wraps a message together with the exception that caused it.
 */
package com.norvivel.core.exception;

public class NoNetworkAvailableRE extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoNetworkAvailableRE(String message, Exception e) {
		super(message, e);
	}
}

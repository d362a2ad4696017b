/*
 * Unchecked exception that keeps both a message and its originating exception.
 */
package com.norvivel.core.exception;

public class ErrorJsonRE extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ErrorJsonRE(String message, Exception e) {
		super(message, e);
	}
}

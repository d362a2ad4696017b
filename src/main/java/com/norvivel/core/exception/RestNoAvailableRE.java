/*
 * Unchecked exception carrying a message along with its cause exception.
 */
package com.norvivel.core.exception;

public class RestNoAvailableRE extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public RestNoAvailableRE(String message,Exception e) {
		super(message,e);
	}
}

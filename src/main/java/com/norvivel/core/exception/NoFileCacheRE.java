/*
 * Unchecked exception holding a message plus the exception that triggered it.
 */
package com.norvivel.core.exception;

public class NoFileCacheRE extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoFileCacheRE(String message, Exception e) {
		super(message, e);
	}
}

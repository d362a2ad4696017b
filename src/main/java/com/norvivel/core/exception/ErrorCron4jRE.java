/*
 * Unchecked exception pairing a message with the exception that caused it.
 */
package com.norvivel.core.exception;

public class ErrorCron4jRE extends RuntimeException {

  private static final long serialVersionUID = 1L;
  
  public ErrorCron4jRE(String message,Exception e) {
    super(message,e);
  }
}

/*
 * Unchecked exception that wraps a message together with the underlying cause exception.
 */
package com.norvivel.core.exception;

public class EjectFileCacheRE extends RuntimeException {

  private static final long serialVersionUID = 1L;
  
  public EjectFileCacheRE(String message,Exception e) {
    super(message,e);
  }
}

/*
 * Unchecked exception that carries only a message, with no wrapped cause.
 */
package com.norvivel.core.dao;

public class InvalidTeamNameException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public InvalidTeamNameException(String message) {
    super(message);
  }

}

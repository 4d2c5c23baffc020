/*
 * Checked exception that user functions throw, carrying either a message or a wrapped cause.
 */
package com.beldevel.api.procAtt;

/**
 * Exception thrown by user functions.
 */
public class UserFunctionException extends Exception {
  private static final long serialVersionUID = 2L;

  public UserFunctionException(String msg){
    super(msg);
  }

  public UserFunctionException(Exception e){
    super(e);
  }
}

package com.beldevel;

/**
 * Identifies that something occurred in a {@link com.beldevel.TripleHandler}
 * that should not have occurred.  The message should provide more details
 * on what caused it.
 */
public class TripleHandlerException extends Exception{
  /**
   * Kept with the exception; the message should say what went wrong.
   */
  public TripleHandlerException(String msg){
    super(msg);
  }

  /**
   * Keeps the given exception as the cause so its stack trace survives.
   */
  public TripleHandlerException(Exception e){
    super(e);
  }
}

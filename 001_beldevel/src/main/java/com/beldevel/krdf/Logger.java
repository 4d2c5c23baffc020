package com.beldevel.krdf;

/**
 * The interface that is implemented by an object that wants to log
 * an event.
 */
public interface Logger {
   
   /**
    * Log a message.
    */
   public void log(int severity, Object target, Object reason);
   
}

package com.beldevel.krdf;

import java.net.ConnectException;

/**
 * A log message remembers an object related to an error or 
 * event and a reason that may wrap a Throwable.
 */
public class Log {
   
   // The severity of the error.
   private int severity = Log.UNKNOWN;
   // The object related to the error, if any.
   private Object object = null;
   // The message that constitutes the reason, if any.
   private Object reason = null;
   // The location at which the error occurred, if any.
   private Location location = null;
   
   // Values for the various severities.
   public static final int UNKNOWN = 0;
   /**
    * These values index severities, so a new constant needs a matching string at the same
    * position.
    */
   public static final int NOT_FOUND = 1;
   public static final int FATAL = 2;
   public static final int WARN = 3;
   public static final int ERROR = 4;
   public static final int DEBUG = 5;
   public static final int RDF = 6;
   public static final int DAML = 7;
   public static final int OWL = 8;
   public static final int XSD = 9;
   public static final int INTERNAL = 10;
   public static final int URI = 11;
   
   public final static String[] severities = {
       "Unknown",
       "File Not Found",
       "Fatal",
       "Warning",
       "Error",
       "Debug",
       "RDF Error",
       "DAML Error",
       "OWL Error",
       "XML Schema Error",
       "Internal Error",
       "URI Format Error"};

   /**
    * The severity is not range-checked here. toString copes with out-of-range values.
    */
   public Log(int sev, Object obj, Object reason, Location loc)
   {
      this.severity = sev;
      this.object = obj;
      this.reason = reason;
      this.location = loc;
   }
   
   /** 
    * Return the severity.
    */
   public int severity()
   {
      return severity;
   }
   
   /** 
    * Append a meaningful message.
    */
   private void appendMessage(StringBuffer buffer)
   {
      // Generate a message for the reason, if there is one.
      if (reason != null) {
         if (reason instanceof String)
            buffer.append(reason.toString());

         else if (reason instanceof ConnectException) {
            buffer.append("Unable to download the document");
            // Clearing reason stops the trailing "due to exception" text for a connect failure. It
            // also alters this Log, so a second toString omits the download message.
            reason = null;
         }
         
         else if (reason instanceof Exception) {
            // Other exceptions get generic text here, and their own toString is appended at the
            // end.
            buffer.append("Exception during RDF parsing");
         }
         else
            buffer.append("Reason given later");
      }
      
      // Generate a message or parenthetical for the object, if there is one.
      if (object != null) {
         // A resource whose compact form is null or empty is left out. State objects are never
         // described.
         if (object instanceof Resource) {
            String id = ((Resource) object).compact();
            if (id != null && id.length() > 0)
               buffer.append(" on resource ").append(id);
         }
         else if (!(object instanceof State)) {
            buffer.append(" on object of type ").append(object.getClass().toString());
            buffer.append(" ").append(object.toString());               
         }
      }
      
      // Generate a parenthetical for the location if there is one.
      if (location != null)
         location.appendTo(buffer,null);
      
      // Generate a message for the exception if there is one.
      if (reason != null && reason instanceof Throwable) 
         buffer.append(" due to exception ").append(reason.toString());
   }
   
   /** 
    * Return the severity followed by the message.
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer();
      try { 
         // An out-of-range severity throws here and falls back to "Unknown".
         buffer.append(severities[severity]);
      }
      catch (Exception e) {
         buffer.append("Unknown");
      }
      buffer.append(": ");
      appendMessage(buffer);
      return buffer.toString();
   }
   
}

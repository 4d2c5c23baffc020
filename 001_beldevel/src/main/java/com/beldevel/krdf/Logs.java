package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The messages logged by a world, in the order they were logged.
 */
public class Logs implements Logger {

   // Severities whose messages are shown as fatal.
   private static final int[] fatalSeverities = {Log.NOT_FOUND, Log.FATAL};

   private World world;
   private ArrayList logs = new ArrayList();

   public Logs(World world)
   {
      this.world = world;
   }

   /**
    * Record a message at the current parsing location and tell the
    * listeners of the world about it.
    */
   public void log(int severity, Object object, Object reason)
   {
      Log log = new Log(severity, object, reason, new Location(world));
      logs.add(log);
      world.messageLogged(log);
   }

   /**
    * Return the messages of the given severities, one to a line.
    */
   public String messages(int[] severities)
   {
      StringBuffer buffer = new StringBuffer();
      Iterator iter = logs.iterator();
      while (iter.hasNext()) {
         Log log = (Log) iter.next();
         if (hasSeverity(log, severities))
            buffer.append(log).append('\n');
      }
      return buffer.toString();
   }

   /**
    * Return the fatal messages (including documents not found) as
    * HTML lines.
    */
   public String fatalHtmlMessages()
   {
      StringBuffer buffer = new StringBuffer();
      Iterator iter = logs.iterator();
      while (iter.hasNext()) {
         Log log = (Log) iter.next();
         if (hasSeverity(log, fatalSeverities))
            buffer.append(Resource.escapeXML(log.toString())).append("<br>\n");
      }
      return buffer.toString();
   }

   private static boolean hasSeverity(Log log, int[] severities)
   {
      if (severities == null)
         return false;
      for (int i = 0; i < severities.length; i++) {
         if (log.severity() == severities[i])
            return true;
      }
      return false;
   }
}

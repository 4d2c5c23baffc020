package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An object bound to a key (such as a namespace prefix) for a period of
 * parsing events.  The period starts at an event sequence number and ends
 * before the event sequence number that closes it.  A map from keys to
 * the lists of their periods keeps the history of the bindings, so that
 * a binding in effect at an earlier event can still be looked up after
 * the parsing has moved on.
 */
public class ObjectPeriod {

   // The object bound during the period.
   private Object object;
   // The first event sequence number of the period.
   private int start;
   // The event sequence number that ended the period, or -1 while open.
   private int end = -1;

   private ObjectPeriod(Object object, int start) {
      this.object = object;
      this.start = start;
   }

   /**
    * Answer whether the period covers the event sequence number.
    */
   private boolean covers(int sequenceNumber) {
      return start <= sequenceNumber && (end < 0 || sequenceNumber < end);
   }

   /**
    * Start a period in which the key is bound to the object.  
    * @return the map, constructed if it was null.
    */
   public static Map startPeriod(Map map, String key, Object object, int sequenceNumber) {
      if (map == null)
         map = new HashMap();
      ArrayList periods = (ArrayList) map.get(key);
      if (periods == null) {
         periods = new ArrayList(1);
         map.put(key, periods);
      }
      periods.add(new ObjectPeriod(object, sequenceNumber));
      return map;
   }

   /**
    * End the most recently started period of the key that is still open.
    */
   public static void endPeriod(Map map, String key, int sequenceNumber) {
      if (map == null)
         return;
      ArrayList periods = (ArrayList) map.get(key);
      if (periods == null)
         return;
      for (int i = periods.size() - 1; i >= 0; i--) {
         ObjectPeriod period = (ObjectPeriod) periods.get(i);
         if (period.end < 0) {
            period.end = sequenceNumber;
            return;
         }
      }
   }

   /**
    * Return the object bound to the key at the event sequence number.  When
    * periods are nested, the innermost (most recently started) one wins.
    */
   public static Object getObject(Map map, String key, int sequenceNumber) {
      if (map == null)
         return null;
      ArrayList periods = (ArrayList) map.get(key);
      if (periods == null)
         return null;
      for (int i = periods.size() - 1; i >= 0; i--) {
         ObjectPeriod period = (ObjectPeriod) periods.get(i);
         if (period.covers(sequenceNumber))
            return period.object;
      }
      return null;
   }
}

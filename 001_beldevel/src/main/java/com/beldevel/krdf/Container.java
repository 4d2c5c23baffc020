package com.beldevel.krdf;

import java.util.ArrayList;

/**
 * A mixin class to implement RDF or DAML containers.
 * <p>
 * The mapping between an RDF item number and an object in the collection
 * is maintained in a resizable ArrayList.  (This does not allow for
 * a collection that has multiple objects basically equivalent.)
 */
public class Container {
   
   /** The objects in the collection, indexed by item number. */
   private ArrayList items = new ArrayList();
   
   /** The next item number to use when adding to the container. */
   private int nextItemNumber = 1;
   
   /** 
    * Create an empty container.
    */
   protected Container() 
   {}
   
   /**
    * Return an item number that should be used next.  
    */
   public int getNextItemNumber()
   {
      // Post-increment, so the first call returns 1, then 2. Item numbers are one-based.
      return nextItemNumber++;
   }
   
   /**
    * Return the arraylist of items in the container.
    */
   public ArrayList collection()
   {
      return items;
   }
  
   /**
    * Place an object at a particular item number.  
    * Returns true if a different non-null entry was replaced,
    * otherwise false.
    */
   public boolean mapItem(int item, Resource object)
   {
      // Item numbers start at 1. Zero or negative items change nothing and report false.
      if (item <= 0)
         return false;
      boolean hasPreviousValue = false;
      int cdr = items.size();
      // Example with 3 items: item 2 overwrites index 1, item 4 appends, and item 6 fills indexes
      // 3 and 4 with null and then appends at index 5.
      if (item < cdr+1) {
         Object oldValue = items.get(item-1);  // zero-based ArrayList
         // Identity comparison: the very same object already at that slot does not count as a
         // replacement.
         if (oldValue == object)
            return false;
         if (oldValue == null)
            items.set(item-1,object);
         else  {
            hasPreviousValue = true;
            items.set(item-1,object);
         }
      }
      else if (item == cdr+1)
         items.add(object);
      else {
         for (int i = cdr; i < item-1; i++)
            items.add(null);
         items.add(object);
      }
      return hasPreviousValue;
   }
   
}

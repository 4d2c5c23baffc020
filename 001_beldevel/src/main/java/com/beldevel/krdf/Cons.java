package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A structure to hold the cons cells of a list within an RDF
 * container.  The cells are linked through their next cell.
 */
public class Cons {
   
   /** The car of the cons cell. */
   public Statement first = null;
   
   /** The cdr of the cons cell. */
   public Statement rest = null;
   
   /** (Temporary) the rdf:type of the cons cell. */
   public Statement type = null;
   
   /** The next cons cell.  If null, this is the last.  Usually, next and rest
    * are set and cleared in concert, but this can't be assumed.
    */
   private Cons next = null;
  
   /** Statements that refer to the contents of this cons cell. */
   private ArrayList referees = null;
   
   /**
    * Set the next element of a list.
    */
   public void setNext(Cons nextCons)
   {
      next = nextCons;
   }
   
   /**
    * Return the next element of a list.
    */
   public Cons next()
   {
      return next;
   }
   
   /**
    * Add an object as a referee for the contents of this cons cell. 
    */
   public void addReferee(Statement referee)
   {
      // The list is created lazily, so getReferees returns null until the first referee is added.
      if (referees == null)
         referees = new ArrayList();
      referees.add(referee);
   }
   
   /**
    * Return a list of objects that are using the contents of this 
    * cons cell. 
    */
   public ArrayList getReferees()
   {
      return referees;
   }
   
   /**
    * Return an iterator over the cons cells.
    */
   public Iterator iterator()
   {
      // Walks from this cell through the next links and yields this cell first. The rest
      // statements are not consulted, and remove does nothing.
      return new Iterator() {
         private Cons current;
         {current = Cons.this;}
         public boolean hasNext() 
         {
            if (current != null)
               return true;
            return false;
         }
         public Object next()
         {
            Cons theNext = current;
            // Callers must check hasNext first, because current is null past the last cell.
            current = current.next;
            return theNext;
         }
         public void remove() 
         {
            return;
         }
      };
   }
   
   /**
    * Return the objects of the list separated by spaces.
    */
   public String toString()
   {
      // Output stops at a cell with no first, or at a cell lacking next or rest, so it can end
      // before the linked chain does.
      if (first == null)
         return "";
      String answer = first.object().toString();
      if (next == null || rest == null)
         return answer;
      else
         return answer + " " + next.toString();
   }
}

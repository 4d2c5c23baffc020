package com.beldevel.krdf;

/**
 * An anonymous resource that stands for a number of distinct anonymous
 * resources, all described alike.
 */
public class Multiple extends Resource {

   // The number of resources this one stands for.
   private int multiplicity;

   public Multiple(Namespace space, String id, int multiplicity)
   {
      super(space, id);
      this.multiplicity = multiplicity;
   }

   /**
    * Return the name followed by the multiplicity.
    */
   public String toString()
   {
      return super.toString() + "*" + multiplicity;
   }
}

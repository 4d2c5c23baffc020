package com.beldevel.krdf;

/**
 * The state of a documentation element being parsed.  The optional
 * source attribute is remembered.
 */
public class DocState extends SchemaState {

   /**
    * Stays null when no source attribute is present.
    */
   String source = null;
   
   public static DocState create(Attrs attrs, World world)
   {
      return new DocState(attrs,world);
   }
   
   public DocState(Attrs attrs, World world)
   {
      PropValue[] propValues = attrs.properties();
      for (int i = 0; i < propValues.length; i++) {
         Namespace propSpace = propValues[i].space();
         // Only attributes in the xsd namespace or a special namespace count. A later source
         // attribute overwrites an earlier one.
         if (propSpace == world.xsd || propSpace.isSpecial()) {
            String name = propValues[i].name();
            if (name.equals("source"))
               source = propValues[i].value();
         }
      }
   }

   /**
    * Handle the start of a subelement, which is accepted as arbitrary content.
    */
   public State transition(Namespace space, String localName, Attrs attrs)
   {
      return AnyState.create(space,localName,attrs);
   }
  
}

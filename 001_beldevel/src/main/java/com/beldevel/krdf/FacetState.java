package com.beldevel.krdf;

import com.beldevel.kxsd.Facet;

/**
 * The state of a facet being parsed.
 */
public class FacetState extends SchemaState {

   // The type of the facet (see class Facet).
   private int code = -1;
   /**
    * Stays empty until a value attribute or setValue supplies one.
    */
   private String value = "";
   private Resource facetValueResource = null;
   private boolean fixed = false;
   
   public static FacetState create(String name, Attrs attrs)
   {
      return new FacetState(name, attrs);
   }
   
   public FacetState(String name, Attrs attrs)
   {
      // Extract the type of the facet. 
      Object codeObject = Facet.facetCode.get(name);
      // An unknown facet name leaves code at -1.
      if (codeObject != null)
         code = ((Integer) codeObject).intValue();
      
      // With no attributes, value stays empty, fixed stays false and there is no value resource.
      if (attrs == null)
         return;
      
      // Extract the value.  (Only XSD attributes are accepted.)
      PropValue[] propValues = attrs.properties();
      World world = null;
      for (int i = 0; i < propValues.length; i++) {
         Namespace propSpace = propValues[i].space();
         // The world comes from the first attribute's namespace. With no attributes it stays null
         // and is never used.
         if (world == null)
            world = propSpace.world();
         if (propSpace == world.xsd || propSpace.isSpecial()) {
            String attrName = propValues[i].name();
            if (attrName.equals("value")) {
               value = propValues[i].value();
               // Each value attribute makes a new anonymous resource, so a repeated value
               // attribute replaces both the value and the resource.
               facetValueResource = world.getCurrentOntology().constructAnonymousResource();
            }
            else if (attrName.equals("fixed")) {
               String fixedValue = propValues[i].value();
               // Only the exact strings "true" and "false" are accepted. Anything else is logged
               // and leaves fixed unchanged.
               if (fixedValue.equals("true"))
                  fixed = true;
               else if (fixedValue.equals("false"))
                  fixed = false;
               else
                  world.log(Log.XSD, this, "Unrecognized fixed attribute value " + fixedValue);
            }
         }
      }
   }
   
   /**
    * Set the value of the facet.
    */
   public void setValue(String value)
   {
      // Does not create a value resource, so getFacetValueResource can still return null.
      this.value = value;
   }
   
   /**
    * Return the object that represents the value of the facet. 
    */
   public Resource getFacetValueResource()
   {
      return facetValueResource;
   }
   
   // ---------------------- Transition ----------------------------------
   
   /** 
    * Handle the start of the sub-element <code>name</code>.
    */
   public State transition (Namespace typeNamespace, String name, Attrs attrs)
   {
      SchemaState contents = null;

      World world = typeNamespace.world();
      // childIndex counts every child, so an annotation passes without a log only as the first
      // child.
      childIndex++;
      if ( typeNamespace == world.xsd) 
      {
         if (name.equals("annotation"))
         {
            contents =  CommentState.create(attrs);
            if (childIndex != 1)
               world.log(Log.XSD, contents, "Too many annotations in a facet.");
            return contents;
         }
            
      }
      // Unrecognized children are logged but still parsed as arbitrary content, so parsing can
      // continue.
      AnyState any = AnyState.create(typeNamespace, name, attrs);
      world.log(Log.XSD, any, "Unrecognized child element of a facet.");
      return any;
   }
   
   // --------------- Other methods -------------------------------------------
   
   /**
    * Return the facet code 
    */
   public int code()
   {
      return code;
   }
   
   /** 
    * Return the value of the facet.
    */
   public String value()
   {
      return value;
   }
   
   /**
    * Return whether the facet value was fixed in the schema.
    */
   public boolean fixed()
   {
      return fixed;
   }
}

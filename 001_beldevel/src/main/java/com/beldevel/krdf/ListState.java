/*
 * Parses an XSD list derivation and records its item type in focus. The constructor resolves an
 * itemType attribute against the world's current ontology. transition then handles each child
 * element: an annotation is expected first, and an inline simpleType supplies the item type when
 * none is set yet.
 */
package com.beldevel.krdf;

/**
 * The state of a <code>list</code> being parsed.   This is invoked to define
 * a derived type that defines a homogeneous list
 */
public class ListState extends SchemaState {
   
   public static ListState create(Attrs attrs)
   {
      return new ListState(attrs);
   }
   
   public ListState (Attrs attrs)
   {
      // world and ontology come from the first property's namespace, so with no properties focus
      // stays unset.
      World world = null;
      Namespace ontology = null;
      PropValue[] propValues = attrs.properties();
      for (int i = 0; i < propValues.length; i++) {
         Namespace propSpace = propValues[i].space();
         if (world == null) {
            world = propSpace.world();
            ontology = world.getCurrentOntology();
         }
         // Only itemType in the XSD or a special namespace counts.
         if (propSpace == world.xsd || propSpace.isSpecial()) {
            String name = propValues[i].name();
            if (name.equals("itemType"))
               focus = ontology.resolve(propValues[i].value(),true);
         }
      }
   }
   
   // ---------------------- Transition ----------------------------------
   
   /** 
    * Handle the start of the sub-element <code>name</code>.
    */
   public State transition (Namespace typeNamespace, String name, Attrs attrs)
   {
      SchemaState contents = null;

      World world = typeNamespace.world();
      // Every child is counted, so an annotation passes silently only as the first child.
      childIndex++;
      if ( typeNamespace == world.xsd) 
      {
         if (name.equals("annotation"))
         {
            contents =  CommentState.create(attrs);
            if (childIndex != 1)
               world.log(Log.XSD, contents, "Misplaced annotation in a list derivation.");
            return contents;
         }
         
         else if (name.equals("simpleType")) 
         {
            contents = SimpleState.create(attrs, world);
            // A second item type is logged, but its state is still returned for parsing.
            if (focus == null)
               focus = contents.getFocus();
            else
               world.log(Log.XSD, contents.getFocus(), "A second item type of a list derivation.");
            return contents;
         }
      }
      
      // Unrecognized children are still parsed generically.
      AnyState any = AnyState.create(typeNamespace, name, attrs);
      world.log(Log.XSD, any, "Unrecognized child element of a list derivation.");
      return any;
   }
   
}

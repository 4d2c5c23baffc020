package com.beldevel.krdf;

import com.beldevel.kxsd.Facet;

import java.util.ArrayList;

/**
 * The state of a <code>restriction</code> being parsed.  This is invoked
 * to define a derived type that restricts a base type by facets.  The
 * focus is the base type, given by the base attribute or by a nested
 * simpleType.
 */
public class RestrictState extends SchemaState {

   public static RestrictState create(Attrs attrs)
   {
      return new RestrictState(attrs);
   }

   public RestrictState(Attrs attrs)
   {
      World world = null;
      Namespace ontology = null;
      PropValue[] propValues = attrs.properties();
      for (int i = 0; i < propValues.length; i++) {
         Namespace propSpace = propValues[i].space();
         if (world == null) {
            world = propSpace.world();
            ontology = world.getCurrentOntology();
         }
         if (propSpace == world.xsd || propSpace.isSpecial()) {
            String name = propValues[i].name();
            if (name.equals("base"))
               focus = ontology.resolve(propValues[i].value(), true);
         }
      }
   }

   // ---------------------- Transition ----------------------------------

   /**
    * Handle the start of the sub-element <code>name</code>: an annotation,
    * the simpleType of the base, or a facet.
    */
   public State transition (Namespace typeNamespace, String name, Attrs attrs)
   {
      SchemaState contents = null;

      World world = typeNamespace.world();
      childIndex++;
      if ( typeNamespace == world.xsd)
      {
         if (name.equals("annotation"))
         {
            contents =  CommentState.create(attrs);
            if (childIndex != 1)
               world.log(Log.XSD, contents, "Misplaced annotation in a restriction.");
            return contents;
         }

         else if (name.equals("simpleType"))
         {
            contents = SimpleState.create(attrs, world);
            if (focus == null)
               focus = contents.getFocus();
            else
               world.log(Log.XSD, contents.getFocus(), "A second base type of a restriction.");
            return contents;
         }

         else if (Facet.facetCode.get(name) != null)
         {
            contents = FacetState.create(name, attrs);
            if (facets == null)
               facets = new ArrayList();
            facets.add(contents);
            return contents;
         }
      }

      AnyState any = AnyState.create(typeNamespace, name, attrs);
      world.log(Log.XSD, any, "Unrecognized child element of a restriction.");
      return any;
   }

}

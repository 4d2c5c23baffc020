/*
 * Builds the subject resource of an rdf:Description and returns a state that reads its children.
 * The constructor picks or creates the focus from the element's identifier attributes. It then
 * asserts the optional type and one literal-valued statement for each remaining attribute.
 * transition hands each child element to a PropState whose subject is that focus.
 */
package com.beldevel.krdf;

/**
 * The state when a description (rdf:Description) is being read.
 */
public class DescState extends ResState {
   
   public static DescState create(World world, Attrs attrs, boolean parseTypeAllowed)
   {
      return new DescState(world, attrs, parseTypeAllowed);
   }
   
   private DescState(World world, 
                     Attrs attrs, boolean parseTypeAllowed)
   {
      Namespace ontology = world.getCurrentOntology();
      
      // A parseType where none is allowed is only logged, and reading goes on with the same
      // attributes.
      if (!parseTypeAllowed && attrs.parseType() != 0)
         world.log(Log.RDF,null, "An RDF element that doesn't allow a parseType has one.");
      
      // The idType code decides whether the focus is constructed, resolved or wrapped, and which
      // byte is passed to declare, declareAgain or use.
      switch (attrs.idType()) {
         
         case 5:
            world.log(Log.RDF,null, "An RDF element that doesn't allow a resource attribute has one.");
            break;
      
         case 6:
            focus = ontology.constructAnonymousResource(attrs.getID());
            focus.declareAgain((byte) 1);
            break;
                  
         case 0:
            focus = ontology.constructAnonymousResource();
            focus.declare(); 
            break;
            
         case 1:
            focus = ontology.constructResource(attrs.getID());
            focus.declare(); 
            break;
            
         case 2:
            focus = ontology.resolve(attrs.getID(),false);
            focus.use((byte) 1);
            break;
            
         case 3:
            // The named container is resolved with true, and the focus becomes an AboutEach
            // wrapper around it rather than the container itself.
            Resource container = ontology.resolve(attrs.getID(),true);
            container.use((byte) 7);
            focus = new AboutEach(container);
            focus.use((byte) 6);
            break;
            
         case 4:
            focus = new EachPrefix(ontology,attrs.getID());
            focus.use((byte) 6);
      }
      
      // Assert the type of the resource, if one was given.
      if (attrs.resourceType() != null)
         focus.assertStatement(world.rdf8type,attrs.resourceType(),attrs.getBagID());
     
      // Create the properties.
      PropValue[] propValues = attrs.properties();
      // Each attribute property is marked as used and yields one statement whose object is an
      // anonymous literal holding the raw attribute string, filed under the element's bag id like
      // the type statement.
      for (int i = 0; i < propValues.length; i++) {
         
         // Determine the property.
         PropValue propValue = propValues[i];
         Resource property = propValue.property();
         property.use((byte) 4);
                     
         // The value of the property has to be made a literal.
         Resource value = ontology.constructAnonymousLiteral(propValue.value());
         focus.assertStatement(property, value, attrs.getBagID());
      }
   }
   
   /** 
    * Handle the start of a sub element.
    */
   public State transition(Namespace space, String localName, Attrs attrs)
   {
         // Each child is treated as a property element of this description.
         return PropState.create(focus,space,localName,attrs);
   }
}

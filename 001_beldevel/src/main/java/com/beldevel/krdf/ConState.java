package com.beldevel.krdf;

/**
 * The state of an RDF container object.
 */
public class ConState extends ObjState {
   
   /**
    * Cleared as soon as an attribute adds a member. After that, transition logs any child element
    * that adds more members.
    */
   private boolean childrenAllowed = true;
   
   /**
    * Attributes a container does not accept are only logged. The state is built in every case.
    */
   public static ObjState create(Namespace space, String name, 
                                 Attrs attrs)
   {
      World world = space.world();

      // Scan for illegal attributes and report them.
      // If we find an illegal attribute, then we ignore it.
      if (attrs.resourceType() != null)
         world.log(Log.RDF, null, "A container cannot have a type specification.  It is being ignored.");
      // Only idType values 0, 1 and 6 give the constructor a specific focus. Any other value is
      // logged here, and the constructor's default case then makes a plain anonymous resource.
      switch (attrs.idType()) {
      case 0:
      case 1:
      case 6:
         // Not an error, so no action to take.
         break;         
      default:
         world.log(Log.RDF, null, "A container has an unrecognized attribute.  It is being ignored.");
         break;
      }
      return new ConState(space, name, attrs);
   }
  
   private ConState(Namespace space, String name, 
                    Attrs attrs)
   {
      // The focus is created in the current ontology. The type resource comes from the element's
      // own namespace.
      World world = space.world();
      Namespace ontology = world.getCurrentOntology();

      // Create the container as a resource.
      switch (attrs.idType()) {
      
         case 1:
            focus = ontology.constructResource(attrs.getID());
            break;
            
         case 6:
            focus = ontology.constructAnonymousResource(attrs.getID());
            break;
            
         case 0:
         default:
            focus = ontology.constructAnonymousResource();
            break;
         }

      // Indicate that the container is declared. 
      focus.declare((byte) 7);

      // Assert the type of the container.
      focus.assertStatement(world.rdf8type, space.constructResource(name), null);
      
      // Parse the attributes.
      PropValue[] attrValues = attrs.properties();
      // Each attribute must be in the rdf namespace and named as a container item number, so
      // itemNumber must not be negative. Other attributes are logged and skipped.
      for (int i = 0; i < attrValues.length; i++) {
         
         // Take the attribute apart into its elements.
         PropValue attr = attrValues[i];
         
         // Ignore the attribute if it's not in the rdf namespace.
         if (attr.space() != world.rdf) {
            world.log(Log.RDF, focus, "Attribute in a container element has illegal namespace: " + attr.space());
            continue;
         }
         
         // Ignore the attribute if its name isn't a container item number.
         Resource propResource = world.rdf.constructResource(attr.name());
         if (world.itemNumber(propResource) < 0) {
            world.log(Log.RDF, focus, "Attribute in a container element has illegal name: " + propResource);
            continue;
         }
         
         // Find the value of the attribute and turn it into a resource.
         String value = attr.value();         
         Namespace targetNamespace = null;
         
         // If there is a colon in the value of the property, then assume
         // it's a namespace prefix.  (This is a kludge and is not completely
         // legal according to RDF.)
         int colon = value.indexOf(':');
         // Only the first colon splits the value. For "a:b:c" the prefix is "a" and the local name
         // is "b:c".
         if (colon >= 0) {
            String prefix = value.substring(0,colon);
            targetNamespace = world.getCurrentNamespace(prefix);
            value = value.substring(colon+1);
            if (targetNamespace == null) {
               world.log(Log.RDF, focus, "Attribute in a container does not map to a namespace: " + attr.value());
               // Returning here also skips every remaining attribute of the element, so any later
               // members are not asserted.
               return;
            }
         }
         
         // Without a namespace prefix, assume it's in the ontology.
         else
            targetNamespace = world.getCurrentOntology();
         Resource targetResource = targetNamespace.constructResource(value);
           
         // Assert the statement that makes the attribute a container element.
         focus.assertStatement(propResource, targetResource);
         
         // Child elements are no longer allowed.
         childrenAllowed = false;
      }
   }

   /** 
    * Handle the start of a subelement.
    */
   public State transition(Namespace space, String localName, Attrs attrs)
   {      
      World world = space.world();

      // Members defined by attributes and by child elements cannot be mixed.
      if (!childrenAllowed)
         world.log(Log.RDF, focus, "An RDF container cannot define members using both attributes and child elements at the same time.");
      // A mix of attribute and child members is logged, not rejected. The child is still handed to
      // MemState.
      return MemState.create(focus,space,localName,attrs);
   }
   
}

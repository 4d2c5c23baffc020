package com.beldevel.krdf;

/**
 * A not-really-a-resource resource created as an object for an 
 * about-each property for a resource bound to a prefix.  To 
 * a first order, it represents any resource that has a name
 * beginning with a particular String.
 */
public class EachPrefix extends Resource {
   
   // Provide an internal prefix for use as an identifier in constructing 
   // RDFXML.
   private String prefix;
   
   //------------Construction. ----------------
   
   /**
    * Construct the EachPrefix object from a namespace and a prefix.
    * @param space   The namespace of the resource.
    * @param prefix  The prefix shared by the resources represented.
    */
   public EachPrefix(Namespace space, String prefix) 
   {
      // The resource has no local name, which is why id reports null. The type is set right after
      // the super call.
      super(space, null);
      resourceType = 6;
      this.prefix = prefix;
   }
   
   /**
    * An accessor for the prefix that defines each of the
    * anonymous resources.
    */
   public String prefix()
   {
      return prefix;
   }
   
   /**
    * Make a statement about this resource being the subject.  
    * The statement is asserted in the current ontology.  Container
    * membership properties are reported as errors.
    *
    * @param predicate The predicate (property) of the statement.
    * @param object    The object (range) of the statement.
    * @param rdfid     The name of the bag in which to include the statement, if
    *                  any.
    * @param statementName A String that identifies the statement.
    * @param isReplace Passed on to the ontology's assertion.
    * @return The resource that represents the statement.
    */
   public Resource assertStatement(Resource predicate, Resource object, 
                                   String rdfid, String statementName,
                                   boolean isReplace)
   {
      World world = space.world();
      // A container membership predicate is only logged. The statement is still asserted.
      if (world.itemNumber(predicate) > 0)
         world.log(Log.RDF, predicate, "Container membership cannot be distributed.");

      Namespace ontology = world.getCurrentOntology();
      // Asserted in the current ontology, not in this resource's own namespace.
      return ontology.assertStatement(this, predicate, object, 
                                      rdfid, statementName, isReplace); 
   }
   
   //-------------Namespace-related methods --------------- 
   
   /** 
    * Return the namespace.
    */
   public Namespace space()
   {
      return space;
   }
   
   //------------Storage-related methods. ----------------
   
   /**
    * This resource has no identifier, so null is returned.
    */
   public String id ()
   {
      // Callers that build identifiers from id must handle null here. compact returns the prefix
      // instead.
      return null;
   }
    
   /**
    * Declarations are ignored for this resource.
    */
   public void declare(byte type)
   {}
   
   /**
    * Uses are ignored for this resource.
    */
   public void use(byte type)
   {}
   
   // --------------- Serialization ---------------
   
   /** 
    * Return my name in a long format for debugging.
    */
   public String toString()
   {
      // Debug form only. compact gives just the prefix string.
      return "AboutEachPrefix(" + prefix + ")";
   }
   
   /** 
    * Return a representation that omits namespace bindings from the 
    * returned string.
    */
   public String compact()
   {
      return prefix;
   }
}

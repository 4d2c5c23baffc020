package com.beldevel.krdf;

/**
 * The state when a daml:Disjoint class is being read.  In reality,
 * the state that is returned is a clone of CollPropState and has
 * the same structure and functionality.  This is exploited by mapping
 * all of the called methods to the CollPropState object that is a member.
 */
public class DisjointState extends State {
   
   /**
    * The CollPropState that does the real work. transition, getEffectiveFocus and completion all
    * delegate to it.
    */
   private State collection = null;
   
   public static DisjointState create(Attrs attrs, World world)
   {
      return new DisjointState(attrs, world);
   }
   
   private DisjointState(Attrs attrs, World world)
   {
      Namespace ontology = world.getCurrentOntology();
     
      // The focus is an anonymous resource that is made a class.
      focus = ontology.constructAnonymousResource();
      
      // Some parts of a class description are illegal.  We call 
      // attention to them and ignore them.
      focus.assertStatement(world.rdf8type,world.rdfs8Class);
      // A fresh anonymous resource is made each time, so an identifier, bag ID or type on the
      // element is only logged and never applied.
      if (attrs.idType() != 0)
         world.log(Log.DAML,focus,"Ignoring an identifier in a Disjoint element.");
      if (attrs.getBagID() != null)
         world.log(Log.DAML,focus,"Ignoring a bag identifier in a Disjoint element.");
      if (attrs.resourceType() != null)
         world.log(Log.DAML,focus,"Ignoring a type in a Disjoint element.");
      // Only logged. The collection is built whatever the parseType is.
      if (attrs.parseType() != 3)
         world.log(Log.DAML,focus,"The parseType of a Disjoint element must be Collection.");
      
      // Clone the collection.
      collection = CollPropState.create(focus,world.daml,"disjointUnionOf", attrs);
     
   }
   
   /** 
    * Handle the start of a subelement.
    */
   public State transition(Namespace space, String localName, Attrs attrs)
   {
      return collection.transition(space, localName, attrs);
   }
   
   /** 
    * Get a resource that represents the focus, which is where properties
    * are inserted in the graph.  Here it is the focus of the collection.
    */
   public Resource getEffectiveFocus()
   {
      // Returns the collection's focus, not the value of this state's own focus field.
      return collection.getFocus();
   }

   /**
    *  Finish up the description of this disjoint element. 
    */
   public void completion()
   {
      collection.completion();
   }
}

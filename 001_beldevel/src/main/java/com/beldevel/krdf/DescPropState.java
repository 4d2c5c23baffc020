package com.beldevel.krdf;

/**
 * A description state that is the child of a property state.
 */
public class DescPropState extends PropState {
   
   private State description = null;
   
   public static PropState create(Resource focus, Namespace propSpace, String name, 
                                   Attrs attrs)
   {
      return new DescPropState(focus,propSpace,name,attrs);
   }
  
   private DescPropState(Resource focus, Namespace propSpace, String name, 
                         Attrs attrs)
   {
      super(focus,propSpace,name,attrs);
      // The nested description always allows a parseType. The property links this focus to the
      // description's focus before any child element arrives.
      description = DescState.create(propSpace.world(),attrs,true);
      this.focus.assertStatement(property,description.getFocus());
   }

   /** 
    * Handle the start of a sub element.
    */
   public State transition(Namespace space, String localName, Attrs attrs)
   {
      // Sub-elements belong to the nested description, not to the property itself.
      return description.transition(space,localName,attrs);
   }
   
   /** 
    * Get a resource that represents the focus, which is where properties
    * are inserted in the graph.  Here it is the focus of the nested
    * description.
    */
   public Resource getEffectiveFocus()
   {
      return description.getFocus();
   }
   
   /**
    *  Finish up the description of this property.
    */
   public void completion()
   {
      // Completion is forwarded only to the nested description.
      description.completion();
   }
}

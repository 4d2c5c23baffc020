/*
 * Builds an RDF list from the object elements inside a collection property element. Each child
 * element becomes an ObjState, and completion chains these into cons cells hanging off the
 * subject.
 */
package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.Iterator;

/**
   Property element that starts a list.
 */
public class CollPropState extends PropState {
  
  protected ArrayList children = null;
  
  public static PropState create(Resource subject, Namespace namespace, 
				 String localName, Attrs attrs) {
    CollPropState state = new CollPropState(subject, namespace, localName, attrs);
    state.focus = subject;
    return state;
  }

  public CollPropState(Resource subject, Namespace namespace, 
		       String localName, Attrs attrs) {
    super(subject, namespace, localName, attrs);
  }
  
  /**
     Transition from an RDF collection.
  */
  public State transition(Namespace namespace, String localName, Attrs attrs) {
    if (children == null)
      children = new ArrayList();
    State state = ObjState.create(namespace, localName, attrs);
    children.add(state);
    return state;
  }
  
  /**
     Complete a list.
  */
  public void completion() {
    // With children A and B the result is: subject property c1, c1 first A, c1 rest c2, c2 first
    // B, c2 rest nil. With no children, the subject's property points straight at nil.
    if (children == null)
      children = new ArrayList();
    Resource subject = focus;
    World world = subject.space().world();
    Namespace ontology = world.getCurrentOntology();
    Iterator iter = children.iterator();
    while (iter.hasNext()) {
      Object obj = iter.next();
      if (obj instanceof StringBuffer)
	world.log(6, focus, "Spurious text in a list: \""+obj+"\"");
      else if (obj instanceof State) {
	State state = (State)obj;
	Resource cons = ontology.constructAnonymousResource();
	cons.declare((byte) 7);
	cons.assertStatement(world.rdf8type, world.rdf8List);
	// property is overwritten with rest after the first cell, so completion changes this object's
	// state as it links the cells.
	subject.assertStatement(property, cons);
	cons.assertStatement(world.rdf8first, state.getFocus());
	subject = cons;
	property = world.rdf8rest;
      }
    }
    subject.assertStatement(property, world.rdf8nil);
  }

}

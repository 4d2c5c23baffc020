/*
 * Wraps a container resource so that statements about it are distributed over its members.
 * Identity, namespace and printing delegate to the wrapped container, and usage tracking is
 * switched off. Assertions go to the current ontology with this wrapper as the subject.
 */
package com.beldevel.krdf;

import java.util.ArrayList;

/**
   Resource standing for each member of a container.
 */
public class AboutEach extends Resource {

  private Resource resource;	// The container distributed over.

  public AboutEach(Resource resource) {
    resourceType = 6;
    this.resource = resource;
  }

  public Resource container() {
    return resource;
  }

  /**
   * Logs a level 6 message when the predicate has a positive item number, but still asserts the
   * statement.
   */
  public Resource assertStatement(Resource predicate, Resource object,
				  String bagID, String statementID,
				  boolean reify) {
    World world = predicate.space().world();
    if (world.itemNumber(predicate) > 0)
      world.log(6, resource, "Container membership cannot be distributed.");
    Namespace current = resource.space().world().getCurrentOntology();
    return current.assertStatement(this, predicate, object, bagID, statementID, reify);
  }

  /* 
     Object interface methods.
   */

  public Namespace space() {
    return resource.space();
  }

  public String id() {
    return resource.id();
  }

  public void declare(byte resourceType) {
  }

  /**
     Usage is not tracked for a distribution.
  */
  public void use(byte resourceType) {
  }

  /**
   * Members come from the world's current container for the wrapped resource, not from the
   * resource itself.
   */
  public ArrayList collection() {
    Container container = 
      resource.space().world().getCurrentContainer(resource);
    return container.collection();
  }

  public String toString() {
    return new StringBuilder().
      append("Distribution(").append(resource).append(")").
      toString();
  }

  public String compact() {
    return resource.compact();
  }

}

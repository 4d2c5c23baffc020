/*
 * Handles the children of an annotation: XML Schema appinfo and documentation elements go to
 * DocState. Any other child is logged at level 9 and parsed as opaque XML, so parsing can
 * continue.
 */
package com.beldevel.krdf;

/**
   State waiting for </rdfs:comment>.
 */
public class CommentState extends SchemaState {

  public static CommentState create(Attrs attrs) {
    return new CommentState(attrs);
  }

  public CommentState(Attrs attrs) {
  }
  
  /**
     Start an XML schema documentation element.
  */
  public State transition(Namespace namespace, String localName, Attrs attrs) {
    World world = namespace.world();
    if (namespace == world.xsd &&
        (localName.equals("appinfo") || localName.equals("documentation")))
      return DocState.create(attrs, world);
    else {
      AnyState any = AnyState.create(namespace, localName, attrs);
      world.log(9, any, "Unrecognized child element of an annotation.");
      return any;
    }
  }

}

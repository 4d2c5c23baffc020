/*
 * Captures the content of a property element whose value is arbitrary XML and turns it into an XML
 * literal. Text runs and nested elements are kept in document order in children. On completion
 * they are joined into one string and asserted as the object of the property on the focus.
 */
package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.Iterator;

/**
   State waiting for a non-RDF property element.
 */
public class AnyPropState extends PropState {
  
  protected ArrayList children = null;
  protected StringBuffer buffer = null;
  protected String language = null;

  public static PropState create(Resource subject, Namespace namespace, 
				 String localName, Attrs attrs) {
    return new AnyPropState(subject, namespace, localName, attrs);
  }

  private AnyPropState(Resource subject, Namespace namespace, 
		       String localName, Attrs attrs) {
    super(subject, namespace, localName, attrs);
    language = attrs.getLang();
  }
  
  /**
     Start an embedded element.
  */
  public State transition(Namespace namespace, String localName, Attrs attrs) {
    // Pending text is flushed before the nested element is added, so order is kept: "a", <b/>, "c"
    // become three entries that print as a, then b's markup, then c.
    if (children == null)
      children = new ArrayList();
    if (buffer != null) { // Buffer top level text.
      children.add(buffer);
      buffer = null;
    }
    State state = AnyState.create(namespace, localName, attrs);
    children.add(state);
    return state;
  }
  
  /**
     Complete a non-RDF property element.
  */
  public void completion() {
    if (children == null)
      children = new ArrayList();
    if (buffer != null) { // Buffer top level text.
      children.add(buffer);
      buffer = null;
    }
    Namespace space = focus.space();
    World world = space.world();
    Resource object = space.constructAnonymousResource();
    String xmlLiteral;
    // A single child is used as it is, several are concatenated using buffer as scratch space, and
    // none gives an empty literal.
    if (children.size() == 1) {
      xmlLiteral = children.get(0).toString();
    } else if (children.size() != 0) {
      buffer = new StringBuffer();
      Iterator iter = children.iterator();
      while (iter.hasNext())
	buffer.append(iter.next().toString());
      xmlLiteral = buffer.toString();
    } else {
      xmlLiteral = "";
    }
    // The literal carries the language taken from the element's attributes in the constructor.
    object.constructLiteral(world.rdf8XMLLiteral, xmlLiteral, language);
    object.use((byte) 12);
    focus.assertStatement(property, object);
  }

  /**
     Save characters for the XML literal value.
  */
  public void characters(char[] ch, int start, int length) {
    if (buffer == null)
      buffer = new StringBuffer(length);
    buffer.append(ch, start, length);
  }

}

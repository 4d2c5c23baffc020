/*
 * Records an element outside the RDF vocabulary as its namespace, tag, attributes and ordered
 * children, which are text buffers and nested AnyState objects, and prints it back as XML text.
 * The parser feeds it through transition, characters and completion. toString then gathers every
 * namespace used in the subtree and declares them all once on the outermost element, so the
 * printed fragment stands on its own.
 */
package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
   State waiting for non-RDF element.
 */
public class AnyState extends State {

  private Namespace space;
  private String tag;
  private Attrs attrs;
  private ArrayList children = new ArrayList();
  private StringBuffer buffer = null;

  public static AnyState create(Namespace namespace, String localName, 
				Attrs attrs) {
    return new AnyState(namespace, localName, attrs);
  }

  private AnyState(Namespace namespace, String localName, Attrs attrs) {
    space = namespace;
    tag = localName;
    this.attrs = attrs;
  }
  
  /**
     Start an embedded element.
  */
  public State transition(Namespace namespace, String localName, Attrs attrs) {
    // Flushing pending text first keeps text and child elements in document order.
    if (buffer != null) { // Buffer top level text.
      children.add(buffer);
      buffer = null;
    }
    AnyState child = create(namespace, localName, attrs);
    children.add(child);
    return child;
  }
  
  /**
     Complete a non-RDF element.
  */
  public void completion() {
    // Text after the last child would otherwise be lost, since only transition and completion move
    // buffer into children.
    if (buffer != null) { // Buffer top level text.
      children.add(buffer);
      buffer = null;
    }
  }

  /**
     Save characters for the value of a text element.
  */
  public void characters(char[] ch, int start, int length) {
    if (buffer == null)
      buffer = new StringBuffer(length);
    buffer.append(ch, start, length);
  }

  /**
     Recursively find all namespaces.
  */
  public void getNamespaces(HashSet namespaces) {
    // Collects the tag's namespace only when it has a prefix, and skips attribute namespaces equal
    // to the world's ns namespace.
    if (this.space.prefix() != null)
      namespaces.add(this.space);
    PropValue[] propValues = attrs.properties();
    for (int i = 0; i < propValues.length; i++) {
      Namespace space = propValues[i].space();
      if (space != null && space != space.world().ns)
	namespaces.add(space);
    }
    Iterator iter = children.iterator();
    while (iter.hasNext()) {
      Object child = iter.next();
      if (child instanceof AnyState) {
	AnyState state = (AnyState)child;
	state.getNamespaces(namespaces);
      }
    }
  }

  /**
     Print the element preserving the namespace prefixes.
   */
  public String toString() {
    HashSet namespaces = new HashSet();
    getNamespaces(namespaces);
    StringBuffer buffer = new StringBuffer();
    toString(namespaces, buffer);
    return buffer.toString();
  }

  private void toString(HashSet namespaces, StringBuffer buffer) {
    String tagPrefix = space.prefix();
    buffer.append('<');
    if (tagPrefix != null)
      buffer.append(space.prefix()).append(':');
    buffer.append(tag);
    // Nested children are printed with null namespaces, so declarations appear only on the element
    // toString was called on.
    if (namespaces != null) {
      Iterator iter = namespaces.iterator();
      while (iter.hasNext()) {
	Namespace ns = (Namespace)iter.next();
	buffer.append(' ').append(ns.compact());
      }
    }
    // Sorting keeps the attribute order stable from run to run; note that it sorts the Attrs array
    // in place.
    PropValue[] propValues = attrs.sortedProperties();
    for (int i = 0; i < propValues.length; i++) {
      buffer.append(' ');
      String attrPrefix = propValues[i].space().prefix();
      if (attrPrefix != null) {
	if (attrPrefix.equals("ns"))
	  buffer.append("xml:");
	else
	  buffer.append(attrPrefix).append(':');
      }
      buffer.append(propValues[i].name()).append("=\"");
      buffer.append(Resource.escapeXML(propValues[i].value())).append('"');
    }
    // An element with no children closes itself. Otherwise each child is written in turn, with
    // text escaped, and a closing tag followed by a newline ends it.
    if (children.size() == 0)
      buffer.append("/>");
    else {
      buffer.append(">\n");
      Iterator iter = children.iterator();
      while (iter.hasNext()) {
	Object child = iter.next();
	if (child instanceof AnyState)
	  ((AnyState)child).toString(null, buffer);
	else
	  buffer.append(Resource.escapeXML(child.toString()));
      }
      buffer.append("</");
      if (tagPrefix != null)
	buffer.append(tagPrefix).append(':');
      buffer.append(tag);
      buffer.append(">\n");
    }
  }

}

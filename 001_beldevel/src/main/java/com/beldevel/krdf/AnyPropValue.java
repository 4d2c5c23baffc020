/*
 * Holds one attribute of non-RDF content as a namespace, local name and value, with an ordering
 * used when attributes are sorted for printing.
 */
package com.beldevel.krdf;

/**
   Unrecognized attribute value pair.
 */
public class AnyPropValue implements PropValue {

  private Namespace space;
  private String name;
  private String value;

  public AnyPropValue(String nsName, String name, String value, World world) {
    // An absent namespace URI maps to the world's special namespace. Otherwise the URI is mapped
    // through the current ontology, or through the world when there is none.
    if (nsName == null || nsName.length() == 0)
      space = world.special;
    else {
      space = world.getCurrentOntology();
      if (space != null)
	space = space.constructAndMapNamespace(nsName, null);
      else
	space = world.constructAndMapNamespace(nsName, null);
    }
    this.name = name;
    this.value = value;
  }

  public Resource property() {
    return null;
  }

  public Namespace space() {
    return space;
  }

  public String name() {
    return name;
  }

  public String value() {
    return value;
  }

  /**
   * Orders by namespace, then name, then value, putting null namespaces, names and values first.
   * This value sorts after anything that is not an AnyPropValue.
   */
  public int compareTo(Object obj) {
    if (obj == null || !(obj instanceof AnyPropValue))
      return 1;
    else {
      AnyPropValue pv = (AnyPropValue)obj;
      if (space != pv.space) {
	if (space == null)
	  return -1;
	else
	  return space.compareTo(pv.space);
      } else if (name == null) {
	if (pv.name == null)
	  return 0;
	else
	  return -1;
      } else {
	int nameComparison = name.compareTo(pv.name);
	if (nameComparison != 0)
	  return nameComparison;
	else if (value == null) {
	  if (pv.value == null)
	    return 0;
	  else
	    return -1;
	} else
	  return value.compareTo(pv.value);
      }
    }
  }

}

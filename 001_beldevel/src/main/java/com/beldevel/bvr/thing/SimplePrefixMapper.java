/*
 * Keeps two hash maps between namespace URIs and Abbr values, one keyed by the full URI text and
 * one keyed by the short prefix, and seeds both at construction with the XSD, RDF, RDFS and OWL
 * namespaces. put(Abbr) registers an abbreviation under both keys. getAbbreviation looks up the
 * URI side and getPreferredAbbreviation the prefix side. Declarations, size() and getPrefixToText
 * all read only the prefix-keyed map, so keys added only to the URI map never appear there.
 */
package com.beldevel.bvr.thing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SimplePrefixMapper implements PrefixMapper {

  //map from string prefix (e.g. "xsd") to abbreviation
  private final Map<String,Abbr> prefixToText;

  //map from absolute URI (e.g. http://.../XMLSchema) to abbreviation
  private final Map<String,Abbr> textToPrefix;

  public SimplePrefixMapper() {
    prefixToText = new HashMap<>();
    textToPrefix = new HashMap<>();
    //Add "well known" pairs of prefixes and URIs
    textToPrefix.put("http://www.w3.org/2001/XMLSchema#",Abbr.xsd);
    // Two XSD namespace spellings resolve to the same Abbr, so the URI map starts with one more
    // key than the prefix map.
    textToPrefix.put("http://www.w3.org/2000/10/XMLSchema#",Abbr.xsd);
    textToPrefix.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#",Abbr.rdf);
    textToPrefix.put("http://www.w3.org/2000/01/rdf-schema#",Abbr.rdfs);
    textToPrefix.put("http://www.w3.org/2002/07/owl#",Abbr.owl);

    prefixToText.put(Abbr.xsd.getPrefix(),Abbr.xsd);
    prefixToText.put(Abbr.rdf.getPrefix(),Abbr.rdf);
    prefixToText.put(Abbr.rdfs.getPrefix(),Abbr.rdfs);
    prefixToText.put(Abbr.owl.getPrefix(),Abbr.owl);
  }

  public void put(Abbr abbr) {
    if(abbr==null)
      return;
    String uri = abbr.getText();
    // A later Abbr with the same URI or prefix replaces the earlier entry; a null Abbr is ignored
    // above.
    textToPrefix.put(uri,abbr);
    String prefix = abbr.getPrefix();
    prefixToText.put(prefix,abbr);
  }

  public void put(String prefix, String uri) {
    if(prefix==null || uri==null)
      return;
    // Only a URI already present in the URI map has any effect; an unknown URI makes this call do
    // nothing.
    Abbr existing = textToPrefix.get(uri);
    if(existing==null)
      return;
    textToPrefix.put(prefix,existing);
  }

  public void clearAnonymousMappings() {
    // Keys are gathered first and removed afterwards because removing from a HashMap while
    // iterating its keySet would throw ConcurrentModificationException.
    HashSet<String> removables = new HashSet<>();
    for(String key : textToPrefix.keySet()) {
      if(isAnonymous(key))
        removables.add(key);
    }
    // Only the URI map is pruned; the prefix map keeps any Abbr whose URI was removed here.
    for(String key : removables)
      textToPrefix.remove(key);
  }

  private static boolean isAnonymous(String uri) {
    if(uri==null)
      return false;
    // matches() requires the whole URI to fit the pattern, not just a substring.
    return ThingFactory.anonymousPattern.matcher(uri).matches();
  }

  @Override public Abbr getAbbreviation(String absUri) {
    if(absUri==null)
      return null;
    return textToPrefix.get(absUri);
  }

  @Override public Abbr getPreferredAbbreviation(String prefix) {
    if(prefix==null)
      return null;
    return prefixToText.get(prefix);
  }

  @Override public void displayDeclarations(StringBuilder sb,String ep) {
    Abbr.displayPrefixDeclarations(prefixToText,sb,ep);
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder("Prefix Mapper\n");
    for(String key : prefixToText.keySet()) {
      sb.append("  ").append(key).append(" -> ");
      sb.append(prefixToText.get(key).getText());
      sb.append("\n");
    }
    for(String key : textToPrefix.keySet()) {
      sb.append("  ").append(key).append(" <- ");
      sb.append(textToPrefix.get(key).getPrefix());
      sb.append("\n");
    }
    return sb.toString();
  }

  @Override public int size() {
    return prefixToText.size();
  }

  @Override public Map<String,Abbr> getPrefixToText() {
    // The live internal map is returned, so changes made by the caller alter this mapper.
    return prefixToText;
  }
}

/*
 * Declares a mapping between namespaces and abbreviations: entries are added with put, looked up
 * by namespace, printed as declarations, counted, and partly cleared.
 */
package com.beldevel.bvr.thing;

public interface PrefixMapper
{
    public void put(Abbr before);
    public void put(String fullNS, String lblNS);
    public Abbr getAbbreviation(String namespace);
    public Abbr getPreferredAbbreviation(String namespace);
    public void displayDeclarations(StringBuilder doc, String indent);
    public void clearAnonymousMappings();
    public int size();
    public java.util.Map<String,Abbr> getPrefixToText();
}

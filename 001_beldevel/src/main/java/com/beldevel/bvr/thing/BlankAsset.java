/*
 * Presents a blank asset under a number taken from its identifier, as a URI, an XML element,
 * printed text or a display attribute.
 */
package com.beldevel.bvr.thing;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BlankAsset extends Asset {
  BlankAsset() {}

  @Override
  public ThingType getType() { return ThingType.BLANK_ASSET; }

  @Override
  public String getURI(ThingFactory factory) {
    int blanks = IdentifierRange.getBlankSequenceNumber(identifier);
    return "uri://anonymous#blank" + blanks;
    }

  @Override
  public Element toElement(Document doc, String tag) {
    int blanks = IdentifierRange.getBlankSequenceNumber(identifier);
    Element element = doc.createElement(tag);
    element.setAttribute("resource", "blank"+blanks);
    return element;
  }

  @Override
  public void print(StringBuilder builder) {
    int blanks = IdentifierRange.getBlankSequenceNumber(identifier);
    builder.append("#(blank " + blanks + ")");
  }

  @Override
  public boolean documentDisplay( StringBuilder builder) {
    int blanks = IdentifierRange.getBlankSequenceNumber(identifier);
    builder.append(" resource='blank").append(blanks).append("'");
    // Returns false after writing only the resource attribute, whereas IntData's version also
    // closes the tag, adds content and returns true.
    return false;
  }
  @Override
  public String toString() {
    int blanks = IdentifierRange.getBlankSequenceNumber(identifier);
    return "#(blank_" + blanks + ")";
  }

  @Override
  public void display(StringBuilder builder, String indent) {
    builder.append(indent).append(toString());
  }
}

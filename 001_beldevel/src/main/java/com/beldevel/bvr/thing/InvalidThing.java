/*
 * Represents a value that could not be formed, answering every query with a neutral result: zero
 * for numbers, null for dates, durations and data, and "INVALID" for text. Every InvalidThing is
 * equivalent to every other one and shares one hash code, while any comparison throws.
 */
package com.beldevel.bvr.thing;

import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DurationValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A thing standing for an invalid value. All invalid things are equivalent to each other.
 */
public class InvalidThing extends Data {

  InvalidThing(final int id) {
    setIdentifier(id);
  }

  @Override
  public ThingType getType() {
    return ThingType.INVALID;
  }

  @Override
  public Data toData() {
	  // An invalid thing has no Data form.
	  return null;
  }
  
  @Override
  public long toLong() {
    return 0;
  }

  @Override
  public int toInt() {
    return 0;
  }

  @Override
  public double toDouble() {
    return 0;
  }

  @Override
  public DateTimeValue toDateTime() {
    return null;
  }

  @Override
  public DurationValue toDuration() {
    return null;
  }

  @Override
  public Element toElement(final Document doc, final String name) {
    final Element el = doc.createElement(name);
    el.setTextContent("INVALID");
    return el;
  }

  @Override
  public int compareTo(Thing other) throws Exception {
    // Ordering is undefined for invalid values, so every comparison throws.
    throw new Exception("Attempt to compare to an invalid thing.");
  }

  @Override
  public boolean equivalent(Thing other) {
    if (other == null) {
      return false;
    }
    // The identifier is ignored, so any two InvalidThings are equivalent.
    if (other instanceof InvalidThing) {
      return true;
    }
    return false;
  }

  @Override
  public int equivalentCode() {
    // One fixed code for every instance keeps the hash consistent with equivalent, which treats
    // all InvalidThings as equal.
    return -368256533;
  }

  @Override
  public void print(final StringBuilder printBuffer) {
    printBuffer.append("INVALID");
  }

  @Override
  public String toString() {
    return "INVALID";
  }

  @Override
  public boolean documentDisplay(final StringBuilder documentBuffer) {
    // Closes the start tag but writes no value and returns false.
    documentBuffer.append(" datatype='xsd:invalid'>");
    return false;
  }

  @Override
  public void display(final StringBuilder displayBuffer, final String indent) {
    displayBuffer.append(indent).append(toString());
  }

}

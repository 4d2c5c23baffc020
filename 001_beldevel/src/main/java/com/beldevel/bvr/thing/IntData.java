/*
 * Holds an xsd:int value and supplies its numeric conversions, XML element, text forms, an
 * ordering and a hash for equivalence. compareTo picks a comparison width from the other value's
 * type, while equivalent and equivalentCode consider only IntData values and the int's digits.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DurationValue;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IntData extends TypedData {
  private int constant;

  IntData(int constant) {
    this.constant = constant;
  }

  @Override
  public ThingType getType() { return ThingType.INT; }

  @Override
  public long toLong() { return constant; }
  @Override
  public int toInt() { return constant; }
  @Override
  public double toDouble() { return constant; }
    public int fractionDigits() {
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
  public Element toElement(Document doc, String tag) {
    Element element = doc.createElement(tag);
    element.setAttributeNS("http://www.w3.org/2001/XMLSchema#", "datatype", "int");
    element.setTextContent(Integer.toString(constant));
    return element;
  }

  @Override
  public int compareTo(Thing data) throws BaseException {
    if (data == null) {
      throw new BaseException("Data", "One cannot compare an int " + constant + " with null");
    }
    // Only integral types and decimal are comparable; any other type reaches the exception below.
    ThingType type = data.getType();
    if (type.isIntegral() || type == ThingType.DECIMAL) {
      switch (type) {
        case INT :
        case SHORT :
        case UNSIGNEDSHORT :
        case BYTE :
        case UNSIGNEDBYTE :
          // These types fit in an int, so a direct int comparison suffices.
          return Integer.compare(constant, data.toInt());
        case UNSIGNEDINT :
        case LONG :
          // Widened to long because unsignedInt and long may exceed the int range: 5 against
          // 3000000000 gives -1.
          long value = data.toLong();
          if (constant < value) { return -1; }
          else if (constant > value) { return 1; }
          else { return 0; }
        case INTEGER :
        case POSITIVEINTEGER :
        case NONNEGATIVEINTEGER :
        case NEGATIVEINTEGER :
        case NONPOSITIVEINTEGER :
        case UNSIGNEDLONG : {
          // Unbounded integer types are compared as BigIntegers parsed from both decimal strings.
          BigInteger big1 = new BigInteger(Integer.valueOf(constant).toString());
          BigInteger big2 = new BigInteger(data.toString());
          return big1.compareTo(big2);
        }
        default :
          // Decimal and any integral type not listed fall back to BigDecimal, whose compareTo
          // ignores scale.
          BigDecimal dec1 = new BigDecimal(Integer.valueOf(constant).toString());
          BigDecimal dec2 = new BigDecimal(data.toString());
          return dec1.compareTo(dec2);
      }
    }
    throw new BaseException("Data", "One cannot compare an int " + constant + " with "
          + data + " of type " + type);
  }

  @Override
  public boolean equivalent(Thing data) {
    // Only another IntData with the same constant is equivalent; an equal value held by another
    // numeric type is not.
    if (this == data) { return true; }
    else if (data != null && data instanceof IntData) {
      return constant == ((IntData) data).constant;
    } else { return false; }
  }

  @Override
  public int equivalentCode() {
    StringBuilder builder = new StringBuilder();
    builder.append(TypedData.typeToCode(ThingType.INT));
    builder.append(Integer.toString(constant));
    char[] array = builder.toString().toCharArray();
    // Hashes the type code followed by the digits, two characters per loop step, from the end.
    int hh = 1;
    int pos = array.length - 1;
    while(pos > 0) {
      hh ^= (hh << 11 ^ array[pos--] ^ (hh >>> 5));
      hh ^= (hh << 7 ^ array[pos--] ^ (hh >>> 3)) ^ ~0;
    }
    // An odd character count leaves index 0 unconsumed: length 3 handles positions 2 and 1 in the
    // loop, then 0 here; length 2 ends with pos at -1.
    if (pos == 0) {
      hh ^= (hh << 11 ^ array[0] ^ (hh >>> 5));
    }
    return hh;
  }

  @Override
  public void print(StringBuilder builder) {
    builder.append(Integer.toString(constant));
  }

  @Override
  public String toString() {
    return Integer.toString(constant);
  }

  @Override
  public boolean documentDisplay( StringBuilder builder) {
    // Writes the datatype attribute, closes the opening tag and adds the value as content.
    builder.append(" datatype='xsd:int'>").append(constant);
    return true;
  }
    
    @Override
    public void display(final StringBuilder builder, final String indent)
    {
        builder.append(indent).append(toString());
    }
}

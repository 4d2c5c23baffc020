/*
 * Wraps a primitive long as an always-valid integral value with conversions, comparison,
 * equivalence hashing and text and XML renderings. compareTo chooses its arithmetic by the other
 * value's type: plain long comparison for types that fit in a long, BigInteger for unbounded
 * integer types and BigDecimal for decimals. Equivalence holds only between LongData instances
 * with the same value.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DurationValue;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LongData extends TypedData {
  private long constant = 0L;

  LongData(final long l) {
    constant = l;
  }

  @Override
  public ThingType getType() {
    return ThingType.LONG;
  }

  @Override
  public long toLong() {
    return constant;
  }

  @Override
  public int toInt() {
    // The narrowing cast keeps the low 32 bits, so 4294967297L gives 1.
    return (int)constant;
  }

  @Override
  public double toDouble() {
    // Values beyond 2^53 in magnitude may be rounded by the widening to double.
    return constant;
  }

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
  public Element toElement(final Document doc, final String name) {
    final Element child = doc.createElement(name);
    child.setAttributeNS("http://www.w3.org/2001/XMLSchema#", "datatype", "long");
    child.setTextContent(Long.toString(constant));
    return child;
  }

  @Override
  public int compareTo(final Thing other) throws BaseException {
    if (other == null) {
      throw new BaseException("Data", "One cannot compare an long " + constant + " with null");
    }
    final ThingType type = other.getType();
    // Only integral types and DECIMAL pass, and anything else throws.
    if (!type.isIntegral() && (type != ThingType.DECIMAL)) {
      throw new BaseException("Data", "One cannot compare an long " + constant + " with " + other + " of type " + type);
    }
    switch (type) {
      case LONG:
      case INT:
      case UNSIGNEDINT:
      case SHORT:
      case UNSIGNEDSHORT:
      case BYTE:
      case UNSIGNEDBYTE:
      {
        // all of these will fit in our long
        final long asLong = other.toLong();
        if (constant < asLong) {
          return -1;
        }
        if (constant > asLong) {
          return 1;
        }
        return 0;
      }
      case UNSIGNEDLONG:
      case INTEGER:
      case POSITIVEINTEGER:
      case NEGATIVEINTEGER:
      case NONNEGATIVEINTEGER:
      case NONPOSITIVEINTEGER:
      {
        // all of these require big integer
        final BigInteger thisBigInt = new BigInteger(Long.valueOf(constant).toString());
        final BigInteger thatBigInt = new BigInteger(other.toString());
        return thisBigInt.compareTo(thatBigInt);
      }
      // if it's a decimal we need to use bigdecimal
      case DECIMAL:
      {
        // BigDecimal compareTo ignores scale, so 5 against "5.00" gives 0.
        final BigDecimal thisBigDecimal = new BigDecimal(Long.valueOf(constant).toString());
        final BigDecimal thatBigDecimal = new BigDecimal(other.toString());
        return thisBigDecimal.compareTo(thatBigDecimal);
      }
      // Reached by any integral type not listed in the cases above.
      default:
        throw new BaseException("Data", "One cannot compare an long " + constant + " with the non-numeric " + other + " of type " + type);
    }
  }

  @Override
  public boolean equivalent(final Thing other) {
    if (this == other) {
      return true;
    }
    // Only another LongData can match, so a LongData of 5 is not equivalent to an IntegerData of
    // 5.
    if ((other == null) || !(other instanceof LongData)) {
      return false;
    }
    return constant == ((LongData) other).constant;
  }

  @Override
  public int equivalentCode() {
    // Hashes the LONG type code followed by the decimal digits, so equal constants always give
    // equal codes.
    final String s = TypedData.typeToCode(ThingType.LONG) + Long.toString(constant);
    int code = 1;
    int i;
    for (i = s.length() - 1; i > 0; i -= 2) {
      code = (code ^ (code << 11) ^ (int) s.charAt(i) ^ (code >>> 5));
      code = (code ^ ~((code << 7) ^ (int) s.charAt(i - 1) ^ (code >>> 3)));
    }
    if (i == 0) {
      code = (code ^ (code << 11) ^ (int) s.charAt(0) ^ (code >>> 5));
    }
    return code;
  }

  @Override
  public void print(final StringBuilder printBuffer) {
    printBuffer.append(Long.toString(constant));
  }

  @Override
  public String toString() {
    return Long.toString(constant);
  }

  @Override
  public boolean documentDisplay(final StringBuilder documentBuffer) {
    // Closes the start tag with '>', writes the value and returns true.
    documentBuffer.append(" datatype='xsd:long'>").append(constant);
    return true;
  }

  @Override
  public void display(final StringBuilder displayBuffer, final String indent) {
    displayBuffer.append(indent).append(toString());
  }
}

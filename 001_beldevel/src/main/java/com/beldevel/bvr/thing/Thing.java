package com.beldevel.bvr.thing;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.SingleElement;
import com.beldevel.bvr.util.VolatileType;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DurationValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Thing is any representable entity.
 */
public abstract class Thing extends SingleElement<Token,Token> implements Expression,Token,VolatileType<Thing> {
  /**
   * hashCode is computed from this value, so changing it while the Thing is in a hash-based
   * collection makes it unfindable there.
   */
  protected int identifier = 0;
  /**
   * Every getInvalidObject() call returns this one shared instance.
   */
  public static final Data invalid = new InvalidThing(0);

  public int getIdentifier() {
    return identifier;
  }

  public void setIdentifier(int id) {
    identifier = id;
  }

  /**
   * A null range yields false rather than an exception.
   */
  public boolean memberOf(IdentifierRange cvr) {
    return (cvr!=null) && cvr.contains(identifier);
  }

  public Thing getInvalidObject() {
    return invalid;
  }

  @Override public boolean isAsserted() {
    return true;
  }

  public Fact getFact() {
    return null;
  }

  /**
   * Is the object in the specified SlotPosition equivalent
   * to the specified object?
   * @param sp Position identifying the slot to test
   * @param thing Object to compare against slot
   */
  @Override public boolean slotEquals(SlotPosition sp,Thing thing) {
    // A base Thing has no slots, so both slotEquals overloads report false.
    return false;
  }

  /**
   * Are the objects the two specified SlotPositions represent equivalent?
   */
  @Override public boolean slotEquals(SlotPosition sp1,SlotPosition sp2) {
    return false;
  }

  public Thing getThing() {
    return this;
  }

  public Thing getSubject() {
    return null;
  }

  public Thing getPredicate() {
    return null;
  }

  public Thing getObject() {
    return null;
  }


  /**
   * Return the Thing in the prescribed slot; null by default.
   */
  @Override public Thing getSlot(SlotPosition slot) {
    return null;
  }

  public Token getLeft() {
    return null;
  }

  public Token getRight() {
    return null;
  }

  public int getDepth() {
    return 0;
  }

  public boolean contains(Fact fact) {
    return false;
  }

  @Override 
  public Data getData() {
    return null;
  }

  @Override 
  public abstract Asset toAsset();

  @Override 
  public abstract Data toData();

  @Override public ThingType getType() {
    return ThingType.INVALID;
  }

  /**
   * Numeric conversions default to 0 and date or duration ones to null unless a subclass overrides
   * them.
   */
  public long toLong() {
    return 0;
  }

  public int toInt() {
    return 0;
  }

  public double toDouble() {
    return 0;
  }

  public DateTimeValue toDateTime() {
    return null;
  }

  public DurationValue toDuration() {
    return null;
  }

  public abstract int compareTo(Thing that) throws Exception;

  /**
   * Equality is identity; structural comparison goes through equivalent and equivalentCode
   * instead.
   */
  @Override public final boolean equals(Object ob) {
    return this == ob;
  }

  @Override public final int hashCode() {
    // Shifts bind tighter than ^. For identifier 0 this is 0 ^ -1 ^ 0 = -1; for 8 it is 1024 ^ -9
    // ^ 1 = -1034.
    return identifier << 7 ^ ~identifier ^ (identifier >>> 3);
  }

  /**
   * Structural equivalence determined via imposed assertion order
   * rather than total order anchoring.
   */
  public abstract boolean equivalent(Thing o);

  /**
   * Hash code consistent with equivalent(Thing).
   */
  public abstract int equivalentCode();

  public abstract void print(StringBuilder sb);

  /**
   * Writes "<tag" and lets the subclass append. If it returns true, the subclass must already have
   * closed the start tag, since only "</tag>" follows. If it returns false, "/>" ends the element.
   */
  public final void documentDisplay(StringBuilder sb, String tag) {
    sb.append('<').append(tag);
    if(documentDisplay(sb))
      sb.append("</").append(tag).append('>');
    else
      sb.append("/>");
  }

  /**
   * Write my xml contribution to the StringBuilder.
   * @param sb appendable StringBuilder
   * @return false if a terminator is not needed
   */
  public abstract boolean documentDisplay(StringBuilder sb);
  public abstract Element toElement(Document doc, String tag);
}

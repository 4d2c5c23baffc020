package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.SingleElement;

/**
 * Provides methods common to tokens.
 */
public abstract class BaseToken extends SingleElement<Token, Token> implements Token  {
  
  @Override
  public abstract boolean isAsserted();  
  
  /**
   * Every accessor defaults to null or false. Subclasses override only what they carry; BindToken,
   * for example, overrides getThing and getLeft.
   */
  @Override
  public Fact getFact() {
    // This is a multi-fact token
    return null;
  }
  
  /**
   * With false, a CompareNode never passes such a token unless a subclass overrides this.
   */
  @Override
  public boolean slotEquals(SlotPosition slot, Thing thing) {
    // defined for a base node
    return false;
  }
  
  @Override
  public boolean slotEquals(SlotPosition slot1, SlotPosition slot2) {
    // defined for a base node
    return false;
  }
  
  @Override
  public Thing getThing() {
    return null;
  }
  
  @Override
  public Thing getSubject() {
    // not a base token
    return null;
  }

  @Override
  public Thing getPredicate() {
    // not a base token
    return null;
  }

  @Override
  public Thing getObject() {
    // not a base token
    return null;
  }

  @Override
  public Thing getSlot(SlotPosition slot) {
    // not a base token
    return null;
  }
  
  @Override
  public Token getLeft() {
    // not a bind token
    return null;    
  }
  
  /**
   * A null right ends any path walk in ArrayTokenFeature.find that uses R.
   */
  @Override
  public Token getRight() {
    // most of the time
    return null;
  }
  
  @Override
  public abstract int getDepth();
  
  @Override
  public abstract boolean contains(Fact fact);
  
  @Override
  public abstract boolean equals(Object o);
  
  @Override
  public abstract int hashCode();
  
  @Override
  public abstract void display(StringBuilder buf, String indent);
  
  @Override
  public abstract void documentDisplay(StringBuilder buf, String indent);
  
  @Override
  public String toString() {
    // Text comes from display with an empty indent.
    StringBuilder result = new StringBuilder();
    display(result, "");
    return result.toString();
  }

}

package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;

/**
 * Represents a single comparison of a token slot with a constant.
 */
public class CompareNode extends ReteNode {
  
  // data members
  
  /** where the thing to match is taken from */
  private SlotPosition slot;
  
  /** what you are matching against */
  private Thing constant;

  
  /**
   * Constructs a compare node.
   * @param rete the network that this match node is part of.
   * @param successors the nodes waiting for this to be activated
   * @param slot to extract the thing to match from the token.
   * @param constant the constnt to match with the slot.
   */
  public CompareNode(ReteNet rete, ReteNode[] successors,
      SlotPosition slot, Thing constant) {
    super(rete, successors);
    this.slot = slot;
    this.constant = constant;
  }
  
  @Override
  public void operate(Token token) throws BaseException {
    // A pure filter: the token passes unchanged only when the slot equals the constant.
    if (token.slotEquals(slot, constant)) fire(token);
  }
      
 
  @Override
  public void display(StringBuilder buf, String indent) {    
    buf.append(' ').append(slot);
    buf.append(" == ").append(constant);
  }
}

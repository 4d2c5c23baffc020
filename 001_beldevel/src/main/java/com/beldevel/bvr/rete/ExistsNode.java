package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Clump;
import com.beldevel.bvr.util.Multiset;

/**
 * Implements the existential feature of BVR.  This is essentially
 * a left semi-join.
 */
public class ExistsNode extends JoinNode {

  /** how deep it is in the rule net for conflict resolution */
  private int depth;
  
  public ExistsNode(ReteNet rete, ReteNode[] successors,
		  Multiset<Token,Token> left,  Multiset<Token,Token> right, int depth) {
    super(rete, successors, left, right);  
    this.depth = depth;
  }
  
  @Override
  public int getSalience() {
    // Deeper nodes get lower salience, so their deferred removals fire later.
    return -depth;
  }
  
  @Override
  public void operateOnLeft(Token candidate) throws BaseException {
    if (candidate.isAsserted()) {
      int change = left.add(candidate);
      // Any result but 7 forwards the candidate if at least one right token matches.
      if (change == 7) {
        // nothing to do
      }
      else {
        // The candidate is passed on unchanged, not joined with its match.
        Clump matches = right.getMatches(candidate);
        // it takes only ONE
        if (matches != null) fire(candidate);
      }
    }
    else {
      int change = left.remove(candidate);
      // Retractions follow the same rule: any result but 6 forwards the candidate when a right
      // match exists.
      if (change == 6) {
        // nothing to do
      }
      else {
        Clump matches = right.getMatches(candidate);
        if (matches != null) fire(candidate);
      }
    }
  }

  @Override
  public void operateOnRight(Token candidate) throws BaseException {
    if (candidate.isAsserted()) {
      int change = right.add(candidate);
      if (change == 7) {
        // nothing to do
      }
      else {
        // 5: a distinct element was added
        if (change == 5) {
          // A new distinct right token passes on every left token it matches.
          Clump leftMatches = left.getMatches(candidate);
          if (leftMatches != null) {
            for (Token token : (Iterable<Token>) leftMatches) {
              fire(token);
            }
          }
          
        }
      }
    }
    else {
      // removals are deferred to the agenda, which later calls
      // immediatelyOperateOnRight
      ExistentialActivation act = new ExistentialActivation(this, candidate); 
      // Queued with this node's salience; the actual removal happens in immediatelyOperateOnRight
      // when the activation fires.
      rete.activate(act);
    }    
  }
  
  /**
   * Performs the removal of the given token from the right side
   * immediately, instead of waiting for the next agenda cycle.
   * @param candidate the token being dealt with
   * @throws BaseException if there is an error while firing
   */
  public void immediatelyOperateOnRight(Token candidate) throws BaseException {
    // Only retractions are handled here.
    if (candidate.isAsserted()) {
      // doesn't do anything.
    }
    else {
      int change = right.remove(candidate);
      // 9: the quantity dropped to zero
      if (change == 9) {
        Clump leftMatches = left.getMatches(candidate);
        if (leftMatches != null) {
          for (Token token : (Iterable<Token>) leftMatches) {
            // Each matching left token is wrapped as an Untoken and observed before it is passed
            // on.
            Untoken topUntoken = new Untoken(token);            
            // 128: token removed
            rete.observe(128, topUntoken);
            fire(topUntoken);            
          }
          
        }

      }
    }   
  }
 
  @Override
  public void display(StringBuilder buf, String indent) {
   super.display(buf, indent);
  }
}

package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Multiset;

/**
 * Passes on each distinct combinations it sees.
 */
public class DistinctNode extends ReteNode {
  
  // data members
    
  /** where it counts the tokens it has seen. */
  protected Multiset<Token,Token> multiset;
  

  /**
   * Constructs a distinct node.
   * @param rete the network that this match node is part of
   * @param successors the nodes waiting for this to be activated
   * @param multiset the multiset that does the real work.
   */
  public DistinctNode(ReteNet rete, ReteNode[] successors,
      Multiset<Token,Token> multiset) {
    super(rete, successors);
    this.multiset = multiset;
  }
  
  @Override
  public void operate(Token candidate) throws BaseException {
    // Asserted tokens are added to the multiset and retracted ones removed.
    if (candidate.isAsserted()) {
      int change = this.multiset.add(candidate);
      // Any result but 7 is recorded with the network. Only 5 also passes the token on.
      if (change == 7) {
        // nothing to do.
      }
      else {
        rete.record(candidate, multiset);
        // 5: a distinct element was added
        if (change == 5) {
          fire(candidate);
        }
      }
    }
    else {
      int change = this.multiset.remove(candidate);
      // Any result but 6 is recorded. Only 9 passes the retraction on, so successors see one
      // assertion and one retraction per distinct token.
      if (change == 6) {
        // nothing to do
      }
      else {
        rete.record(candidate, multiset);
        // 9: the quantity dropped to zero
        if (change == 9) {
          fire(candidate);
        }
      }
    }
    
  }
      
 
  @Override
  public void display(StringBuilder buf, String indent) {
    buf.append('\n');
    multiset.display(buf, indent);
  }

}

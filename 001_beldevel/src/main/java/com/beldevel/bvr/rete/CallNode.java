package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;

/**
 * Implements a BVR function call.
 */
public class CallNode extends ReteNode {
  
  /** for diagnostic messages */
  private static final BaseLogger log = 
    new BaseLogger(CallNode.class);
  
  /** the call being made here */
  protected Call call = null;
  
  /** <code>true</code> if you only do success if its okay */
  protected boolean isAntecedent;
  
  /**
   * Constructs a node to do a call.
   * @param rete the system that owns this
   * @param successors where this goes
   * @param clause the clause to invoke the call.
   * @param isAntecedent <code>true</code> if you only 
   *   operate if it succeeds, <code>false</code> 
   *   if you operate in any case.
   */
  public CallNode(ReteNet rete, ReteNode[] successors,
      Clause clause, boolean isAntecedent) {
    super(rete, successors);
    // A bad clause is only logged, and call stays null.
    if (clause == null) {
      log.bug("Function call node without a function to call.");
    }
    else if (!(clause instanceof Call)) {
      log.bug("Function call node with a non-function: " 
          + clause.getClass());
    }
    else {
      this.call = (Call) clause;
    }
    this.isAntecedent = isAntecedent;
  }
  
  @Override
  public void operate(Token token) throws BaseException {
    // evaluate the call and use the result for a match
    Thing result = null;
    result = call.invoke(rete, token);
    // An antecedent call passes the token only on a non-null result. Otherwise the token passes
    // even when the result is null.
    if (result != null || !isAntecedent) {
      if (call.isBinding()) {
        // Asserted tokens get a BindToken and retracted ones an UnbindToken, so a retraction
        // carries the same bound value downstream.
        if (token.isAsserted()) {
          BindToken bindToken = new BindToken(token, result);
          // 64: token added
          rete.observe(64, bindToken);
          // Observed before firing, so the observer sees the token before successors do.
          fire(bindToken);    
        }
        else {
          UnbindToken bindToken = new UnbindToken(token, result);
          // 128: token removed
          rete.observe(128, bindToken);
          fire(bindToken);           
        }
      }
      else {
        // Not a binding so use the same token
        fire(token);
      }
    }
  }
  
  @Override
  public void display(StringBuilder buf, String indent) {
    // The indent argument is not used; the call is shown after a single space.
    call.display(buf, " ");
  }
      
}

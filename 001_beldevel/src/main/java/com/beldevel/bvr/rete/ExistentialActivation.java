package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * Indicates that a perform of an existential generation of bindings
 * can now occur.
 */
public class ExistentialActivation implements Activation {

  // data members

  /** where the repeat will occur */
  private ExistsNode node;
  
  /** what is being used to generate bindings */
  private Token token;
  
  /** <code>true</code> if the perform has not happened yet,
   * <code>false</code> if it has happened and you should stop. */
  private boolean isActive = true;
  
  /**
   * Constructs a new activation.
   * @param node the node that will be executed during the firing
   * @param token the token that it is to operating on.
   */
  public ExistentialActivation(ExistsNode node,
      Token token) {
    // Active only when both node and token are present; otherwise it never fires.
    this.isActive = node != null && token != null;
    this.node = node;
    this.token = token;
  }
  
  @Override
  public boolean isActive() {
    return isActive;
  }
  
  @Override
  public int getSalience() {
    // For an ExistsNode this is minus its depth. Since higher salience sorts first, depth 2
    // (salience -2) fires before depth 5 (salience -5).
    return node != null ? node.getSalience() : 0;
  }

  @Override
  public boolean fire() throws BaseException {
    // Fires at most once; later calls return false.
    if (!isActive || token == null || node == null) return false;
    node.immediatelyOperateOnRight(token);
    // Cleared only after the operation returns, so if it throws the activation stays active.
    isActive = false;
    return true;
  }

  @Override
  public void display(StringBuilder buf, String indent) {
    buf.append(indent);
    // User supplied description
    if (node != null) {
      String description = node.getDescription();
      if (description != null && description.length() > 0) {
        buf.append(description);
      }
      else {
        buf.append("a ").append(node.getClass().getSimpleName());
      }
    }
    else {
      buf.append("an invalid existential node");      
    }
    if (isActive) {
      buf.append(" which is still active (not fired)");
    } else {
      buf.append(" which is no longer active");
    }
    if (node != null) {
      int salience = node.getSalience();
      // A salience of zero is left out of the text.
      if (salience != 0) {
        buf.append(" with salience ").append(salience);
      }
    }
    if (token != null) {
      buf.append(" on the token:\n");
      token.display(buf, indent + "  ");
    }    
  }
  
  
  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder("Existential Activation of ");
    display(buf, "");
    return buf.toString();
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof ExistentialActivation)) return false;
    ExistentialActivation that = (ExistentialActivation) o;
    // Equal when the node and token are equal, so two activations for the same retraction compare
    // equal. Either one missing makes it equal to nothing.
    return this.node != null && this.token != null &&
        that.node != null && that.token != null &&
          this.node.equals(that.node) &&
          this.token.equals(that.token);
  }
  
  @Override
  public int hashCode() {
    // Returns 0 in the same null cases, which matches equals.
    if (node == null || token == null) return 0;
    else {
      int result = node.hashCode();
      result = result ^ ~(result << 11 ^ token.hashCode() ^ (result >>> 5));
      return result ^ result << 7 ^ (result >>> 3);
    }
  }

}

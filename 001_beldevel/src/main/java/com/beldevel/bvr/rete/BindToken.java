package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;

/**
 * A token that does not combine two other tokens.  This is 
 * instead a bind operation given a token and a value.
 */
public class BindToken extends BaseToken {
  
  // data members
  
  /** the parent */
  protected Token parent;
  
  /** the bound value */
  protected Thing boundValue;
  
  /**
   * Constructs a bind token.
   * @param parent the parent
   * @param boundValue the bound value
   */
  public BindToken(Token parent, Thing boundValue) {
    // The parent is exposed as the left token. The path "BL" goes left to the parent and then
    // reads the parent's getThing.
    this.parent = parent;
    this.boundValue = boundValue;
  }
  
  @Override
  public boolean isAsserted() {
    // Always asserted. CallNode sends retractions through UnbindToken instead.
    return true;
  }
  
  @Override
  public Thing getThing() {
    return boundValue;
  }
  
  @Override
  public Token getLeft() {
    return parent;
  }
  
  @Override
  public int getDepth() {
    // A bind adds no depth: it takes the parent's depth, or 0 without a parent.
    return parent == null ? 0 : parent.getDepth();
  }
  
  @Override
  public boolean contains(Fact other) {
    return parent == null ? false : parent.contains(other);
  }
  
  // object methods
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof BindToken)) return false;
    BindToken that = (BindToken) o;
    // A token with a null parent or value equals nothing, not even itself.
    return this.parent != null && this.boundValue != null && 
      that.parent != null && that.boundValue != null && 
      this.parent.equals(that.parent) && 
      this.boundValue.equals(that.boundValue);
  }
  
  @Override
  public int hashCode() {
    // Hashes to 0 in the same null cases, which keeps it consistent with equals.
    if (parent == null || boundValue == null) return 0;
    else {
      int result = parent.hashCode();
      return result ^ ~(result << 11 ^ boundValue.hashCode() ^ (result >>> 5));
    }
  }

  @Override
  public void display(StringBuilder buf, String indent) {
    buf.append(indent).append("Bind[").append(boundValue).append("]\n");
    String newIndent = "  " + indent;
    // Needs a non-null parent, unlike equals and hashCode.
    parent.display(buf, newIndent);
  }

  @Override
  public void documentDisplay(StringBuilder buf, String indent) {
    buf.append(indent).append("<bind>\n");
    String newIndent = indent + "  ";
    boundValue.documentDisplay(buf, newIndent);
    buf.append('\n');
    parent.documentDisplay(buf, newIndent);
    buf.append('\n');
    buf.append(indent).append("</bind>");    
  }
  
  
  

}

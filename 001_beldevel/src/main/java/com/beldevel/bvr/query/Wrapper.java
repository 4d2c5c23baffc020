package com.beldevel.bvr.query;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * An expression that wraps a value that belongs to a particular query
 * evaluator. Its current value is looked up in the evaluator
 * each time it is asked for.
 */
public class Wrapper implements Expression {
  
  /** for diagnostic messages */
  private static final BaseLogger log =
    new BaseLogger(Wrapper.class);

  /** evaluator that this expression belongs to */
  private QueryStrategy strategy;
  
  /** the context index it is wrapping the data for */
  private int index;

  /**
   * Constructs an expression wrapper.
   * @param strategy the query evaluator that this expression is
   * being used for.  This is used to get the current value 
   * during the evaluation.
   * @param index the index of a context location that has the
   * variant whose binding contains this expression.
   */
  public Wrapper(QueryStrategy strategy, int index) {
    // The wrapper holds no value itself. The value lives in the evaluator at this index.
    this.strategy = strategy;
    this.index = index;
  }
  
  // implemented methods
  
  /**
   * Binding a wrapper stores the value in the evaluator at the
   * wrapped index.
   */
  @Override
  public void bind(Expression value) {
    // Because the binding lives in the evaluator, every wrapper with the same evaluator and index
    // sees it. Such wrappers are also equal.
    strategy.setBinding(index, value);
  }

  @Override
  public Thing getValue() {
    // Looked up on each call, so the result follows whatever the evaluator holds now.
    Expression exp = strategy.getBinding(index);
    if (exp == null) {
      // may have already cleared its context
      log.error("Invalid data in a query");
      return Thing.invalid;
    }
    // A bound wrapper is not followed, so a chain or cycle of wrappers can never recurse without
    // end.
    if (exp instanceof Wrapper) {
      // a wrapper bound to a wrapper has no value
      if (exp == this) {
        log.bug("Self-recursive wrapper");        
      }
      else {
        log.bug("Recursive wrapper");
      }
      return Thing.invalid;
    }
    else {
      return exp.getValue();
    }
  }

  @Override
  public Thing getValue(Binding env) {
    return getValue();
  }
  
  @Override
  public Thing getValue(Token token) {
    return getValue();
  }  

  @Override
  public ClausePriority getPriority(Binding env) {
    // Always BIND, whatever the environment.
    return ClausePriority.BIND;
  }

  // manipulation method

  @Override
  public Expression replaceVars(Substitution bindings) {
    // Already bound - that's the point.
    return this;
  }

  @Override
  public boolean hasFreeVariables(Binding env) {
    // The value that this is bound to, not us.
    return false;
  }

  @Override
  public void queryEvalTraversal(Visitor<EntityName> visitor) {
    // no variables anywhere
  }

  @Override
  public void mapVariableNames(Map<EntityName, Expression> bindings) {
    // no variables anywhere.
  }

  // display methods

  @Override
  public void display(StringBuilder buf, String indent) {
    // Shows the current value rather than the index; an unbound slot displays Thing.invalid.
    getValue().display(buf, indent);
  }
  
  /**
   * Get the context index that this is wrapping.
   * @return the index
   */
  public int getIndex() {
    return index;
  }
  
  
  // object methods

  @Override
  public int hashCode() {
    // Uses both fields that equals compares. Equal wrappers share one evaluator object, so their
    // hash codes always agree.
    int result = strategy.hashCode();    
    // mix in the index so wrappers of the same evaluator differ
    return result ^ ~(result << 11 ^ index ^ (result >>> 5));
    
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof Wrapper)) return false;
    Wrapper that = (Wrapper) o;    
    // Evaluators are compared by identity, not by equals.
    return that.strategy == this.strategy && that.index == this.index;
  }

  @Override
  public String toString() {
    // Each call does a lookup, so an unbound slot also logs an error.
    return "Expression wrapper for index " + index + 
      " with current value " + getValue();
  }
}

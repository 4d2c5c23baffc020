/*
 * Runs the right-hand side of a subquery clause as a function call whose value is a truth test
 * over the containing query's fact base. invoke takes the fact base from the containing strategy's
 * reference, runs the subquery strategy and turns "any results?" into a non-null or null value,
 * flipped when the call is negative. eval instead takes the fact base directly and stores its
 * boolean for getQueryBooleanResult. Several expression methods return empty or neutral values,
 * since the call has no arguments and binds no variable.
 */
package com.beldevel.bvr.query;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.FunctionCall;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;

import java.util.Collection;
import java.util.Map;

/**
 * RHS of a Subquery Clause.
 * For clause: subquery(subqueryObj, truthValue)
 */
public class SubqueryCall extends Call {

  private static final BaseLogger log = new BaseLogger(SubqueryCall.class);

  // Dummy function for SubqueryCall clause's RHS
  public static final Function subqueryFunction = new Function() {
      public String getName(){ return "subquery"; }
      public boolean check(LoggerInterface log, FunctionCall call){ return true; }
      public Thing call(Thing[] args, FunctionCall call){ return null; }
    };

  private QueryStrategy queryStrategy;
  private QueryStrategy subqueryStrategy;
  private boolean isPositive;
  private boolean queryResult;
  /**
   * Separates "not evaluated yet" from a false result; only eval sets it, so after invoke alone
   * getQueryBooleanResult still returns null.
   */
  private boolean queryHasResult = false;
  private boolean noAtomClause;
  private Subquery originalSubQuery; // through which this subquery call is built
  private Map<Var, Integer> originalVarToSeq;
  
  public SubqueryCall(QueryStrategy queryStrategy,
                      QueryStrategy subqueryStrategy,
                      boolean isPositive,
                      boolean noAtomClause,
                      Subquery originalSubQuery,
                      Map<Var, Integer> originalVarToSeq){
    super(subqueryFunction, Expression.empty, false);
    this.queryStrategy = queryStrategy;
    this.subqueryStrategy = subqueryStrategy;
    this.isPositive = isPositive;
    this.noAtomClause = noAtomClause;
    this.originalSubQuery = originalSubQuery;
    this.originalVarToSeq = originalVarToSeq;
  }

  @Override
  public Expression getBoundVariable(){
    return null;
  }

  @Override
  public boolean isBinding(){
    return false;
  }

  @Override
  public Expression[] getArguments(){
    return Expression.empty;
  }

  @Override
  public Thing invoke(ReteNet reteNet, Token token){
    QueryFactBase qFactbase;
    // Without a fact base reference the subquery cannot run; returning null gives the same value
    // as a failed test below.
    if (queryStrategy.factBaseRef == null){
      log.error("Attempt to evaluate a subquery independently of its containing query.");
      return null;
    }
    qFactbase = queryStrategy.factBaseRef.get();
    Collection allResults  = subqueryStrategy.evaluate( qFactbase, false );
    // Thing.invalid is the non-null marker for success and null means failure. For example, two
    // results give Thing.invalid when positive and null when negative; zero results give the
    // reverse.
    if (isPositive){
      return (allResults.size() > 0) ? Thing.invalid : null;
    }
    return (allResults.size() > 0) ? null : Thing.invalid;
  }

  @Override
  public Thing getValue(){
    return null;
  }

  public boolean eval(QueryFactBase qFactBase){
    // The polarity and noAtomClause flags go to the strategy, so the returned boolean already
    // reflects negation, unlike invoke, which applies isPositive itself.
    queryResult = subqueryStrategy.evalSubQuery(qFactBase, isPositive, noAtomClause);
    queryHasResult = true;
    return queryResult;
  }

  @Override
  public Thing getValue(Binding binding){
    log.bug("Attempt to evaluate the unimplemented method getValue(Binding).");
    return null;
  }

  @Override
  public Function getFunction(){
    return function;
  }

  @Override
  public ClausePriority getPriority(Binding binding){
    log.bug("Attempt to evaluate the unimplemented method getPriority(Binding).");
    return ClausePriority.FREE;
  }

  @Override
  public Expression replaceVars( Substitution sub ){
    log.bug("Attempt to evaluate the unimplemented method replaceVars(Substitution).");
    return this;
  }

  @Override
  public boolean hasFreeVariables( Binding binding ){
    return false;
  }

  @Override
  public void mapVariableNames( Map<EntityName, Expression> result ) {
  }

  /**
   * @return the result of the query, or null if it has not been evaluated yet.
   */
  public Boolean getQueryBooleanResult(){
    if (queryHasResult){
      return queryResult;
    }
    return null;
  }

  /**
   * Reconstruct this SubqueryCall from its original subquery for the given strategy.
   */
  SubqueryCall reconstructSubQueryCall( QueryStrategy qStrategy ){
    // Builds a new call for another strategy from the same subquery and variable-to-sequence map
    // kept at construction.
    return originalSubQuery.constructCall(qStrategy, originalVarToSeq, false);
  }

  @Override
  public void display(StringBuilder buf, String indent) {
    buf.append(indent).append("Subquery(").append(subqueryStrategy).append("\n)");
  }
}

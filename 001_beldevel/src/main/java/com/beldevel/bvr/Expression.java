package com.beldevel.bvr;

import com.beldevel.bvr.thing.Thing;

/**
 * An expression is a clause that stands for a value: a constant (Thing),
 * a variable (Var), a function call or binding (Call), a Rete variable
 * reading a token (ReteVar) or a query evaluator's slot (Wrapper).
 * Its value is found directly, from a token in the Rete network or from
 * the bindings of a query.
 */
public interface Expression extends Clause {

	/** The expression list without any expression. */
	public static final Expression[] empty = new Expression[0];

	/**
	 * Returns the value of the expression on its own.
	 * @return the value, or null if the expression has no value by itself.
	 */
	public Thing getValue();

	/**
	 * Returns the value of the expression for a token of the Rete network.
	 * @param token the token holding the matched facts.
	 * @return the value, or null if the expression takes none from a token.
	 */
	public Thing getValue(Token token);

	/**
	 * Returns the value of the expression under the bindings of a query.
	 * @param binding the bindings of the free variables.
	 * @return the value, or null if the expression is not bound.
	 */
	public Thing getValue(Binding binding);

}

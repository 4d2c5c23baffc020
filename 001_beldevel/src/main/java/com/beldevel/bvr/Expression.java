package com.beldevel.bvr;

import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingType;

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

	/**
	 * Returns the data value of a constant expression.
	 * @return the data, or null if the expression is not a data constant.
	 */
	public default Data getData() {
		return null;
	}

	/**
	 * Returns a constant expression as an asset.
	 * @return the asset, or null if the expression is not an asset.
	 */
	public default Asset toAsset() {
		return null;
	}

	/**
	 * Returns a constant expression as data.
	 * @return the data, or null if the expression is not data.
	 */
	public default Data toData() {
		return null;
	}

	/**
	 * Returns the type of a constant expression.
	 * @return the type, INVALID if the expression is not a constant.
	 */
	public default ThingType getType() {
		return ThingType.INVALID;
	}

	/**
	 * Binds the expression to a value; only a query evaluator's slot
	 * (Wrapper) takes a binding.
	 * @param value the value bound.
	 */
	public default void bind(Expression value) {
	}

}

/*
 * Wraps a constant expression as a leaf vertex. getExpression returns the expression unchanged,
 * and generateNode creates a NullNode with no sources once and then returns it. Matching relies on
 * the expression's equals and hashCode, so cons must not be null.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.rete.NullNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;

public class ConsVertex extends ParmVertex
{
	protected Expression cons;

	public ConsVertex(Expression cons)
	{
		this.cons = cons;
	}

	@Override
	public Expression getExpression(ReteNet net)
	{
		return cons;
	}

	@Override
	public ReteNode generateNode(ReteNet net)
	{
		if (node != null)
			return node;
		node = new NullNode(net, null);
		return node;
	}

	@Override
	public boolean sameAs(Vertex test)
	{
		if (this == test) return true;
		if (test == null || !(test instanceof ConsVertex))
			return false;
		ConsVertex rhs = (ConsVertex) test;
		return cons.equals(rhs.cons);
	}

	@Override
	public int keyCode()
	{
		return cons.hashCode();
	}

	@Override
	public void display(StringBuilder sb, String prefix)
	{
		sb.append(prefix).append("Constant ").append(cons);
	}
}

/*
 * Represents a bind step in the intermediate graph: it gives a variable the value of an
 * expression, with an optional index that is either a vertex or a fixed integer. Attaching to a
 * parent rebuilds this vertex's scope from the parent's variables, marked LEFT, plus the bound
 * variable, marked BOUND, and then passes the change down to the children. getExpression builds
 * and caches a Call, and generateNode wraps that Call in a CallNode fed by the child nodes. sameAs
 * and keyCode compare structure, while equals uses identity.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.compile.AttrName;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.rete.CallNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;

import java.util.HashMap;
import java.util.Map;

public class BindVertex extends ParmVertex
{
	private Vertex boundVar = null;
	private Vertex expression = null;
	private Vertex expressionIdx = null;
	/**
	 * -1 means no fixed index. It is read only when expressionIdx is null, because getExpression
	 * and sameAs check expressionIdx first.
	 */
	private int index = -1;
	private boolean isAntecedent;

	/**
	 * Cached result of getExpression. clear and clearNode reset it, so the next call rebuilds it.
	 */
	private Call call = null;

	private final static EntityName bindName = new EntityName("bind");

	public BindVertex(Vertex parent, boolean isAntecedent, Vertex boundVar, Vertex expression)
	{
		this.isAntecedent = isAntecedent;
		this.parent = parent;
		this.boundVar = boundVar;
		this.expression = expression;
		// The child is registered here because the setParent call that follows gets the same
		// parent and so appends nothing. setParent then builds the scope and takes the parent's
		// exFacts.
		this.parent.appendChild(this);
		setParent(this.parent);
	}

	public BindVertex(Vertex parent, boolean isAntecedent, Vertex boundVar, Vertex expression, Vertex expressionIdx)
	{
		this(parent, isAntecedent, boundVar, expression);
		// With an index vertex, getExpression builds a three-argument call.
		this.expressionIdx = expressionIdx;
	}

	public BindVertex(Vertex parent, boolean isAntecedent, Vertex boundVar, Vertex expression, int index)
	{
		this(parent, isAntecedent, boundVar, expression);
		// A fixed index is passed to the call as the INDEX attribute, not as an argument.
		this.index = index;
	}

	@Override
	public EntityName getName()
	{
		return bindName;
	}

	public VarVertex getVariable()
	{
		// The cast is unchecked, so boundVar must be a VarVertex.
		return (VarVertex) boundVar;
	}

	@Override
	public void setParent(Vertex parent)
	{
		if (parent == null)
			return;

		// The new parent links this vertex before the old parent drops it, so the vertex is never
		// left attached to neither.
		if (this.parent != parent)
		{
			parent.appendChild(this);
			this.parent.removeChild(this);
			this.parent = parent;
		}

		// The scope is rebuilt from scratch on every call. For example, a parent scope {x} becomes
		// {x as LEFT, y as BOUND} when y is bound.
		scope = new EntityScope<VarVertex>();
		if (this.parent.scope != null)
		{	// Inherit scope from parent
			for (EntityName name : this.parent.scope.getNames())
			{
				VarVertex vertex = this.parent.scope.find(name);
				scope.add(new VarVertex(vertex, VarVertex.Step.LEFT));
			}
		}
		EntityName name = boundVar.getName();
		scope.add(new VarVertex(name, VarVertex.Step.BOUND, false));

		// Notify our children that they have a new parent. They will notify their children, etc.
		for (Vertex Vertex : childVertices)
			Vertex.setParent(this);

		// The parent's exFacts reference is shared, not wrapped in a new ExFacts.
		exFacts = this.parent.exFacts;
	}

	@Override
	public int removeChild(Vertex vertex)
	{
		int result = super.removeChild(vertex);
		// Only an antecedent bind with no children left detaches itself through clear. The removal
		// can then cascade up through childless parents.
		if (isAntecedent && result == 0)
			clear();	// If no children, clear to eliminate the filter.
		return result;
	}

	@Override
	public void constructPaths()
	{
		for (Vertex vertex : childVertices)
			vertex.constructPaths();
	}

	@Override
	public void clear()
	{
		// Detaching comes first so the parent can react to losing a child. The fields are nulled
		// afterwards.
		parent.removeChild(this);	// Recursively clear tree going up if tree is childless.
		boundVar = null;
		expression = null;
		expressionIdx = null;
		index = -1;
		call = null;
	}

	@Override
	public Expression getExpression(ReteNet net)
	{
		if (call != null)
			return call;

		// Arguments are ordered variable, value, then index. An index vertex gives three
		// arguments. No index gives two. A fixed index such as 2 gives two arguments plus the
		// attribute INDEX="2".
		int argCount = (expressionIdx == null) ? 2 : 3;
		Expression[] parms = new Expression[argCount];
		parms[0] = boundVar.getExpression(net);
		parms[1] = expression.getExpression(net);
		if (argCount == 3)
		{	// Use general function caller.
			parms[2] = expressionIdx.getExpression(net);
			call = new Call(null, parms, true);
		}
		else if (index == -1)
		{	// Use general function caller.
			call = new Call(null, parms, true);
		}
		else
		{	// Pass the index as an attribute of the call.
			Map<String, String> attrs = new HashMap<String, String>();
			attrs.put(AttrName.INDEX.getName(), Integer.toString(index));
			call = new Call(null, parms, true, null, attrs, null, -1);
		}

		return call;
	}

	@Override
	public ReteNode generateNode(ReteNet net)
	{
		// Generated once; later calls return the cached node.
		if (node != null)
			return node; // Already generated

		ReteNode[] sources = generateChildNodes(net);
		// Called to fill call, which the CallNode is built from.
		getExpression(net);
		node = new CallNode(net, sources, call, isAntecedent);
		return node;
	}

	@Override
	protected void clearNode()
	{
		call = null;
	}

	@Override
	public boolean sameAs(Vertex test)
	{
		if (this == test) return true;
		if (test == null || !(test instanceof BindVertex))
			return false;
		BindVertex rhs = (BindVertex) test;
		// The parent and the bound variable are compared by identity. The expression and index
		// vertices are compared structurally with sameAs.
		if (parent != rhs.parent || boundVar != rhs.boundVar || isAntecedent != rhs.isAntecedent)
			return false;
		if (expression == null)
		{
			if (rhs.expression != null)
				return false;
		}
		else if (!expression.sameAs(rhs.expression))
			return false;
		// The fixed index is compared only when neither side has an index vertex.
		if (expressionIdx == null)
		{
			if (rhs.expressionIdx != null)
				return false;
			else if (rhs.index != index)
				return false;
		}
		else if (!expressionIdx.sameAs(rhs.expressionIdx))
			return false;
		return true;
	}

	@Override
	public int keyCode()
	{
		// Mixes the parent's identifier, the key codes of the bound variable, expression and index
		// vertex, and the antecedent flag. A fixed index adds only a shift marking that it is set,
		// so binds that differ only in the index number share a code.
		int result = 0x3A070C;
		if (parent != null)
			result ^= ~((result << 11) ^ parent.identifier ^ (result >>> 5));
		if (boundVar != null)
			result ^= (result << 7) ^ boundVar.keyCode() ^ (result >>> 3);
		if (expression != null)
			result ^= ~((result << 11) ^ expression.keyCode() ^ (result >>> 5));
		if (expressionIdx != null)
			result ^= ~((result << 11) ^ expressionIdx.keyCode() ^ (result >>> 5));
		else if (index > -1)
			result ^= (result << 17);
		if (isAntecedent) result = ~result;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof BindVertex))
			return false;
		BindVertex rhs = (BindVertex) obj;
		// Identity equality, so hash-based collections keep distinct vertices apart even when
		// sameAs calls them equal.
		return this == rhs;
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public void display(StringBuilder sb, String prefix)
	{
		// Shows the cached call once one exists; otherwise shows the raw parts in the form
		// Bind(var <- value , index).
		sb.append(prefix).append("Bind");
		if (call != null)
			call.display(sb, "");
		else
		{
			boundVar.display(sb, "(");
			expression.display(sb, " <- ");
			if (expressionIdx != null)
				expressionIdx.display(sb, " , ");
			else if (index != -1)
				sb.append(" , " + index);
			sb.append(')');
		}
	}
}

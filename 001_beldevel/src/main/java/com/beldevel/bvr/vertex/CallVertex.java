/*
 * Represents a function call in the intermediate graph, with parameter vertices, optional sorted
 * attributes and a source context and line. Its scope comes from a given scope vertex or from its
 * parent, and parent changes are passed down to its children. getExpression turns the parameters
 * into a Call, caches it and lets the function check it. generateNode then wraps that Call in a
 * CallNode fed by the child nodes. sameAs and keyCode compare structure, while equals and hashCode
 * use identity.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.rete.CallNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;

import java.util.SortedMap;

public class CallVertex extends ParmVertex
{
	private static final BaseLogger log = new BaseLogger(CallVertex.class);

	/**
	 * Shared zero-length default, so params is not null before the constructor assigns it.
	 */
	public static final Vertex[] emptyParams = new Vertex[0];

	private Function function;
	private EntityName functionName;
	private Vertex[] params = emptyParams;
	private boolean isAntecedent;
	private SortedMap<String, String> attrs;
	private String context;
	private int line;

	/**
	 * Cached result of getExpression. clear and clearNode reset it.
	 */
	private Call call = null;

	public CallVertex(Function function, boolean isAntecedent, boolean isNecessary, Vertex[] parms, Vertex parent, Vertex scopeVertex, SortedMap<String, String> attrs, String context, int line)
	{
		// Uses the scope vertex's own scope object, so the two share it. Without a scope vertex a
		// fresh empty scope is used until setParent replaces it with the parent's scope.
		if (scopeVertex == null)
			scope = new EntityScope<VarVertex>();
		else
			scope = scopeVertex.scope;
		this.function = function;
		// When function is null, the local variable is replaced only to obtain a name; the field
		// stays null, and getExpression and keyCode test for that.
		if (function == null)
		{
			log.bug("An function call in the intermediate graph has no function.");
			function = Function.nullFunction;
		}
		functionName = new EntityName(function.getName());
		this.isAntecedent = isAntecedent;
		this.isNecessary = isNecessary;
		this.attrs = attrs;
		this.context = context;
		this.line = line;

		this.params = parms;
		if (parent != null)
			setParent(parent);

		if (this.parent != null)
			exFacts = this.parent.exFacts;
	}

	@Override
	public EntityName getName()
	{
		return functionName;
	}

	@Override
	public void setParent(Vertex parent)
	{
		if (parent == null)
			return;

		parent.appendChild(this);
		// The old parent is asked to drop this vertex only when it differs from the new one.
		if (this.parent != null && this.parent != parent)
			this.parent.removeChild(this);
		this.parent = parent;
		scope = this.parent.scope;

		// Notify our children that they have a new parent. They will notify their children, etc.
		for (Vertex vertex : childVertices)
			vertex.setParent(this);
	}

	@Override
	public int removeChild(Vertex vertex)
	{
		int result = super.removeChild(vertex);
		// Only an antecedent call with no children left detaches itself through clear.
		if (isAntecedent && result == 0)
			clear();	// If no children, clear to eliminate the filter.
		return result;
	}

	@Override
	public void constructPaths()
	{
		for (Vertex vertex : childVertices)
			vertex.constructPaths();
		// Parameter vertices build their paths after the children do; null entries are skipped.
		for (Vertex vertex : params)
			if (vertex != null)
				vertex.constructPaths();
	}

	@Override
	public void clear()
	{
		// Without a parent, clear only resets the fields.
		if (parent != null)
			parent.removeChild(this);	// Recursively clear tree going up if tree is childless.
		parent = null;
		function = null;
		params = null;
		attrs = null;
		context = null;
		call = null;
	}

	@Override
	public Expression getExpression(ReteNet net)
	{
		if (call != null)
			return call;

		// Parameters are evaluated in order, so parms[i] matches params[i]. The network,
		// attributes, context and line go into the Call.
		Expression[] parms = new Expression[params.length];
		int i = 0;
		for (Vertex vertex : params)
			parms[i++] = vertex.getExpression(net);
		call = new Call(function, parms, false, net, attrs, context, line);
		// Skipped when function is null, which happens for a vertex built without a function and
		// after clear.
		if (function != null)
			function.check(log, call);

		return call;
	}

	@Override
	public ReteNode generateNode(ReteNet net)
	{
		if (node != null)
			return node; // Already generated

		ReteNode[] sources = generateChildNodes(net);
		getExpression(net);
		node = new CallNode(net, sources, call, isAntecedent);
		return node;
	}

	@Override
	protected void clearNode()
	{
		super.clearNode();
		call = null;
	}

	@Override
	public boolean sameAs(Vertex test)
	{
		if (this == test) return true;
		if (test == null || !(test instanceof CallVertex))
			return false;
		CallVertex rhs = (CallVertex) test;
		// The parent and the function are compared by identity and the parameters pairwise with
		// sameAs. Attributes are compared by key and value, where a null matches only a null.
		// Context and line are ignored.
		if (parent != rhs.parent || function != rhs.function || isAntecedent != rhs.isAntecedent)
			return false;
		if (params.length != rhs.params.length)
			return false;
		for (int i = 0; i < params.length; i++)
			if (!params[i].sameAs(rhs.params[i]))
				return false;
		if (attrs == null)
		{
			if (rhs.attrs != null)
				return false;
		}
		else
		{	// I have a list of attributes.
			if (rhs.attrs == null)
				return false;
			if (attrs.size() != rhs.attrs.size())
				return false;
			for (String key : attrs.keySet())
			{
				String lhsValue = attrs.get(key);
				String rhsValue = rhs.attrs.get(key);
				if (lhsValue == null)
				{
					if (rhsValue != null)
						return false;
				}
				else
				{
					if (rhsValue == null)
						return false;
					else if (!lhsValue.equals(rhsValue))
						return false;
				}
			}
		}
		return true;
	}

	@Override
	public int keyCode()
	{
		// Neighbouring parameters are mixed with two alternating formulas, so swapping them
		// usually changes the code. The antecedent inversion happens before the attributes are
		// mixed in. The attributes follow the sorted map's key order, so equal maps give equal
		// codes.
		int result = 0x4333819;
		if (parent != null)
			result ^= (result << 7) ^ parent.identifier ^ (result >>> 3);
		if (function != null)
		{
			String fnName = function.getName();
			if (fnName != null)
				result ^= (result << 11) ^ fnName.hashCode() ^ (result >>> 5);
		}
		boolean isLeft = false;
		for (Vertex v : params)
		{
			if (isLeft)
			{
				result ^= (result << 11) ^ v.keyCode() ^ (result >>> 5);
				isLeft = false;
			}
			else
			{
				result ^= ~((result << 7) ^ v.keyCode() ^ (result >>> 3));
				isLeft = true;
			}
		}
		if (isAntecedent) result = ~result;

		if (attrs != null)
		{
			for (String key : attrs.keySet())
			{
				result ^= (result << 11) ^ key.hashCode() ^ (result >>> 5);
				String value = attrs.get(key);
				if (value != null)
					result ^= ~((result << 7) ^ value.hashCode() ^ (result >>> 3));
			}
		}

		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof CallVertex))
			return false;
		CallVertex rhs = (CallVertex) obj;
		return this == rhs;
	}

	@Override
	public int hashCode()
	{
		// Derived from identifier, which keeps it consistent with the identity-based equals.
		return 0x4DE709 ^ identifier;
	}

	@Override
	public void display(StringBuilder sb, String prefix)
	{
		// Before a call is built, shows the function name and parameters, as in Call f(a, b), or
		// f() when there are none.
		sb.append(prefix).append("Call ");
		if (call != null)
			call.display(sb, "");
		else
		{
			sb.append(function.getName());
			if (params == null || params.length <= 0)
				sb.append("()");
			else
			{
				String delim = "(";
				for (Vertex vertex : params)
				{
					vertex.display(sb, delim);
					delim = ", ";
				}
				sb.append(')');
			}
		}
	}
}

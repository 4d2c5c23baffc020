package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.rete.QueryNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Class corresponding to an embedded query vertex.
 */
public class QueryVertex extends Vertex {
	private static final BaseLogger log = new BaseLogger(QueryVertex.class);
	
	protected Vertex parent = null;
	protected String factBaseName = null;
	protected QueryForm form = null;
	protected Set<EntityName> inputVars;
	protected EntityName[] outputVars;
	protected boolean isPositive = true;
	
	/** Constructor for an embedded query vertex.
	 * 
	 * @param parent the parent of this vertex in the Dependency Tree.
	 * @param form the query form of the embedded query.
	 * @param inputVars the variables passed as input to the embedded query.
	 * @param outputVars the variables to pass as output to the objects of
	 *        clauses of the having clause of the query.
	 * @param factBaseName the name of the fact base. A null value indicates that
	 *        the default fact base is meant.
	 * @param isPositive false if the value of the query is to be negated.
	 */
	public QueryVertex(final Vertex parent, final QueryForm form,
			final Set<EntityName> inputVars, final EntityName[] outputVars,
			final String factBaseName, final boolean isPositive)
	{
		// These fields must be set before setParent, because setParent reads outputVars.
		this.form = form;
		this.inputVars = inputVars;
		this.outputVars = outputVars;
		this.factBaseName = factBaseName;
		this.isPositive = isPositive;
		setParent(parent);
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRoot()
	 */
	@Override
	public RootVertex getRoot() {
		// This requires an attached vertex, since clear sets parent to null.
		return parent.getRoot();
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getLeftParent()
	 */
	@Override
	public Vertex getLeftParent() {
		return parent;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRightParent()
	 */
	@Override
	public Vertex getRightParent() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#setParent(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void setParent(final Vertex parent) {
		// A null parent is ignored.
		if (parent == null) return;
		this.parent = parent;
		this.parent.appendChild(this);
		
		// The variables that are output by the query construct the scope.
		int variables = outputVars.length;
		// Unlike other vertices, this one builds its own scope. It holds the parent's variables,
		// each behind a LEFT step with a count of outputVars.length, followed by the output
		// variables.
		scope = new EntityScope<VarVertex>();
		// Put the parent's variables into the scope.
		if (this.parent.scope != null) {
			for (EntityName name : this.parent.scope.getNames()) {
				VarVertex parentVar = this.parent.scope.find(name);
			    scope.add(
			    	new VarVertex(parentVar, VarVertex.Step.LEFT, variables));
			}
		}
		// Put the output variables into the scope, each behind a wrapper
		// variable.
		for (int i = 0; i < variables; ++i) {
		    EntityName name = outputVars[i];
		    VarVertex wrapper = new VarVertex(name, VarVertex.Step.BOUND, false);
		    // With three output variables, the counts passed are 2, 1 and 0 for i = 0, 1 and 2.
		    VarVertex var = new VarVertex(wrapper, VarVertex.Step.LEFT, variables - i - 1);
		    scope.add(var);
		}
		
		for (Vertex child : childVertices) {
			child.setParent(this);
		}
	    // The parent's exFacts object is shared.
	    exFacts = this.parent.exFacts;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#changeParent(com.beldevel.bvr.vertex.Vertex, com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void changeParent(final Vertex oldParent, final Vertex newParent) {
		if (parent != oldParent) {
			log.bug("An embedded query vertex does not have the expected parent.");
		} else {
			parent = newParent;
		    // After a move, the vertex uses the new parent's scope object rather than one rebuilt
		    // from outputVars as setParent does.
		    scope = this.parent.scope;
		    exFacts = this.parent.exFacts;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#removeChild(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public int removeChild(final Vertex child) {
		// Removing the last child detaches this vertex and drops its query data. This can cascade
		// into the parent's removeChild.
		int children = super.removeChild(child);
		if (children == 0) {
			clear();
		}
		return children;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#constructPaths()
	 */
	@Override
	public void constructPaths() {
		for (Vertex vertex : childVertices) {
			vertex.constructPaths();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#clear()
	 */
	@Override
	public void clear() {
		if (parent != null) parent.removeChild(this);
		parent = null;
		form = null;
		inputVars = null;
		outputVars = null;
		factBaseName = null;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#generateNode(com.beldevel.bvr.rete.ReteNet)
	 */
	@Override
	public ReteNode generateNode(final ReteNet net) {
		if (node != null) return node;
		
		ReteNode[] children = generateChildNodes(net);
		// Bind prematurely
		Map<EntityName,Expression> bindings =
			new HashMap<EntityName,Expression>();
		// Input variables are looked up in the parent's scope, because this vertex's own scope
		// holds the wrapped output names. Inputs that are not found there are left unbound.
		if (scope != null) {
			for (EntityName name : inputVars) {
				VarVertex var = parent.scope.find(name);
				if (var != null) {
					bindings.put(name, var.getExpression(net));
				}
			}
		}
		node = new QueryNode(net, children, form, bindings, outputVars,
				factBaseName, isPositive);
		return node;
	}

    /* (non-Javadoc)
     * @see com.beldevel.bvr.vertex.Vertex#sameAs(com.beldevel.bvr.vertex.Vertex)
     */
	@Override
    public boolean sameAs(final Vertex vertex) {
        // Equality is by identity only, so two distinct embedded queries are never the same.
        return (this == vertex);
    }

    /* (non-Javadoc)
     * @see com.beldevel.bvr.vertex.Vertex#keyCode()
     */
	@Override
    public int keyCode() {
        final int k = 0x2c20a5;
        // The key depends only on the identifier, which RootVertex.identify assigns.
        return (k ^ identifier);
    }
    
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#display(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public void display(final StringBuilder builder, final String indent) {
		builder.append(indent).append("Embedded");
		if (!isPositive) builder.append(" negated");
		builder.append(" query vertex(");
		String indent1 = "  " + indent;
		if (factBaseName != null) {
			builder.append("fact base: ").append(factBaseName).append(", ");
		}
		builder.append("in:");
		// An empty input set is shown as "none".
		if (inputVars.size() == 0) {
			builder.append(" none");
		} else {
			for (EntityName var : inputVars) {
				builder.append(' ').append(var);
			}
		}
		builder.append(", out:");
		if (outputVars.length == 0) {
			builder.append(" none");
		} else {
			for (EntityName var : outputVars) {
				builder.append(' ').append(var);
			}
		}
		builder.append(")\n");
		form.display(builder, indent1);
	}
}

package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.RuleNode;
import com.beldevel.bvr.rete.TracedRuleNode;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/** Vertex corresponding to a rule.
 */
public class RuleVertex extends Vertex {
	private static final BaseLogger log = new BaseLogger(RuleVertex.class);
	
	private Vertex parent;
	private String description;
	private EntityName name = null;
	private int salience;
	private Set<EntityName> traceVariables;
	private String actionAsStr;

	/** Constructor for rule vertices.
	 * 
	 * @param ruleDescription the description of the rule.
	 * @param parentVertex the parent of this vertex in the Dependency Tree.
	 * @param salience a descriptor of the rule's salience. 0 is the default value.
	 * @param traceVariables a set of the variables used in the traceVariables statement
	 *        for this rule. If this set is null the rule has no traceVariables statement.
	 * @param actionAsStr a string representation of the action to be taken
	 *        when the rule is fired.
	 */
	public RuleVertex(String ruleDescription, Vertex parentVertex, int salience,
					  final Set<EntityName> traceVariables, final String actionAsStr)
	{
		// A null description becomes the empty string.
		if (ruleDescription == null) {
			description = "";
		} else {
			description = ruleDescription;
		}
		this.salience = salience;
		this.traceVariables = traceVariables;
		// setParent must run first, because exFacts is read from the parent it sets. A null
		// parentVertex fails here.
		setParent(parentVertex);
		exFacts = this.parent.exFacts;
		this.actionAsStr = actionAsStr;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getName()
	 */
	@Override
	public EntityName getName() {
		// The name is built lazily and reset by transferChildren whenever the description changes.
		if (name == null) {
			name = new EntityName(description);
		}
		return name;
	}
	
	/** Return the description of the rule.
	 * 
	 * @return the description of the rule.
	 */
	public String getDescription() {
		return description;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRoot()
	 */
	@Override
	public RootVertex getRoot() {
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
		if (parent != null) {
			this.parent = parent;
			this.parent.appendChild(this);
			// The parent's scope object is shared, not copied.
			scope = this.parent.scope;
			for (Vertex child : childVertices) {
				child.setParent(this);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#changeParent(com.beldevel.bvr.vertex.Vertex, com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void changeParent(final Vertex oldParent, final Vertex newParent) {
		if (parent != oldParent) {
			log.bug("A rule vertex does not have the expected parent.");
		} else {
			parent = newParent;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#removeChild(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public int removeChild(final Vertex child) {
		// Removing the last child detaches this rule from its parent.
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
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#generateNode(com.beldevel.bvr.rete.ReteNet)
	 */
	@Override
	public ReteNode generateNode(final ReteNet net) {
		if (node != null) {
			return node;
		}
		
		ReteNode[] children = generateChildNodes(net);
		// A null traceVariables set gives an untraced RuleNode. Traced bindings are kept sorted by
		// name, and names that are not in scope are skipped.
		if (traceVariables != null) {
			// A traced rule.
			// Bind prematurely.
			SortedMap<EntityName,Expression> bindings =
				new TreeMap<EntityName,Expression>();
			if (scope != null) {
				for (EntityName name : traceVariables) {
					VarVertex var = scope.find(name);
					if (var != null) {
						bindings.put(name, var.getExpression(net));
					}
				}
			}
			node = new TracedRuleNode(net, children, description, salience,
			    bindings, actionAsStr);
		} else {
			// An untraced rule.
			node = new RuleNode(net, children, description, salience);
		}
		return node;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#transferChildren(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
    public void transferChildren(final Vertex newParent) {
        if (newParent instanceof RuleVertex) {
        	RuleVertex rule = (RuleVertex) newParent;
        	// The descriptions of merged rules are joined with '/'; for example, "a" absorbing "b"
        	// becomes "a/b". The cached name is cleared so getName rebuilds it.
        	rule.description += '/' + description;
        	rule.name = null;
        }
        super.transferChildren(newParent);
    }
    
    /* (non-Javadoc)
     * @see com.beldevel.bvr.vertex.Vertex#sameAs(com.beldevel.bvr.vertex.Vertex)
     */
	@Override
    public boolean sameAs(final Vertex vertex) {
        if (this == vertex) {
            return true;
        }
        
        if (vertex == null || !(vertex instanceof RuleVertex)) {
            return false;
        }
        
        RuleVertex v = (RuleVertex) vertex;
        if (parent != v.parent) return false;
        // Untraced rules with the same parent are the same. A traced rule matches only itself.
        if (traceVariables == null && v.traceVariables == null) return true;
        return false;
    }

    /* (non-Javadoc)
     * @see com.beldevel.bvr.vertex.Vertex#keyCode()
     */
	@Override
    public int keyCode() {
    	// The key depends only on the parent's key and on whether the rule is traced, so rules
    	// that sameAs equates get equal keys.
    	int k = parent.keyCode();
    	if (traceVariables == null) {
    		return (k ^ ~((k << 11) ^ (k >>> 5)));
    	}
    	return (k ^ ((k << 7) ^ (k >>> 3)));
    }
    
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#display(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public void display(final StringBuilder builder, final String indent) {
		builder.append(indent).append("Rule ").append(description);
		// The default salience of 0 is not shown.
		if (salience != 0) builder.append(" salience=").append(salience);
	}
}

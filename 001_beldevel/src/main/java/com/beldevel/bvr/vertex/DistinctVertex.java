/*
 * Builds a duplicate-elimination step in the vertex graph that generateNode later turns into a
 * Rete DistinctNode. Its single parent fills both the left and right parent roles, and it shares
 * the parent's name scope and candidate facts. The memory is a HashMultiset keyed by a token
 * feature over the sorted key names. constructPaths builds that feature before the memory is made,
 * and generateNode calls it when the feature is still null. clear detaches the vertex from its
 * parent and drops the key names and the feature.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.rete.ArrayTokenFeature;
import com.beldevel.bvr.rete.DistinctNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.SmallTokenFeature;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Feature;
import com.beldevel.bvr.util.HashMultiset;
import com.beldevel.bvr.util.Multiset;

import java.util.Arrays;

/**
 * Eliminates duplicate tokens.
 * 
 */
public class DistinctVertex extends Vertex {
	private static final BaseLogger log = new BaseLogger(DistinctVertex.class);
	
	/** The immediately preceding Rete network node. */
	protected Vertex parent = null;
	
	/** The key names of the variables to take distinctly. */
	private String[] paths;
	
	/** Extends the token type to include the distinct variables. */
	private Feature<Token, Token> feature = null;

	/**
	 * Constructor.
	 * @param paths This is an ordered set of key names of necessary variables.
	 * @param parent The parent vertex.
	 */
	public DistinctVertex(String[] paths, Vertex parent) {
		this.paths = paths;
		// Sorts in place, so the caller's array is reordered as well. The sorted order lets sameAs
		// compare element by element and makes keyCode independent of input order; for example
		// {"b","a"} and {"a","b"} both become {"a","b"}.
		Arrays.sort(this.paths);
		// Passing the same vertex twice makes it both parents. This registers this vertex as its
		// child and copies its scope.
		this.setParents(parent, parent);
		
		// Removing duplicates does not change which facts a token stands for, so the parent's
		// candidate facts are shared by reference.
		this.exFacts = parent.exFacts;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRoot()
	 */
	public RootVertex getRoot() {
		return parent.getRoot();
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getLeftParent()
	 */
	public Vertex getLeftParent() {
		return parent;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRightParent()
	 */
	public Vertex getRightParent() {
		return parent;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#setParent(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void setParent(Vertex parent)  {
		this.setParents(parent, parent);
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#setParents(com.beldevel.bvr.vertex.Vertex, com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void setParents(Vertex leftParent, Vertex rightParent) {
		// A null argument keeps the current parent. The scope is then read from that field, so
		// some parent must already be set.
		if (leftParent != null) {
			this.parent = leftParent;
			this.parent.appendChild(this);
		}
		
		// Pass on the names
		this.scope = this.parent.scope;
		
		// Existing children re-run setParent so that they rebuild their scopes from the scope just
		// copied.
		for (Vertex vertex: childVertices) {
			vertex.setParent(this);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#changeParent(com.beldevel.bvr.vertex.Vertex, com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void changeParent(Vertex existingParent, Vertex parent) {		
		// Only the reference is replaced; no appendChild is made on the new parent and the scope
		// is not recomputed here.
		if (this.parent == existingParent) {
			this.parent = parent;
		} else {
			log.bug("A duplicate elimination vertex does not have the expected parent.");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#removeChild(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public int removeChild(Vertex child) {
		// When the base removal returns zero, clear runs, and clear removes this vertex from its
		// own parent. The removal can therefore cascade upward through ancestors whose removeChild
		// behaves the same way.
		int result = super.removeChild(child);
		if (result == 0) {
			clear();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#constructPaths()
	 */
	public void constructPaths()  {
		// A non-null feature marks the vertex as already compiled, so repeat calls neither rebuild
		// it nor revisit the children.
		if (feature != null) {
			return;
		}
		
		for (Vertex child: childVertices) {
			child.constructPaths();
		}
		
		try {
			// A single key name 1 to 29 characters long uses SmallTokenFeature. Every other case
			// uses ArrayTokenFeature: no names, several names, an empty name or one of 30 or more
			// characters. For example {"x"} is small, while {"x","y"} goes to the array form. The
			// key and value paths are the same array here.
			if (paths.length == 1) {
				int maxLength = paths[0].length();
				if (0 < maxLength && maxLength < 30) {
					feature = new SmallTokenFeature(paths[0], paths[0]);
				}
			}
			if (feature == null) {
				feature = new ArrayTokenFeature(paths, paths);
			}
		} catch (Exception e) {
			log.bug("Failure to properly compile a Rete network existential node", e);
			// Leaving the feature null lets a later constructPaths or generateNode call try again.
			feature = null;
			return;
		}
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#clear()
	 */
	@Override
	public void clear() {
		// The parent is detached before the fields are nulled, because removeChild needs this
		// reference and may itself clear the parent.
		if (parent != null) {
			parent.removeChild(this);
		}
		parent = null;
		
		feature = null;
		paths = null;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#generateNode(com.beldevel.bvr.rete.ReteNet)
	 */
	public ReteNode generateNode(ReteNet rete)  {
		// The node is cached, so every call after the first returns the same node.
		if (node != null) {
			return node;
		}
		
		if (feature == null) {
			constructPaths();
		}
		
		// Child nodes are generated first because DistinctNode receives them at construction.
		ReteNode[] children = generateChildNodes(rete);
		Multiset<Token, Token> memory = new HashMultiset<Token, Token>(feature);
		
		node = new DistinctNode(rete, children, memory);
		return node;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#sameAs(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public boolean sameAs(Vertex vertex) {
		if (this == vertex) {
			return true;
		}
		if (vertex == null || !(vertex instanceof DistinctVertex)) {
			return false;
		}
		DistinctVertex that = (DistinctVertex) vertex;
		
		// Parents are compared by identity, so vertices under separate but equivalent parents
		// never match.
		if (this.parent != that.parent) {
			return false;
		}
		
		// This element-wise check relies on both arrays having been sorted in the constructor.
		if (this.paths.length != that.paths.length) {
			return false;
		}
		for (int i = 0; i < this.paths.length; ++i) {
			if (!this.paths[i].equals(that.paths[i])) {
				return false;
			}
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#keyCode()
	 */
	@Override
	public int keyCode() {
		// Seeding with the parent's code chains the hash up the graph. Even and odd indexes use
		// different shift mixes. Example: with a parent code of 0 and paths {"a"}, the result is 0
		// ^ (0 ^ 97 ^ 0) = 97.
		int code = this.parent.keyCode();
		for (int i = 0; i < paths.length; ++i) {
			if ((i & 1) == 0) {
				code ^= ((code << 11) ^ paths[i].hashCode() ^ (code >>> 5));
			} else {
				code ^= ~((code << 7) ^ paths[i].hashCode() ^ (code >>> 3));
			}
		}
		return code;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#display(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public void display(StringBuilder strings, String lead) {
		strings
		.append(lead).append("Distinct on");
		
		// Prints "Distinct on no variables" for an empty array, or otherwise for example "Distinct
		// on a b".
		if (paths.length == 0) {
			strings.append(" no variables");
		} else {
			for (String path: paths) {
				strings.append(' ').append(path);
			}
		}
	}
}

/*
 * Builds a two-input join step in the vertex graph and later turns it into a Rete JoinNode. The
 * constructor registers with both parents and merges their variable scopes, wrapping each name's
 * VarVertex with a LEFT or RIGHT step. It also sets the candidate facts, dropping one side when
 * the other side's facts already cover it. constructPaths collects the variable names common to
 * both scopes and builds a pair of mirrored token features. generateNode turns those features into
 * two HashMultiset memories for the JoinNode. sameAs and keyCode use parent identity plus those
 * features and build the features lazily when they are missing.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.rete.ArrayTokenFeature;
import com.beldevel.bvr.rete.JoinNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.SmallTokenFeature;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.Feature;
import com.beldevel.bvr.util.HashMultiset;
import com.beldevel.bvr.util.Multiset;

import java.util.TreeSet;

/**
 * Class denoting an operation to join tokens from two different parent
 * nodes into a single token stream.
 * 
 */
public class JoinVertex extends Vertex {
	static final private BaseLogger log = new BaseLogger(JoinVertex.class);

	private Vertex leftParent = null;
	private Vertex rightParent = null;
	
	/** Extends the token type to include the join variables. */
	private Feature<Token, Token> leftFeature = null;

	/**
	 * Mirror of leftFeature with the two path arrays in swapped argument order. It is always built
	 * and cleared together with leftFeature.
	 */
	private Feature<Token, Token> rightFeature = null;

	/**
	 * Constructor.
	 * @param leftParent The immediately preceding vertex. The first parent.
	 * @param rightParent The immediately preceding vertex. The second parent.
	 */
	public JoinVertex(Vertex leftParent, Vertex rightParent) {
		// Both parents must be non-null, because setParents reads the scope of each.
		this.setParents(leftParent, rightParent);

		// Left covering right is tested first, so when each side infers the other (for example
		// identical fact sets) the left facts are kept. When neither side covers the other, the
		// merged set holds every left fact plus the right facts that have no equal on the left.
		if (leftParent.exFacts.canInfer(rightParent.exFacts)) {
			// Right is unnecessary
			log.info("A right join was determined to be unnecessary: Joining " + rightParent.exFacts + " with " + leftParent.exFacts);
			this.exFacts = leftParent.exFacts;
		} else if (rightParent.exFacts.canInfer(leftParent.exFacts)) {
			// Left is unnecessary
			log.info("A left join was determined to be unnecessary: Joining " + leftParent.exFacts + " with " + rightParent.exFacts);
			this.exFacts = rightParent.exFacts;
		} else {
			this.exFacts = new ExFacts(leftParent.exFacts, rightParent.exFacts);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRoot()
	 */
	public RootVertex getRoot() {
		return leftParent.getRoot();
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getLeftParent()
	 */
	public Vertex getLeftParent() {
		return leftParent;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRightParent()
	 */
	public Vertex getRightParent() {
		return rightParent;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#setParent(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void setParent(Vertex leftParent) {
		// A null right argument keeps the current right parent, so only the left side changes and
		// the scope is rebuilt from both.
		this.setParents(leftParent, null);
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#setParents(com.beldevel.bvr.vertex.Vertex, com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void setParents(Vertex leftParent, Vertex rightParent) {
		// A null argument leaves that side unchanged. The scope code below reads both fields, so
		// both must be set once these checks are done.
		if (leftParent != null) {
			this.leftParent = leftParent;
			this.leftParent.appendChild(this);
		}
		if (rightParent != null) {
			this.rightParent = rightParent;
			this.rightParent.appendChild(this);
		}
		
		// Name scope
		// Combine the scopes from each parent
		if (this.leftParent.scope == null) {
			// A null left scope yields only the right names, each stepped RIGHT. If both scopes
			// are null the result is an empty scope.
			this.scope = new EntityScope<VarVertex>();
			if (this.rightParent.scope != null) {
				for (EntityName key: this.rightParent.scope.getNames()) {
					VarVertex value = this.rightParent.scope.find(key);
					if (value != null) {
						this.scope.add(new VarVertex(value, VarVertex.Step.RIGHT));
					} else {
						log.bug("A name to variable mapping has a null value.");
					}
				}
			}

		} else if (this.rightParent.scope == null) {
			// Left only: every left name is stepped LEFT.
			this.scope = new EntityScope<VarVertex>();
			for (EntityName key: this.leftParent.scope.getNames()) {
				VarVertex value = this.leftParent.scope.find(key);
				if (value != null) {
					this.scope.add(new VarVertex(value, VarVertex.Step.LEFT));
				} else {
					log.bug("A name to variable mapping has a null value.");
				}
			}
		
		} else {
			// A name found in both scopes keeps the side whose path string is strictly shorter;
			// ties go to RIGHT. For example, left "ab" against right "c" picks RIGHT, and "ab"
			// against "cd" also picks RIGHT.
			this.scope = new EntityScope<VarVertex>();
			// Find the paths with the shorter path.
			for (EntityName key: this.leftParent.scope.getNames()) {
				VarVertex value1 = this.leftParent.scope.find(key);
				VarVertex value2 = this.rightParent.scope.find(key);
				if (value1 == null) {
					log.bug("A name to variable mapping has a null value.");
				} else if (value2 == null) {
					this.scope.add(new VarVertex(value1, VarVertex.Step.LEFT));
				} else if (value1.getPath().length() < value2.getPath().length()) {
					this.scope.add(new VarVertex(value1, VarVertex.Step.LEFT));
				} else {
					this.scope.add(new VarVertex(value2, VarVertex.Step.RIGHT));
				}
			}
			// This second pass adds only the names missing from the left scope, because shared
			// names were settled in the first pass.
			for (EntityName key: this.rightParent.scope.getNames()) {
				VarVertex value1 = this.leftParent.scope.find(key);
				if (value1 == null) {
					VarVertex value2 = this.rightParent.scope.find(key);
					if (value2 != null) {
						this.scope.add(new VarVertex(value2, VarVertex.Step.RIGHT));
					} else {
						log.bug("A name to variable mapping has a null value.");
					}
				}
			}
		}
				
		// Existing children re-run setParent so that they rebuild their scopes from the merged
		// scope.
		for (Vertex vertex: childVertices) {
			vertex.setParent(this);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#changeParent(com.beldevel.bvr.vertex.Vertex, com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void changeParent(Vertex existingParent, Vertex parent) {		
		// The left side is checked first, so when both parents are the same vertex only the left
		// reference is replaced.
		if (this.leftParent == existingParent) {
			this.leftParent = parent;
		} else if (this.rightParent == existingParent) {
			this.rightParent = parent;
		} else {
			log.bug("A join vertex does not have the expected parent.");
		}
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#removeChild(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public int removeChild(Vertex child) {
		// Same cascade as elsewhere: a zero result clears this vertex, which removes it from both
		// parents.
		int result = super.removeChild(child);
		if (result == 0) {
			clear();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#clear()
	 */
	@Override
	public void clear() {
		if (this.leftParent != null) {
			this.leftParent.removeChild(this);
		}
		if (this.rightParent != null) {
			this.rightParent.removeChild(this);
		}
		this.rightParent = null;
		this.leftParent = null;
		
		this.rightFeature = null;
		this.leftFeature = null;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#constructPaths()
	 */
	public void constructPaths()  {
		// A non-null leftFeature marks both features as built, because they are always assigned as
		// a pair.
		if (this.leftFeature != null) {
			return;
		}
		
		// Determine overlapping names
		EntityScope<VarVertex> leftScope = this.leftParent.scope;
		EntityScope<VarVertex> rightScope = this.rightParent.scope;
		// The loop runs over the smaller scope and probes the larger one. If either scope is null
		// no names are shared, and the features are built over empty arrays.
		if (leftScope == null || rightScope == null || leftScope.size() <= rightScope.size()) {
			// If either scope is null, then this is also null,
			// or if the left is smaller (or the same size), work with it first.
		} else { // right scope is smaller
			leftScope = this.rightParent.scope;
			rightScope = this.leftParent.scope;
		}
		// left the smallest (but may also be null)
		
		TreeSet<EntityName> names = new TreeSet<EntityName>();
		if (leftScope != null && rightScope != null) {
			for (EntityName leftName: leftScope.getNames()) {
				if (rightScope.find(leftName) != null) {
					names.add(leftName);
				}
			}
		}

		// TreeSet iteration is sorted, so lpaths[i] and rpaths[i] always refer to the same name
		// and the order is stable between calls.
		String[] lpaths = new String[names.size()];
		String[] rpaths = new String[names.size()];
		
		// Each name in the set was found in both scopes, so these find calls return non-null
		// values.
		int pathIndex = 0;
		// Need to reference the original scopes, not the possibly swapped ones
		leftScope = this.leftParent.scope;
		rightScope = this.rightParent.scope;
		if (leftScope != null && rightScope != null) {
			for (EntityName name: names) {
				lpaths[pathIndex] = leftScope.find(name).getPath();
				rpaths[pathIndex] = rightScope.find(name).getPath();
				++pathIndex;
			}
		}
		
		try {
			// Exactly one shared name whose left path is 1 to 29 characters long gets
			// SmallTokenFeature; only the left path length is checked. No shared names, several
			// shared names, or a longer path all fall through to ArrayTokenFeature.
			if (lpaths.length == 1) {
				int maxLength = lpaths[0].length();
				if (0 < maxLength && maxLength < 30) {
					this.leftFeature = new SmallTokenFeature(rpaths[0], lpaths[0]);
					this.rightFeature = new SmallTokenFeature(lpaths[0], rpaths[0]);
				}
			}
			if (this.leftFeature == null) {
				this.leftFeature = new ArrayTokenFeature(rpaths, lpaths);
				this.rightFeature = new ArrayTokenFeature(lpaths, rpaths);
			}
		} catch (Exception e) {
			// Both features are reset together, so leftFeature stays null and a later call retries
			// construction.
			log.bug("Failure to properly compile a Rete network join node", e);
			this.leftFeature = null;
			this.rightFeature = null;
			return;
		}
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#generateNode(com.beldevel.bvr.rete.ReteNet)
	 */
	public ReteNode generateNode(ReteNet rete)  {
		// The node is cached, so every call after the first returns the same node.
		if (node != null) {
			return node;
		}
		
		if (this.leftFeature == null) {
			this.constructPaths();
		}
		
		ReteNode[] children = generateChildNodes(rete);
		// Each side's memory is keyed by that side's feature, which maps the other side's join
		// paths onto its own.
		Multiset<Token, Token> leftMemory = new HashMultiset<Token, Token>(this.leftFeature);
		Multiset<Token, Token> rightMemory = new HashMultiset<Token, Token>(this.rightFeature);
		
		node = new JoinNode(rete, children, leftMemory, rightMemory);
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
		if (vertex == null || !(vertex instanceof JoinVertex)) {
			return false;
		}
		JoinVertex that = (JoinVertex) vertex;
		
		// Parents are compared by identity and by position, so swapping the left and right parents
		// gives vertices that do not match.
		if (this.leftParent != that.leftParent || this.rightParent != that.rightParent) {
			return false;
		}
		
		// Missing features are built on demand, so this comparison can run constructPaths on both
		// this vertex and the other one.
		if (this.leftFeature == null || this.rightFeature == null) {
			// Lately defined path names
			this.constructPaths();
		}
		if (that.leftFeature == null || that.rightFeature == null) {
			that.constructPaths();
		}
		
		// Path names
		if (!this.leftFeature.equals(that.leftFeature)) {
			return false;
		}
		if (!this.rightFeature.equals(that.rightFeature)) {
			return false;
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#keyCode()
	 */
	@Override
	public int keyCode() {
		// The left parent's code is mixed first and the right parent's after it, so the order of
		// the parents changes the result. The features are then mixed in and, like in sameAs,
		// built on demand when missing.
		int code = this.leftParent.keyCode();
		code = code ^ ((code << 11) ^ this.rightParent.keyCode() ^ (code >>> 5));
		
		if (this.leftFeature == null || this.rightFeature == null) {
			// Lately defined path names
			this.constructPaths();
		}
		code = code ^ ((code << 7) ^ this.leftFeature.hashCode() ^ (code >>> 3));
		code = code ^ ~((code << 11) ^ this.rightFeature.hashCode() ^ (code >>> 5));

		return code;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#display(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public void display(StringBuilder strings, String lead) {
		strings
		.append(lead).append("Join");
		
		// Appends the candidate facts in set notation, for example "Join {(Var x, No constraint,
		// No constraint)}".
		strings.append(' ').append(this.exFacts);
	}
}

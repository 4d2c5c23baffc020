/*
 * Represents a test on one slot, compared either with a constant taken from an expression or with
 * another slot. It keeps a single parent, uses that parent's scope, and builds a new ExFacts that
 * adds the test to the parent's exFacts. generateNode turns a slot-to-slot test into a SelfNode
 * and a constant test into a CompareNode. sameAs and keyCode treat all TripleVertex parents alike,
 * so the same test under different triples matches.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.rete.CompareNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.SelfNode;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;

public class CompareVertex extends Vertex
{
	private static final BaseLogger log = new BaseLogger(CompareVertex.class);

	/**
	 * The only parent. getLeftParent returns it, and getRightParent always returns null.
	 */
	private Vertex parent = null;
	private SlotPosition slot;
	private Thing constant = null;
	private SlotPosition otherSlot = null;

	public CompareVertex(SlotPosition lhsSlot, Expression rhsExp, Vertex parent)
	{
		slot = lhsSlot;
		// A missing expression or value is only logged. constant then stays null, and generateNode
		// falls back to Thing.invalid.
		if (rhsExp == null)
		{
			log.warn("Undefined expression for a comparison test.");
			constant = null;
		}
		else
		{
			constant = rhsExp.getValue();
			if (constant == null)
				log.warn("Undefined constant for a comparison test.");
		}

		setParent(parent);		// Notify the parent so it can initialize.

		if (this.parent != null)
			exFacts = new ExFacts(this.parent.exFacts, lhsSlot, constant);
	}

	public CompareVertex(SlotPosition lhsSlot, SlotPosition rhsSlot, Vertex parent)
	{
		slot = lhsSlot;
		otherSlot = rhsSlot;
		setParent(parent);		// Notify the parent so it can initialize.

		// Builds a new ExFacts that adds the slot-to-slot equality to the parent's exFacts.
		exFacts = new ExFacts(this.parent.exFacts, slot, otherSlot);
	}

	@Override
	public RootVertex getRoot()
	{
		return parent.getRoot();
	}

	@Override
	public Vertex getLeftParent()
	{
		return parent;
	}

	@Override
	public Vertex getRightParent()
	{
		return null;
	}

	@Override
	public void setParent(Vertex parent)
	{
		if (parent == null)
			return;
		this.parent = parent;
		scope = this.parent.scope;
		this.parent.appendChild(this);

		// Notify our children that they have a new parent. They will notify their children, etc.
		for (Vertex vertex : childVertices)
			vertex.setParent(this);
	}

	@Override
	public void changeParent(Vertex oldParent, Vertex newParent)
	{
		// Only the reference is swapped, and no child list is touched. A mismatched old parent is
		// logged and left unchanged.
		if (parent != oldParent)
			log.bug("A comparison test vertex does not have the expected parent.");
		else
			parent = newParent;
	}

	@Override
	public int removeChild(Vertex vertex)
	{
		int result = super.removeChild(vertex);
		// Unlike bind and call vertices, any comparison test with no children left clears itself,
		// not only antecedent ones.
		if (result == 0)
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
		if (parent != null)
			parent.removeChild(this);	// Recursively clear tree going up if tree is childless.
		else
			log.bug("Attempt to clear a comparison test vertex that has no parent vertex.");
		parent = null;
		constant = null;
	}

	@Override
	public ReteNode generateNode(ReteNet net)
	{
		if (node != null)
			return node; // Already generated

		ReteNode[] sources = generateChildNodes(net);
		// otherSlot takes precedence. A slot-to-slot test built by the second constructor has no
		// constant.
		if (otherSlot != null)
		{
			node = new SelfNode(net, sources, slot, otherSlot);
		}
		else if (constant != null)
		{
			node = new CompareNode(net, sources, slot, constant);
		}
		else
		{
			log.bug("Unknown comparison test vertex.");
			node = new CompareNode(net, sources, slot, Thing.invalid);
		}
		return node;
	}

	@Override
	public boolean sameAs(Vertex test)
	{
		if (this == test) return true;
		if (test == null || !(test instanceof CompareVertex))
			return false;
		CompareVertex rhs = (CompareVertex) test;
		// A null constant fails here, so a slot-to-slot test matches only itself. Otherwise, two
		// null parents match, any two TripleVertex parents match, and other parents must be
		// identical.
		if (constant == null || slot != rhs.slot || otherSlot != rhs.otherSlot || !constant.equals(rhs.constant))
			return false;
		if (parent == null)
		{
			if (rhs.parent == null)
				return true;
			else
				return false;
		}
		else if (parent instanceof TripleVertex)
		{
			if (rhs.parent instanceof TripleVertex)
				return true;
			else
				return false;
		}
		else
			return parent == rhs.parent;
	}

	@Override
	public int keyCode()
	{
		// Returns 0 without a constant, so every slot-to-slot test shares one code. The
		// TripleVertex branch mixes in no parent value, in line with sameAs.
		if (constant == null) return 0;
		int result = slot.ordinal();
		if (otherSlot != null)
			result ^= (result << 7) ^ otherSlot.ordinal() ^ (result >>> 3);
		result ^=  ~((result << 11) ^ constant.hashCode() ^ (result >>> 5));
		if (parent == null)
			return result;
		else if (parent instanceof TripleVertex)
		{	// Equal on any TripleVertex.
			result ^= (result << 7) ^ (result >>> 3);
		}
		else
			result ^= (result << 7) ^ parent.keyCode() ^ (result >>> 3);
		return result;
	}

	@Override
	public void display(StringBuilder sb, String prefix)
	{
		// Shows the slot, then "==" and the other slot or the constant, or ??? when there is
		// neither, followed by the exFacts.
		sb.append(prefix).append("Comparison Test ");
		sb.append(slot).append(" == ");
		if (otherSlot != null)
			sb.append(otherSlot);
		else if (constant != null)
			sb.append(constant);
		else
			sb.append("???");
		sb.append(' ').append(exFacts);
	}
}

package com.beldevel.bvr.store;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Clump;
import com.beldevel.bvr.util.EmptyClump;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A fact base for queries: besides the facts it keeps, for each slot
 * position, an index from the things in that slot to the facts holding
 * them, so a query finds the facts matching a bound slot directly.
 */
public class QueryFactBase extends PlainFactBase {

	/** For each slot position (by ordinal), the facts by the thing in the slot. */
	protected Map<Thing, Clump<Token, Token>>[] index;

	/**
	 * Constructs a query fact base.
	 * @param initialFacts facts to insert, or null for none
	 * @param order the order in which the facts are handed out; null
	 * stands for insertion order
	 */
	public QueryFactBase(Iterable<Fact> initialFacts, SortOrder order) {
		super(null, order);
		createIndex();
		if (initialFacts != null) {
			for (Fact fact : initialFacts)
				insert(fact);
		}
	}

	/**
	 * Constructs a query fact base that takes over the facts and the fact
	 * order of a plain fact base, which should not be used afterwards.
	 * @param plain the plain fact base
	 */
	public QueryFactBase(PlainFactBase plain) {
		super(null, plain.getFactOrder());
		createIndex();
		this.facts = plain.facts;
		this.pending = plain.pending;
		for (Fact fact : this.facts)
			addToIndex(fact);
	}

	@SuppressWarnings("unchecked")
	private void createIndex() {
		index = new Map[SlotPosition.values().length];
		for (int i = 0; i < index.length; i++)
			index[i] = new HashMap<Thing, Clump<Token, Token>>();
	}

	@Override
	public boolean insert(Fact fact) {
		if (super.insert(fact))
			return true;
		addToIndex(fact);
		return false;
	}

	@Override
	public boolean remove(Fact fact) {
		if (super.remove(fact))
			return true;
		for (SlotPosition pos : SlotPosition.values()) {
			Map<Thing, Clump<Token, Token>> map = index[pos.ordinal()];
			Thing key = fact.getSlot(pos);
			Clump<Token, Token> clump = map.get(key);
			if (clump == null)
				continue;
			Clump<Token, Token> rest = clump.detach(fact);
			if (rest == null)
				continue;
			if (rest.size() == 0)
				map.remove(key);
			else if (rest != clump)
				map.put(key, rest);
		}
		return false;
	}

	private void addToIndex(Fact fact) {
		for (SlotPosition pos : SlotPosition.values()) {
			Map<Thing, Clump<Token, Token>> map = index[pos.ordinal()];
			Thing key = fact.getSlot(pos);
			Clump<Token, Token> clump = map.get(key);
			if (clump == null) {
				map.put(key, fact);
			}
			else {
				Clump<Token, Token> more = clump.attach(fact);
				if (more != null && more != clump)
					map.put(key, more);
			}
		}
	}

	/**
	 * Finds the facts whose slot holds the value of an expression.
	 * @param pos the slot position
	 * @param expression the expression giving the value
	 * @return the matching facts (an empty clump if there are none), or
	 * null if the expression has no value
	 */
	@SuppressWarnings("unchecked")
	public Clump<Token, Token> getMatches(SlotPosition pos, Expression expression) {
		Thing value = expression.getValue();
		if (value == null)
			return null;
		Clump<Token, Token> clump = index[pos.ordinal()].get(value);
		return clump != null ? clump : EmptyClump.set;
	}

	/**
	 * Tells if the fact base holds the fact with the given slots.
	 * @return true if it holds it
	 */
	public boolean contains(Thing subject, Thing predicate, Thing object) {
		Clump<Token, Token> bySubject = index[SlotPosition.SUBJECT.ordinal()].get(subject);
		Clump<Token, Token> byObject = index[SlotPosition.OBJECT.ordinal()].get(object);
		if (bySubject == null || byObject == null)
			return false;
		Clump<Token, Token> smaller = bySubject.size() <= byObject.size() ? bySubject : byObject;
		for (Token token : smaller) {
			if (((Fact)token).equals(subject, predicate, object))
				return true;
		}
		return false;
	}

	/**
	 * @return an iterator over all facts as tokens, in the fact order, which
	 * is not disturbed by facts inserted or removed while it runs
	 */
	public Iterator<Token> tokenIterator() {
		return Arrays.<Token>asList(getFacts()).iterator();
	}
}

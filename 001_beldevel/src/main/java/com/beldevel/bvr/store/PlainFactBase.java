package com.beldevel.bvr.store;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.query.SortOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A fact base keeping its facts in a hash set, in insertion order.
 */
public class PlainFactBase extends FactBase {

	/** The facts, each once, in insertion order. */
	protected LinkedHashSet<Fact> facts = new LinkedHashSet<Fact>();

	/** The facts queued by asynchronousInsert. */
	protected List<Fact> pending = new ArrayList<Fact>();

	/**
	 * Constructs an empty fact base handing out facts in insertion order.
	 */
	public PlainFactBase() {
		this(null, SortOrder.RANDOM);
	}

	/**
	 * Constructs an empty fact base.
	 * @param order the order in which the facts are handed out
	 */
	public PlainFactBase(SortOrder order) {
		this(null, order);
	}

	/**
	 * Constructs a fact base.
	 * @param initialFacts facts to insert, or null for none
	 * @param order the order in which the facts are handed out; null
	 * stands for insertion order
	 */
	public PlainFactBase(Iterable<Fact> initialFacts, SortOrder order) {
		this.factOrder = order != null ? order : SortOrder.RANDOM;
		if (initialFacts != null) {
			for (Fact fact : initialFacts)
				insert(fact);
		}
	}

	@Override
	public boolean insert(Fact fact) {
		return !facts.add(fact);
	}

	@Override
	public boolean remove(Fact fact) {
		return !facts.remove(fact);
	}

	@Override
	public void asynchronousInsert(Fact fact) {
		pending.add(fact);
	}

	@Override
	public void synch() {
		for (Fact fact : pending)
			insert(fact);
		pending.clear();
	}

	@Override
	public int size() {
		return facts.size();
	}

	@Override
	public Fact[] getFacts() {
		Fact[] result = facts.toArray(new Fact[facts.size()]);
		if (factOrder != SortOrder.RANDOM)
			Arrays.sort(result, new Fact.CompareFacts(factOrder == SortOrder.ASCENDING));
		return result;
	}

	@Override
	public Iterator<Fact> iterator() {
		if (factOrder == SortOrder.RANDOM)
			return facts.iterator();
		return new Fact.SortedFactIterator(facts.iterator(), facts.size(), factOrder == SortOrder.ASCENDING);
	}
}

package com.beldevel.bvr.util;

import java.util.Iterator;

/**
 * A multi set is an unordered collection of Clumps that share a common feature.
 */
public interface Multiset<E extends Clump<E, K>, K> extends Iterable<E> {
    /**
     * Returns the size of this multiset or the number of 
     * objects in the multiset. Duplicate matching items
     * contribute to the size of the multiset.
     */
    public int size();

    /**
     * Returns the number of element sets in this multiset.
     * Note that if the multiset contains multiple elements that have
     * the same multiplicity and the same feature, the number of sets
     * in the multiset is less than the number of items in the multiset.
     */
    public int numberOfSets();

    /**
     * Add an element set to the multiset.
     */
    public int add(E clump);

    /**
     * Removes an element set from the multiset, if present. 
     * The clump is removed only if there is a clump in the multiset
     * that matches the given clump with respect to the feature.
     * If the given clump is only a part of an existing clump, the
     * existing clump is not removed, but rather it's multiplicity
     * for the given clump is decreased.
     */
    public int remove(E clump);

    /**
     * Inserts an element into the multiset with the current multiplicity. 
     * If the element matches present elements the counts of the 
     * matching elements are incremented.
     */
    public int update(E clump);

    /**
     * Returns the element matches with the given key or null if the key
     * is not in the multiset.
     */
    public Clump<E, K> getMatches(K key);

    /**
     * Return an iterator for the multiset. Note that
     * if the multiset contains multiple elements with a given feature
     * the multiset will contain the item that has been added
     * the greatest number of times.
     */
    public Iterator<E> iterator();

    /**
     * Returns an iterable object for the element sets
     * in this multiset. 
     * This iterator returns element sets with different
     * features but the sets matches for the given feature attribute.
     */
    public Iterable<Clump<E, K>> sets();

    /**
     * Display the hash multiset with the given indentation in the given string buffer.
     */
    public void display(StringBuilder sb, String indent);
}

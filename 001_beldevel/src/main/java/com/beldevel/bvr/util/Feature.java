package com.beldevel.bvr.util;

/**
 * A feature specifies the meaning of a clump. A feature 
 * allows clumps of different types and with different attribute types
 * to be placed into the same multiset or hash table.
 */
public interface Feature<E extends Clump<E, K>, K> {
    /**
     * Indicate if the given elements have the same feature.
     */
    public boolean sameFeature(E e1, E e2);

    /**
     * Indicate if a given element has the given feature key.
     */
    public boolean sameKey(E element, K key);

    /**
     * Computes a hash code for the given element.
     * The hash code of the key (modulo the length of the
     * array specified) must determine the runs of element
     * to be searched.
     */
    public int featureCode(E element);

    /**
     * Computes the hash code of the given key.
     * The hash code of the key (modulo the length of
     * the array specified) must determine the runs of
     * elements to be searched.
     */
    public int keyCode(K key);
}

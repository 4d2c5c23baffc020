package com.beldevel.bvr.util;

import java.util.Iterator;

/**
 * A clump whose manifestation is an empty set.
 * 
 */
public class EmptyClump<E extends Clump<E, K>, K> implements Clump<E, K> {
    /** The one empty set. */
    public static final EmptyClump set = new EmptyClump();
    
    /** The one Iterator for empty sets. */
    public static final Iterator iterator = new EmptyIterator();
    
    /**
     * Private; the shared instance is used instead.
     * 
     */
    private EmptyClump() {
    }
    
    /**
     * Return zero
     */
    public int size() {
        return 0;
    }
    
    /**
     * return always false - can't be interpreted as a key
     * 
     * @see com.beldevel.bvr.util.Clump#sameKey(com.beldevel.bvr.util.Feature, java.lang.Object)
     */
    public boolean sameKey(Feature<E, K> feature, K key) {
        return false;
    }
    
    /**
     * @return always false.
     * @see com.beldevel.bvr.util.Clump#sameFeature(com.beldevel.bvr.util.Feature, com.beldevel.bvr.util.Clump)
     */
    public boolean sameFeature(Feature<E, K> feature, E gatherInSet) {
        return false;
    }
    
    /**
     * @see com.beldevel.bvr.util.Clump#featureCode(com.beldevel.bvr.util.Feature)
     */
    public int featureCode(Feature<E, K> feature) {
        return 0;
    }
    
    /**
     * Attaching transforms this into the one element.
     * 
     * @return the element attached to this one.
     */
    public Clump<E, K> attach(E clump) {
        // Attaching to the empty set yields the element itself as the new clump. Callers replace
        // their empty set with the returned value.
        return clump;
    }
    
    /**
     * Detach from an empty set does nothing
     * 
     * @see com.beldevel.bvr.util.Clump#detach(com.beldevel.bvr.util.Clump)
     */
    public Clump<E, K> detach(E clump) {
        // Returns null, just as ClumpSet.detach does for an element that is not present.
        return null;
    }
    
    /**
     * @see com.beldevel.bvr.util.Clump#update(com.beldevel.bvr.util.Clump)
     */
    public Clump<E, K> update(E clump) {
        // With nothing to update, this acts like attach and returns the element itself.
        return clump;
    }
    
    /**
     * @return an iterator that finds nothing
     */
    public Iterator<E> iterator() {
        return iterator;
    }
    
    /**
     * @see com.beldevel.bvr.util.Clump#display(StringBuilder, String)
     */
    public void display(StringBuilder sb, String prefix) {
        sb.append(prefix).append("Empty element set\n");
    }
}

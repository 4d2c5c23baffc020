package com.beldevel.bvr.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A set of clumps, kept in an open-addressing hash table with linear
 * probing. The set is itself a clump, so sets can be nested.
 *
 * @param <E> The type of element contained in the set
 * @param <K> The type of keys used to identify distinct elements
 */
public class ClumpSet<E extends Clump<E, K>, K> implements Clump<E, K> {

    /**
     * The hash table contained as this Clump's elements.
     */
    protected E[] table;
    
    /**
     * The actual number of elements in the set
     */
    private int size = 0;
    
    /**
     * The size at which the hash table will expand.
     * Set upon construction/expansion of the hash table.
     */
    private int sizeLimit = 0;
    
    /**
     * Default number of slots in the hash table underlying the ClumpSet. 
     */
    private static final int DEFAULT_LENGTH = 16;
    
    /**
     * The proportionality, or ratio between the actual number of
     * elements in the hash table and the number of slots in the table.
     */
    private static final double SIZE_FACTOR = 0.5;
    
    /**
     * Construct set of entities
     */
    public ClumpSet() {
        // The table length is kept a power of two, so hashCode() & (length-1) is always a valid
        // slot index, even for a negative hash code.
        this.table = (E[]) new Clump[DEFAULT_LENGTH];
    }
    
    /**
     * Construct empty set of entities expected to contain a certain
     * number of elements.
     * @param size the number of elements expected to include
     */
    public ClumpSet(int size) {
        // Sizes for twice the expected count plus one. For size 10, length is 22, the table rounds
        // up to 32 slots, and sizeLimit is 11, taken from length rather than from the rounded
        // table length.
        int length = (int)((size+1)/SIZE_FACTOR);
        int tableLength = 1;
        while (tableLength < length) tableLength <<= 1;
        this.table = (E[]) new Clump[tableLength];
        this.sizeLimit = (int)(length * SIZE_FACTOR);
    }
    
    /**
     * Construct a set of elements from a list
     * 
     * @param elements array of E objects; null entries are skipped
     */
    public ClumpSet(E[] elements) {
        // Sizing matches the constructor taking a count: 5 elements give length 12, a 16-slot
        // table and sizeLimit 8.
        int length = (int)((elements.length+1)/SIZE_FACTOR);
        for (int i=1; true; i <<= 1) if (i >= length) {
            length = i;
            break;
        }
        this.table = (E[]) new Clump[length];
        this.sizeLimit = (int)(length * SIZE_FACTOR);
        
        // Entries are not compared with each other, so equal entries would each take a slot and
        // each count toward size.
        for (int i=0; i < elements.length; ++i) if (elements[i] != null) {
            ++this.size;
            // Probes run downward from the home slot. A free slot is always found, because n
            // elements get at least 2(n+1) slots.
            for (int chain=(elements[i].hashCode()&(length-1)); true; --chain) {
                if (table[chain] == null) {
                    table[chain] = elements[i];
                    break;
                }
                if (chain == 0) chain = length;  // wrap around to the last slot
            }
        }
    }
    
    /**
     * Return the element in this set corresponding to the supplied element
     * 
     * @param element E
     * @return E
     */
    public E getElement(E element) {
        // Lookup follows the same downward probe as insertion and stops at the first empty slot.
        // The table grows well before it fills, so that slot exists and an absent element ends in
        // null.
        for (int chain=(element.hashCode()&(table.length-1)); true; --chain) {
            Clump<E, K> elementInSet = (Clump<E, K>) table[chain];
            if (elementInSet == null) break;
            if (elementInSet.equals(element))
                return (E) elementInSet;
            if (chain == 0) chain = table.length;  // wrap around to the last slot
        }
        
        return null;
    }
    
    /**
     * size
     * 
     * @return int - number of elements in this set
     */
    public int size() {
        return size; 
    }

    /**
     * Returns the total number of slots available.
     * 
     * @return the hash table capacity
     */
    public int capacity() {
        return table.length;
    }
    
    /**
     * @return true if the set contains nothing, false otherwise
     */
    public boolean isEmpty() {
        return size == 0;
    }
    
    /**
     * @see com.beldevel.bvr.util.Clump#sameKey(com.beldevel.bvr.util.Feature , java.lang.Object)
     */
    public boolean sameKey(Feature<E, K> feature, K key) {
        // Any one stored element, the one in the highest occupied slot, stands for the whole set.
        // The same holds for sameFeature and featureCode. An empty set gives false here.
        for (int i=table.length-1; i >= 0; --i) if (table[i] != null)
            return feature.sameKey(table[i], key);
        
        return false;
    }
    
    /**
     * @see com.beldevel.bvr.util.Clump#sameFeature(com.beldevel.bvr.util.Feature, com.beldevel.bvr.util.Clump)
     */
    public boolean sameFeature(Feature<E, K> feature, E clump) {
        for (int i=table.length-1; i >= 0; --i) if (table[i] != null)
            return feature.sameFeature(clump, table[i]);
            
        return false;
    }
    
    /**
     * @see com.beldevel.bvr.util.Clump#featureCode(com.beldevel.bvr.util.Feature)
     */
    public int featureCode(Feature<E, K> feature) {
        for (int i=table.length-1; i >= 0; --i) if (table[i] != null)
            return feature.featureCode(table[i]);
       
        return 0;
    }
    
    /**
     * @see com.beldevel.bvr.util.Clump#attach(com.beldevel.bvr.util.Clump)
     */
    public Clump<E, K> attach(E clump) {
        // Returns null and leaves the set unchanged when an equal element is already present;
        // otherwise it returns the set itself.
        for (int chain=(clump.hashCode()&(table.length-1)); true; --chain) {
            if (table[chain] == null) {
                ++this.size;
                table[chain] = clump;
                // Growing once size passes sizeLimit keeps the table about half empty. For
                // example, 16 slots grow to 32 with sizeLimit 16.
                if (this.size > sizeLimit) {
                    int newLength = table.length << 1;
                    sizeLimit = (int)(newLength * SIZE_FACTOR);
                    Clump[] newTable = new Clump[newLength];
                    // Every element is reinserted, since its slot depends on the mask of the table
                    // length. No equality checks are needed because the elements are already
                    // distinct.
                    for (int i=table.length-1; i >= 0; --i) if (table[i] != null) {
                        for (int newChain=(table[i].hashCode()&(newLength-1)); true; --newChain) {
                            if (newTable[newChain] == null) {
                                newTable[newChain] = table[i];
                                break;
                            }
                            if (newChain == 0) newChain = newLength;  // wrap around to the last slot
                        }
                    }
                    table = (E[]) newTable;
                }
                return this;
            }
            if (table[chain].equals(clump))
                return null;
            if (chain == 0) chain = table.length;  // wrap around to the last slot
        }
    }
    
    /**
     * @see com.beldevel.bvr.util.Clump#detach(com.beldevel.bvr.util.Clump)
     */
    public Clump<E, K> detach(E clump) {
        // Returns null, changing nothing, when no equal element is present.
        int chain = clump.hashCode()&(table.length-1);
        while (true) {
            if (table[chain] == null) return null;
            if (table[chain].equals(clump)) break;
            if (chain == 0) chain = table.length-1;
            else --chain;
        }
        
        // Close the gap left by the removed element by moving later
        // members of the probe chain into it.
        do {
            // Emptying a slot could cut a probe chain, so a later member of the chain is moved
            // into the gap. The step then repeats from the slot that member vacated.
            table[chain] = null;
            int gap = chain;
            int home;
            // Skip entries whose probe path from their home slot down to their current slot does
            // not cross the gap. Moving one of those would place it above its home, where lookups
            // never search.
            do {
                if (chain == 0) chain = table.length-1;
                else --chain;
                if (table[chain] == null) break;
                home = (table[chain].hashCode()&(table.length-1));
            } while ((chain <= home && home < gap) || (home < gap && gap < chain) || (gap < chain && chain <= home));
            // Moves the found entry into the gap, or copies null when an empty slot ended the
            // scan, which ends the outer loop.
            table[gap] = table[chain];
        } while (table[chain] != null);
        
        --this.size;
        // Callers keep the returned clump: the shared empty set at size zero, the remaining
        // element at size one, and otherwise this set.
        if (this.size == 0)
            return EmptyClump.set;
        
        if (this.size == 1) {
            for (int i=table.length-1; i >= 0; --i)
                if (table[i] != null)
                    return (Clump<E, K>) table[i];
        }
        return this;
    }
    
    /**
     * Update the element equal to this clump if there is one,
     * otherwise attach this clump.
     * 
     * @param clump Clump
     * @return null if an element was updated, otherwise the result of attach
     */
    public Clump<E, K> update(E clump) {
        for (int chain=(clump.hashCode()&(table.length-1)); true; --chain) {
            Clump<E, K> elementInSet = (Clump<E, K>) table[chain];
            if (elementInSet == null) break;
            if (elementInSet.equals(clump)) {
                // The equal element already stored absorbs the update, so the set's slots and size
                // do not change.
                elementInSet.update(clump);
                return null;
        }
            if (chain == 0) chain = table.length;  // wrap around to the last slot
        }
        return attach(clump);
    }
    

    /**
    * @return an iterator over all the clumps maintained by this Clump.
     */
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            /**
             * The position in the hash table of the next element to be delivered
             */
            private int position = 0;

            // Advance to set current position of first element to be delivered 
            {
                while (position < table.length && table[position] == null) ++position;
            }

            /**
             * @see java.util.Iterator#hasNext()
             */
            public boolean hasNext() {
                // The initializer and next() leave position on an occupied slot or at
                // table.length, so this test is enough.
                return position < table.length;
            }
            /**
             * if hasNext, return the element pointed to by position, then advance.
             * 
             * @throws NoSuchElementException From the iterator contract.
             * @see java.util.Iterator#next()
             */
            public E next() throws NoSuchElementException {
                if (position >= table.length)
                    throw new NoSuchElementException();
                Clump<E, K> next = (Clump<E, K>) table[position];
                ++position;
                while (position < table.length && table[position] == null) ++position;
                
                return (E) next;
            }
            /**
             * Removal is not supported.
             * 
             * @throws UnsupportedOperationException always
             * @see java.util.Iterator#remove()
             */
            public void remove() throws UnsupportedOperationException {
                throw new UnsupportedOperationException();
            }
        };
    }
    
    /**
     * @see com.beldevel.bvr.util.Clump#display(StringBuilder, String)
     */
    public void display(StringBuilder sb, String prefix) {
        sb.append(prefix).append("Hash element set of size ");
        sb.append(size).append(" and limit ").append(sizeLimit);
        if (table.length > 100) return;
        String newPrefix = prefix + "  ";  // two additional spaces
        for (int i=0; i < table.length; ++i) {
            Clump<E, K> elt = (Clump<E, K>) table[i];
            if (elt != null) {
                sb.append('\n');
                elt.display(sb, newPrefix);
            }
        }
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        display(sb, "");
        return sb.toString();
    }
}

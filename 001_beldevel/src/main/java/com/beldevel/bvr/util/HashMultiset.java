package com.beldevel.bvr.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A hash multiset is an unordered collection of Clumps that share a common feature
 * key. The equality of clumps is indicated by the hash map feature.
 * Note: A hash set is a special case of a hash multiset where the maximum 
 * multiplicity of an element with respect to the feature is always 1.
 */
public class HashMultiset<E extends Clump<E, K>, K> implements Multiset<E, K> {
    /** The table containing the data */
    protected Clump<E, K>[] table;
    /** The hash feature */
    private Feature<E, K> feature;
    /** The number of clumps in the table */
    private int load = 0;
    /** The maximum number of clumps in the table before a resize */
    private int loadLimit = 0;
    /** The number of elements in the table including multiplicity */
    private int size = 0;
    /**  The default size */
    private static final int DEFAULT_SIZE = 16;
    /**  The load factor */
    private static final double LOAD_FACTOR = 0.5;


    /**
     * Create a hash multiset with the given default size and load
     * factor.
     */
    public HashMultiset(Feature<E, K> feature) {
        this.feature = feature;
        // Java cannot create a generic array, so a raw Clump array is cast. The 16 default slots
        // give a load limit of 8.
        table = (Clump<E, K>[]) new Clump[DEFAULT_SIZE];
        loadLimit = (int) (DEFAULT_SIZE * LOAD_FACTOR);
    }

    /**
     * Create a hash multiset with the given size and the default
     * load factor.
     */
    public HashMultiset(Feature<E, K> feature, int size) {
        this.feature = feature;
        // The size argument is reused as the wanted slot count. For size 10 this gives (10 + 1) /
        // 0.5 = 22, rounded up to 32 slots. The load limit then comes from the table length: 16.
        size = (int) ((size + 1) / LOAD_FACTOR);
        // Compute the smallest power of 2 that is greater than the
        // computed capacity.
        int tableSize = 1;
        // The length must stay a power of two, because slots are found by masking with length - 1.
        while (tableSize < size) {
            tableSize = tableSize << 1;
        }
        table = (Clump<E, K>[]) new Clump[tableSize];
        loadLimit = (int) (tableSize * LOAD_FACTOR);
    }

    /**
     * Returns the size of this multiset or the number of 
     * objects (taking multiplicity and order into account)
     * in the multiset.
     */
    public int size() {
        return size;
    }

    /**
     * Returns the length of the underlying table.
     */
    public int capacity() {
        return table.length;
    }

    /**
     * Returns the number of element sets in this multiset.
     * Note that if the multiset contains multiple elements that match a key,
     * the number of sets in the multiset is less than the number of items
     * in the multiset.
     */
    public int numberOfSets() {
        return load;
    }

    /**
     * Indicates if the multiset is empty.
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Returns the element matches with the given key or null if the key
     * is not in the multiset.
     */
    public Clump<E, K> getMatches(K key) {
        // Find the key's slot in the hash table.
        int i = feature.keyCode(key) & (table.length - 1);
        // keyCode(key) must give the same value as featureCode of the clumps with that key, or the
        // search starts in the wrong run. Probing goes downward, wraps from 0 to the last slot,
        // and stops at the first empty slot.
        while (table[i] != null) {
            if (table[i].sameKey(feature, key)) {
                // The clump was found so return it
                return table[i];
            }
            // Didn't find the element yet; continue looking
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
        // The set wasn't in the multiset.
        return null;
    }

    /**
     * Add an element set to the multiset.
     */
    public int add(E clump) {
        // Find the slot in the table for the given clump.
        int i = feature.featureCode(clump) & (table.length - 1);
        while (table[i] != null) {
            // See if there is an equivalent clump in the table
            Clump<E, K> current = table[i];
            // sameFeature must imply an equal featureCode, because the merged clump stays in this
            // slot.
            if (current.sameFeature(feature, clump)) {
                // Add the clump to the existing clump if possible,
                // otherwise replace the clump in the table.
                Clump<E, K> newClump = current.attach(clump);
                // A null from attach leaves the table and both counts unchanged. Otherwise the
                // returned clump replaces the old one in place. Size grows by one, but load, the
                // number of occupied slots, stays the same.
                if (newClump == null) {
                    return 7;
                } else {
                    // Add the replacement 
                    size++;
                    table[i] = newClump;
                    return 6;
                } 
            } 
            // Didn't find the element yet; continue looking
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
        // There is no clump for this element in the table so add
        // the new clump to the table.
        size++;
        // A new slot is taken, so both the element count and the slot count grow.
        load++;
        table[i] = clump;
        // Growth is driven by load, not size, since only occupied slots lengthen probes. With 32
        // slots and a limit of 16, the 17th occupied slot doubles the table to 64 slots with a
        // limit of 32.
        if (load > loadLimit) {
            // Allocate a new table that is twice the size of the current one
            int newLength = table.length << 1;
            loadLimit = (int) (newLength * LOAD_FACTOR);
            Clump<E, K>[] newTable = (Clump<E, K>[]) new Clump[newLength];
            // Copy the old table into the new one and rehash the elements
            // This will not recurse since the new size is twice the size
            // limit.
            for (int index = table.length - 1; index >= 0; index--) {
                // Entries are placed again through the clump's own featureCode(feature). This must
                // agree with feature.featureCode, which lookups use.
                if (table[index] != null) {
                    // Find the index of the entry in the new table
                    i = table[index].featureCode(feature) & (newTable.length - 1);
                    // Find the first empty slot in the table
                    while (newTable[i] != null) {
                        if (i == 0) {
                            i = newTable.length - 1;
                        } else {
                            i--;
                        }
                    }
                    newTable[i] = table[index];
                }
            }
            table = newTable;
        }
        return 5;
    }

    /**
     * Removes an element set from the multiset, if present. 
     * The clump is removed only if there is a clump in the multiset
     * that matches the given clump with respect to the feature.
     * If the given clump is only a part of an existing clump, the
     * existing clump is not removed, but rather it's multiplicity
     * for the given clump is decreased.
     */
    public int remove(E clump) {
        // Find the slot in the table for the given clump.
        int i = feature.featureCode(clump) & (table.length - 1);
        while (table[i] != null) {
            // See if there is an equal clump in the table
            Clump<E, K> oldClump = table[i];
            if (oldClump.sameFeature(feature, clump)) {
                // The clump was found so remove it and reconfigure the table.
                // The clump is kept if the multiplicity is positive.
                Clump<E, K> newClump = oldClump.detach(clump);
                // detach has three outcomes. The shared EmptyClump.set instance, compared by
                // identity, means nothing remains, so the slot is cleared. Null means nothing was
                // detached. Any other clump replaces the old one in place, and load stays the
                // same.
                if (newClump != EmptyClump.set) {
                    if (newClump == null) {
                        return 6;
                    }
                    // Attach the new one
                    size--;
                    table[i] = newClump;
                    // and return a removed indication
                    return 8;
                }
                // Otherwise remove the clump
                size--;
                load--;
                int j;
                // Backward-shift deletion refills the hole from further down the probe run, so
                // later searches do not stop early.
                do {
                    table[i] = null;
                    j = i;
                    // Find the entry that can be moved to position i
                    while (true) {
                        // Find the next entry
                        if (i == 0) {
                            i = table.length - 1;
                        } else {
                            i--;
                        }
                        // If there are no more entries, exit the loop
                        if (table[i] == null) {
                            break;
                        }
                        // Find where the entry would be if it were in position j.
                        int k = table[i].featureCode(feature) & (table.length - 1);
                        // If it can be moved to position j, move it
                        if ((i > k || k >= j)
                            && (k >= j || j >= i)
                            && (j >= i || i > k)) {
                           // An entry may move up to j only if j lies on its cyclic downward path
                           // from home k to slot i. Otherwise it would sit above its home and
                           // never be probed.
                           break;
                        }
                    }
                    // If there are no more entries, exit the loop
                    table[j] = table[i];
                } while (table[i] != null);
                return 9;
            } 
            // Didn't find the element yet; continue looking
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
        // The clump wasn't in the multiset so return an unchanged multiset
        // indication.
        return 6;
    }

    /**
     * Inserts an element into the multiset with the current multiplicity. 
     * If the element matches present elements the counts of the 
     * matching elements are incremented.
     */
    public int update(E clump) {
        // Find the slot in the table for the given clump.
        int i = feature.featureCode(clump) & (table.length - 1);
        while (table[i] != null) {
            // See if there is an equivalent clump in the table
            Clump<E, K> current = table[i];
            if (current.sameFeature(feature, clump)) {
                // Update the clump to the existing clump if possible,
                // otherwise replace the clump in the table.
                Clump<E, K> newClump = current.update(clump);
                // update follows the same counting and growth rules as add, but merges with
                // Clump.update instead of attach. A null result leaves the multiset unchanged.
                if (newClump == null) {
                    return 7;
                } else {
                    // Add the replacement 
                    size++;
                    table[i] = newClump;
                    return 6;
                } 
            } 
            // Didn't find the element yet; continue looking
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
        // There is no clump for this element in the table so add
        // the new clump to the table.
        size++;
        load++;
        table[i] = clump;
        // As in add, only a newly occupied slot can trigger the doubling.
        if (load > loadLimit) {
            // Allocate a new table that is twice the size of the current one
            int newLength = table.length << 1;
            loadLimit = (int) (newLength * LOAD_FACTOR);
            Clump<E, K>[] newTable = (Clump<E, K>[]) new Clump[newLength];
            // Copy the old table into the new one and rehash the elements
            // This will not recurse since the new size is twice the size
            // limit.
            for (int index = table.length - 1; index >= 0; index--) {
                if (table[index] != null) {
                    // Find the index of the entry in the new table
                    i = table[index].featureCode(feature) & (newTable.length - 1);
                    // Find the first empty slot in the table
                    while (newTable[i] != null) {
                        if (i == 0) {
                            i = newTable.length - 1;
                        } else {
                            i--;
                        }
                    }
                    newTable[i] = table[index];
                }
            }
            table = newTable;
        }
        return 5;
    }

    /**
     * Return an iterator for the multiset. Note that
     * if the multiset contains multiple elements with a given key
     * the multiset will contain the element that has been added
     * several times.
     */
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            /** The position of the next element to retrieve */
            private int position = 0;
            /** The iterator for the clump in the current entry */
            private Iterator<E> elementIterator = null;

            {
                // The initializer skips empty slots and clumps whose iterators yield nothing. A
                // non-null elementIterator therefore always has a next element, and hasNext only
                // needs to test for null.
                position = 0;
                while (position < table.length) {
                    if (table[position] != null) {
                        elementIterator = table[position].iterator();
                        if (elementIterator.hasNext()) {
                            break;
                        }
                        elementIterator = null;
                    }
                    position++;
                }
            } 
    
            /**
             * Indicates if there are more items in the set to iterate over.
             */
            public boolean hasNext() {
                return elementIterator != null;
            }
    
            /**
             * Returns the next element the table that matches the 
             * given key or throws and exception if there are no more elements 
             * in the atomic set.
             * This method returns in amortized constant time.
             */
            public E next() throws NoSuchElementException {
                if (elementIterator == null) {
                    throw new NoSuchElementException();
                }
                E obj = elementIterator.next();
                // The following clump's iterator is fetched before returning, so hasNext stays
                // exact. Elements come clump by clump in slot order.
                if (elementIterator.hasNext()) {
                    return obj;
                }
                // The clump iterator is at the end so get the
                // next iterator.
                position++;
                while (position < table.length) {
                    if (table[position] != null) {
                        elementIterator = table[position].iterator();
                        if (elementIterator.hasNext()) {
                            return obj;
                        }
                    }
                    position++;
                }
                // There are no more keys so indicate that we're at the end 
                // by setting the set iterator to null.
                elementIterator = null;
                return obj;
            }
    
            /**
             * Remove is not supported for this iterator.
             */
            public void remove() throws UnsupportedOperationException {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Returns an iterable object for the element sets
     * in this multiset. This iterator returns clumps with different
     * features and the clumps hold the possible matches with
     * respect to the feature attribute.
     */
    public Iterable<Clump<E, K>> sets() {
        return new Iterable<Clump<E, K>>() {
            /**
             * Return an iterator for the sets in the map.
             */
            public Iterator<Clump<E, K>> iterator() {
                return new Iterator<Clump<E, K>> () {
    
                    /** The position of the next element to retrieve */
                    private int position;
    
                    {
                        position = 0;
                        // Clumps are returned whether or not they iterate any elements.
                        while (position < table.length && table[position] == null) {
                            position++;
                        }
                    }
        
                    /**
                     * Indicates if there are more sets to vist.
                     */
                    public boolean hasNext() {
                        return position < table.length;
                    }
        
                    /**
                     * Returns the key that has not been visited yet and indicate
                     * that it has been visited or throws and exception if there are no 
                     * more sets after the current one.
                     * This method returns in amortized constant time.
                     */
                    public Clump<E, K> next() throws NoSuchElementException {
                        if (position >= table.length) {
                            throw new NoSuchElementException();
                        }
                        Clump<E, K> result = table[position];
                        position++;
                        while (position < table.length && table[position] == null) {
                            position++;
                        }
                        return result;
                    }
        
                    /**
                     * Remove is not supported for this iterator.
                     */
                    public void remove() throws UnsupportedOperationException {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }
    
    /**
     * Returns a string representation of the hash multiset.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        display(sb, "");
        return sb.toString();
    }

    /**
     * Display the hash multiset with the given indentation in the given string buffer.
     */
    public void display(StringBuilder sb, String indent) {
        sb.append(indent).append("Hash multiset ").append(feature);
        sb.append(" size ").append(size).append(" load ").append(load).append(" limit ").append(loadLimit);
        String elementIndent = indent + "  ";
        for (int i = 0; i < table.length; i++) {
            Clump<E, K> element = table[i];
            if (element == null) {
                continue;
            }
            sb.append('\n');
            element.display(sb, elementIndent);
        }
    }

}

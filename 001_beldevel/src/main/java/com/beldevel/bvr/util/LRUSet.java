package com.beldevel.bvr.util;

/**
 * An LRUSet is a volatile set that uses a least recently used strategy
 * to remove the elements from the set.
 * Objects are added to the set using the add method and removed
 * using the remove method. The contains method returns values
 * indicating whether or not the set contains the given object or
 * a particular value indicating that the status of an object
 * cannot be determined. The status cannot be determined once
 * an element has been dropped from the set to keep it within
 * its size limit.
 * <p>
 * The LRUSet uses open addressing and linear probing to resolve
 * collisions.
 * <p>
 * The table stores links of the access queue, so the least
 * recently used element can be found and removed when the size
 * limit is exceeded.
 */
public class LRUSet<T extends VolatileType<T>> implements VolatileSet<T> {
    /** The table that stores the elements */
    protected DLink<T>[] table;
    /** The queue that orders the elements by access time */
    protected DLink<T> queue = new DLink<T>(null, null);
    /** The hash function for the elements */
    protected HashFunctor<T> hash;
    /** The number of elements in this set */
    protected int size = 0;
    /** The maximum number of elements in this set */
    protected int sizeLimit = 0;
    /** Sets to true when the first element is removed from the queue */
    protected boolean hasClearedReferences = false;

    /**
     * The default number of bits of the hash table length.
     */
    public static final int DEFAULT_BITS = 4;
    /**
     * The default length of the hash table. This is 2 ^ DEFAULT_BITS
     * which works out to 16.
     */
    public static final int DEFAULT_LENGTH = 1 << DEFAULT_BITS;
    /**
     * The factor used to set the size limit from the hash table
     * length. The actual size limit is the hash table length times
     * this factor.
     * This factor can be as large as almost 1.0. Values greater than 1 will
     * cause infinite loops.
     */
    public static final double SIZE_FACTOR = 0.50;

    /**
     * The default LRUSet constructor creates an empty set.
     */
    public LRUSet() {
        // Set the default hash function
        hash = new HashFunctor<T>() {
            public int code(T object) {
                // Null hashes to 0 and never equals anything, so a null element can never be
                // found.
                return object == null ? 0 : object.hashCode();
            }
            public boolean equals(T object1, T object2) {
                if (object1 == null || object2 == null) {
                    return false;
                }
                return object1.equals(object2);
            }
        };
        // Set the table length and size limit
        table = (DLink<T>[]) new DLink[DEFAULT_LENGTH];
        // The limit is 8 elements in 16 slots. The table never grows, so eviction is what leaves
        // empty slots for probes to stop at.
        sizeLimit = DEFAULT_LENGTH >> 1;
    }

    /**
     * Create an LRUSet set. The given hash functor is used to
     * compute hash codes of the objects and compare objects.
     */
    public LRUSet(HashFunctor<T> functor) {
        hash = functor;
        // Set the table length and size limit
        table = (DLink<T>[]) new DLink[DEFAULT_LENGTH];
        sizeLimit = DEFAULT_LENGTH >> 1;
    }

    /**
     * Create an LRUSet set with the given functor and size limit.
     */
    public LRUSet(HashFunctor<T> functor, int limit) {
        hash = functor;
        // Set the table length and size limit
        int tableSize = (int) (limit / SIZE_FACTOR);
        // The smallest table length is 4
        int length = 4;
        // For limit 10 this gives 10 / 0.5 = 20, rounded up to 32 slots. Even a limit of 0 or 1
        // gets 4 slots. The limit, not the table length, bounds size.
        while (length < tableSize) {
            length <<= 1;
        }
        table = (DLink<T>[]) new DLink[length];
        sizeLimit = limit;
    }

    /**
     * Determines if the set contains the specified object and returns the
     * appropriate status.
     */
    public int contains(T key) {
        if (key == null) {
            return 6;
        }
        // This loop has no bound of its own. It ends only because size stays at or below
        // sizeLimit, at most half the slots, so an empty slot is always reached.
        int i = hash.code(key) & (table.length - 1);
        while (true) {
            DLink<T> entry = table[i];
            // A miss gives one code while nothing has been evicted and another once anything has,
            // because an evicted element would also be missing.
            if (entry == null) {
                // If we know that no elements can be lost from the
                // table, false can be returned
                if (hasClearedReferences) {
                    return 5;
                }
                return 6;
            }
            // A hit also moves the entry to the most recently used position, so contains and get
            // change the eviction order.
            if (hash.equals(entry.get(), key)) {
                // Found the data so move it to the MRU position and return
                use(entry);
                return 7;
            }
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
    }

    /**
     * Return the object in the set with the given key or null if
     * the key is not in the set. The set should be checked to
     * see if the value is true or unknown using the
     * {@link #contains contains} method
     * before a null is used to indicate the value is false.
     */
    public T get(T key) {
        if (key == null) {
            return null;
        }
        int i = hash.code(key) & (table.length - 1);
        while (true) {
            DLink<T> entry = table[i];
            if (entry == null) {
                // Return the choice to the caller of the method as
                // there is no obvious answer
                if (hasClearedReferences) {
                    // After any eviction, a miss returns the key's own getInvalidObject() instead
                    // of null.
                    return key.getInvalidObject();
                }
                return null;
            }
            T dataKey = entry.get();
            if (hash.equals(dataKey, key)) {
                // Found the data so move it to the MRU position and return
                use(entry);
                return dataKey;
            }
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
    }

    /**
     * Returns the number of elements in the atomic set.
     */
    public int size() {
        return size;
    }

    /**
     * Returns this LRU set's size limit.
     */
    public int capacity() {
        return sizeLimit;
    }

    /**
     * Indicates if the LRU set is empty.
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Add an object to the LRU set and return a status code
     * indicating whether the object was added, was already
     * present or null was passed.
     */
    public int add(T data) {
        if (data == null) {
            return 6;
        }
        int i = hash.code(data) & (table.length - 1);
        while (table[i] != null) {
            // A duplicate add returns at once without calling use, so it does not refresh the
            // element's recency.
            if (hash.equals(table[i].get(), data)) {
                // The atom is already in the atomic set
                return 7;
            }
            // Didn't find it yet so continue looking
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
        // The object wasn't in the set so add it.
        size++;
        DLink<T> entry = new DLink<T>(queue, data);
        table[i] = entry;
        // But first, determine if the content of the relation
        // is clear from the possible removal of objects
        // from the relation.
        int returnVal = 6;
        // The code is chosen from the state before this add's own eviction. The add that causes
        // the first eviction still returns the earlier code.
        if (hasClearedReferences) {
            returnVal = 5;
        }
        // Insertion comes first, so size briefly exceeds sizeLimit by one until removeLRU brings
        // it back. With a limit of 0, every add is followed at once by an eviction.
        if (size > sizeLimit) {
            // Remove the least recently used object from the set and record
            // that we've lost a reference
            hasClearedReferences = true;
            removeLRU();
        }
        return returnVal;
    }

    /**
     * Remove the object from the set and return a status code
     * indicating whether the object was removed, was not present,
     * or its presence cannot be determined.
     */
    public int remove(T object) {
        // Check for a null
        if (object == null) {
            return 6;
        }
        // Look for the object using open addressing and
        // linear probing
        int i = hash.code(object) & (table.length - 1);
        while (true) {
            DLink<T> entry = table[i];
            if (entry == null) {
                // There is no such object in the set.
                // If we know that no elements can be lost from the
                // table, false can be returned
                if (hasClearedReferences) {
                    return 5;
                }
                return 6;
            }
            T dataKey = entry.get();
            if (hash.equals(dataKey, object)) {
                // Remove the entry from the set and reconfigure the table
                entry.remove();
                int j;
                // This is backward-shift deletion, as for the probe order above. Each pass empties
                // slot i and scans on for an entry that may fill it.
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
                        if (table[i] == null) {
                            continue;
                        }
                        // Find where the entry would be if it were in position j.
                        int k = hash.code(table[i].get()) & (table.length - 1);
                        // If it can be moved to position j, move it
                        if ((i > k || k >= j)
                            && (k >= j || j >= i)
                            && (j >= i || i > k)) {
                            // An entry may move up to j only if j lies on its cyclic downward path
                            // from home k to slot i.
                            break;
                        }
                    }
                    table[j] = table[i];
                } while (table[i] != null);
                size--;
                return 7;
            }
            // Haven't found the object yet so look for it again
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
    }

    /**
     * Move the entry to the MRU position.
     */
    private void use(DLink<T> entry) {
        entry.move(queue);
    }

    /**
     * Remove elements from the LRU set until the
     * the set size is reduced to the size limit or less.
     */
    private void removeLRU() {
        // Remove objects until the size limit is satisfied
        while (size > sizeLimit) {
            // Record that an object is removed
            hasClearedReferences = true;
            // Remove an object from the queue
            remove(queue.removeNext().get());
        }
    }

    /**
     * Returns a string representation of the LRUSet.
     */
    public String toString() {
        // Build the string representation
        StringBuilder sb = new StringBuilder("LRU set of size ");
        sb.append(size).append(" and limit ").append(sizeLimit);
        if (hasClearedReferences) {
            sb.append(" which has cleared references");
        }
        // Add the elements with their hash codes and positions
        int limit = Math.min(table.length, 32);
        // Only the first 32 slots are listed, empty ones included.
        for (int i = 0; i < limit; i++) {
            sb.append("\n ").append(i).append(": ");
            DLink<T> ent = table[i];
            if (ent != null) {
                int hashCode = hash.code(ent.get());
                sb.append(ent.get()).append(" hash code = ").append(hashCode);
                sb.append(" masked hash code = ").append(hashCode & (table.length - 1));
            }
        }
        if (limit < table.length) {
            sb.append("\n ...");
        }
        // Add the queue
        sb.append('\n');
        sb.append(queue.toString());
        return sb.toString();
    }
}

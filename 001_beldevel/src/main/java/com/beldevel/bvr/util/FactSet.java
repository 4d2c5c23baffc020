package com.beldevel.bvr.util;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.thing.Thing;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The FactSet is a set of Fact objects. It allows quick membership testing
 * of facts.  It uses open addressing and linear probing to resolve collisions.
 * <p>
 * The hash table is kept at no greater than slightly more than 50 percent
 * full by allocating a new table and rehashing then size limit is exceeded.
 * The size limit is set to 50 percent of the the table size.
 */
public class FactSet implements Iterable<Fact>  {
    /** The table that stores the facts */
    protected Fact[] table;
    /** The number of facts in this FactSet instance */
    protected int size = 0;
    /** The size limit for the number of facts */
    protected int sizeLimit = 0;



    /**
     * The default length of the hash table. The length is the number
     * of elements allocated for the table. The length of the table
     * is always the power of 2. The length of 16 is the 2 to the 4th power.
     */
    public static final int DEFAULT_LENGTH = 16;
    /**
     * The factor used to set the size limit from the hash table
     * length. The actual size limit is the hash table length times this factor.
     * Hence this factor must be less than 1.
     * This factor can be as large as almost 1.0. Values greater than 1 will
     * cause infinite loops.
     */
    public static final double SIZE_FACTOR = 0.5;


    /**
     * The default FactSet constructor creates an empty set
     * with the default size.
     */
    public FactSet() {
        // The table is allocated here, but sizeLimit keeps its initial value.
        table = new Fact[DEFAULT_LENGTH];
    }

    /**
     * Create a fact set that is large enough to hold the given
     * number of elements.
     */
    public FactSet(int capacity) {
        // Room is made for capacity + 1 facts at half load. For capacity 10 this gives (10 + 1) /
        // 0.5 = 22, so the table has 32 slots and the limit is 11.
        capacity = (int) ((capacity + 1) / SIZE_FACTOR);
        // Compute the smallest power of 2 that is greater than the
        // computed capacity.
        int tableSize = 1;
        // The length must stay a power of two, because every lookup turns a hash code into a slot
        // by masking with length - 1.
        while (tableSize < capacity) {
            tableSize = tableSize << 1;
        }
        table = new Fact[tableSize];
        // Set the size limit to SIZE_FACTOR * computed capacity
        sizeLimit = (int) (capacity * SIZE_FACTOR);
    }

    /**
     * Create a fact set from the given array of facts. The fact array
     * can have null entries which are ignored.
     */
    public FactSet(Fact[] fact) {
        // Allocate a table that is large enough so that adding the
        // facts doesn't cause rehashing.
        int capacity = (int) ((fact.length + 1) / SIZE_FACTOR);
        // Compute the smallest power of 2 that is greater than the
        // computed capacity.
        int tableSize = 1;
        // For 5 facts this gives (5 + 1) / 0.5 = 12, rounded up to 16 slots with a limit of 8.
        while (tableSize < capacity) {
            tableSize = tableSize << 1;
        }
        table = new Fact[tableSize];
        // Set the size limit to SIZE_FACTOR * table length
        sizeLimit = (int) (tableSize * SIZE_FACTOR);
        // Insert the new elements into the appropriate places in
        // the table.  This will not increase the size of the table.
        // Null elements of the input may be ignored in this process.
        int i;
        for (int index = 0; index < fact.length; index++) {
            if (fact[index] != null) {
                // Masking with tableSize - 1 works as a modulo only because tableSize is a power
                // of two. Negative hash codes also land in range.
                i = fact[index].hashCode() & (tableSize-1);
                // Find the first empty slot in the table
                while (table[i] != null) {
                    // Probing runs downward and wraps from slot 0 to the last slot. Lookup, add
                    // and remove all depend on this same direction. The loop ends because the
                    // table is never full.
                    if (i == 0) {
                        i = tableSize - 1;
                    } else {
                        i--;
                    }
                }
                // Facts are stored here without an equality check, so equal facts in the array
                // each take a slot and each count toward size.
                table[i] = fact[index];
                size++;
            }
        }
    }



    /**
     * Create a fact set from a fact base. The fact base need not be normalized.
     */
    public FactSet(FactBase fBase) {
        // The set is presized from fBase.size(). Facts whose getFact() is null are skipped, and
        // add drops duplicates.
        this(fBase.size());
        Fact fact;
        for (Fact f : fBase) {
            fact = f.getFact();
            if (fact != null) {
                this.add(fact);
            }
        }
    }

    /**
     * Indicates if this fact set contains a fact defined by the given
     * arguments.
     */
    public boolean contains(Thing subject, Thing object, Thing association) {
        // Start at the slot given by the hash code of the arguments.
        int i = Fact.hashCode(subject, object, association) & (table.length - 1);
        // Fact.hashCode(subject, object, association) must equal hashCode() of a fact made of the
        // same three things, or the search starts in the wrong run. The scan stops at the first
        // empty slot, which always exists because the table is kept about half full.
        while (table[i] != null) {
            if (table[i].equals(subject, object, association)) {
                return true;
            }
            // Continue with the next slot
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
        return false;
    }

    /**
     * Returns true if this atomic fact set contains the specified
     * atomic fact.
     */
    public boolean contains(Fact key) {
        if (key == null) {
            return false;
        }
        // Start at the slot given by the hash code of the fact.
        int i = key.hashCode() & (table.length - 1);
        while (table[i] != null) {
            if (table[i].equals(key)) {
                return true;
            }
            // Continue with the next slot
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
        return false;
    }

    /**
     * Returns this fact set's number of facts.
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
     * Indicates if the atomic fact set is empty.
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Add a fact to the atomic fact set.
     * If the fact is already in the fact set,
     * the fact is not added. Facts are equal
     * if they have the same key, object, and
     * association.
     * @param fact A fact or null.
     */
    public int add(Fact fact) {
        // Check for null
        if (fact == null) {
            // A null fact changes nothing but returns the same code as a successful add.
            return 5;
        }
        int i = fact.hashCode() & (table.length - 1);
        // Find the fact's slot in the hash table.
        while (table[i] != null) {
            // A duplicate ends the search at once, so each equal fact is held only once.
            if (table[i].equals(fact)) {
                // The fact is already in the fact set
                return 7;
            }
            // Didn't find it yet; continue looking
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
        // The fact wasn't in the set so add it
        size++;
        table[i] = fact;
        // The check comes after the insert, so the table briefly holds sizeLimit + 1 facts. With
        // 32 slots and a limit of 16, the 17th fact doubles the table to 64 slots with a limit of
        // 32.
        if (size > sizeLimit) {
            // Allocate a new table that is twice the size of the current one
            int newLength = table.length << 1;
            sizeLimit = (int) (newLength * SIZE_FACTOR);
            Fact[] newTable = new Fact[newLength];
            // Copy the old table into the new one and rehash the elements
            // This will not recurse since the new size is twice the size
            // limit.
            for (int index = table.length - 1; index >= 0; index--) {
                // Each entry is placed again from its own hash code, because its old slot index
                // means nothing under the wider mask.
                if (table[index] != null) {
                    // Find the index of the entry in the new table
                    i = table[index].hashCode() & (newTable.length - 1);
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
     * Remove a fact from the fact set and return a status code.
     */
    public int remove(Fact fact) {
        // The fact must not be null. Its hashCode is called before any check, unlike in add.
        int i = fact.hashCode() & (table.length - 1);
        while (table[i] != null) {
            if (table[i].equals(fact)) {
                // Remove the fact from the set and reconfigure the table
                int j;
                // This is backward-shift deletion. The freed slot is refilled from further down
                // the probe run, so later searches never stop early at a hole. Each pass empties
                // slot i and scans on from it. If the scan reaches an empty slot, the copy below
                // moves null into j and the loop ends.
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
                        int k = table[i].hashCode() & (table.length - 1);
                        // If it can be moved to position j, move it
                        if ((i > k || k >= j)
                            && (k >= j || j >= i)
                            && (j >= i || i > k)) {
                           // The test holds when j lies on the entry's cyclic downward path from
                           // its home k to its slot i, so moving the entry up to j keeps it
                           // reachable. For k = 5, j = 4, i = 2 it holds. With k = 3 it fails,
                           // since slot 4 lies above the home slot and would never be probed.
                           break;
                        }
                    }
                    // If there are no more entries, exit the loop
                    table[j] = table[i];
                } while (table[i] != null);
                size--;
                if (size == 0) {
                    return 9;
                }
                if (size == 1) {
                    // Look for the only remaining fact
                    for (i = table.length - 1; i >= 0; i--) {
                        if (table[i] != null) {
                            return 9;
                        }
                    }
                }
                return 9;
            }
            // Didn't find it yet so check the next entry
            if (i == 0) {
                i = table.length - 1;
            } else {
                i--;
            }
        }
        return 6;
    }

    /**
     * Return an iterator for the fact set.
     */
    public FactIterator iterator() {
        return new FactIterator();
    }

    /**
     * Return an iterator for the fact set that
     * iterates over the facts as tokens.
     */
    public TokenIterator tokenIterator() {
        return new TokenIterator();
    }

    /**
     * An iterator that iterates over facts.
     * This iterator implements the standard iterator
     * interface. A fact iterator is created from the
     * method {@link FactSet#iterator() iterator}.
     */
    public class FactIterator implements Iterator<Fact> {
        /** The position of the next element to retrieve */
        private int position;

        /**
         * Create a fact iterator.
         */
        public FactIterator() {
            position = 0;
            // Position always rests on an occupied slot or on table.length, and that is all
            // hasNext tests.
            while (position < table.length && table[position] == null) {
                position++;
            }
        }

        /**
         * Indicates if there are more facts in the set to iterate over.
         */
        public boolean hasNext() {
            return position < table.length;
        }

        /**
         * Returns the next fact in the set or throws and exception
         * if there are no more facts.
         * This method returns in amortized constant time.
         */
        public Fact next() throws NoSuchElementException {
            if (position >= table.length) {
                throw new NoSuchElementException();
            }
            Fact result = table[position];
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
    }

    /**
     * An iterator that returns the facts of the set as tokens.
     */
    public class TokenIterator implements Iterator<Token> {
        /** The position of the next element to retrieve */
        private int position;

        /**
         * Create a fact value iterator.
         */
        public TokenIterator() {
            position = 0;
            while (position < table.length && table[position] == null) {
                position++;
            }
        }

        /**
         * Indicates if there are more items in the set to iterate over.
         */
        public boolean hasNext() {
            return position < table.length;
        }

        /**
         * Returns the next fact in the table as a token, or throws
         * a NoSuchElementException if there are no more facts
         * to iterate over.
         * This method returns in amortized constant time.
         */
        public Token next() throws NoSuchElementException {
            if (position >= table.length) {
                throw new NoSuchElementException();
            }
            Fact rv = table[position];
            position++;
            while (position < table.length && table[position] == null) {
                position++;
            }
            return rv;
        }

        /**
         * Remove is not supported for this iterator.
         */
        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException();
        }
    }


    /**
     * Returns a string representation of the atomic fact set.
     */
    public String toString() {
        // Build the string representation
        StringBuilder sb = new StringBuilder();
        sb.append("Fact set of size ").append(size);
        sb.append(" and limit ").append(sizeLimit);
        sb.append('\n');
        // Display some but not all of the contents of the fact set
        int limit = Math.min(table.length, 10);
        // Only the first ten slots are shown, not the first ten facts. Facts in later slots are
        // left out, and " ..." marks any longer table.
        for (int i = 0; i < limit; i++) {
            if (table[i] != null) {
                sb.append("  ").append(table[i]);
            }
        }
        if (limit < table.length) {
            sb.append(" ...");
        }
        return sb.toString();
    }

    /**
     * Returns a detailed string representation of the atomic fact set.
     * This is used for debugging purposes.
     */
    public String showInternalStructure() {
        // Build the string representation
        StringBuilder sb = new StringBuilder();
        sb.append("Fact set of size ").append(size);
        sb.append(" capacity ").append(table.length);
        sb.append(" and limit ").append(sizeLimit);
        sb.append('\n');
        // Display the contents of the atomic fact set
        for (int i = 0; i < size; i++) {
            Fact ent = table[i];
            if (ent == null) {
                sb.append("  Empty Slot\n");
            } else {
                sb.append("  ").append(table[i]).append('\n');
            }
        }
        return sb.toString();
    }
}

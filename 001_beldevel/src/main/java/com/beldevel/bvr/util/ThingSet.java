package com.beldevel.bvr.util;

import com.beldevel.bvr.thing.Thing;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class defines a set of Things. No two Things contained in the set
 * are equivalent according to {@link Thing#equivalent}; the set is hashed
 * by {@link Thing#equivalentCode}.
 * 
 */
public class ThingSet implements Iterable<Thing>
{
  /**
   * Same open addressing as SoftSet: power-of-two length, downward probing that wraps, and
   * doubling when size passes sizeLimit. Equality and hashing come from equivalent and
   * equivalentCode.
   */
  protected Thing[] table;
  protected int size = 0;
  protected int sizeLimit = 0;

  /** The default capacity of an empty ThingSet. */
  public static final int DEFAULT_LENGTH = 16;
  /** The fraction of the table that may be filled before the table grows. */
  public static final double SIZE_FACTOR = 0.5;

  /**
   * This method constructs a new, empty ThingSet object.
   */
  public ThingSet()
  {
    table = new Thing[DEFAULT_LENGTH];
  }

  /**
   * This method constructs a new, empty ThingSet object.
   */
  public ThingSet(int expectedSize)
  {
    int i1 = (int)((expectedSize + 1) / SIZE_FACTOR);
    int capacity = 1;

    while (capacity < i1)
      capacity = capacity << 1;

    table = new Thing[capacity];
    // For expectedSize 10, i1 is 22, the capacity 32 and sizeLimit 11. The no-argument constructor
    // leaves sizeLimit at 0, so its first add grows the table to 32.
    sizeLimit = (int)(i1 * SIZE_FACTOR);
  }

  /**
   * This method determines whether or not an element is in the set.
   */
  public boolean contains(Thing thing)
  {
    if (thing == null) return false;

    int index = thing.equivalentCode() & (table.length - 1);

    while (table[index] != null)
    {
      if (table[index].equivalent(thing)) return true;
      index = (index == 0 ? table.length - 1 : index - 1);
    }

    return false;
  }

  /**
   * This method determines whether or not an element is in the set.
   *
   * @return null if the element is not in the set or a reference to the object in
   *   the set.
   */
  public Thing get(Thing thing)
  {
    if (thing == null) return null;

    int index = thing.equivalentCode() & (table.length - 1);

    while (table[index] != null)
    {
      Thing t = table[index];

      if (t.equivalent(thing)) return t;
      index = (index == 0 ? table.length - 1 : index - 1);
    }

    return null;
  }

  /**
   * This method looks up an element of the set by its identifier.
   *
   * @return null if no element has the identifier or a reference to the object in
   *   the set.
   */
  public Thing get(int identifier)
  {
    // Identifiers are not hashed, so this scans every slot.
    for (int i = table.length - 1; i >= 0; --i)
    {
      Thing t = table[i];
      if (t != null && t.getIdentifier() == identifier) return t;
    }

    return null;
  }

  /**
   * Returns the number of elements in this set.
   *
   * @return The size of the set.
   */
  public int size()
  {
    return size;
  }

  /**
   * Returns the number of spots available in this set.
   *
   * @return The available size of the set.
   */
  public int capacity()
  {
    return table.length;
  }

  /**
   * Determines whether or not this set has any elements.
   *
   * @return True if the set is empty.
   */
  public boolean isEmpty()
  {
    return (size == 0);
  }

  /**
   * This method attempts to add an arbitrary object to the list. If
   * the given object is already in the list, then nothing will be added,
   * since sets keep no duplicates.
   */
  public int add(Thing thing)
  {
    // Returns 7 when an equivalent Thing is already present and 5 otherwise, including for null.
    if (thing == null) return 5;

    int index = thing.equivalentCode() & (table.length - 1);

    while (table[index] != null)
    {
      if (table[index].equivalent(thing)) return 7;
      index = (index == 0 ? table.length - 1 : index - 1);
    }

    size++;
    table[index] = thing;

    /*
     * If our set has grown to more than its limit size, then we double its
     * capacity.
     */
    if (size > sizeLimit)
    {
      int newCapacity = (table.length << 1);
      sizeLimit = (int)(newCapacity * SIZE_FACTOR);
      Thing[] newTable = new Thing[newCapacity];

      for (int j = table.length - 1; j >= 0; j--)
      {
        if (table[j] != null)
        {
          index = table[j].equivalentCode() & (newCapacity - 1);

          while (newTable[index] != null)
            index = (index == 0 ? newCapacity - 1 : index - 1);
          newTable[index] = table[j];
        }
      }

      table = newTable;
    }

    return 5;
  }

  /**
   * This method attempts to remove an arbitrary object from the list. If
   * the given object is already in the list, then it will be removed.
   */
  public int remove(Thing thing)
  {
    int i;
    int holeIndex;
    int itemIndex;

    i = thing.equivalentCode() & (table.length - 1);

    while (true)
    {
      // Returns 6 when no equivalent Thing is present.
      if (table[i] == null)
        return 6;

      if (table[i].equivalent(thing))
        break;

      i = (i == 0 ? table.length - 1 : i - 1);
    }

    holeIndex = i;

    /*
     * holeIndex now holds the index into the table array of the element that
     * has been removed. The following code will now shift all elements
     * around so that future searches for whatever loaded into holeIndex's
     * hash mapping will fail properly.
     */
    do
    {
      // See if we can find an object to replace the one in hole.

      table[i] = null;

      // Locate an overflow element that would belong in hole.
      while (true)
      {
        holeIndex = i;

        // Look for a better candidate.
        do
        {
          i = (i == 0 ? table.length - 1 : i - 1);
          if (table[i] == null)
            break;

          itemIndex = table[i].equivalentCode() & (table.length - 1);
          // An entry stays put when the hole lies outside its probe path, which runs downward
          // cyclically from its home slot itemIndex to i. Otherwise it is moved into the hole and
          // its slot becomes the next hole.
          if (i <= itemIndex && itemIndex < holeIndex)
            continue;
          else if (itemIndex < holeIndex && holeIndex < i)
            continue;
          else if (holeIndex < i && i <= itemIndex)
            continue;
          else
            break;
        }
        while (true);

        // Closed off a run.
        break;
      }

      // Position the element to plug for the next iteration.
      table[holeIndex] = table[i];
    }
    while (table[i] != null);

    size--;

    if (size == 0)
      return 9;
    else if (size == 1)
    {
      for (i = table.length - 1; i >= 0; --i)
      {
        if (table[i] != null)
          return 9;
      }
    }

    return 9;
  }

  public ThingIterator iterator()
  {
    return new ThingIterator();
  }

  /** Returns a description of this set. */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("Thing set of size ");
    sb.append(size).append(" and limit ").append(sizeLimit);

    // Only the first 100 slots are listed.
    int len = Math.min(table.length, 100);

    for (int i = 0; i < len; ++i)
    {
      sb.append('\n').append(i).append(": ");
      Thing t = table[i];
      if (t != null) sb.append(t);
    }

    if (len < table.length) sb.append(" ...");
    return sb.toString();
  }

  public class ThingIterator implements Iterator<Thing>
  {
    /**
     * Between calls, position rests on an occupied slot or at table.length, so hasNext only checks
     * the bound.
     */
    private int position = 0;

    public ThingIterator()
    {
      while (position < table.length && table[position] == null)
        ++position;
    }

    public boolean hasNext()
    {
      return (position < table.length);
    }

    public Thing next()
      throws NoSuchElementException
    {
      if (position >= table.length) throw new NoSuchElementException();
      Thing e = table[position];

      ++position;
      while (position < table.length && table[position] == null) ++position;
      return e;
    }

    public void remove()
      throws UnsupportedOperationException
    {
      throw new UnsupportedOperationException();
    }
  }
}

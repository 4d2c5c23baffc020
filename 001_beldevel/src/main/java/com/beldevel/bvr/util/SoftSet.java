package com.beldevel.bvr.util;

import java.lang.ref.SoftReference;

/**
 * This class defines a set of objects. This set implements soft references
 * of the objects. That is, it holds on to the objects only as long as it
 * must and if the memory gets short then the set allows the objects to be
 * garbage collected.
 *
 */
public class SoftSet<T extends VolatileType<T>>
  implements VolatileSet<T>
{

  /**
   * Open-addressed table whose length is always a power of two, so a hash can be masked with
   * length - 1. Probes run downward and wrap from 0 to the last index. A cleared reference keeps
   * its slot, so probing walks past it.
   */
  protected SoftReference<T>[] table;
  protected HashFunctor<T> hash;
  protected int size = 0;
  protected int sizeLimit = 0;
  /**
   * Once any cleared reference is seen this stays true, since nothing in this class resets it. It
   * selects status 5 over 6 when an element is not found.
   */
  protected boolean hasClearedReferences = false;

  /** The default capacity of an empty SoftSet. */
  public static final int DEFAULT_LENGTH = 16;
  /** The fraction of the table that may be filled before the table grows. */
  public static final double SIZE_FACTOR = 0.5;

  /**
   * This method constructs a new, empty SoftSet object.
   */
  public SoftSet()
  {
    hash = new HashFunctor<T>()
      {
        public int code(T t)
        {
          return (t == null ? 0 : t.hashCode());
        }
        public boolean equals(T t1, T t2)
        {
          if (t1 == null || t2 == null)
            return false;
          else
            return t1.equals(t2);
        }
      };
    table = new SoftReference[DEFAULT_LENGTH];
  }

  /**
   * This method constructs a new, empty SoftSet object.
   */
  public SoftSet(HashFunctor<T> hash)
  {
    this.hash = hash;
    table = new SoftReference[DEFAULT_LENGTH];
  }

  /**
   * This method constructs a new, empty SoftSet object.
   */
  public SoftSet(HashFunctor<T> hash, int expectedSize)
  {
    this.hash = hash;
    // For expectedSize 10, i1 is 22, the capacity 32 and sizeLimit 16. The other constructors
    // leave sizeLimit at 0, so their first add doubles the table.
    int i1 = (int)((expectedSize + 1) / SIZE_FACTOR);
    int capacity = 1;

    while (capacity < i1)
      capacity = capacity << 1;

    table = new SoftReference[capacity];
    sizeLimit = (int)(capacity * SIZE_FACTOR);
  }

  /**
   * This method determines the status of an element in the set. Returns 7
   * if the element was found, otherwise 5 if the set has seen cleared
   * references and 6 if it has not.
   */
  public int contains(T elem)
  {
    if (elem == null)
      return 6;

    int index = hash.code(elem) & (table.length - 1);

    while (table[index] != null)
    {
      T t = table[index].get();

      if (t == null)
      {
        hasClearedReferences = true;
      }

      else if (hash.equals(t, elem))
        return 7;

      index = (index == 0 ? table.length - 1 : index - 1);
    }

    return (hasClearedReferences ? 5 : 6);
  }

  /**
   * This method determines whether or not an element is in the set.
   *
   * @return null if the element is not in the set or a reference to the object in
   *   the set.
   */
  public T get(T elem)
  {
    if (elem == null)
      return null;

    int index = hash.code(elem) & (table.length - 1);

    while (table[index] != null)
    {
      T t = table[index].get();
      if (t == null) hasClearedReferences = true;

      // With the default functor, a cleared slot (t null) never matches.
      if (hash.equals(t, elem))
        return t;

      index = (index == 0 ? table.length - 1 : index - 1);
    }

    // After references were cleared the wanted element may have been collected, so a miss returns
    // the element's invalid object instead of null.
    if (hasClearedReferences)
      return elem.getInvalidObject();
    else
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
  public int add(T elem)
  {
    if (elem == null)
      return 6;

    int index = hash.code(elem) & (table.length - 1);

    while (table[index] != null)
    {
      T t = table[index].get();

      if (t == null)
      {
        hasClearedReferences = true;
      }

      else if (hash.equals(t, elem))
        return 7;

      index = (index == 0 ? table.length - 1 : index - 1);
    }

    size++;
    // The new entry goes in the first empty slot of its probe run.
    table[index] = new SoftReference(elem);

    /*
     * If our set has grown to more than its limit size, then we double its
     * capacity.
     */
    if (size > sizeLimit)
    {
      int newCapacity = (table.length << 1);
      sizeLimit = (int)(newCapacity * SIZE_FACTOR);
      SoftReference[] newTable = new SoftReference[newCapacity];

      // Entries whose referent has been cleared are not copied into the new table.
      for (int j = table.length - 1; j >= 0; j--)
      {
        if (table[j] != null)
        {
          T t = table[j].get();
          if (t == null)
          {
            hasClearedReferences = true;
          }
          else
          {
            index = hash.code(t) & (newCapacity - 1);

            while (newTable[index] != null)
              index = (index == 0 ? newCapacity - 1 : index - 1);
            newTable[index] = table[j];
          }
        }
      }

      table = newTable;
    }

    return (hasClearedReferences ? 5 : 6);
  }

  /**
   * This method attempts to remove an arbitrary object from the list. If
   * the given object is already in the list, then it will be removed.
   */
  public int remove(T elem)
  {
    if (elem == null) return 6;
    int i;
    int holeIndex;
    int itemIndex;

    i = hash.code(elem) & (table.length - 1);

    while (true)
    {
      if (table[i] == null)
        return (hasClearedReferences ? 5 : 6);

      T t = table[i].get();

      if (t == null)
      {
        hasClearedReferences = true;
      }

      else if (hash.equals(t, elem))
      {
        break;
      }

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

          T t = table[i].get();

          if (t == null)
          {
            // Cleared entries are never moved. They stay where they are and still fill their slot.
            hasClearedReferences = true;
          }
          else
          {
            itemIndex = hash.code(t) & (table.length - 1);
            // An entry is left in place when the hole lies outside its probe path, which runs
            // downward cyclically from its home slot itemIndex to i. Otherwise it moves into the
            // hole and its old slot becomes the next hole, until an empty slot ends the run.
            if (i <= itemIndex && itemIndex < holeIndex)
              continue;
            else if (itemIndex < holeIndex && holeIndex < i)
              continue;
            else if (holeIndex < i && i <= itemIndex)
              continue;
            else
              break;
          }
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

    // 7 means removed. A miss returns 5 or 6, as contains does.
    return 7;
  }

  /** Returns a description of this set. */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("Soft set of size ");
    sb.append(size).append(" and limit ").append(sizeLimit);

    // Only the first 32 slots are listed.
    int len = Math.min(table.length, 32);

    for (int i = 0; i < len; ++i)
    {
      sb.append("\n ").append(i).append(": ");
      SoftReference<T> ref = table[i];
      if (ref != null)
      {
        T t = ref.get();
        if (t == null)
        {
          hasClearedReferences = true;
          sb.append("(cleared reference)");
        }
        else
        {
          sb.append(t);
        }
      }
    }

    if (len < table.length) sb.append("\n ...");
    return sb.toString();
  }
}

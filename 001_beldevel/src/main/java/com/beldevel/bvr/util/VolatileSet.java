package com.beldevel.bvr.util;

/**
 * Elements supply an invalid replacement object through VolatileType, so implementations can
 * answer lookups for elements they may have lost. contains, add and remove report int status codes
 * whose meaning each implementation defines.
 */
public interface VolatileSet<T extends VolatileType<T>>
{
  /**
   * This method determines the status of an element in the set, returned
   * as an implementation specific status code.
   */
  public abstract int contains(T elem);

  /**
   * This method determines whether or not an element is in the set.
   *
   * @return null if the element is not in the set or a reference to the object in
   *   the set.
   */
  public abstract T get(T elem);

  /**
   * Returns the number of elements in this set.
   *
   * @return The size of the set.
   */
  public abstract int size();

  /**
   * Determines whether or not this set has any elements.
   *
   * @return True if the set is empty.
   */
  public abstract boolean isEmpty();

  /**
   * This method attempts to add an arbitrary object to the list. If
   * the given object is already in the list, then nothing will be added,
   * since sets keep no duplicates.
   */
  public abstract int add(T elem);

  /**
   * This method attempts to remove an arbitrary object from the list. If
   * the given object is already in the list, then it will be removed.
   */
  public abstract int remove(T elem);
}

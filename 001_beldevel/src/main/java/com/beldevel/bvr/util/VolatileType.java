package com.beldevel.bvr.util;

/**
 * This interface is used to mark object that can be invalidated. This
 * interface is primarily used by sets which have the ability to make
 * objects they hold invalid. That is, a limited resource is being modeled by
 * the set and therefore under certain situations some of the elements in the
 * set will no longer be valid. In such situations the set can return an
 * object obtained through this interface as a sort of <I>object not
 * found/not valid</I> replacement object.
 * 
 */

public interface VolatileType<T>
{
  /**
   * This method gets an object of this type which signifies that the
   * VolatileType is not currently valid.
   *
   * @return An object of this type to represent that the object is not valid.
   */
  public T getInvalidObject();
}

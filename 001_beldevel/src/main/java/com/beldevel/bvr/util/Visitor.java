package com.beldevel.bvr.util;

/**
 * This interface is implemented by objects that want to traverse through an
 * object hierarchy. The calling object passes an implementor of this object to a
 * hierarchy processor which traverses the tree and then calls methods in
 * Visitor which are implemented accordingly.
 *
 * @param <O> The type of object being visited.
 */
public interface Visitor<O>
{
  /**
   * This method is called to visit some sort of object. The return value of
   * the method is implementation specific.
   *
   * @param o The object to visit.
   * @return Value describing the success or failure of the visit. Use is
   *      dependent upon implementation.
   */
  public abstract boolean visit(O o);
}

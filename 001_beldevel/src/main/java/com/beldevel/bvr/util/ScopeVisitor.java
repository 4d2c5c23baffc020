package com.beldevel.bvr.util;

/**
 * This interface is implemented by objects that want to traverse through a
 * scope hierarchy. The calling object passes an implementor of this object
 * to a scope that it wishes to have traversed.
 *
 */
public interface ScopeVisitor<T extends Entity>
{
  /** Visit an object within a traversal of an EntityScope. */
  public abstract boolean visit(T entity, EntityScope<T> scope);
}

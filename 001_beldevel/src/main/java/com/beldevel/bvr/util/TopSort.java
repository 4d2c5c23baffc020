package com.beldevel.bvr.util;

import com.beldevel.bvr.BaseException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to perform a topological sort on pairs of dependencies.
 *
 * @param <T> Type of object being sorted.
 */
public class TopSort<T>
{
  /**
   * Null objects are left out. Keys are matched with equals, while Entity equality compares the
   * wrapped objects by identity.
   */
  private Map<T, Entity> objectToEntity;

  /**
   * Construct this topological sort object.
   */
  public TopSort(Collection<T> collection)
  {
    objectToEntity = new HashMap<T, Entity>(collection.size());

    for (T t : collection)
    {
      if (t != null) objectToEntity.put(t, new Entity(t));
    }
  }

  /**
   * Add a constraint. The first element is that which must preceed the second.
   */
  public void addConstraint(T t1, T t2)
  {
    Entity e1 = objectToEntity.get(t1);
    if (e1 == null) return;

    Entity e2 = objectToEntity.get(t2);
    if (e2 == null) return;

    // earlier holds the entities that must precede this one. A repeated constraint is rejected by
    // the set, so laterCount counts each distinct successor once. Constraints naming unknown
    // objects are ignored.
    if (e2.earlier == null)
    {
      e2.earlier = new HashSet<Entity>();
      e2.earlier.add(e1);
      ++(e1.laterCount);
    }

    else if (e2.earlier.add(e1))
      ++(e1.laterCount);
  }

  /**
   * Sort the objects.
   *
   * @return The objects in an order satisfying all constraints.
   * @throws BaseException If the constraints contain a cycle.
   */
  public T[] sort(Class<? extends T> c)
    throws BaseException
  {
    int count = 0;
    BaseStack<Entity> stack = new BaseStack<Entity>();

    for (Entity e : objectToEntity.values())
    {
      // Working counts are reset from laterCount, so sort can run again on the same object.
      e.currentLaterCount = e.laterCount;
      if (e.laterCount == 0) stack.push(e);
      ++count;
    }

    // Entities with no successors are placed first, filling the array from the end backward. For a
    // before b, b goes to index 1, then a's count drops to 0 and it goes to index 0. An empty
    // stack with places still left means a cycle.
    T[] t = (T[])Array.newInstance(c, count);

    for ( ; count > 0; --count)
    {
      if (stack.empty())
      {
        throw new BaseException("Utility", "Unable to sort because there is a cycle.");
      }

      Entity e = stack.pop();

      t[count - 1] = e.object;

      if (e.earlier != null)
      {
        for (Entity e2 : e.earlier)
        {
          --(e2.currentLaterCount);
          if (e2.currentLaterCount == 0) stack.push(e2);
        }
      }
    }

    return t;
  }

  /**
   * Make a copy of this sort object with the same objects and constraints.
   */
  public TopSort<T> makeCopy()
  {
    Set<T> set = objectToEntity.keySet();
    TopSort<T> ts = new TopSort<T>(set);

    for (T t : set)
    {
      Entity e = objectToEntity.get(t);

      if (e.earlier != null)
      {
        for (Entity e1 : e.earlier) ts.addConstraint(e1.object, t);
      }
    }

    return ts;
  }

  private class Entity
  {
    public T object;
    public Set<Entity> earlier = null;
    public int laterCount = 0;
    public volatile int currentLaterCount = 0;

    public Entity(T t)
    {
      object = t;
    }

    public boolean equals(Object o)
    {
      if (o instanceof TopSort.Entity)
        return (object == ((TopSort.Entity)o).object);
      else
        return false;
    }

    public int hashCode()
    {
      return object.hashCode();
    }
  }
}

package com.beldevel.bvr.util;

import java.util.Iterator;

/**
 * A single element is an object
 * that represents one, and only one, element. That is, it is a simple handle
 * to a single element.
 * 
 *
 * @param <E> The type of object to attach to this clump.
 * @param <K> The type of key to use for searches and the like.
 */
public abstract class SingleElement<E extends Clump<E, K>, K>
  implements Clump<E, K>
{
  // Implementations of Clump methods.

  public int size()
  {
    return 1;
  }

  /**
   * The casts to E assume each subclass is itself of its type E.
   */
  public boolean sameKey(Feature<E, K> f, K k)
  {
    return f.sameKey((E)this, k);
  }

  public boolean sameFeature(Feature<E, K> f, E e)
  {
    return f.sameFeature(e, (E)this);
  }

  public int featureCode(Feature<E, K> f)
  {
    return f.featureCode((E)this);
  }

  /**
   * Attaching this same element returns null. Any other element yields a two-element ClumpList of
   * this and it.
   */
  public Clump<E, K> attach(E e)
  {
    if (this.equals(e))
      return null;
    else
      return new ClumpList<E, K>((E)this, e);
  }

  public Clump<E, K> detach(E e)
  {
    // Detaching this element leaves the shared empty clump. Detaching anything else changes
    // nothing.
    if (this.equals(e))
      return EmptyClump.set;
    else
      return this;
  }

  public Clump<E, K> update(E e)
  {
    return attach(e);
  }

  public Iterator<E> iterator()
  {
    return new Singleton<E>((E)this);
  }

  /**
   * Display this object. The display method takes a StringBuilder as an
   * argument which it should add the description of this object to.
   */
  public abstract void display(StringBuilder sb, String indent);
}

package com.beldevel.bvr.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class represents a singleton concert of a given object. Put another
 * way, this is an Iterator that iterates over just a single implied object
 * instead of any sort of container. A Singleton object will iterate over the
 * single element that was specified in the constructor just once and then
 * proceed to act as if it is empty thereafter. This is a handy iterator for
 * simply applying some sequence of actions to one specific element.
 * 
 *
 * @param <E> The type of the element this object iterates over.
 */
public class Singleton<E> implements Iterator<E>
{
  /**
   * Cleared to null once returned, so a null element gives an iterator that is empty from the
   * start.
   */
  private E element;

  public Singleton(E element)
  {
    this.element = element;
  }

  public boolean hasNext()
  {
    return (element != null);
  }

  public E next()
    throws NoSuchElementException
  {
    if (element == null) throw new NoSuchElementException();
    // The element is handed out only once. Later calls throw NoSuchElementException.
    E e = element;
    element = null;
    return e;
  }

  public void remove()
    throws UnsupportedOperationException
  {
    throw new UnsupportedOperationException();
  }
}

package com.beldevel.bvr.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing: it has no next element from the start.
 *
 * @param <E> The type of the elements it would iterate over.
 */
public class EmptyIterator<E> implements Iterator<E>
{
  public boolean hasNext()
  {
    return false;
  }

  public E next()
    throws NoSuchElementException
  {
    throw new NoSuchElementException();
  }
}

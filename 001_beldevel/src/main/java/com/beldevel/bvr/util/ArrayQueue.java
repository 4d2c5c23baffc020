package com.beldevel.bvr.util;

import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * A queue stored in an array-based buffer.  The buffer has a given capacity,
 * but the queue has no maximum size; if an attempt is made to add an element
 * to an already-full queue, the queue expands its buffer to double its size.
 * The implementation is for performance and low overhead, not "safety";
 * illegal arguments, etc, may throw unexpected exeptions.
 *
 * @param <E> The element type for the queue.
 */
public class ArrayQueue<E> extends AbstractCollection<E> implements Queue<E>
{
	// The elements currently in the queue
	protected E[] elements;

	// The position for the next head removal
	protected int nextRemoveFromHead = 0;
	
	// The position for the next tail addition
	protected int nextAddAtTail = 0;

	/**
	 * Create a queue with initial capacity <code>capacity</code>.
	 * 
	 * @param capacity  The initial capacity for the queue.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public ArrayQueue( int capacity )
	{
		// A non-positive capacity falls back to 4 slots, so the buffer always has at least one
		// slot for offer() to write into.
		if ( capacity <= 0 )
			capacity = 4;
		// The buffer is an Object[] at runtime, so it must never be returned to callers typed as
		// E[].
		elements = (E[])new Object[ capacity ];
	}
	
	/**
	 * Create a queue with default capacity.
	 * 
	 */
	public ArrayQueue()
	{
		this( -1 );
	}
	
	/**
	 * Expand the capacity of the queue by doubling the length of
	 * <code>elements</code>.
	 */
	@SuppressWarnings("unchecked")
	private void expand()
	{
		// Runs only when an add has made the tail meet the head, so every old slot holds an
		// element. They are copied in head-to-tail order, leaving the head at 0 and the tail at
		// oldlength. Example: length 4 and head 2 copy slots 2, 3, 0, 1 into 0..3, and the new
		// length is 8.
		int oldlength = elements.length;
		Object[] newelements = new Object[ oldlength * 2 ];
		for ( int i = 0;  i < oldlength;  i++ )
		{
			newelements[ i ] = elements[ nextRemoveFromHead ];
			nextRemoveFromHead++;
			if ( nextRemoveFromHead >= oldlength )
				nextRemoveFromHead = 0;
		}
		elements = (E[])newelements;
		nextRemoveFromHead = 0;
		nextAddAtTail = oldlength;
	}
	
	/**
	 * Add <code>element</code> to the tail of the queue.
	 * 
	 * @param element The element added to the tail of the queue.
	 * 
	 * @return true.
	 * 
	 */
	public boolean offer( E element )
	{
		// Tail equal to head means empty, so the buffer can never stay full. The add that fills
		// the last slot expands at once.
		elements[ nextAddAtTail ] = element;
		nextAddAtTail++;
		if ( nextAddAtTail >= elements.length )
			nextAddAtTail = 0;
		
		// If we hit the head, the queue is full, so expand
		if ( nextAddAtTail == nextRemoveFromHead )
			expand();
		
		return true;
	}
	
	/**
	 * Remove the element at the head of the queue and return it.
	 * 
	 * @return The element removed from the head of the queue, or null if
	 * the queue was empty.
	 * 
	 */
	public E poll()
	{
		// If the queue is empty, return null
		if ( nextAddAtTail == nextRemoveFromHead )
		{
			return null;
		}
		
		// Remove the element at the head of the queue
		E retval = elements[ nextRemoveFromHead ];
		// Clears the slot so the queue holds no reference to the removed element.
		elements[ nextRemoveFromHead ] = null;
		nextRemoveFromHead++;
		if ( nextRemoveFromHead >= elements.length )
			nextRemoveFromHead = 0;
		
		return retval;
	}

	/**
	 * Remove the head element of the queue.
	 * 
	 * @return The element removed.
	 * 
	 * @throws NoSuchElementException if the queue is empty.
	 * 
	 */
	public E remove()
	{
		// If the queue is empty, throw an exception
		if ( nextAddAtTail == nextRemoveFromHead )
		{
			throw	new NoSuchElementException(
					"Attempt to remove an element from an empty queue."
			);
		}
		
		// Remove the element at the head of the queue
		E retval = elements[ nextRemoveFromHead ];
		nextRemoveFromHead++;
		if ( nextRemoveFromHead >= elements.length )
			nextRemoveFromHead = 0;
		
		return retval;
	}

	/**
	 * Return the first element of the queue without removing it.
	 * 
	 * @return The head element, or null if the queue is empty.
	 * 
	 */
	public E peek()
	{
		// If the queue is empty, return null
		if ( nextAddAtTail == nextRemoveFromHead )
		{
			return null;
		}
		
		// Return the element at the head of the queue
		return elements[ nextRemoveFromHead ];
	}

	/**
	 * Return the head element of the queue.
	 * 
	 * @return The head queue element.
	 * 
	 * @throws NoSuchElementException if the queue is empty.
	 * 
	 */
	public E element()
	{
		if ( nextAddAtTail == nextRemoveFromHead )
		{
			throw	new NoSuchElementException(
					"Attempt to obtain an element from an empty queue."
			);
		}
		
		return elements[ nextRemoveFromHead ];
	}
	
	/**
	 * Add <code>element</code> at the head of the queue.
	 * 
	 * @param element The element added to the head of the queue.
	 * 
	 * @return true.
	 * 
	 */
	public boolean offerHead( E element )
	{
		// The head steps back one slot, wrapping to the end. If it lands on the tail, the buffer
		// is full and expand() re-lays it out from the new head.
		nextRemoveFromHead--;
		if ( nextRemoveFromHead < 0 )
			nextRemoveFromHead = elements.length - 1;
		
		elements[ nextRemoveFromHead ] = element;
		
		// If we hit the head, the queue is full, so expand
		if ( nextAddAtTail == nextRemoveFromHead )
			expand();
		
		return true;
	}
	
	/**
	 * Remove the element at the tail of the queue and return it.
	 * 
	 * @return The element removed from the tail of the queue, or null if
	 *  the queue was empty.
	 * 
	 */
	public E pollTail()
	{
		// If the queue is empty, return null
		if ( nextAddAtTail == nextRemoveFromHead )
		{
			return null;
		}
		
		// Remove the element at the tail of the queue
		// and return that element
		nextAddAtTail--;
		// The tail index is one past the last element, so it steps back before reading.
		if ( nextAddAtTail < 0 )
			nextAddAtTail = elements.length - 1;
		E retval = elements[ nextAddAtTail ];
		elements[ nextAddAtTail ] = null;
		
		return retval;
	}

	/**
	 * Remove the tail element of the queue.
	 * 
	 * @return The element removed.
	 * 
	 * @throws NoSuchElementException if the queue is empty.
	 * 
	 */
	public E removeTail()
	{
		// If the queue is empty, throw an exception
		if ( nextAddAtTail == nextRemoveFromHead )
		{
			throw	new NoSuchElementException(
					"Attempt to remove an element from an empty queue."
			);
		}
		
		// Remove the element at the tail of the queue
		// and return that element
		nextAddAtTail--;
		if ( nextAddAtTail < 0 )
			nextAddAtTail = elements.length - 1;
		E retval = elements[ nextAddAtTail ];
		elements[ nextAddAtTail ] = null;
		
		return retval;
	}

	/**
	 * Return the tail element of the queue without removing it.
	 * 
	 * @return The tail element, or null if the queue is empty.
	 * 
	 */
	public E peekTail()
	{
		// If the queue is empty, return null
		if ( nextAddAtTail == nextRemoveFromHead )
		{
			return null;
		}
		
		// Return the element just before the tail of the queue
		int before_tail = nextAddAtTail - 1;
		if ( before_tail < 0 )
			before_tail = elements.length - 1;
		return elements[ before_tail ];
	}

	/**
	 * Return the tail element of the queue.
	 * 
	 * @return The tail queue element.
	 * 
	 * @throws NoSuchElementException if the queue is empty.
	 * 
	 */
	public E elementTail()
	{
		if ( nextAddAtTail == nextRemoveFromHead )
		{
			throw	new NoSuchElementException(
					"Attempt to obtain an element from an empty queue."
			);
		}
		
		int before_tail = nextAddAtTail - 1;
		if ( before_tail < 0 )
			before_tail = elements.length - 1;
		return elements[ before_tail ];
	}

	/*
	// An ArrayQueue.iterator gives an iterator that does not support remove().
	 */
	public Iterator<E> iterator()
	{
		// Walks from the tail back to the head, so elements come out in the reverse of poll()
		// order. It reads the live indices, and changes made during a walk are not detected.
		return	new Iterator<E>()
		{
			// -1 marks an exhausted iterator. Once exhausted, next() returns null rather than
			// throwing.
			int nextIndex;
			{
				if ( nextAddAtTail == nextRemoveFromHead )
					nextIndex = -1;
				else
				{
					nextIndex = nextAddAtTail - 1;
					if ( nextIndex < 0 )
						nextIndex = elements.length - 1;
				}
			}
			
			public boolean hasNext()
			{
				return	nextIndex >= 0;
			}
			
			public E next()
			{
				if ( nextIndex < 0 )
					return null;
				// Reaching the head yields the head element and ends the walk.
				if ( nextIndex == nextRemoveFromHead )
				{
					nextIndex = -1;
					return elements[ nextRemoveFromHead ];
				}
				E retval = elements[ nextIndex ];
				nextIndex--;
				if ( nextIndex < 0 )
					nextIndex = elements.length - 1;
				return retval;
			}
			
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}
	
	/**
	 * Return the number of elements in the queue.
	 * 
	 * @see java.util.AbstractCollection#size()
	 */
	public int size()
	{
		// Count back from the tail to the head, wrapping through buffer if needed
		int retval = nextAddAtTail - nextRemoveFromHead;
		// A negative difference means the elements wrap past the end of the buffer. Example:
		// length 8, head 6, tail 2 gives 2 - 6 + 8 = 4.
		if ( retval >= 0 )
			return retval;
		else
			return retval + elements.length;
	}
	
	/**
	 * Return true if the queue is empty, false otherwise.
	 * 
	 * @see java.util.AbstractCollection#isEmpty()
	 */
	public boolean isEmpty()
	{
		return	nextAddAtTail == nextRemoveFromHead;
	}
	
	/**
	 * Return true if the queue contains <code>element</code>, false otherwise.
	 * 
	 * @see java.util.AbstractCollection#contains(java.lang.Object)
	 */
	public boolean contains( Object element )
	{
		Iterator<E> it = iterator();
		while ( it.hasNext() )
		{
			E this_element = it.next();
			// equals is called on the stored element, so the argument may be null.
			if ( this_element.equals( element ) )
				return true;
		}
		return false;
	}
	
	/**
	 * Return an array of Objects containing queue elements.
	 * 
	 * @see java.util.AbstractCollection#toArray()
	 */
	public Object[] toArray()
	{
		// Elements are placed tail first, in iterator order.
		Object[] retval = new Object[ size() ];
		int count = 0;
		Iterator<E> it = iterator();
		while ( it.hasNext() )
		{
			retval[ count ] = it.next();
			count++;
		}
		return	retval;
	}
	
	/**
	 * Return an array  containing queue elements.
	 * 
	 * @see java.util.AbstractCollection#toArray(Object[])
	 */
	@SuppressWarnings("unchecked")
	public <T> T[] toArray( T[] a )
	{
		T[] retval = a;
		int size = size();
		// A too-small array is replaced by a new one of the same component type, sized exactly.
		if ( a.length < size )
			retval = (T[]) Array
				.newInstance( a.getClass().getComponentType(), size);
		int count = 0;
		Iterator<E> it = iterator();
		while ( it.hasNext() )
		{
			E one_element = it.next();
			retval[ count ] = (T)one_element;
			count++;
		}
		// The slot just past the last element is set to null, so the caller can find where the
		// elements end.
		if ( a.length > size )
			a[ size ] = null;
		
		return retval;
	}
	
	/**
	 * Add <code>element</code> to the tail of the queue.
	 * 
	 * See <code>offer()</code>.
	 * 
	 * @see java.util.AbstractCollection#add(java.lang.Object)
	 */
	public boolean add( E element )
	{
		return	offer( element );
	}
	
	/**
	 * Remove the first occurrence of <code>element</code> in the queue.
	 * 
	 * @see java.util.AbstractCollection#remove(java.lang.Object)
	 */
	public boolean remove( Object element )
	{
		// Scans from the tail toward the head, so the match removed is the one nearest the tail.
		int index = nextAddAtTail;
		while ( true )
		{
			// If the index hits the head, we didn't find it
			if ( index == nextRemoveFromHead )
				return false;
			
			// If not the index of the first occurrence of "element", decrement
			// and check the next element
			index--;
			if ( index < 0 )
				index = elements.length - 1;
			if ( ! elements[ index ].equals( element ) )
				continue;
			
			// Found the first occurrence of "element"; delete the space
			// it was occupying
			elements[ index ] = null;
			
			// Slide the elements up to close the space
			while ( true )
			{
				// Each element between the head and the hole moves one slot toward the tail,
				// closing the gap.
				if ( index == nextRemoveFromHead )
					break;
				index--;
				if ( index <  0 )
				{
					index = elements.length - 1;
					// Wrapping case: the element in the final slot moves into slot 0.
					elements[ 0 ] = elements[ index ];
				}
				else
					elements[ index + 1 ] = elements[ index ];
			}
			// After the slide, the old head slot duplicates its neighbour, so advancing the head
			// drops it.
			nextRemoveFromHead++;
			if ( nextRemoveFromHead >= elements.length )
				nextRemoveFromHead = 0;
			
			return true;
		}
	}
	
	/**
	 * Return true iff for all objects <code>element</code> in <code>c</code>
	 * this queue contains <code>element</code>.
	 * 
	 * @see java.util.AbstractCollection#containsAll(java.util.Collection)
	 */
	public boolean containsAll( Collection<?> c )
	{
		Iterator<?> it = c.iterator();
		while ( it.hasNext() )
		{
			Object element = it.next();
			if ( ! contains( element ) )
				return false;
		}
		return true;
	}
	
	/**
	 * For all objects <code>element</code> in Collection <code>c</code>, add
	 * <code>element</code> to this queue.  Return true iff at least one element
	 * was added.
	 * 
	 * See <code>offer().</code>
	 * 
	 * @see java.util.AbstractCollection#addAll(java.util.Collection)
	 */
	public boolean addAll( Collection<? extends E> c )
	{
		// Don't change the queue while looping through it
		if ( c == this )
			return false;
	
		// Add all elements in "c"; return true iff any were added
		boolean retval = false;
		// offer() always returns true, so this returns true exactly when c is non-empty.
		Iterator<? extends E> it = c.iterator();
		while ( it.hasNext() )
		{
			E element = it.next();
			if ( offer( element ) )
				retval = true;
		}
		return retval;
	}
	
	/**
	 * For all objects <code>element</code> in Collection <code>c</code>, remove
	 * from this queue one occurrence of <code>element</code>.  Return true
	 * iff at least one element was removed.
	 * 
	 * See <code>remove(Object)</code>
	 * 
	 * @see java.util.AbstractCollection#removeAll(java.util.Collection)
	 */
	public boolean removeAll( Collection<?> c )
	{
		// Remove all elements in "c"
		boolean retval = false;
		Iterator<?> it = c.iterator();
		while ( it.hasNext() )
		{
			Object element = it.next();
			// Each element of c removes at most one occurrence.
			if ( remove( element ) )
				retval = true;
		}
		return retval;
	}
	
	/**
	 * Remove from the queue all elements that are not also elements of
	 * collection <code>c</code>.  Return true iff at least one element was
	 * removed.
	 * 
	 * See <code>remove()</code>.
	 * 
	 * @see java.util.AbstractCollection#retainAll(java.util.Collection)
	 */
	public boolean retainAll( Collection<?> c )
	{
		// Matches are collected first because remove(Object) shifts elements underneath a live
		// iterator. A duplicate in toremove removes one more occurrence.
		ArrayList<E> toremove = new ArrayList<E>();
		
		// Add every element on not in "c" to the "toremove" list
		Iterator<E> it = iterator();
		while ( it.hasNext() )
		{
			E element = it.next();
			if ( ! c.contains( element ) )
				toremove.add( element );
		}
		
		// Remove all elements in the "toremove" list; return true iff
		// anything was removed
		boolean retval = false;
		it = toremove.iterator();
		while ( it.hasNext() )
		{
			E element = it.next();
			if ( remove( element ) )
				retval = true;
		}
		return retval;
	}
	
	/**
	 * Empty the queue of all elements.
	 * 
	 */
	public void clear()
	{
		// Only the indices are reset. Old references stay in the buffer until later adds overwrite
		// them.
		nextAddAtTail = 0;
		nextRemoveFromHead = 0;
	}
	
	/**
	 * Return a string of the form "Queue(" followed by a comma-separated
	 * list of the elements of the queue followed by ")".
	 * 
	 * @see java.util.AbstractCollection#toString()
	 */
	public String toString()
	{
		StringBuilder retval = new StringBuilder( "Queue(" );
		String separator = "";
		Iterator<E> it = iterator();
		while ( it.hasNext() )
		{
			E element = it.next();
			// Elements print tail first, in iterator order.
			retval.append( separator ).append( element.toString() );
			separator = ", ";
		}
		retval.append( ")" );
		return	retval.toString();
	}
}

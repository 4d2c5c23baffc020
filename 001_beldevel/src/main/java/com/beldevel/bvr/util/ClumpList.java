package com.beldevel.bvr.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A Clump that is not worth hashing, holding its elements in an array.
 * 
 * The array starts with length INITIAL_LIST_SIZE and doubles when full.
 * Once the list holds FINAL_LIST_SIZE elements, attaching another element
 * converts it to a ClumpSet.
 * 
 */
public class ClumpList<E extends Clump<E,K>,K> implements Clump<E,K>
{
	/**
	 * E itself extends Clump, so a single element can stand in for a clump, as detach() does when
	 * one element remains.
	 */
	protected int size = 0;
	/**
	 * INITIAL_LIST_SIZE is a compile-time constant, so it can be used here before its declaration.
	 */
	protected E[] elements = (E[])new Clump[ INITIAL_LIST_SIZE ];
	
	private static final int INITIAL_LIST_SIZE = 4;
	/**
	 * The array grows from 4 to 8 slots. At 7 elements, the next attach puts the new element in
	 * the spare eighth slot and hands the array to ClumpSet.
	 */
	private static final int FINAL_LIST_SIZE = 7;
	
	/**
	 * Create a list clump with two elements.
	 * 
	 * @param first First clump element.
	 * @param second Second clump element.
	 * 
	 */
	public ClumpList( E first, E second )
	{
		elements[ 0 ] = first;
		elements[ 1 ] = second;
		size = 2;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.util.Clump#size()
	 */
	public int size()
	{
		return	size;
	}
	
	/**
	 * @see com.beldevel.bvr.util.Clump#sameKey(com.beldevel.bvr.util.Feature, java.lang.Object)
	 */
	public boolean sameKey( Feature<E,K> setterFeature, K key )
	{
		// Only the first element is consulted, so all listed elements are taken to share one key.
		return setterFeature.sameKey( elements[ 0 ], key );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.util.Clump#sameFeature(com.beldevel.bvr.util.Feature, java.lang.Object)
	 */
	public boolean sameFeature( Feature<E,K> setterFeature, E element )
	{
		// Compared against the first element only, like sameKey.
		return setterFeature.sameFeature( element, elements[ 0 ] );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.util.Clump#featureCode(com.beldevel.bvr.util.Feature)
	 */
	public int featureCode( Feature<E,K> setterFeature )
	{
		return setterFeature.featureCode( elements[ 0 ] );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.util.Clump#attach(java.lang.Object)
	 */
	public Clump<E,K> attach( E element )
	{
		// If "element" is at index "i"...
		for ( int i = size - 1;  i >= 0;  i-- )
		{
			// ...return null...
			if ( elements[ i ].equals( element ) )
				return	null;
		}
		
		// ...otherwise, if the list is at its final size, convert it to a set
		if ( size >= FINAL_LIST_SIZE )
		{
			// ...if the data element array has room not needed by the list...
			if ( size < elements.length )
			{
				// ...create set with element at the end...
				elements[ size ] = element;
				// The array, now holding 8 elements, is handed to the new ClumpSet. Callers must
				// use the returned clump in place of this list.
				return new ClumpSet<E,K>( elements );
			}
			
			// Create a new clump, add "element", and return the new set.
			ClumpSet<E,K> tempList = new ClumpSet<>( elements );
			tempList.attach( element );
			return tempList;
		}
		
		// Grow the data element array by a factor of two if it's full
		if ( size >= elements.length )
		{
			// Doubling happens when the fifth element arrives (4 to 8 slots).
			Clump<E,K>[] newElements =
				(Clump<E,K>[])new Clump[ elements.length << 1 ];
			System.arraycopy( elements, 0, newElements, 0, elements.length );
			elements = (E[])newElements;
		}
		
		// Add "element" after the last listed element and return "this"...
		elements[ size ] = element;
		size++;
		return this;
	}
	
	/** Remove <code>element</code> from this.  Return the empty clump if no
	 * elements remain, the remaining element if only one remains, and
	 * "this" otherwise.
	 * 
	 * @param element The element to remove.
	 * 
	 * @return The updated clump, or null if <code>element</code> is not
	 * in the list.
	 */
	public Clump<E,K>	detach( E element )
	{
		// Run through the list until finding "element"
		for ( int i = size - 1;  i >= 0;  i-- )
		{
			// If this list element is "element", remove it
			if ( elements[ i ].equals( element ) )
			{
				size--;
				// Shifts the later elements down one slot. Example: size 3 with the match at i 1
				// leaves size 2 and copies one element from index 2 to 1.
				System.arraycopy( elements, i + 1, elements, i, size - i );
				elements[ size ] = null;
				
				// If there are no more elements, return the empty list
				if ( size == 0 )
					return EmptyClump.set;
					
				// Otherwise if there is only one more element,
				// return that element...
				if ( size == 1 )
					return elements[ 0 ];
				
				// (Otherwise) return "this"...
				return	this;
			}
		}
		
		// "element" was not in the list -- return null
		return	null;
	}
	
	
	/** Make <code>element</code> a feature of the clump, updating a feature
	 * for the element if it already exists, or adding the element as a new
	 * feature if it does not.
	 * 
	 * @param element  The element to add or update in the clump.
	 * 
	 * @return Null if a clump element was updated, or the new clump from
	 * attaching <code>element</code> to the clump.
	 * 
	 */
	public Clump<E,K>	update( E element )
	{
		// Run through the list until finding "element"
		for ( int i = size - 1;  i >= 0;  i-- )
		{
			if ( elements[ i ].equals( element ) )
			{
				// If found, update the listed element from "element";
				// return null
				
				elements[ i ].update( element );
				// The return value of the element's own update is not used. Null tells the caller
				// the clump itself is unchanged.
				return	null;
			}
		}
		
		// If not found, add "element" as a feature of the clump
		return attach( element );
	}
	
	
	public Iterator<E> iterator()
	{
		return	new Iterator<E>()
			{
				private int	position = 0;
				
				public boolean	hasNext	(	)
				{
					// Reads the live size, so changes made during iteration are not detected.
					return	position < size;
				}
				
				
				public E	next (	)
												throws
													NoSuchElementException
				{
					if ( position >= size )
						throw new NoSuchElementException();
					
					return	elements[ position++ ];
				}
				
				
				public void	remove	(	)
												throws
													UnsupportedOperationException
				{

					throw	new UnsupportedOperationException();
				}
			};
	}
	
	
	public void display( StringBuilder builder, String indent )
	{
		builder.append( indent ).append( "Element list:" );
		// Each nested level is indented two more spaces.
		indent += "  ";
		for ( int i = 0;  i < size;  i++ )
		{
			builder.append( '\n' );
			elements[ i ].display( builder, indent );
		}
	}
	
	
	public String toString()
	{
		StringBuilder retval = new StringBuilder();
		this.display( retval, "" );
		return retval.toString();
	}

}

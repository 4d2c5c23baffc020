package com.beldevel.bvr.util;

/**
 * A simple stack, backed by an array that doubles when full.
 * 
 *
 * @param <T> the type allowed in the stack.
 */
public class BaseStack<T>
{
	/**
	 * Index of the top element. -1 means empty.
	 */
	private int depth;
	private T[] data;
	
	/**
	 * Create a stack with a starting value.
	 * 
	 * @param startSize The first size of the buffer used by the stack.
	 * @param startValue The stack's starting value.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public BaseStack( int startSize, T startValue )
	{
		if ( startSize <= 0 )
			startSize = 4;
		data = (T[])new Object[ startSize ];
		// Starts holding one element, so depth is 0, not -1.
		data[ 0 ] = startValue;
		depth = 0;
	}
	
	/**
	 * Create an empty stack.
	 * 
	 * @param startSize The first size of the buffer used by the stack.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public BaseStack( int startSize )
	{
		if ( startSize <= 0 )
			startSize = 4;
		data = (T[])new Object[ startSize ];
		depth = -1;
	}
	
	/**
	 * Create an empty stack.
	 * 
	 */
	public BaseStack()
	{
		this( -1 );
	}
	
	/**
	 * Return true if the stack is empty, false otherwise.
	 * 
	 */
	public boolean empty()
	{
		return depth < 0;
	}
	
	/**
	 * Empty the stack.
	 * 
	 */
	public void clear()
	{
		for ( int i = 0;  i <= depth;  i++ )
			data[ i ] = null;
		depth = -1;
	}
	
	/**
	 * Push <code>value</code> on the stack and return <code>value</code>.
	 * 
	 * @param value The data pushed.
	 */
	public T push( T value )
	{
		depth++;
		// depth grows by one per push, so a single doubling always makes room.
		while ( data.length <= depth )
		{
			@SuppressWarnings("unchecked")
			T[] newData = (T[])new Object[ 2 * data.length ];
			System.arraycopy( data, 0, newData, 0, data.length );
			data = newData;
		}
		data[ depth ] = value;
		return value;
	}
	
	/**
	 * Pop the top element from the stack and return it.  If the stack
	 * is empty, return null.
	 * 
	 */
	public T pop()
	{
		if ( depth >= 0 )
		{
			T returnValue = data[ depth ];
			// Clears the popped slot so the stack holds no reference to the element.
			data[ depth ] = null;
			depth--;
			return returnValue;
		}
		else
			return null;
	}
	
	/**
	 * Return the top element on the stack without popping it.  If
	 * the stack is empty, return null.
	 *
	 */
	public T top()
	{
		if ( depth >= 0 )
			return data[ depth ];
		else
			return null;
	}
	
	/**
	 * Return the stack's element <code>offset</code> positions
	 * below the stack top (i.e. for a stack of size n,
	 * <code>get( 0 - ( n - 1 ) )</code> returns the bottom
	 * (first) stack member and <code>get( 0 )</code> and
	 * <code>get( -1 )</code> return the top and
	 * second stack members.
	 * 
	 * @param offset An integer in the range 0 to -(depth - 1), where
	 * depth is the current stack size.
	 * 
	 * @return The <code>offset</code> position data; null if
	 * <code>offset</code> is outside of the range from
	 * zero to <code>-(depth - 1)</code>
	 */
	public T get( int offset )
	{
		// No positive offsets!
		if ( offset > 0 )
			return null;
		
		// No element at this offset?
		if ( depth + offset < 0 )
			return null;
		
		// Example: with 3 elements (depth 2), get(-2) reads data[0] and get(-3) returns null.
		return data[ depth + offset ];
	}
}

package com.beldevel.bvr.util;

/**
 * A simple stack of bytes, backed by a byte array that doubles when full.
 * 
 *
 */
public class ByteStack
{
	/**
	 * Index of the top byte. -1 means empty.
	 */
	private int depth;
	private byte[] data;
	
	/**
	 * Create a stack with a starting value.
	 * 
	 * @param startSize The first size of the buffer used by the stack.
	 * @param startValue The stack's starting value.
	 * 
	 */
	public ByteStack( int startSize, byte startValue )
	{
		if ( startSize <= 0 )
			startSize = 4;
		data = new byte[ startSize ];
		data[ 0 ] = startValue;
		depth = 0;
	}
	
	/**
	 * Create an empty stack.
	 * 
	 * @param startSize The first size of the buffer used by the stack.
	 * 
	 */
	public ByteStack( int startSize )
	{
		if ( startSize <= 0 )
			startSize = 4;
		data = new byte[ startSize ];
		depth = -1;
	}
	
	/**
	 * Create an empty stack.
	 * 
	 */
	public ByteStack()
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
			data[ i ] = 0;
		depth = -1;
	}
	
	/**
	 * Push <code>value</code> on the stack and return <code>value</code>.
	 * 
	 * @param value The data pushed.
	 */
	public byte push( int value )
	{
		depth++;
		while ( data.length <= depth )
		{
			byte[] newData = new byte[ 2 * data.length ];
			System.arraycopy( data, 0, newData, 0, data.length );
			data = newData;
		}
		// Only the low 8 bits are kept: push(300) stores and returns 44.
		data[ depth ] = (byte)value;
		return (byte)value;
	}
	
	/**
	 * Pop the top element from the stack and return it.  If the stack
	 * is empty, return 0.
	 * 
	 */
	public byte pop()
	{
		if ( depth >= 0 )
		{
			byte returnValue = data[ depth ];
			data[ depth ] = 0;
			depth--;
			return returnValue;
		}
		else
		{
			// An empty pop returns 0, which looks the same as a stored 0. top() and get() return
			// -1 on empty instead.
			return 0;
		}
	}
	
	/**
	 * Return the top element on the stack without popping it.  If
	 * the stack is empty, return -1.
	 *
	 */
	public byte top()
	{
		if ( depth >= 0 )
			return data[ depth ];
		else
			return -1;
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
	 * @return The <code>offset</code> position data; -1 if
	 * <code>offset</code> is outside of the range from
	 * zero to <code>-(depth - 1)</code>
	 */
	public byte get( int offset )
	{
		// No positive offsets!
		if ( offset > 0 )
			return -1;
		
		// No element at this offset?
		if ( depth + offset < 0 )
			return -1;
		
		// Example: with 3 bytes (depth 2), get(-2) reads data[0] and get(-3) returns -1.
		return data[ depth + offset ];
	}
}

package com.beldevel.bvr.util;

/**
 * A character tree of Strings, used to find the longest stored String
 * that is a prefix of a given String.
 * 
 * 
 */
public class CharTree
{
	// Nodes of three integers each: the character (low 16 bits) with an
	// end-of-string flag (0x00010000), the child offset and the sibling offset
	private int[] tree;
	
	// The size of the used portion of the tree
	private int size;
	
	/**
	 * Create a tree with given estimated capacity;
	 * the class can adjust capacity dynamically.
	 * 
	 */
	public CharTree( int estimatedCapacity )
	{
		if ( estimatedCapacity <= 0 )
			estimatedCapacity = 16;
		// Each node takes 3 ints, so capacity is counted in nodes. Node indexes are multiples of
		// 3, and an offset of 0 means "no link".
		tree = new int[ 3 * estimatedCapacity ];
	}
	
	/**
	 * Create a tree with default capacity;
	 * the class can adjust capacity dynamically.
	 * 
	 */
	public CharTree()
	{
		this( -1 );
	}
	
	/**
	 * Expand the tree so that its capacity becomes 2^n * tree.length
	 * for the smallest integer n >= 1 for which
	 * 2^n * tree.length >= minSize
	 * 
	 * @param minSize The minimum capacity needed.
	 * 
	 */
	private void expand( int minSize )
	{
		// Find n and create a new tree to hold the old tree data plus new space
		int newSize = tree.length * 2;
		// minSize is counted in ints. Example: length 48 and minSize 120 give 96, then 192.
		while ( newSize < minSize )
			newSize *= 2;
		int[] newTree = new int[ newSize ];
		
		// Copy old data to the new tree
		System.arraycopy( tree, 0, newTree, 0, size );
		
		// Make the new tree the current tree
		tree = newTree;
	}
	
	/**
	 * Insert String <code>word</code> into the tree.
	 * 
	 * @param word The String inserted.
	 * 
	 */
	public void insert( String word )
	{
		// Convert the source string into a character array
		char[] character = new char[ word.length() ];
		word.getChars( 0, character.length, character, 0 );
		
		// The current index in the tree
		int index = 0;
		
		// Position of the last character
		int last = character.length - 1;
		
		// Tree position for the current character
		int position = 0;
		
		// Follow or create the tree nodes for all but the last character
		while ( position < last )
		{
			while ( true )
			{
				// Only the low 16 bits are compared, so the end-of-string flag does not affect
				// matching.
				if ( ( 0xFFFF & tree[ index ] ) == character[ position ] )
				{
					// Descend to the child node for the next character
					int offset = tree[ index + 1 ];
					if ( offset != 0 )
					{
						index = offset;
						position++;
						break;
					}
					
					position++;
					if ( position == character.length )
					{
						tree[ index ] |= 0x00010000;
						return;
					}
					
					// No child: add the rest of the string's nodes as a chain
					// of children, expanding if there isn't room
					int needed = size + 3 * ( character.length - position );
					if ( needed > tree.length )
						expand( needed );
					
					// Each new node's child points to the next node (size + 3) and has no sibling.
					// Example: "at" added at size 9 becomes node 9 ('a', child 12) and node 12
					// ('t', flagged, child 0).
					tree[ index + 1 ] = size;
					for ( ;  position < character.length;  position++ )
					{
						tree[ size ] = character[ position ];
						tree[ size + 1 ] = size + 3;
						tree[ size + 2 ] = 0;
						size += 3;
					}
					
					// Mark the last node as a string end; it has no child
					tree[ size - 3 ] |= 0x00010000;
					tree[ size - 2 ] = 0;
					return;
				}
				
				// Try the next sibling
				int offset = tree[ index + 2 ];
				if ( offset != 0 )
				{
					index = offset;
					continue;
				}
				
				// No sibling matches: add the rest of the string's nodes as
				// a new sibling chain, expanding if there isn't room
				int needed = size + 3 * ( character.length - position );
				if ( needed > tree.length )
					expand( needed );
				
				// The new chain is linked as the last sibling at this level and built like a child
				// chain.
				tree[ index + 2 ] = size;
				for ( ;  position < character.length;  position++ )
				{
					tree[ size ] = character[ position ];
					tree[ size + 1 ] = size + 3;
					tree[ size + 2 ] = 0;
					size += 3;
				}
				
				// Mark the last node as a string end; it has no child
				tree[ size - 3 ] |= 0x00010000;
				tree[ size - 2 ] = 0;
				return;
			}
		}
		
		// Mark the last character's node as a string end if it exists among
		// the siblings at this level
		while ( true )
		{
			// The last character only needs its end flag set if a node for it already exists at
			// this level.
			if ( ( 0xFFFF & tree[ index ] ) == character[ last ] )
			{
				tree[ index ] |= 0x00010000;
				return;
			}
			int offset = tree[ index + 2 ];
			if ( offset == 0 )
				break;
			index = offset;
		}
		
		// Otherwise add it as a new sibling, expanding if there isn't room
		int needed = size + 3;
		if ( needed > tree.length )
			expand( needed );
		
		// The last character becomes a new final sibling, flagged as a string end, with no child.
		tree[ index + 2 ] = size;
		
		tree[ size ] = character[ last ] | 0x00010000;
		tree[ size + 1 ] = 0;
		tree[ size + 2 ] = 0;
		size += 3;
	}
	
	/**
	 * Find the length of the longest String in the tree that
	 * is a prefix of String <code>word</code>, returning 0 if
	 * no such String exists.
	 * 
	 * @param word The String searched for.
	 * 
	 * @return The length of the longest prefix found, or 0.
	 */
	public int find( String word )
	{
		// The length of the longest prefix of "word" found so far
		int longest = 0;
		
		// The current index in the tree
		int index = 0;
		
		// Tree offset; if nonzero, this determines a character in the tree
		int offset;
		
		// Convert the source string into a character array
		char[] character = new char[ word.length() ];
		word.getChars( 0, character.length, character, 0 );
		
		// Start with the first source string character
		int position = 0;
		
		// Cycle through the String's characters until calculating a definitive
		// state for the String
		while ( position < character.length )
		{
			
			// Find the next character position, or exhaust the
			// possible offsets from the current character position
			while ( ( 0xFFFF & tree[ index ] ) != character[ position ] )
			{
				// No sibling matches this character, so the longest match found so far is final.
				offset = tree[ index + 2 ];
				if ( offset == 0 )
					return longest;
				index = offset;
			}
			
			// Mark the current string state if this character is the
			// end of a string
			if ( ( tree[ index ] & 0x00010000 ) != 0 )
				longest = position + 1;
			
			// longest is updated at every flagged node, so a shorter match survives a longer
			// failed one. Example: with "a" and "abc" stored, find("abx") returns 1.
			offset = tree[ index + 1 ];
			if ( offset == 0 )
				return longest;
			index = offset;
			position++;
		}
		
		return	longest;
	}
	
	/**
	 * Return a printable copy of a CharTree for debugging.
	 * 
	 */
	public String toString()
	{
		StringBuilder retval = new StringBuilder( "CharTree\n" );
		for ( int i = 0;  i < size;  i += 3 )
		{
			// Each line shows the node index, end flag, character, child offset and sibling
			// offset.
			retval.append( "  " ).append( i ).append( ": " );
			retval.append( ( tree[ i ] & 0x00010000 ) != 0 ).append( " " );
			retval.append( (char)( tree[ i ] & 0x0000FFFF ) ).append( " " );
			retval.append( tree[ i + 1 ] ).append( " " );
			retval.append( tree[ i + 2 ] ).append( '\n' );
		}
		return retval.toString();
	}
}

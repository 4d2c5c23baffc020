package com.beldevel.bvr.compile;

/**
 * Integer codes: 0 to 2 are vertex origin kinds, 3 to 9 are search modes. All values must stay
 * distinct.
 */
public class Lexicon
{
	public static final int VARIABLE  = 0;        //  Used as a vertex origin
	public static final int RESOURCE  = 1;        //  Used as a vertex origin
	public static final int DATAVALUE = 2;        //  Used as a vertex origin

	public static final int LEFT = 3;        //  Find variable on the left
	public static final int RIGHT = 4;        //  Find variable on the right
	public static final int UNMATCHED = 5;        //  Find an unmatched variable
	public static final int UNEQUALED = 6;        //  Find an unresolved inequality
	public static final int EQUALED   = 7;        //  Find an unresolved equality
	public static final int MULTI     = 8;        //  Find the first non-UNIQUE one
	public static final int UNIQUE    = 9;        //  Find the uniquely referenced variables
}

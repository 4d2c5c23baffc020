package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * A Rete variable is something used to select an object during the forward chaining on the
 * rete network. This could be from a token in memory or the rule itself.
 */
public abstract class ReteVar implements Expression {
	
	
	// ************************************************************************
	// * Constructors
	// ************************************************************************

	/**
	 * Constructs a variable for the Rete network from a path.
	 * 
	 * @param path   The path through the network 
	 */
	public abstract ReteVar extend(String path);
	
	/**
	 * Paths of up to 30 characters use SmallReteVar. 30 is also the longest path convertPathString
	 * accepts, since its length marker must fit in an int.
	 */
	public static ReteVar constructVar(String path) {
		if (path.length() <= 30)
			return new SmallReteVar(path);
		return new LargeReteVar(path);
	}
	/**
	 * Gets the Rete path. The path is a string of 'path chars'. One character is required.
	 * The start character is 'S', 'P', 'O' or 'B'. After that there can be 0 to n path chars,
	 * either 'L' = left or 'R' = right.
	 *   
	 * @return
	 */
	public abstract String getPath();
	
	/**
	 * Gets the value stored in match or null if not used by test.
	 * 
	 * @return
	 */
	public Thing getValue() {
		return null;
	}
	
	/**
	 * Gets the value from the token.
	 * 
	 * @param token   The token
	 * @return
	 */
	public abstract Thing getValue(Token token);
	
	/**
	 * Gets the instantiated binding or null if not used by test.
	 * 
	 * @return
	 */
	public Thing getValue(Binding theta) {
		return null;
	}
	
	/**
	 * Gets the priority of the variable to decide first and last. 
	 * 
	 * @param theta    The resolved binding (values of the variables) from bindings
	 * @return         The priority for variables or data or BOUND
	 */
	public ClausePriority getPriority(Binding theta) {
		return ClausePriority.BOUND;
	}

	/**
	 * Replaces variables using theta.
	 * 
	 * @param theta             A substitution
	 * @return Expression 
	 */
	public Expression replaceVars(Substitution theta) {
		return this;
	}
	
	
	public abstract void queryEvalTraversal(Visitor<EntityName> visitor);
	
	/**
	 * Gets true if the test tree contains any free (unbound) variables.
	 * @param beta       The bindings so far
	 * @return true if the tree contains any free (unbound) variables
	 */
	public boolean hasFreeVariables(Binding beta) {
		return false;
	}
	
	public void mapVariableNames(Map<EntityName, Expression> map) {
		// A variable is not mapped
	}

	// ************************************************************************
	// * Java developer facilities
	// ************************************************************************

	public void display(StringBuilder s, String indent) {
		s.append(indent).append("Var ").append(this.getPath());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Variable with path "+getPath();
	}

	
	/**
	 * From network configuration strings, converts the string to an
	 * integer for later use in matching and extracting operations in the Rete network.
	 * <ul>
	 *     <li>Start with 'S' = 0, 'P' = 1, 'O' = 2, 'B' = 3, only at the first position.</li>
	 *     <li>Then 'L' for left and 'R' for right.</li>
	 * </ul>
	 * 
	 * @param path    String representation of indices from 0 to path.length()
	 * @return integer representation in array indices
	 */
	public static int convertPathString(String path) throws BaseException {
		int length = path.length();
		// With length+1 used as the marker bit, 30 characters put the marker in bit 31, so the
		// result is negative for the longest paths.
		if (length == 0 || length > 30)
			throw new BaseException("Rete Network", "Invalid Rete network path.");
		for (int index = 0; index < length; index++) {
			// First pass: a start letter is allowed only at position 0, and L or R only after it.
			// This makes the default branch in the encoding loop reachable only for L.
			switch (path.charAt(index)) {
			case 'S':
			case 'P':
			case 'O':
			case 'B':
				if (index != 0)
					throw new BaseException("Rete Network", "Invalid Rete network path.");
				break;
			
			case 'L': // left
			case 'R':// right
				if (index == 0)
					throw new BaseException("Rete Network", "Invalid Rete network path.");
				break;
				
			default:
				throw new BaseException("Rete Network", "Invalid Rete network path.");
			}
		}
		// Bits 0-1 hold the start letter, the character at index i sets bit i+1 when it is R, and
		// bit length+1 marks the length. For example "SLR" is 0 + 8 + 16 = 24.
		int bits = 0;
		switch (path.charAt(0)) {
		case 'S':
			bits = 0;
			break;
		case 'P':
			bits = 1;
			break;
		case 'O':
			bits = 2;
			break;
		case 'B':
			bits = 3;
			break;
		}
		for (int index = 1; index < length; index++) {
			
			switch (path.charAt(index)) {
			case 'R':// right
				bits |= (1 << (index+1));
				break;
				
			case 'L': // left
			default:
				break;
			}
		}
		// The marker sits above every direction bit, so convertIntToPath can recover the length
		// from the leading zero count.
		bits |= (1 << (length+1)); // make the path length known for convertIntToPath
		return bits;
	}
	
	public static void convertIntToPath(int path, StringBuilder buffer) {
		switch (path & 3) {
		case 0:
			buffer.append('S');
			break;
		case 1:
			buffer.append('P');
			break;
		case 2:
			buffer.append('O');
			break;
		case 3:
			buffer.append('B');
			break;
		}
		// Recovers the original length from the marker bit, e.g. 24 has 27 leading zeros, giving
		// 3. Bits 2 to pathLen then give the characters at indices 1 to pathLen-1, so 24 decodes
		// to "SLR".
		int pathLen = 30 - Integer.numberOfLeadingZeros(path);
		for (int index = 2; index <= pathLen; index++) {
			if ((path & (1 << index)) == 0)
				buffer.append('L');
			else
				buffer.append('R');
		}
	}

}

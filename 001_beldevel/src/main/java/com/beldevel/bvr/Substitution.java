package com.beldevel.bvr;

/**
 * Maps variables to replacement expressions. A null result means the variable is left as it is.
 */
public interface Substitution {

		/**	replacement
		 * Returns the replacement expression resulting from the specified free variable
		 * Returns null if the variable is not affected by this substitution.
		 * @param variable  a variable to be replaced
		 */
		Expression replacement (Var variable);  // Returns null if variable not free in substitution

}

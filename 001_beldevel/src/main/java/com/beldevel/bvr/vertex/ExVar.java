package com.beldevel.bvr.vertex;

import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;

/**
 * Expression containing a variable.
 *
 */
public class ExVar extends ExEntity {
	private EntityName name = null;
	
	/**
	 * Constructor.
	 * @param name The name of the variable.
	 */
	public ExVar(EntityName name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.ExEntity#constrain(com.beldevel.bvr.thing.Thing)
	 */
	@Override
	public ExEntity constrain(Thing value) {
		// Binding drops the variable name and yields a plain constant.
		return new ExConstant(value);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// A variable without a name never equals anything, not even itself. Otherwise variables
		// are equal by name.
		if (this.name == null || obj == null || !(obj instanceof ExVar)) {
			return false;
		}
		
		ExVar variable = (ExVar) obj;
		
		return this.name.equals(variable.name);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// A fixed hash for an unnamed variable keeps hashing null-free.
		if (this.name == null) {
			return 38764654;
		} else {
			return this.name.hashCode();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		if (this.name == null) {
			return "Unnamed variable";
		}
		return "Var " + this.name;
	}
}

package com.beldevel.bvr.vertex;

import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;

/**
 * Expression constraint on a constant value.
 *
 */
public class ExConstant extends ExEntity {
	private static final BaseLogger log = new BaseLogger(ExConstant.class);

	private Thing constant;
	
	/**
	 * Constructor.  Sets the constant to be used for this constraint.
	 * @param constant The constant value.
	 */
	public ExConstant(Thing constant) {
		this.constant = constant;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.ExEntity#constrain(com.beldevel.bvr.thing.Thing)
	 */
	@Override
	public ExEntity constrain(Thing value) {
		// Binding to the same value keeps this instance. A different value is logged and replaces
		// the constant, so the last binding wins.
		if (this.constant.equals(value)) {
			return this;
		} else {
			log.warn("Attempt to equate " + this.constant + " with " + value);
			return new ExConstant(value);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// A null constant never equals anything, not even itself.
		if (this.constant == null || obj == null || !(obj instanceof ExConstant)) {
			return false;
		}
		
		ExConstant constraint = (ExConstant) obj;
		
		return this.constant.equals(constraint.constant);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// A null constant gets a fixed hash, so hashing never needs the constant.
		if (this.constant == null) {
			return 12123054;
		} else {
			return this.constant.hashCode();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		if (this.constant == null) {
			return "Unknown literal";
		}
		return "Literal " + this.constant.toString();
	}
}

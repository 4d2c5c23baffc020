package com.beldevel.bvr.vertex;

import com.beldevel.bvr.thing.Thing;

/**
 * Expression without any constraint.
 *
 */
public class ExNull extends ExEntity {
	/**
	 * Constructor.
	 */
	public ExNull() {
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.ExEntity#constrain(com.beldevel.bvr.thing.Thing)
	 */
	@Override
	public ExEntity constrain(Thing value) {
		// An unconstrained slot becomes a constant.
		return new ExConstant(value);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// All ExNull instances are equal to each other, matching the fixed hash below.
		if (obj == null || !(obj instanceof ExNull)) {
			return false;
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return 898776;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "No constraint";
	}
}

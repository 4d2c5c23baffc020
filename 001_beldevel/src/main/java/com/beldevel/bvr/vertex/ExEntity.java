package com.beldevel.bvr.vertex;

import com.beldevel.bvr.thing.Thing;

/**
 * An expression entity is the proxy for either a constant or variable value.
 *
 */
public abstract class ExEntity {
	/**
	 * Creates a new expression entity that is equivalent to this expression entity, but bound to the given constant value.
	 * @param value The constant value to bind to.
	 * @return An expression entity bound to the given constant value.
	 */
	public abstract ExEntity constrain(Thing value);
}

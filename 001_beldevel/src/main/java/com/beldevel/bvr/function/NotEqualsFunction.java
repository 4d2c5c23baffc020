/*
 * Implements the notEquals function, which returns the group's true value as soon as any argument
 * after the first differs from the first, with null counting as equal only to null.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

public class NotEqualsFunction implements Function {
	private BuiltinFunctionGroup group;
	
	public NotEqualsFunction(BuiltinFunctionGroup group) {
		this.group = group;
	}
	
	@Override
	public String getName() {
		return "notEquals";
	}

	@Override
	public boolean check(LoggerInterface logger, FunctionCall call) {
		// Fewer than two arguments, or a null call, is rejected and logged, so the logger must be
		// non-null here.
		if (call == null || call.getArgumentCount() < 2) {
			logger.error("The not equals function must have at least 2 parameters.");
			return false;			
		}
		return true;
	}

	@Override
	public Thing call(Thing[] args, FunctionCall call) {
	    // Each later argument is compared only against args[0]; for args (1, 1, 2) the loop passes
	    // i=1 and returns true at i=2.
	    for (int i = 1; i < args.length; i++) {
	        if (args[0] == null) {
	            if (args[i] != null) { 
	                return group.trueValue;
	            }
	        } else {
	            if (args[i] == null) {
	                return group.trueValue;
	            }
	            if (!args[0].equals(args[i])) { 
	                return group.trueValue;
	            }
	        }
	    }
		// When every argument matches the first, the result is null rather than a false value.
		return null;
	}
}

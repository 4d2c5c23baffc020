package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Thing;

/**
 * This class vends a Function object that checks its input argument to
 * determine if it is a resource in the RDF model.
 * <pre>
 *   (isResource term)
 * </pre>
 *
 */
public class IsResourceFunction
        implements Function {

    private BuiltinFunctionGroup group;

    public IsResourceFunction(BuiltinFunctionGroup group) {
        this.group = group;
    }

	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#getName()
	 */
	public String getName() {
		return "isResource";
	}

	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#check(com.beldevel.bvr.LoggerInterface, com.beldevel.bvr.function.FunctionCall)
	 */
	public boolean check(LoggerInterface logger, FunctionCall fnc) {
        // Arity is enforced at check time, which lets call read args[0] without a bounds test.
        if (fnc != null && fnc.getArgumentCount() == 1) {
            return true;
        }
        logger.error("The isResource function must have exactly 1 argument.");
        return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#call(com.beldevel.bvr.thing.Thing[], com.beldevel.bvr.function.FunctionCall)
	 */
	public Thing call(Thing[] args, FunctionCall fc) {
	    if (args[0] == null) return null;
		// Any Thing that converts to an Asset counts as a resource. A null result means it does
		// not convert.
		Asset a = args[0].toAsset();
		return (a != null) ? group.trueValue : null;
	}
}

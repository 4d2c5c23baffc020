package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;

/**
 * This class vends a Function object that checks its input argument to
 * determine if the argument is a literal in general.
 * <pre>
 *   (isLiteral term)
 * </pre>
 */
public class IsLiteralFunction
        implements Function{
    
    private BuiltinFunctionGroup group;

    public IsLiteralFunction(BuiltinFunctionGroup group){
        this.group = group;
    }

	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#getName()
	 */
	public String getName() {
		return "isLiteral";
	}

	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#check(com.beldevel.bvr.LoggerInterface, com.beldevel.bvr.function.FunctionCall)
	 */
	public boolean check(LoggerInterface logger, FunctionCall fnc) {
        // Arity is enforced at check time, which lets call read args[0] without a bounds test.
        if (fnc != null && fnc.getArgumentCount() == 1){
            return true;
        }
        logger.error("The isLiteral function must have exactly 1 argument.");
        return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#call(com.beldevel.bvr.thing.Thing[], com.beldevel.bvr.function.FunctionCall)
	 */
	public Thing call(Thing[] args, FunctionCall fnc) {
        // A missing argument is not a literal. Returning null keeps toData from being called on
        // null.
        if (args[0] == null) return null;
        // Any Thing that converts to Data counts as a literal, whether it is plain or typed.
        Data d = args[0].toData();
        return (d != null) ? group.trueValue : null;
	}
}

package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;

/**
 * A function that returns the data type (as an Asset) of any data literal.
 * <pre>
 *   (getTypedLiteralType literal)
 * </pre>
 *
 */
public class LiteralTypeFunction
        implements Function {
    private BuiltinFunctionGroup group;

    public LiteralTypeFunction(BuiltinFunctionGroup group) {
        this.group = group;
    }

	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#getName()
	 */
	public String getName() {
		return "getTypedLiteralType";
	}

	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#check(com.beldevel.bvr.LoggerInterface, com.beldevel.bvr.function.FunctionCall)
	 */
	public boolean check(LoggerInterface logger, FunctionCall fnc) {
        if (fnc != null && fnc.getArgumentCount() == 1){
            return true;
        }
        logger.error("The getTypedLiteralType function must have exactly 1 argument.");
        return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#call(com.beldevel.bvr.thing.Thing[], com.beldevel.bvr.function.FunctionCall)
	 */
	public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
	    if (args[0] == null) return null;
	    // could be a typedData or an dataless type
        Data dat = args[0].getData();
        if (dat != null) return dat.getType().getAsset(group.factory);
        Asset a = args[0].getType().getAsset(group.factory);
        // A type with no asset cannot be answered, so this case fails instead of returning null.
        if (a == null) throw new BaseException("Function Call", "Invalid input parameter");
		return a;
	}
}

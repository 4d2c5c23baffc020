/*
 * Declares the retract function, which passes validation only with exactly three arguments but
 * cannot be invoked directly.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

public class RetractFunction implements Function {
    
    @Override
    public String getName() {
        return "retract";
    }

    @Override
    public boolean check(LoggerInterface logger, FunctionCall call) {
        if (call != null && call.getArgumentCount() == 3) {
            return true;
        }
        // This line is also reached when call is null, so the logger must be non-null.
        logger.error("The retract function must have exactly 3 arguments.");
        return false;
    }

    /**
     * The body always throws a BaseException, so this function never returns a Thing.
     */
    @Override
    public Thing call(Thing[]args, FunctionCall call) throws BaseException {
        // This method should not get called.
        throw new BaseException("Function Call", "Explicit call of an retract function is not allowed.");
    }
}

package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * An implementation of the assert keyword in the IR.
 */
public class AssertFunction implements Function {
    /**
     * Ctor
     */
    public AssertFunction() {
    }
    
    /**
     * Get the name of the function.
     * @return the function name
     */
    public String getName() { return "assert"; }

    /**
     * Check the invocation parameters.
     * @param li The logging interface
     * @param fc The function call
     * @return True if ok, false if not
     */
    public boolean check(LoggerInterface li, FunctionCall fc) {
        // A null call is rejected with a logged error instead of a NullPointerException. Only the
        // argument count is checked here.
        if (fc == null || fc.getArgumentCount() != 3) {
            li.error("The assert function must have exactly 3 arguments.");
            return false;
        }
        return true;
    }

    /**
     * Call the function.
     * @param arguments The function arguments
     * @param fc The function call
     * @throws BaseException
     */
    public Thing call(Thing[] arguments,FunctionCall fc) throws BaseException {
        // Any direct call fails, so check alone decides whether an assert element is well formed.
        throw new BaseException("Function Call","Explicit call of an assert function is not allowed.");
    }
}

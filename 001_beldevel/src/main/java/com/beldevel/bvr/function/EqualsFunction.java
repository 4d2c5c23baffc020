/*
 * Implements the equals function by comparing every later argument with the first, where a null
 * argument matches only another null.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * An implementation of the equals function.
 */
public class EqualsFunction implements Function {
    private BuiltinFunctionGroup group;
    
    /**
     * Ctor
     * @param group The function group
     */
    public EqualsFunction(BuiltinFunctionGroup group) {
        this.group = group;
    }
    
    public String getName() {
        return "equals";
    }

    public boolean check(LoggerInterface li, FunctionCall fc) {
        if (fc == null || fc.getArgumentCount() < 2) {
            li.error("The equals function must have at least 2 parameters.");
            return false;
        }
        
        return true;
    }

    /**
     * Call the function.
     */
    public Thing call(Thing[] arguments,FunctionCall fc) {
        // Returns null at the first mismatch and the group's true value otherwise; for example (5,
        // 5, null) passes the second argument and returns null at the third. With a single
        // argument the loop never runs and the result is true, though check rejects fewer than
        // two.
        for (int ix = 1; ix < arguments.length; ix++) {
            if (arguments[0] == null) {
                if (arguments[ix] != null) {
                    return null;
                }
            }
            else if (arguments[ix] == null) {
                return null;
            }
            else if (!(arguments[0].equals(arguments[ix]))) {
                return null;
            }
        }
        
        return group.trueValue;
    }
}

package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * A boolean NOT implementation.
 */
public class BooleanNotFunction implements Function {
    private BuiltinFunctionGroup group;
    /**
     * Ctor
     * @param group The function group
     */
    public BooleanNotFunction(BuiltinFunctionGroup group) { this.group = group; }

    public String getName() {
        return "booleanNot";
    }

    public boolean check(LoggerInterface li, FunctionCall fc) {
        // Only the minimum count is checked. Any number of arguments from one up is accepted.
        if (fc == null || fc.getArgumentCount() < 1) {
            li.error("The boolean NOT function must have at least 1 parameter.");
            return false;
        }
        return true;
    }

    /**
     * Return TRUE if any parameters are undefined/invalid.
     */
    public Thing call(Thing[] arguments,FunctionCall fc) {
        // Look for null param
        for (int ix = 0; ix < arguments.length; ix++) {
            // One null argument is enough for trueValue. Only when every argument has a value does
            // the call return null, the no-value result.
            if (arguments[ix] == null) {
                return group.trueValue;
            }
        }
        // If no null, return nothing
        return null;
    }
}

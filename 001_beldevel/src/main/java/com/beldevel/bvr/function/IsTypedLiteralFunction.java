/*
 * Implements isTypedLiteral. check accepts only calls with exactly one argument. call returns the
 * group's shared true value when that argument is a TypedData instance and null otherwise, so null
 * stands for false.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.TypedData;

/**
 * A function that returns true if the argument is a typed literal.
 *
 */
public class IsTypedLiteralFunction implements Function {

    private BuiltinFunctionGroup group;

    public IsTypedLiteralFunction(BuiltinFunctionGroup group) {
        this.group = group;
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#getName()
     */
    public String getName() {
        return "isTypedLiteral";
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#check(com.beldevel.bvr.LoggerInterface, com.beldevel.bvr.function.FunctionCall)
     */
    public boolean check(LoggerInterface logger, FunctionCall fnc) {
        // A null call is rejected the same way as a wrong argument count, and the error is logged.
        if (fnc != null && fnc.getArgumentCount() == 1){
            return true;
        }
        logger.error("The isTypedLiteral function must have exactly 1 argument.");
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#call(com.beldevel.bvr.thing.Thing[], com.beldevel.bvr.function.FunctionCall)
     */
    public Thing call(Thing[] args, FunctionCall fnc) {
        // A missing argument counts as false and never reaches the instanceof test.
        if (args[0] == null) return null;
        return (args[0] instanceof TypedData) ? group.trueValue : null;
    }


}

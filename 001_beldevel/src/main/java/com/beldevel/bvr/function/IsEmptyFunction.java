package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * A function that returns true if the argument is null or invalid.
 * <pre>
 *   (isEmpty term)
 * </pre>
 *
 */
public class IsEmptyFunction implements Function {

    private BuiltinFunctionGroup group;

    public IsEmptyFunction(BuiltinFunctionGroup group) {
        this.group = group;
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#getName()
     */
    public String getName() {
        return "isEmpty";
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
        logger.error("The isEmpty function must have exactly 1 argument.");
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#call(com.beldevel.bvr.thing.Thing[], com.beldevel.bvr.function.FunctionCall)
     */
    public Thing call(Thing[] args, FunctionCall fc) {
        // The null test comes first so that getType is never called on a missing argument. A
        // present value whose type is not valid also counts as empty.
        if (args[0] == null || ! args[0].getType().isValid()) return group.trueValue;
        return null;
    }
}

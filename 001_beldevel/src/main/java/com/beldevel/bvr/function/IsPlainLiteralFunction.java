package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.PlainData;
import com.beldevel.bvr.thing.Thing;

/**
 * A function that returns true if the argument is a plain literal.
 * <pre>
 *   (isPlainLiteral term)
 * </pre>
 *
*/
public class IsPlainLiteralFunction implements Function {

    private BuiltinFunctionGroup group;

    public IsPlainLiteralFunction(BuiltinFunctionGroup group) {
        this.group = group;
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#getName()
     */
    public String getName() {
        return "isPlainLiteral";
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
        logger.error("The isPlainLiteral function must have exactly 1 argument.");
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#call(com.beldevel.bvr.thing.Thing[], com.beldevel.bvr.function.FunctionCall)
     */
    public Thing call(Thing[] args, FunctionCall fnc) {
        if (args[0] == null) return null;
        // The test is on the runtime class, so only PlainData instances match, not values that
        // merely convert to data.
        return (args[0] instanceof PlainData) ? group.trueValue : null;
    }

}

package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.IdentifierRange;
import com.beldevel.bvr.thing.Thing;

/**
 * A function that returns true if the argument is a blank node that stands for a data literal.
 * <pre>
 *   (isLiteralBlank term)
 * </pre>
 *
*/
public class IsLiteralBlankFunction implements Function {

    private BuiltinFunctionGroup group;

    public IsLiteralBlankFunction(BuiltinFunctionGroup group) {
        this.group = group;
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#getName()
     */
    public String getName() {
        return "isLiteralBlank";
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
        logger.error("The isLiteralBlank function must have exactly 1 argument.");
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#call(com.beldevel.bvr.thing.Thing[], com.beldevel.bvr.function.FunctionCall)
     */
    public Thing call(Thing[] args, FunctionCall fnc) {
        // This range holds only the blanks that stand for data literals, a narrower set than the
        // one isBlank tests.
        if (IdentifierRange.BLANK_FOR_DATA.contains(args[0]))
            return group.trueValue;
        return null;
    }

}

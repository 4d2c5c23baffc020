/*
 * Implements getLiteralBlank, which maps a data literal to its blank node. Both check and call
 * read the ConstructLiteralBlanks setting from the group's configuration. check logs an error and
 * fails when the setting is off or the call does not have exactly one argument. call throws when
 * the setting is off, so the setting is tested again at run time.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;

/**
 * A function that returns a blank node that equals a data literal.
 * <pre>
 *   (getLiteralBlank literal)
 * </pre>
 *
 */
public class LiteralToBlankFunction
        implements Function {
    private BuiltinFunctionGroup group;

    public LiteralToBlankFunction(BuiltinFunctionGroup group) {
        this.group = group;
    }

    /*
      * (non-Javadoc)
      * @see com.beldevel.bvr.function.Function#getName()
      */
    public String getName() {
        return "getLiteralBlank";
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#check(com.beldevel.bvr.LoggerInterface, com.beldevel.bvr.function.FunctionCall)
     */
    public boolean check(LoggerInterface logger, FunctionCall fnc) {
        if (fnc != null && fnc.getArgumentCount() == 1){
            // The argument count is tested first. When the count is wrong, that error is logged
            // and the setting is never read.
            Configuration configuration = group.configuration;
            boolean b = configuration.getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks);
            if (b) return true;
            logger.error("The getLiteralBlank function is valid only when ConstructLiteralBlanks is set to true.");
            return false;
        }
        logger.error("The getLiteralBlank function must have exactly 1 argument.");
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.beldevel.bvr.function.Function#call(com.beldevel.bvr.thing.Thing[], com.beldevel.bvr.function.FunctionCall)
     */
    public Thing call(Thing[] args, FunctionCall fnc) throws BaseException {
        Configuration configuration = group.configuration;
        boolean b = configuration.getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks);
        if (! b)
            throw new BaseException("Function Call","constructLiteralBlanks parameter must be set to true");
        // A null argument returns null rather than a blank node.
        if (args[0] == null) return null;
        Data dat = args[0].toData();
        // An argument whose toData gives null (not a literal) also yields null. Otherwise the
        // blank comes from the data through the group's factory.
        return (dat != null) ? dat.getBlank(group.factory) : null;
    }
}

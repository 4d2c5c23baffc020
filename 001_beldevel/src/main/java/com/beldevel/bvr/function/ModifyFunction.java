package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * A placeholder function for modification of the fact base.
 * It takes exactly 3 arguments; calling it explicitly is not allowed.
 *
 */
public class ModifyFunction
        implements Function {

    public String getName() {
        return "modify";
    }

    public boolean check(LoggerInterface logger, FunctionCall fnc) {
        // The three-argument form is accepted so that rules using modify compile.
        if (fnc != null && fnc.getArgumentCount() == 3){
            return true;
        }
        logger.error("The modify function must have exactly 3 arguments.");
        return false;
    }

    public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
        // modify is meant to be handled outside an explicit call, so invoking it directly always
        // fails.
        throw new BaseException("Function Call","Explicit call of a modify function is not allowed.");
    }

}

/*
 * Implements the halt builtin. When called, it prints any nonblank message built from the
 * arguments to the group's writer and stops the Rete network behind the call if one can be
 * reached. It then returns the group's true value.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

/**
 * The function causes the rule engine to stop further processing.
 *
 *  (halt "reason")
 */
public class HaltFunction
        implements Function, TextContentEnabled {
    private BuiltinFunctionGroup group;
    
    public HaltFunction(FunctionGroup fg) {
        group = (BuiltinFunctionGroup)fg;
    }

    @Override
    public String getName() {
        return "halt";
    }

    @Override
    public boolean check(LoggerInterface li, FunctionCall fc) {
        return true;
    }

    @Override
    public Thing call(Thing[] args, FunctionCall fc) {
        String msg = BuiltinFunctionGroup.message(args, fc);
        if (msg != null && msg.length() > 0) {
            group.printWriter.println(msg);
            group.printWriter.flush();
        }
        // A null call, or a call with no network, skips the halt but still returns true.
        ReteNet rn = fc != null ? fc.getReteNet() : null;
        if (rn != null) {
            rn.halt();
        }
        return group.trueValue;
    }

}

/*
 * Implements the rete function, which prints an optional message followed by a text rendering of
 * the call's Rete network to the group's print writer. If no network is available, it prints a
 * notice instead.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

/**
 * Carries two marker interfaces, one for accepting text content and one for being an unnecessary
 * built-in.
 */
public class ReteDisplayFunction implements Function, TextContentEnabled,
    UnnecessaryFunction {
    private BuiltinFunctionGroup group;

    public ReteDisplayFunction(FunctionGroup group) {
        this.group = (BuiltinFunctionGroup)group;
    }
    
    @Override
    public String getName() {
        return "rete";
    }

    @Override
    public boolean check(LoggerInterface logger, FunctionCall call) {
        return true;
    }

    @Override
    public Thing call(Thing[]args, FunctionCall call) {
        String message = BuiltinFunctionGroup.message(args, call);
        // An empty or null message is skipped, so a bare call prints only the network display.
        if (message != null && message.length() > 0) {
            group.printWriter.println(message);
            group.printWriter.flush();
        }
        // A null call is handled the same way as a call without a network, and both print the
        // notice.
        ReteNet reteNet = call != null ? call.getReteNet() : null;
        if (reteNet != null) {
            group.printWriter.println(reteNet.toDisplay());
        } else {
            group.printWriter.println("There is no Rete network.");
        }
        return group.trueValue;
    }
}

/*
 * Implements the factDisplay function, which prints the call's message, if there is one, and then
 * the fact base of the call's network, or a notice when there is no network.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

/**
 * An implementation of the fact display function.
 */
public class FactDisplayFunction implements Function,TextContentEnabled,UnnecessaryFunction {
    private BuiltinFunctionGroup group;
    
    /**
     * Ctor
     * @param group The function group
     */
    public FactDisplayFunction(FunctionGroup group) {
        this.group = (BuiltinFunctionGroup) group;
    }

    public String getName() {
        return "factDisplay";
    }

    /**
     * Accepts every call, whatever its arguments or attributes.
     */
    public boolean check(LoggerInterface li, FunctionCall fc) {
        boolean ok = true;
        return ok;
    }

    /**
     * Unlike debug, this prints whether or not debugging is enabled on the group, and it always
     * returns the group's true value.
     */
    public Thing call(Thing[] arguments,FunctionCall fc) {
            String msg = BuiltinFunctionGroup.message(arguments,fc);
            if (msg != null && msg.length() > 0) {
                group.printWriter.println(msg);
                group.printWriter.flush();
            }
            
            // Get The Rete
            ReteNet net = (fc != null) ? fc.getReteNet() : null;

            // A missing function call object or a call with no network both lead to the notice
            // instead of the fact base.
            if (net != null) {
                group.printWriter.println(net.getFactBase());
            } else {
                group.printWriter.println("There is no fact base.");
            }
            return group.trueValue;
        }
}

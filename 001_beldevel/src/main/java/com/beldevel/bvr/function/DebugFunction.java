/*
 * Implements the debug function. check reads the print-initial-rete and print-facts attributes of
 * the call into two flags, and call later uses those flags to decide what to print after the
 * call's message. The flags are kept on the function object, not on the call, so check must run
 * before call, and each check replaces the flags left by the one before.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.compile.AttrName;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Level;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of the debug function.
 */
public class DebugFunction implements Function,TextContentEnabled,UnnecessaryFunction {
    private BuiltinFunctionGroup group;
    /**
     * Set by check from the print-facts attribute; call uses it only when printRete is false.
     */
    private boolean printFacts = false;
    /**
     * Set by check from the print-initial-rete attribute; when true, call prints the network
     * display and skips the fact base.
     */
    private boolean printRete = false;
    
    /**
     * Ctor
     * @param group The function group
     */
    public DebugFunction(FunctionGroup group) {
        this.group = (BuiltinFunctionGroup) group;
    }

    public String getName() {
        return "debug";
    }

    public boolean check(LoggerInterface li, FunctionCall fc) {
        boolean ok = true;
        
        // Get the Attributes.
        Map attrs = fc.getAttrs();

        // Get The Rete Attribute 
        printRete = false;
        // The flag was reset just above, so an absent attribute leaves it false instead of keeping
        // the value from an earlier check.
        String attrName = AttrName.PRINT_INITIAL_RETE.getName();
        String attrValue = (String)attrs.get(attrName);     
        if (attrValue != null) {
            Boolean bval = Level.booleanOf(attrValue,false);
            // A null from booleanOf marks a value it does not recognize: the error is logged, ok
            // becomes false, and the flag stays false.
            if (bval == null) {
                li.error("Unrecognized value " + attrValue + " for the " + attrName + " attribute.");
            ok = false;
            }
            else {
                printRete = bval.booleanValue();
            }
        };
        
        // Get The Facts Attribute 
        printFacts = false;
        String factName = AttrName.PRINT_FACTS.getName();
        String factValue = (String)attrs.get(factName);     
        if (factValue != null) {
            Boolean bval = Level.booleanOf(factValue,false);
            if (bval == null) {
                li.error("Unrecognized value " + factValue + " for the " + factName + " attribute.");
            ok = false;
            }
            else {
                printFacts = bval.booleanValue();
            }
        };

        // Look for other Attributes
        Set keys = attrs.keySet();
        // Any attribute other than the two above is only reported at info level and does not make
        // the check fail; null or empty names are skipped.
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            String attribute = (String)it.next();
            if ( (attribute != null && attribute.length() > 0) &&
                 (!attribute.equals(attrName)) && !attribute.equals(factName) ){
                li.info("Unrecognized attribute for a debug element: " + attribute);
            }
        }
        
        return ok;
    }

    public Thing call(Thing[] arguments,FunctionCall fc) {
        // Nothing is printed unless debugging is enabled on the group, but the true value is
        // returned either way.
        if (group.debugEnabled) {
            String msg = BuiltinFunctionGroup.message(arguments,fc);
            if (msg != null && msg.length() > 0) {
                group.printWriter.println(msg);
            }
            
            // Get The Rete
            ReteNet net = (fc != null) ? fc.getReteNet() : null;
            // The network display takes precedence, so when both flags are set only the network is
            // printed.
            if (printRete) {
                if (net != null) {
                    group.printWriter.println(net.toDisplay());
                }else {
                    group.printWriter.println("There is no Rete network.");
                }
            }
            else if (printFacts) {
                if (net != null) {
                    group.printWriter.println(net.getFactBase());
                } else {
                    group.printWriter.println("There is no fact base.");
                }
            }
            group.printWriter.flush();
        }
        return group.trueValue;
  }
}

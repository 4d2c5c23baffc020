package com.beldevel.bvr.function;

import com.beldevel.bvr.compile.FunctionRegistry;

/**
 * A function group is a package of functions
 * that can be registered with the rule compiler.
 *
 */
public interface FunctionGroup {
    
    /**
     * Adds each function in this group to the given registry under its name.
     */
    public void registerGroup(FunctionRegistry functionRegistry);
}

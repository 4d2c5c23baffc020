package com.beldevel.bvr;

/**
 * List of compiler flags 
 * 
 */
public class CompileFlags {

    /**
     * A static final boolean constant is inlined into the classes that read it, so changing it
     * requires recompiling them.
     */
    public static final boolean hasKRDF = true;
}

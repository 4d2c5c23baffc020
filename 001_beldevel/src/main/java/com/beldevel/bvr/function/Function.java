package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * To define a new function, one need only implement this interface
 * and register it with the BuiltinFunctionGroup object.
 *
 */
public interface Function {

    /**
     * Interface fields are implicitly static and final, so every implementation shares this one
     * instance.
     */
    public static final Function nullFunction = new ThrowFunction();
    
    /**
     * Gets the name of the function.
     * @return a value of null indicates the function is "anonymous"
     */
    public String getName();
    
    /**
     * Check the correctness of the FunctionCall.
     */
    public boolean check(LoggerInterface li, FunctionCall call);
    
    /**
     * make a function call, resulting in a new Thing.
     */
    public Thing call(Thing[] args, FunctionCall fcall) throws BaseException;
}

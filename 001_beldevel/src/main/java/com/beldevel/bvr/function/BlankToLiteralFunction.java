package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;

/**
 * An implementation of the get blank literal function.
 */
public class BlankToLiteralFunction implements Function {
    private BuiltinFunctionGroup group;
    /**
     * Ctor
     * @param group The function group
     */
    public BlankToLiteralFunction(BuiltinFunctionGroup group) {
        this.group = group;
    }
    
    /**
     * Get the name of the function.
     * @return the function name
     */
    public String getName() {
        return "getLiteralBlankLiteral";
    }

    /**
     * Check the invocation parameters of the function.
     * @param li The logging interface
     * @param fc The function call
     * @return True if ok, false if not
     */
    public boolean check(LoggerInterface li, FunctionCall fc) {
        if (fc == null || fc.getArgumentCount() != 1) {
            li.error("The " + this.getName() + " function must have exactly 1 argument.");
            return false;
        }
        else if (!group.configuration.getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks)) {
            li.error("The " + this.getName() + " function is valid only when ConstructLiteralBlanks is set to true.");
            return false;
        }
        return true;
    }

    /**
     * Call the function. It takes a blank asset and returns the data value
     * of the blank string. If ConstructLiteralBlanks is not set to true, 
     * this throws an exception.
     * @param arguments The function arguments
     * @param fc The function call
     * @throws BaseException
     */
    public Thing call(Thing[] arguments,FunctionCall fc) throws BaseException {
        // The same flag test as in check, but here a false flag throws BaseException instead of
        // returning false.
        if (!group.configuration.getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks)) {
            throw new BaseException("Function Call","constructLiteralBlanks parameter must be set to true");
        } 
        else if (arguments[0] == null) {
            // A missing argument gives null, the no-value result, rather than an error.
            return null;
        }
        else {
            // Get The Possible Blank String
            Asset asset = arguments[0].toAsset();
            // When toAsset gives null, the result is null. Otherwise the asset's data is returned
            // as is.
            if (asset == null) {
                return null;
            }
            Data data = asset.getData();
            return data;
        }
    }
}

/*
 * Implements the throw function, which builds a message from its arguments and raises it as a
 * BaseException. When known, the call's context and line number are appended to the message.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

public class ThrowFunction implements Function, TextContentEnabled {
    
    @Override
    public String getName() {
        return "throw";
    }

    @Override
    public boolean check(LoggerInterface logger, FunctionCall call) {
        return true;
    }

    @Override
    public Thing call(Thing[]args, FunctionCall call) throws BaseException {
        String message = BuiltinFunctionGroup.message(args, call);
        StringBuilder sb = new StringBuilder(message);
        if (call != null) {
            String callContext = call.getContext();
            if (callContext != null) {
                sb.append(" in ").append(callContext);
            }
            int lineNumber = call.getLineNumber();
            if (lineNumber >= 0) {
                sb.append(" at line ").append(lineNumber);
            }
        }
        // The method never returns normally, and every exception it raises uses the category
        // "Function Call".
        throw new BaseException("Function Call", sb.toString());
    }
}

/*
 * Implements the print function, which builds a message from the arguments with the group's
 * message helper and writes it to the group's print writer. The newline mode is decided by check
 * and kept in the println field. check also sets the checked flag, and call runs check on its own
 * if that has not happened yet.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

import java.util.Map;

public class PrintFunction implements Function, TextContentEnabled {
    private BuiltinFunctionGroup group;
    private boolean println = false;
    private boolean checked = false;
    
    public PrintFunction(FunctionGroup group) {
        this.group = (BuiltinFunctionGroup)group;
    }
    
    @Override
    public String getName() {
        return "print";
    }

    @Override
    public boolean check(LoggerInterface logger, FunctionCall call) {
    	if (call != null) {
    		Map attrs = call.getAttrs();
    		if (attrs != null) {
				String unnamedAttr = (String)attrs.get("");
				if (unnamedAttr != null) {
					// The match ignores case, and once println is set it is never cleared for this
					// instance, so the setting carries over to later calls.
					if (unnamedAttr.equalsIgnoreCase("println")) {
						println = true;
					}
				}
    		}
    	}
    	checked = true;
        return true;
    }

    @Override
    public Thing call(Thing[] args, FunctionCall call) {
    	// Running check here with a null logger works because check never touches the logger.
    	if (!checked) {
    		check(null, call);
    	}
        String message = BuiltinFunctionGroup.message(args, call);
        if (println) {
            group.printWriter.println(message);
            // Only the println path flushes, so plain print output may stay buffered.
            group.printWriter.flush();
        } else {
            group.printWriter.print(message);
        }
        return group.trueValue;
    }
}

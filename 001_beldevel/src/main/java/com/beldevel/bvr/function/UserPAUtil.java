/*
 * Adapts externally supplied user functions to the engine's Function and FunctionGroup interfaces.
 * wrappedUserFunctionGroup takes the group's name-to-function map, and its registerGroup registers
 * a wrapper built by userFunc2InternalFunc under each key. At compile time each wrapper checks the
 * argument count. When called, it wraps each Thing argument in a FuncArgReturnValueImpl, invokes
 * the user function, and turns the typed result back into a Thing through returnValue2Thing. The
 * net's ThingFactory is used for both conversions. Failures during conversion or during the call
 * are rethrown as BaseException.
 */
package com.beldevel.bvr.function;

import com.beldevel.api.procAtt.ProcAttDataType;
import com.beldevel.api.procAtt.UserFunction;
import com.beldevel.api.procAtt.UserFunctionGroup;
import com.beldevel.api.procAtt.UserFunctionParam;
import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.compile.FunctionRegistry;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.kxsd.DateTimeValue;

import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/** Utilities class for the ProcAtt package. */
public class UserPAUtil 
{
    /**
     * Joined with a local type name to form the datatype URI for values that have no dedicated
     * factory method.
     */
    public static final String XSD_SCHEMA = "http://www.w3.org/2001/XMLSchema#";
    
    public static final boolean debug = false;
    
    /** Returns a Thing object from a procedural language return data. */
    private Thing returnValue2Thing(UserFunctionParam p,
                                     ThingFactory tf)
        throws Exception 
    {
        
        // A null result from the user function becomes a null Thing, which call returns to its
        // caller unchanged.
        if (p == null) return null;
        
        ProcAttDataType dt = p.getDataType();
        
        // Int, long, float, double, string, plain and URI values use their own factory methods.
        // Byte, short, big integer, decimal and boolean values become typed literals built from
        // their string form.
        switch (dt) {
        case BYTE :
            return tf.constructData(XSD_SCHEMA+"byte", Byte.toString(p.toByteValue()));
        case SHORT :
            return tf.constructData(XSD_SCHEMA+"short", Short.toString(p.toShortValue()));
        case INTEGER :
            return tf.constructInt(p.toIntValue());
        case LONG :
            return tf.constructLong(p.toLongValue());
        case BIGINTEGER :
            return tf.constructData(XSD_SCHEMA+"integer", p.toBigIntegerValue().toString());
        case DECIMAL :
            return tf.constructData(XSD_SCHEMA+"decimal", p.toBigDecimalValue().toString());
        case FLOAT :
            return tf.constructFloat(p.toFloatValue());
        case DOUBLE :
            return tf.constructDouble(p.toDoubleValue());
        case STRING :
            return tf.constructString(p.toStringValue());
        case PLAIN :
            return tf.constructPlain(p.toStringValue());
        case BOOLEAN :
            return tf.constructData(XSD_SCHEMA+"boolean", 
                                    p.toBooleanValue() ? "true" : "false");
        case URI :
            return tf.constructAsset(p.toURIValue().toString());
        case DATETIME :
            {
                // Fixing the calendar to UTC makes the fields read below UTC values, whatever the
                // JVM's default zone is. Only the instant is taken from the returned value.
                GregorianCalendar greg_dt = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                greg_dt.setTimeInMillis(p.toDatetime().getTimeInMillis());

        		// Calendar months count from 0, hence the +1: March is 2 and becomes 3. Fields
        		// stop at seconds, so milliseconds are dropped.
        		DateTimeValue dtv = new DateTimeValue(greg_dt.get(GregorianCalendar.YEAR),
        	             (byte)(greg_dt.get(GregorianCalendar.MONTH) + 1),
        	             (byte)greg_dt.get(GregorianCalendar.DAY_OF_MONTH),
                         (byte)greg_dt.get(GregorianCalendar.HOUR_OF_DAY),
                         (byte)greg_dt.get(GregorianCalendar.MINUTE),
                         (byte)greg_dt.get(GregorianCalendar.SECOND),
        		         null, true);
        		return tf.constructData(dtv);
            }
        // Reached for any data type not listed above. call wraps this exception in a
        // BaseException.
        default : 
            {
                throw new Exception("Failed to convert a return value ");
            }
        }
    }
    
    /** Returns a Function object from an UserFunction object. */
    Function userFunc2InternalFunc(final UserFunction uf) 
    {
        // The anonymous Function keeps a reference to uf and forwards its name, checks and calls
        // to it.
        return new Function()
        {
            public String getName() { return uf.getName(); }

            /** Returns true when the argument count fits the user function's parameter count and its own check passes. */
            public boolean check(LoggerInterface logger, FunctionCall funcCall) 
            {
                // With no user function the check fails without logging anything.
                if (uf == null) return false;
                
                int minParams, nParams;
                // A value of -1 means no minimum, and then the exact count is tried. If both are
                // -1, no count is enforced. Because the minimum is checked first, the exact count
                // is ignored whenever a minimum is set. For example, a minimum of 2 with 1
                // argument logs an error and returns false.
                if ((minParams = uf.leastNumParams()) != -1) {
                    if (funcCall.getArgumentCount() < minParams) {
                        logger.error("The " + uf.getName() + " function must have at least " + minParams + " parameters.");
                        return false;
                    }
                } else if ((nParams = uf.exactNumParams()) != -1) {
                    if (funcCall.getArgumentCount() != nParams) {
                        logger.error("The " + uf.getName() + " function must have " + nParams + " parameters.");
                        return false;
                    }
                }
                    
                // A count that passes still defers to the user function's own check.
                return uf.check();
            }
            
            public Thing call(Thing[] args, FunctionCall context) 
                throws BaseException 
            {
                UserFunctionParam[] swig_args;
                // A null argument array is treated as a call with zero arguments.
                if (args == null) swig_args = new UserFunctionParam[0];
                else swig_args = new UserFunctionParam[args.length];
                ThingFactory tf = context.getReteNet().getThingFactory();

                try {
                    for (int i = 0; i < swig_args.length; i++) {
                        // A null or invalid argument makes the whole call return null without
                        // invoking the user function.
                        if (args[i] == null) return null;
                        else if (args[i] == Thing.invalid) return null;
                        
                        swig_args[i] = new FuncArgReturnValueImpl(args[i], tf);
                    }
                } catch (Exception e) {
                    throw new BaseException("UserFunction", e.toString());
                }
                
                UserFunctionParam ret;
                try {
                    ret = uf.call(swig_args);

                    // The result is converted inside the same try, so a conversion failure is also
                    // reported as a BaseException.
                    return returnValue2Thing(ret, tf);
                } catch (Exception e) {
                    throw new BaseException("Userfunction", e.toString());
                }
            }
        };
    }


    /** Returns a FunctionGroup that registers the functions of the given user function group. */
    public FunctionGroup wrappedUserFunctionGroup(final UserFunctionGroup ufg, 
                                                   final BaseLogger log)
    {
        // The map is fetched when the group is wrapped, not when registerGroup runs.
        final Map map = ufg.getUserFunctionMap();

        return new FunctionGroup()
        {
            public void registerGroup(FunctionRegistry freg) 
            {
                // A group without a map registers nothing.
                if (map == null) return;
                
                for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next(); 
                    // Each entry is registered in its own try. A failure, including a failed cast
                    // of the key or value, is logged, and the remaining entries are still
                    // registered.
                    try {
                        freg.register((String)entry.getKey(),
                                      userFunc2InternalFunc((UserFunction)entry.getValue()));
                    } catch (Exception e) {
                        log.error(e.toString());
                    }
                }
            }
        };
    }
}

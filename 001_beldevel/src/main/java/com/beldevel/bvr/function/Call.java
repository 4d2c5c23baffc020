package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.compile.AttrName;
import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.OtherData;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * The function call element.
 */
public class Call implements FunctionCall,Expression,Clause {
    /**
     * A null function marks a bind element. The arguments are then read positionally: first the
     * bound variable, then the value, and optionally an index.
     */
    protected Function function;
    protected Expression[] arguments;
    protected boolean isBinding = false;
    protected ReteNet rete;
    protected Map<String, String> attrs;
    protected String context;
    /**
     * -1 means no known line. The three-argument constructor and copies from replaceVars always
     * use it.
     */
    protected int line = -1;
    
    protected static final BaseLogger log = new BaseLogger(Call.class);
    
    /**
     * Ctor
     * @param function The function
     * @param arguments The function's arguments
     * @param isBinding True if this represents a binding
     */
    public Call(Function function,Expression[] arguments,boolean isBinding) {
        // The short form leaves rete, attrs and context null.
        this(function,arguments,isBinding,null,null,null,-1);
    }
    
    /**
     * Ctor
     * @param function The function
     * @param arguments The function's arguments
     * @param isBinding True if this represents a binding
     * @param rete The rete net     
     * @param attrs The attributes of the element (used to get index attribute)
     * @param ctx The context of the call 
     * @param lc The line of the call 
     **/
    public Call(Function function,Expression[] arguments,boolean isBinding,
                ReteNet rete, Map<String, String>  attrs, String ctx, int lc) {
        this.function = function;
        this.arguments = arguments;
        this.isBinding = isBinding;
        this.rete = rete;
        this.attrs = attrs;
        this.context = ctx;
        this.line = lc;
    }
    
    /**
     * @param rete The rete network.
     */
    public void setRete(ReteNet rete) { this.rete = rete; }
    
    /**
     * Get the bound variable; this is always the first argument
     * @return the bound variable and its value or null
     */
    public Expression getBoundVariable() {
        // Only bindings expose a bound variable. For any other call this is null, even when
        // arguments exist.
        return (isBinding) ? arguments[0] : null;
    }
    
    /**
     * Is this a binding function?
     * @return true if it is
     */
    public boolean isBinding() { return isBinding; }
    
    /**
     * Get the number of arguments; for bindings and functions, they are 
     * the same.
     * @return the number of arguments
     */
    public int getArgumentCount() { return arguments.length; }
    
    /**
     * Get the arguments.
     * @return the arguments
     */
    public Expression[] getArguments() { return arguments.clone(); };

    /**
     * Get the rete network, if any.
     * @return the rete net or null
     */
    public ReteNet getReteNet() { return rete; }

    /**
     * Get the attributes.
     * @return the attributes
     */
    public Map<String, String> getAttrs() { return attrs; }

    /**
     * Get the context.
     * @return the context
     */
    public String getContext() { return context; }

    /**
     * Get the line number.
     * @return the line number
     */
    public int getLineNumber() { return line; }

    /**
     * Invoke the function or binding and return its result. 
     * Generate an exception on fatal  error 
     * @param net The rete network; may be <code>null</code>
     * @param token The token in force
     * @return The function's result or binding's bound value
     * @throws BaseException Generated on fatal errors.
     */
    public Thing invoke(ReteNet net,Token token) throws BaseException {
        // The functions reach the network through this call
        if (net != null) rete = net;
        // Make Argument Values
        if (arguments != null) {
            // Nested Call arguments are invoked with the same net and token, so their function
            // results become values. Other expressions are read from the token, and a null
            // argument stays null.
            Thing[] parms = new Thing[arguments.length];
            for (int ix = 0; ix < arguments.length; ix++) {
                if (arguments[ix] != null) {
                    if (arguments[ix] instanceof Call) {
                        parms[ix] = ((Call)arguments[ix]).invoke(net,token);
                    } else {
                        parms[ix] = arguments[ix].getValue(token);
                    }
                }
                else {
                    parms[ix] = null;
                }
            }
    
            // With no function this is a bind, and its result is the last value. With two values
            // and an index attribute, the last value is a serialized list and the result is its
            // element at that index.
            if (function == null) {
                if (parms.length == 2) {
                    String indexStr = (attrs != null) ? attrs.get(AttrName.INDEX.getName()) : null;   
                    if (indexStr != null) {
                        int index = 0;
                        try {
                            // A non-integer index attribute is reported as a BaseException.
                            index = Integer.parseInt(indexStr);
                        } catch (NumberFormatException e) {
                            throw new BaseException("Bind Function","Value of index in the bind function is not an integer");
                        }
                        // A null last value, or one whose toData gives null, cannot be indexed and
                        // throws.
                        Data vals   = (parms[parms.length - 1] != null) ? parms[parms.length - 1].toData() : null; 
                        if (vals == null) {
                            throw new BaseException("Bind Function","Indexed value can only be retrieved from a list value");
                        }
                        Thing result = indexIntoMultiValue(rete, vals, index);
                        return result;
                    }
                    // Without an index attribute the bind yields its last value unchanged.
                    return parms[parms.length - 1];
                } 
                else if (parms.length == 3) {
                    // With three values, the third must be an INT holding the index. For example,
                    // bind(x, list, 2) returns element 2 of the serialized list in the second
                    // position.
                    Thing intParam = parms[2];
                    if (intParam.getType() !=  ThingType.INT) { 
                        throw new BaseException("Bind Function","Third parameter in <bind> must have an integer value");
                    } 
                    int index = intParam.toInt();
                    Data vals   = (parms[parms.length - 2].toData()); 
                    Thing result = indexIntoMultiValue(rete, vals, index);
                    return result;
                }
                else {
                    // Any other argument count for a bind gives Thing.invalid rather than an
                    // exception.
                    return Thing.invalid;
                }
            }
            // Functions receive the evaluated values plus this call, through which they reach
            // getReteNet and getAttrs.
            return function.call(parms,this);
        }
        else if (function == null) {
            // A bind with no argument array yields null. A function with none is called with an
            // empty array.
            return null;
        } 
        return function.call(new Thing[]{},this);
    }
    /**
     * Deserialize a multi-value string and return a value at index 
     * @param net The rete network; may be <code>null</code>
     * @param src The serialized multi-value 
     * @param index The index value 
     * @throws BaseException Generated on fatal errors
     */
    private Thing indexIntoMultiValue(ReteNet net, Data src, int index) throws BaseException {
        Thing result;
        // Only STRING data can be indexed, and its data value must be a SerializedStringValue. The
        // cast to OtherData assumes STRING data is OtherData.
        if ((src == null) || (src.getType() != ThingType.STRING)) {
            throw new BaseException("Bind Function","Second parameter to a bind should be a string value.");
        }
        OtherData data = (OtherData)src;
        if (!(data.getDataValue() instanceof SerializedStringValue)) {
            throw new BaseException("Bind Function","Second parameter in <bind> should be a string value representing serialized values.");
        }
        try { 
            // The serialize method chooses both the element decoder and the thing-factory
            // constructor. Serialized Java objects cannot be indexed.
            switch (((SerializedStringValue)data.getDataValue()).getSerializeMethod()) {
            case SERIALIZE_OBJ : {   
                throw new BaseException("Bind Function","Bind function does not index into a serialized java object");
            }
            case URLENCODE_STR : {   
                // net is dereferenced here. A null net raises NullPointerException, which the
                // catch below turns into BaseException.
                result = net.getThingFactory().constructString(
                MultiValueUtilities.deserializeStrings(data.toString(), index));
            }
            break;
            case ENCODED_INT : {
                result = net.getThingFactory().constructInt(
                MultiValueUtilities.deserializeInts(data.toString(), index));
            }
            break;
            case ENCODED_FLOAT : {
                result = net.getThingFactory().constructFloat(
                MultiValueUtilities.deserializeFloats(data.toString(), index));
            }
            break;
            case URLENCODE_RESULTELEM : {
                result = MultiValueUtilities.resultElement2Thing(
                MultiValueUtilities.deserializeResultElements(data.toString(), index),net.getThingFactory());
            }
            break;
            default : {
                throw new BaseException("Bind Function","Unknown value type");
            }
            }
        } catch (Exception e) {
            // Exceptions from the decoders and the factory are rethrown as BaseException carrying
            // the cause's text.
            throw new BaseException("Bind Function",e.toString());
        }
        return result;
}
    /**
     * Get the value of the element. This is always null.
     * @return null
     */
    public Thing getValue() {
        // A call has no standalone value. Only invoke or getValue(Binding) evaluates it.
        return null;
    }
    
    /**
     * Get the value of the element. This is always null.
     * @return null
     */
    public Thing getValue(Token token) {
        return null;
    }

    /**
     * Invoke the function or return the bound value of a binding.
     * Any errors, just return null.
     * @param binding The binding in force
     * @return The return value or null for binding
     */
    public Thing getValue(Binding binding) {
        // Make Argument Values
        if (arguments != null && arguments.length > 0) {
            // Unlike invoke, nested calls are evaluated through their own getValue(Binding).
            // Errors here give null rather than exceptions.
            Thing[] parms = new Thing[arguments.length];
            for (int ix = 0; ix < arguments.length; ix++) {
                if (arguments[ix] != null) {
                    parms[ix] = arguments[ix].getValue(binding);
                }
                else {
                    parms[ix] = null;
                }
            }
    
            if (function == null) {
                // In a two-value binding the first value is the variable's current value. If it is
                // already bound, it must equal the second value, or the binding fails with null.
                // If it is unbound, the second value is the result.
                if (isBinding && parms.length == 2) {
                    String indexStr = (attrs != null) ? attrs.get(AttrName.INDEX.getName()) : null;   
                    if (indexStr != null) {
                        // A non-integer index attribute throws NumberFormatException out of this
                        // method. Only BaseException from functions is turned into null.
                        int index = Integer.parseInt(indexStr);
                        return getAndCheckIndexedValue(rete, parms[0], parms[1], index);
                    }
                    else if (parms[0] != null) {
                        if (parms[0].equals(parms[1])) {
                            return parms[0];
                        }
                        else {
                            return null;
                        }
                    }
                    else {
                        return parms[1];
                    }
                } 
                else if (isBinding && (parms.length == 3)) {
                    // A non-INT third value fails the binding with null instead of throwing.
                    if (parms[2].getType() !=  ThingType.INT) { 
                        return null;
                    } 
                    int index = parms[2].toInt();
                    return getAndCheckIndexedValue(rete, parms[0], parms[1], index);
                }
                else {
                    // This will return null if nothing is found and not guarenteed to
                    // be a valid token; that is, there was no value and no variable
                    return parms[parms.length - 1];
                }
            }
            // A function failure is reported as null, the same as no value.
            try {
                return function.call(parms,this);
            } catch (BaseException e) {
                // Failed
                return null;
            }
        }
        else if (function == null) {
            return null;
        } 
        try {
            return function.call(new Thing[]{},this);
        } catch (BaseException e) {
            // Failed
            return null;
        }
    }

    /**
     * This applies the same equality rule as a plain two-value binding, but to the indexed
     * element: a bound first value must equal it.
     */
    private Thing getAndCheckIndexedValue(ReteNet net, Thing thing1, Thing thing2, int index) {
        // Only data values can be indexed. Anything else is logged and yields null.
        if (thing2.toData() == null) {
            log.warn("The second parameter to the bind function should be a serialized list");
            return null;
        }
        Thing indexValue = null;
        try { 
            // Every indexing error is logged and turned into null.
            indexValue = indexIntoMultiValue(net, (Data)thing2, index);
        } catch (Exception e){
            log.warn("Failed to obtain indexed value in a bind function ");
            return null;
        }
        if (thing1 != null) {
            if (thing1.equals(indexValue)) {
                return thing1;
            }
            else {
                return null;
            }
        }
        else {
            return indexValue;
        }
    }

    /**
     * Get the function or null for a binding
     * @return the function 
     */
    public Function getFunction() { return function; }
    
    /**
     * Get the clause type. A binding with a non-null function which is 
     * used should be included in an updated rete. A function can be
     * include in the priority list of top-down clauses. A binding
     * which has a null function but is used to bind a new value 
     * will preferably be swapped first in the top-down list of 
     * clauses.
     * @param binding The binding in force
     * @return The clause type
     */
    public ClausePriority getPriority(Binding binding) {
        // For a bind without a function, the first argument is the variable being bound. So only
        // arguments from index 1 on can make the clause FREE. A ready bind is BIND, and a ready
        // function call is CALL.
        if (isBinding && function == null) {
            for (int ix = 1; ix < arguments.length; ix++) {
                if (arguments[ix].hasFreeVariables(binding)) {
                    return ClausePriority.FREE;
                }
            }
            return ClausePriority.BIND;
        }
        else {
            for (Expression arg: arguments) {
                if (arg.hasFreeVariables(binding)) {
                    return ClausePriority.FREE;
                }
            }
            return ClausePriority.CALL;
        }
    }

    /**
     * Replace the variables with substitutions
     * @param substitution The substitution list
     * @return a new element w/ substitutions made
     */
    public Expression replaceVars(Substitution substitution) {
        // This builds a new Call and leaves this one unchanged. Null arguments stay null.
        Expression[] exp = new Expression[arguments.length];
        for(int ix = 0; ix < arguments.length; ix++) {
            if (arguments[ix] != null) {
                exp[ix] = (Expression)arguments[ix].replaceVars(substitution);
            } else {
                exp[ix] = null;
            }
        }
        // Only non-empty attrs are carried over. Rete and context are always dropped in the copy.
        if (attrs != null && attrs.size() > 0) {
            return new Call(function,exp,isBinding,null,attrs,null,-1);
        }
        else {
            return new Call(function,exp,isBinding);
        }
    }

    /**
     * Does this Call have ny free variables?
     * @param bindings The current bindings in force
     * @return true if it does
     */
    public boolean hasFreeVariables(Binding bindings) {
        // This follows the same rule as getPriority: a bind's own variable at index 0 never counts
        // as free.
        if (isBinding && function == null) {
            for (int ix = 1; ix < arguments.length; ix++) {
                if (arguments[ix].hasFreeVariables(bindings)) {
                    return true;
                }
            }    
            return false;
        }
        else {
            for (Expression arg: arguments) {
                if (arg.hasFreeVariables(bindings)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Map the variables in the structure to their A-list string names.
     * @param traversed The names traversed by name
     */
    public void mapVariableNames(Map<EntityName,Expression> traversed) {
        for (int ix = 0; ix < arguments.length; ix++) {
            arguments[ix].mapVariableNames(traversed);
        }
    }

    /**
     * Descend structure with visitor whose visit will return true for
     * each variable. The fields of the structure will have values consistent
     * with the equivalence table.
     * @param visitor The visitor in use
     */
    public void queryEvalTraversal(Visitor<EntityName> visitor) {
        for (int ix = 0; ix < arguments.length; ix++) {
            arguments[ix].queryEvalTraversal(visitor);
        }
    }

    /**
     * Add a displayed version of the element to the buffer.
     * @param buff The buffer to add to
     * @param offset The offset at which the lines start
     */
    public void display(StringBuilder buff,String offset) {
        // The output has the form name(a, b), using "bind" when there is no function and "null"
        // for an absent argument. Arguments are displayed with an empty offset.
        buff.append(offset);
        if (function != null) {
            buff.append(function.getName());
        }
        else {
            buff.append("bind");
        }
        buff.append("(");
        for (int ix = 0; ix < arguments.length; ix++) {
            if (ix > 0) {
                buff.append(", ");
            }
            if (arguments[ix] == null) { 
                buff.append("null");
            }
            else {
                arguments[ix].display(buff,"");
            }
        }
        buff.append(")");
    }
}

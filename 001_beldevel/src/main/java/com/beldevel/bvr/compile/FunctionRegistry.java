/*
 * Keeps a name-to-function table for the compiler, seeded with the builtin group at construction.
 * Functions are registered either directly or by class name. Class-name entries hold a
 * LazyFunction, which getFunction swaps for the actual function on first lookup. Registering a
 * group sets currentGroup only while that group registers its members, so any lazy entries created
 * during that call record the group.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.function.BuiltinFunctionGroup;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.FunctionGroup;
import com.beldevel.bvr.function.LazyFunction;

import java.util.HashMap;
import java.util.Map;

public class FunctionRegistry
{
	private Map<String, Function> nameToFunction;
	private Map<String, LazyFunction>  classNameToLazyFunction = null;
	private FunctionGroup currentGroup = null;

public FunctionRegistry (BuiltinFunctionGroup bfg)
{
	nameToFunction             = new HashMap<String, Function>();

	register (bfg);
}

public void   register (Function function)
throws BaseException
{ register (function.getName(), function); }

public void   register (String name, Function function)
throws BaseException
{
	if ( (name == null) || (name.length() == 0))
		throw new BaseException ("Compiler", "Empty function name");

	// Duplicates are rejected, so a name keeps its first function; lazy entries count as taken
	// names too.
	if (nameToFunction.get (name) != null)
		throw new BaseException ("Compiler", "Attempt to override the function " + name);

	nameToFunction.put (name, function);
}

// Used to defer construction of function classes in list
public void   register (String name, String className)
throws BaseException
{
	if ( (name == null) || (name.length() == 0))
		throw new BaseException ("Compiler", "Empty function name");

	if (nameToFunction.get (name) != null)
		throw new BaseException ("Compiler", "Attempt to override the function " + name);

	if (classNameToLazyFunction == null)
		classNameToLazyFunction = new HashMap<String,LazyFunction>();
	// There is one LazyFunction per class name, so two names registered for the same class share
	// it.
	LazyFunction lf = classNameToLazyFunction.get(className);
	if (lf == null) {
		lf = new LazyFunction(className, currentGroup);
		classNameToLazyFunction.put(className,lf);
	}

	nameToFunction.put (name, lf);
}

public Function   getFunction (String name)
throws BaseException
{
	Function f = nameToFunction.get(name);
	// Storing the resolved function in place of the wrapper means later lookups of this name
	// return it directly.
	if (f instanceof LazyFunction) {
		f = ((LazyFunction)f).getActualFunction();
		nameToFunction.put(name,f);
	}
	return f;
}

public boolean isFunction (String objName)
{ return nameToFunction.get (objName) != null; }

public void register (FunctionGroup group)
{
	currentGroup = group;
	group.registerGroup (this);
	currentGroup = null;
}
}

package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

import java.lang.reflect.Constructor;

/**
 * The class acts as a placeholder for a function
 * until it is needed. The actual function is constructed by reflection
 * from its class name the first time it is checked, called or requested,
 * and all later calls are delegated to it.
 *
 */
public class LazyFunction implements Function {

	/** The class name. */
	private String className;
	
	/** The function. */
	private Function function = null;
	
	/** The group. */
	private FunctionGroup group;

	/**
	 * Instantiates a new lazy function.
	 *
	 * @param className the class name
	 * @param group the group
	 */
	public LazyFunction(String className, FunctionGroup group) {
		this.className = className;
		this.group = group;
	}
	
	
	/**
	 * Construct function.
	 *
	 * @throws BaseException the base exception
	 * @throws Exception the exception
	 */
	public void constructFunction() throws BaseException, Exception {
		// Construction happens at most once; later calls reuse the built function.
		if (function != null) return;
        Class<?> clazz = Class.forName(className);
        // The first public constructor found wins, taking either no arguments or a single
        // FunctionGroup. Reflection returns constructors in no fixed order.
        for (Constructor<?> constructor : clazz.getConstructors()) {
        	Class<?>[] param = constructor.getParameterTypes();
        	if (param.length == 0) {
        		function = (Function) constructor.newInstance();
        		// Once the function exists, the group is no longer needed, so the reference is
        		// dropped.
        		group = null;
        		return;
        	} else if(param.length == 1 && FunctionGroup.class.isAssignableFrom(param[0])) {
        		function = (Function) constructor.newInstance(new Object[] {group});
        		group = null;
        		return;
        	}
        }
        // Reached when the class has no public constructor of either accepted shape.
        throw new BaseException("Function Call", "There is no constructor for " + className + " that has the appropriate parameters.");  //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#getName()
	 */
	@Override
	public String getName() {
		// A null name marks the function as anonymous until its real function is resolved.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#check(com.beldevel.bvr.LoggerInterface, com.beldevel.bvr.function.FunctionCall)
	 */
	@Override
	public boolean check(LoggerInterface li, FunctionCall fc) {
		if (function == null) {
			try {
				constructFunction();
			} catch (Exception e) {
				li.error("Attempt to instantiate a function of type " + className + " failed.", e); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		return function.check(li, fc);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.function.Function#call(com.beldevel.bvr.thing.Thing[], com.beldevel.bvr.function.FunctionCall)
	 */
	@Override
	public Thing call(Thing[] args, FunctionCall fcall) throws BaseException {
		if (function == null) {
			try {
				constructFunction();
			} catch (BaseException be) {
				// A BaseException is passed through unchanged. Every other failure is wrapped so
				// that callers only have to handle BaseException.
				throw be;
			} catch (Exception e) {
				throw new BaseException("Function Call", "Attempt to construct a function of type " + className + " failed due to: " + e);
			}
		}
		return function.call(args, fcall);
	}


	/**
	 * Gets the actual function.
	 *
	 * @return the actual function
	 * @throws BaseException the base exception
	 */
	public Function getActualFunction() throws BaseException {
		if (function != null) return function;
		try {
			constructFunction();
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException("Function Call", "Attempt to construct a function of type " + className + " failed due to: " + e);
		}
		return function;
	}
}

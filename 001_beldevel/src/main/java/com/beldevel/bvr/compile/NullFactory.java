package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.RuleForm;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**  Class <code>NullFactory</code> is a null implementation of 
 *   {@link BaseFactory} which serves in the BVR compiler to
 *   signal that no valid (incorrect) document was successfully
 *   processed.
 */
public class NullFactory
implements BaseFactory
{
	/**
	 * May be null. Then every error report below is skipped and the methods just return their
	 * default values.
	 */
	private BaseCompiler  compiler;
	/**
	 * May be null. toString and getCause reflect that.
	 */
	private Exception    cause;


	/** Construct a <code>NullFactory</code> using the
	 *  specified <code>BaseCompiler</code>.
	 *  
	 * @param compiler the <code>BaseCompiler</code>
	 * @param cause the cause, or null
	 */
	public NullFactory (BaseCompiler compiler, Exception cause)
	{
		this.compiler = compiler;
		this.cause    = cause;
	}

	/** Configure a <code>Configuration</code> on this null factory.
	 *  Always {@link BaseCompiler#error(String)}.
	 *  
	 * @param configuration the configuration
	 */
	public void configure (Configuration configuration)
	{ if (compiler != null) compiler.error ("Attempt to configure an invalid base factory"); }

	/** Add a query to this <code>NullFactory</code>
	 *  Always {@link BaseCompiler#error(String)}.
	 *  
   * @param queryName the name of the query
   * @param queryForm the query form
	 */
	public void add (String queryName, QueryForm queryForm)
	{ if (compiler != null) compiler.error ("Attempt to add a query \"" + queryName + "\" to an invalid base factory"); }

	// Inherited from BaseFactory
	/** {@inheritDoc} 
	 *  
	 */
	public RootVertex getRoot ()
	{ return new RootVertex ("Empty intermediate graph", false); }

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.BaseFactory#constructReteNet()
	 */
	public ReteNet constructReteNet ()
	throws BaseException
	{ throw new BaseException ("Compiler", "Invalid base factory"); }
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.BaseFactory#constructReteNet(boolean, boolean)
	 */
	public ReteNet constructReteNet (boolean classifyFlag, boolean namedOnlyFlag)
	throws BaseException
	{ throw new BaseException ("Compiler", "Invalid base factory"); }
	
	/** {@inheritDoc} 
	 *    
	 */
	public RuleForm[] getRules ()
	{ return new RuleForm[] {}; }

	/** {@inheritDoc} 
	 *  
	 */
	public void assertFacts (FactBase base)
	{ if (compiler != null) compiler.error ("Attempt to assert facts from an invalid base factory"); }

	/** {@inheritDoc} 
	 *  
	 */
	public void assertFacts (ReteNet rete)
	{ if (compiler != null) compiler.error ("Attempt to assert facts from an invalid base factory"); }

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.BaseFactory#invokeFunctionCalls(com.beldevel.bvr.rete.ReteNet)
	 */
	public void invokeFunctionCalls (ReteNet rete)
	throws BaseException
	{ throw new BaseException("Compiler", "Invalid base factory"); }

	/** {@inheritDoc} 
	 *  
	 */
	public QueryForm getQuery (String queryName)
	{ if (compiler != null) compiler.error ("Attempt to get the query \"" + queryName + "\" from an invalid base factory");
	  // Returns null after reporting, so callers must handle a null query.
	  return null;
	}

	/** {@inheritDoc} 
	 *  
	 */
	public QueryForm[] getQueries ()
	{ if (compiler != null) compiler.error ("Attempt to get the queries from an invalid base factory");
	  // Returns an empty array rather than null.
	  return new QueryForm[] {};
	}

	/** {@inheritDoc} 
	 *  
	 */
	public TopQuery constructTopQuery (String queryName)
	{ if (compiler != null) compiler.error ("Attempt to construct the query \"" + queryName + "\" using an invalid base factory");
	  // Returns null after reporting, so the caller gets no query to run.
	  return null;
	}

	/** {@inheritDoc} 
	 *  
	 */
	public Set<String> getQueryNames ()
	{ if (compiler != null) compiler.error ("Attempt to obtain the query names from an invalid base factory");
	  // Returns a fresh empty set on each call.
	  return new HashSet<String>();
	}

	/** {@inheritDoc} 
	 *  
	 */
	public ParsedDocument getParsedDocument ()
	{ if (compiler != null) compiler.error ("Attempt to get the parsed document from an invalid base factory");
	  // Returns a document even when compiler is null.
	  return new ParsedDocument (compiler, null);
	}

	/** {@inheritDoc} 
	 *  
	 */
	public void setParsedDocument (ParsedDocument document)
	{ if (compiler != null) compiler.error ("Attempt to set the parsed document in an invalid base factory"); }

  // Add a parsed download command
	public void add(ParsedDownload remoteDownload) {
		// Download commands are reported but not stored.
		if (compiler != null) compiler.error ("Attempt add a parsed download command to an invalid base factory"); 
	}       

	/** {@inheritDoc} 
	 *  
	 */
	public void clearQueries ()
	{ if (compiler != null) compiler.error ("Attempt clear the queries in an invalid base factory"); }

	/**
	 * Includes the cause's text when one was given, for example "Invalid BaseFactory due to: "
	 * followed by it.
	 */
	@Override
	public String toString ()
	{ if (cause != null)
			return "Invalid BaseFactory due to: " + cause;
		else
			return "Invalid BaseFactory";
	}

	/** Return the cause for this <code>NullFactory</code>
	 *  if available.  Otherwise, return null.
	 *  
	 * @return the cause
	 */
	public Exception getCause ()
	{ return cause; }
	
	/**
	 * Returns null rather than an empty map. The net-construction methods and invokeFunctionCalls
	 * throw BaseException instead of reporting.
	 */
	public Map<String, Map<String, String>> getCustomParametersMap() {
		return null;
	}
}

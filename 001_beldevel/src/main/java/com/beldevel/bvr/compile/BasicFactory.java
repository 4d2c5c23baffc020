package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.metrics.DeepReteNet;
import com.beldevel.bvr.metrics.ReteNetMetrics;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.Level;
import com.beldevel.bvr.vertex.Optimizer;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.RuleForm;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Units of information constructed by the compiler component of the BVRL
 * translation: the rule index, facts, calls, rules and queries.  RETE
 * networks are constructed from these units.
 *
 */

public class BasicFactory implements BaseFactory {
    // The rule indexer, represented by its root vertex.
    private RootVertex root;
	// Whether the RETE network uses eager indexing.
    private boolean eagerIndexing = false;
	// A list of the forms of all queries.
    private List<QueryForm> queries = null;
	// A list of all ParsedDownloads in this compilation unit.
    private List<ParsedDownload> downloads = null;
	// A mapping from query names to the corresponding query forms.
    private Map<String,QueryForm> nameToQuery = null;
	// Custom parameters for certain implementations of Call.
    private Map<String,Map<String,String>> name2CustomParameters = null;
	// Rule forms in this compilation unit.
    private RuleForm[] rules = null;
	// The facts in this compilation unit.
    private Fact[] facts = null;
	// Any function calls in this compilation unit.
    private Call[] calls = null;
	// The compiler metrics level (defaults to LOW).
    private Level metricsLevel = Level.LOW;
	// The RETE validation level.
    private Level reteValidationLevel = Level.LOW;
	// Switch to control the stacking of pending facts in the RETE network.
	// Set by the configure(Configuration) method.
    private boolean stackPendingFacts = false;
	// Where the RETE network reports its data.
    private PrintWriter reporter = null;
    private ParsedDocument doc;
    
    public BasicFactory(BaseCompiler compiler, RootVertex root,
	Fact[] facts, Call[] calls, RuleForm[] rules,
	Map<String,String>[] custom
    ) {
		// Used when a network is constructed, for its ThingFactory and fact order.
		this.compiler = compiler;
		this.root = root;
		this.facts = facts;
		this.calls = calls;
		this.rules = rules;
		if (custom != null)
		{
		    name2CustomParameters = new HashMap<String,Map<String,String>>();
		    // When two maps name themselves alike, the later one replaces the earlier.
		    for (Map<String,String> parameterMap : custom)
		    {
				// Each parameter map names itself under the empty key.
				String key = parameterMap.get("");
				name2CustomParameters.put(key,parameterMap);				
		    }
		}
    	
    }
    public BasicFactory(BaseCompiler compiler, RootVertex root,
		Fact[] facts, Call[] calls, RuleForm[] rules
    ) {
    	this(compiler,root,facts,calls,rules,null);
    }
    
    private BaseCompiler compiler;
    

    // You can reconfigure a BaseFactory by passing in a new configuration.
    public void configure(Configuration configuration)
    {
		if (configuration != null)
		{
		    // Optimization level default of NONE thwarts a NullPointer exception if wrong value.
	    	Level level = configuration.getEnumValue(Level.class,Configuration.Parameter.OptimizationLevel);
	    	if (level == null) level = Level.NONE;
		    boolean grouping = configuration.getBooleanValue(Configuration.Parameter.Debug); 
	    	// Missing or unreadable levels fall back to LOW, the same default as the field.
	    	metricsLevel = configuration.getEnumValue(Level.class,Configuration.Parameter.MetricsLevel);
	    	if (metricsLevel == null) metricsLevel = Level.LOW;
		    reteValidationLevel = configuration.getEnumValue(Level.class,Configuration.Parameter.ReteValidationLevel);
	    	if (reteValidationLevel == null) reteValidationLevel = Level.LOW;
	    	String eagerIndexingValue = configuration.getValue(Configuration.Parameter.EagerIndexing);
		    if (eagerIndexingValue.equals("true"))
		    	eagerIndexing = true;
	    	stackPendingFacts = configuration.getBooleanValue(Configuration.Parameter.StackPendingFacts);
	
		    // Reconfigure
		    Optimizer optimizer = new Optimizer(root,level,grouping);
		    optimizer.optimize();
		    reporter = configuration.getReporter();
		}
    }

    // Add a query with this name.
    public void add(String name, QueryForm form)
    {
		// A null form is ignored. A repeated name replaces the map entry, but the list keeps both
		// forms.
		if (form == null) return;
		// Construct any map
		if (nameToQuery == null)
		    nameToQuery = new HashMap<String,QueryForm>();
	
		// Map it
		nameToQuery.put(name,form);
	
		// List it
		if (queries == null)
	    	queries = new ArrayList<QueryForm>();
		queries.add(form);	
    }
    // Access the root vertex of the rule index.
    public RootVertex getRoot() {
    	return root;
    }


    // Construct a RETE network.
    public ReteNet constructReteNet() throws BaseException
    {
		return constructReteNet(true,true);
    }
	// Construct a RETE network; assert the facts and invoke the calls only
	// if requested.
    public ReteNet constructReteNet(boolean facts, boolean calls) throws BaseException
    {
		   // Use our Thing factory plus its construction of fact maps.
		ThingFactory thingFactory = compiler.getThingFactory();
		// Get any fact ordering change.
		SortOrder sortOrder = compiler.getFactOrder();
	   // And get the RETE network constructed.
		ReteNet net;
		// The metrics level determines the creation of ReteNetMetrics or
		// other variations of a ReteNet.
		if (metricsLevel.compareTo(Level.MEDIUM) >= 0)
		{
		    net = new ReteNetMetrics(thingFactory,eagerIndexing,stackPendingFacts,reporter,sortOrder);
		}
		else if (metricsLevel == Level.LOW)
		{
		    net = new DeepReteNet(thingFactory,eagerIndexing,stackPendingFacts,reporter,sortOrder);
		}
		else
		{
		    net = new ReteNet(thingFactory,eagerIndexing,stackPendingFacts,reporter,sortOrder);
		}
	   // Set level of validation.  Default is LOW.
		net.setValidationLevel(reteValidationLevel);
	   // Set any custom parameters for certain Call implementations.
		net.setCustomParameterMap(name2CustomParameters);
		// The network is built before any fact is asserted, and calls run last, so they see a
		// network that already holds the facts.
		if (root != null) root.generateNode(net);
	
		// Assert any facts encountered
		if ((facts) && (this.facts != null))
		    for (int i = 0; i < this.facts.length; i++)
				net.assertFact(this.facts[i]);
	
		// Invoke any functions encountered.
		if ((calls) && (this.calls != null))
		    for (int i = 0; i < this.calls.length; i++)
				this.calls[i].invoke(net,null);
	
		return net;
    }

    // Access a copy of the rules; never null.
    public RuleForm[] getRules() {
	   if (rules == null) return new RuleForm[0];
	   // A shallow copy: callers can reorder it without affecting the factory, but they share the
	   // RuleForm objects.
	   return rules.clone();
    }
	// Access any mapping of custom parameters on custom primitive calls.
    public Map<String,Map<String,String>> getCustomParametersMap()
    {
		return name2CustomParameters;
    }

    // Insert the parsed facts into the given fact base.
    public void assertFacts(FactBase factBase) {
	   // Does nothing when either side is null.
	   if ((factBase == null) || (facts == null)) return;
	   for (Fact fact : facts)
	   {
	      factBase.insert(fact);
	   }
    }
    public void assertFacts(ReteNet net) {
	   if (facts == null) return;
	   for (Fact fact : facts)
	   {
	      net.assertFact(fact);
	   }    	
    }
    // Invoke any isolated calls that will directly impact the RETE network.
    public void invokeFunctionCalls(ReteNet network) throws BaseException {
		if (calls==null) return;
	   for (Call call : calls)
	   {
	      call.invoke(network,null);
	   }    	
    }
    
    // Access the indexed query by name.  Returns null if it isn't known.
    public QueryForm getQuery(String name)
    {
		if (nameToQuery == null) return null;
		return nameToQuery.get(name);
    }

    // Access the list of queries.  Copy it to a new array.
    public QueryForm[] getQueries()
    {
		if (queries == null) return new QueryForm[] {};
	
		// A new array on every call. For example, two queries give a length-2 array in insertion
		// order, repeats included.
		QueryForm[] qForms = new QueryForm[queries.size()];
		queries.toArray(qForms);
		return qForms;
    }
	// Construct a top query from its name, so long as this name is known.
	// Return null if it isn't.
    public TopQuery constructTopQuery(String name) {  if (nameToQuery != null) {
		   QueryForm form = nameToQuery.get(name);
		if (form == null) return null;
		    return form.constructTopQuery();
	}
	return null;    	
    }
	// Access the collection of query names.  May return null.
    public Set<String> getQueryNames()
    {
		// This is the live key view of the map, so clearQueries empties it too.
		if (nameToQuery != null) return nameToQuery.keySet();
		else return null;
    }
	public ParsedDocument getParsedDocument()
    {
    	return doc;
    }
    public void setParsedDocument(ParsedDocument doc)
    {
    	this.doc = doc;
    }
	// This is an accumulator pattern.
    public void add(ParsedDownload download)
    {
		if (downloads == null)
		    downloads = new ArrayList<ParsedDownload>();
		downloads.add(download);	
    }
	/**
	 * Clears the queries both here and in any attached parsed document. Downloads are left
	 * untouched.
	 */
	public void clearQueries() {
		if (doc != null)
			doc.clearQueries();
		if (queries!=null)
			queries.clear();
		if (nameToQuery!=null)
			nameToQuery.clear();
	}

}

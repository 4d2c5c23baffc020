/*
 * Holds a fixed set of rule forms and function calls given at construction, plus queries
 * registered later by name, and serves them through the BaseFactory interface without building any
 * rete network. Each query added goes into both an ordered list and a name map. getQueries,
 * getQuery, constructTopQuery and getQueryNames read from these, and clearQueries empties both as
 * well as the queries of the attached parsed document. Rete construction and download directives
 * throw BaseException, while configuration and fact assertion do nothing, so invokeFunctionCalls
 * is the only method that acts on a network.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.RuleForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleFactory implements BaseFactory {
	
	/**
	 * The list and the map start as null and are created together on the first add, so every
	 * reader checks for null before use.
	 */
	private List<QueryForm> queries = null;
	private Map<String, QueryForm>nameToQuery = null;
	private RuleForm[] rules = null;
	private Call[] calls = null;
	private Map<String, Map<String, String>> name2CustomParams = null;

	private ParsedDocument doc;
	
	public SimpleFactory(Call[] calls, RuleForm[] rules, Map<String, Map<String, String>> name2CustomParams) {
		super();
		this.calls = calls;
		this.rules = rules;
		this.name2CustomParams = name2CustomParams;
	}
	
	public SimpleFactory(Call[] calls, RuleForm[] rules) {
		this(calls, rules, (Map<String,Map<String,String>>)null);
	}

	@Override
	public void configure(Configuration configuration) {
	}

	/**
	 * A null query is ignored. Adding a second query under a name already used replaces the map
	 * entry but appends to the list, so getQueries then returns both forms while getQuery returns
	 * only the newer one.
	 */
	public void add(String name, QueryForm query) {
		if (query == null) {
			return;
		}
		if (nameToQuery == null) {
			nameToQuery = new HashMap<String, QueryForm>();
		}
		nameToQuery.put(name, query);
		if (queries == null) {
			queries = new ArrayList<QueryForm>();
		}
		queries.add(query);
		
	}
	@Override
	public RootVertex getRoot() {
		return null;
	}

	@Override
	public ReteNet constructReteNet() throws BaseException {
		throw new BaseException("Compiler", "Simple factory cannot construct a rete network.");
	}
	
	@Override
	public ReteNet constructReteNet(boolean useNotify, boolean makeChanges) throws BaseException {
		throw new BaseException("Compiler", "Simple factory cannot construct a rete network.");
	}

	@Override
	public RuleForm[] getRules() {
		// Returns a clone, so callers cannot reorder the factory's own array, and returns an empty
		// array when the constructor got null.
		return (rules == null)?(new RuleForm[0]):(RuleForm[])rules.clone();
	}
	
	@Override
	public Map<String, Map<String, String>> getCustomParametersMap() {
		// This is null when the two-argument constructor was used.
		return name2CustomParams;
	}

	@Override
	public void assertFacts(FactBase base) {
	}

	@Override
	public void assertFacts(ReteNet reteNet) {
	}

	@Override
	public void invokeFunctionCalls(ReteNet reteNet) throws BaseException {
		// Each call is invoked in array order against the given network with a null second
		// argument, and the first exception stops the remaining calls.
		if (calls != null) {
			for (Call c : calls) {
				c.invoke(reteNet, null);
			}
		}
	}

	@Override
	public QueryForm getQuery(String queryName) {
		return (nameToQuery == null) ? null : nameToQuery.get(queryName);
	}

	@Override
	public QueryForm[] getQueries() {
		if (queries == null) {
			return new QueryForm[0];
		}
		QueryForm[] formArray = new QueryForm[queries.size()];
		queries.toArray(formArray);
		return  formArray;
	}

	@Override
	public TopQuery constructTopQuery(String queryName) {
		if (nameToQuery != null) {
			QueryForm  query = nameToQuery.get(queryName);
			if (query == null) {
				return null;
			}
			return query.constructTopQuery();
		}
		return null;
	}

	@Override
	public Set<String> getQueryNames() {
		if (nameToQuery != null) {
			// This is the map's live key view, so later adds or a clearQueries show through it. It
			// is null only before any query has been added.
			return nameToQuery.keySet();
		}
		return null;
	}

	@Override
	public void setParsedDocument(ParsedDocument doc) {
		this.doc = doc;
	}

	@Override
	public ParsedDocument getParsedDocument() {
		return this.doc;
	}

	@Override
	public void add(ParsedDownload download) throws BaseException {
		throw new BaseException("Compiler", "Downloading directives are not supported by persistent storage.");
	}

	@Override
	public void clearQueries() {
		// The parsed document's queries are cleared first, so a factory and its document do not
		// disagree about which queries exist.
		if (doc != null) {
			doc.clearQueries();
		}
		if (queries != null) {
			queries.clear();
		}
		if (nameToQuery != null) {
			nameToQuery.clear();
		}
		
	}

}

package com.beldevel.bvr;

import com.beldevel.bvr.compile.ParsedDocument;
import com.beldevel.bvr.compile.ParsedDownload;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.RuleForm;

import java.util.Map;
import java.util.Set;

/**
 * An interface for building executables.
 */
public interface BaseFactory {

    /**
     * Configures this factory.
     * 
     * @param config The configuration information.
     */
    public void configure(Configuration config);

    /**
     * Returns the root vertex of this factory.
     * 
     * @return The root vertex of this factory.
     */
    public RootVertex getRoot();

    /**
     * Returns a RETE network based on the rules and queries of this factory.
     * 
     * @return A RETE network built from this factory.
     * @throws BaseException Thrown if there is a RETE network construction error.
     */
    public ReteNet constructReteNet() throws BaseException;

    /**
     * Returns a RETE network.
     * 
     * @param incremental
     * @param deletion
     * @return A RETE network.
     * @throws BaseException Thrown if there is a RETE network construction error.
     */
    public ReteNet constructReteNet(boolean incremental, boolean deletion) throws BaseException;

    /**
     * Asserts facts.
     * 
     * @param rb The factbase to which triples are to be added.
     */
    public void assertFacts(FactBase rb);

    /**
     * Asserts facts.
     * 
     * @param rb The ReteNet to which triples are to be added.
     */
    public void assertFacts(ReteNet rb);

    public void invokeFunctionCalls(ReteNet rb) throws BaseException;

    /**
     * Returns the rules in this factory.
     * 
     * @return The rules in this factory.
     */
    public RuleForm[] getRules();

    /**
     * Returns the custom parameters map for the rules in this factory.
     * 
     * @return The custom parameters map for the rules in this factory.
     */
    public Map<String, Map<String, String>> getCustomParametersMap();

    /**
     * Looks up a query form by the string s; getQueryNames lists the names held.
     */
    public QueryForm getQuery(String s);

    /**
     * Returns the collection of query forms constructed from this factory.
     * 
     * @return The collection of query forms constructed from this factory.
     */
    public QueryForm[] getQueries();

    /**
     * Returns the top-level query with the given document namespace from this factory.
     * 
     * @param docNamespace A URL string.
     * @return The top-level query with the given document namespace.
     */
    public TopQuery constructTopQuery(String docNamespace);

    /**
     * Returns the query names in this factory.
     * 
     * @return The query names in this factory.
     */
    public Set<String> getQueryNames();

    /**
     * Registers qf under name; failures surface as BaseException.
     */
    public void add(String name, QueryForm qf) throws BaseException;

    /**
     * Getter and setter for the parsed document held by this factory.
     */
    public ParsedDocument getParsedDocument();

    public void setParsedDocument(ParsedDocument pd);

    /**
     * Adds the contents of a parsed download; failures surface as BaseException.
     */
    public void add(ParsedDownload download) throws BaseException;

    /**
     * Removes the queries held by this factory.
     */
    public void clearQueries();

}

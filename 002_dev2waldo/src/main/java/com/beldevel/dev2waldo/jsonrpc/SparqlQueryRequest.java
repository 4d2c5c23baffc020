/*
 * Sends one SPARQL query string as the only RPC parameter.
 */
package com.beldevel.dev2waldo.jsonrpc;

public class SparqlQueryRequest extends JsonRpcRequest {
    public SparqlQueryRequest(String query) {
        super("execute_sparql_query", new String[] {query});
    }
}

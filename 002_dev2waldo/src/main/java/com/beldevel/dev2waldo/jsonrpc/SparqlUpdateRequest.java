/*
 * Sends one SPARQL update script as the only RPC parameter.
 */
package com.beldevel.dev2waldo.jsonrpc;

public class SparqlUpdateRequest extends JsonRpcRequest {
    public SparqlUpdateRequest(String updateScript) {
        super("execute_sparql_update", new String[] {updateScript});
    }
}

/*
 * Builds the body of one JSON-RPC 2.0 request: a fixed version string, a random id, and the method
 * and params given to the constructor.
 */
package com.beldevel.dev2waldo.jsonrpc;

import java.util.UUID;

@SuppressWarnings("UnusedDeclaration") // The fields are utilized by Gson
public class JsonRpcRequest {

    // Fields
    final String jsonrpc = "2.0";
    /**
     * A new random UUID is drawn for each instance, so each request object carries its own id.
     */
    final String id = UUID.randomUUID().toString();
    final String method;
    final Object params;

    public JsonRpcRequest(String method, Object params) {
        this.method = method;
        this.params = params;
    }
}

/*
 * Request asking the server to initialize, sent with no parameters.
 */
package com.beldevel.dev2waldo.jsonrpc;

public class InitializeRequest extends JsonRpcRequest {
    public InitializeRequest() { super("initialize", null); }
}

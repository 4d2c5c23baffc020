/*
 * Serializes a request with Gson, POSTs it as JSON to one fixed endpoint, and returns the reply's
 * result string, turning unparseable or error replies into exceptions.
 */
package com.beldevel.dev2waldo.jsonrpc;

import com.google.gson.Gson;

import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.entity.ContentType;

public class JsonRpcClient {

    private String host;
    private int port;

    public JsonRpcClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String execute(JsonRpcRequest request) throws Exception {
        String jsonRequest = new Gson().toJson(request);
        Response res = Request.Post(host + ":" + port)
                .bodyString(jsonRequest, ContentType.APPLICATION_JSON)
                .execute();
        String jsonResponse = res.returnContent().asString();
        JsonRpcResponse response = new Gson().fromJson(jsonResponse, JsonRpcResponse.class);
        // Gson returns null for an empty body.
        if (response == null) {
            throw new Exception("Cannot parse the response from DeVISor.");
        } else if (response.isError()) {
            throw new Exception(response.getErrorMessage());
        } else {
            return response.result;
        }
    }
}

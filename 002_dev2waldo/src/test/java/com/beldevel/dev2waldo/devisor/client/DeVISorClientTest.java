/*
 * Starts a loopback HTTP server before each test that records every JSON-RPC request and answers
 * it by its first parameter. A query starting with SELECT gets a result string, and anything else
 * gets an error object. The test checks the request envelope, the returned result, and that the
 * server's error message reaches the caller as an exception.
 */
package com.beldevel.dev2waldo.devisor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The client against a loopback JSON-RPC endpoint that answers as DeVISor does. */
public class DeVISorClientTest {

    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test after each client call returns.
     */
    private JsonObject lastRequest;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which the test reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastRequest = JsonParser.parseString(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String id = lastRequest.get("id").getAsString();
            String query = lastRequest.get("params").getAsJsonArray().get(0).getAsString();
            // "SELECT ?s" gets the result "rows for SELECT ?s", while "bad update" gets an error
            // whose message is "Invalid params: bad update".
            String answer = query.startsWith("SELECT")
                    ? "{\"jsonrpc\":\"2.0\",\"id\":\"" + id + "\",\"result\":\"rows for " + query + "\"}"
                    : "{\"jsonrpc\":\"2.0\",\"id\":\"" + id + "\",\"error\":{\"code\":\"-32602\",\"message\":\"Invalid params: " + query + "\"}}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The response length is sent up front, matching the bytes written below.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void queryResultAndServerError() throws Exception {
        DeVISorClient client = new DeVISorClient("127.0.0.1", server.getAddress().getPort());
        assertEquals("rows for SELECT ?s", client.runSparqlQueryFromString("SELECT ?s"));
        assertEquals("2.0", lastRequest.get("jsonrpc").getAsString());
        assertEquals("execute_sparql_query", lastRequest.get("method").getAsString());
        assertTrue(lastRequest.get("id").getAsString().length() > 0);
        try {
            client.runSparqlUpdateFromString("bad update");
            fail("a server error must reach the caller");
        } catch (Exception e) {
            assertEquals("Invalid params: bad update", e.getMessage());
        }
        // The request is recorded before the answer is chosen, so the update's method name is
        // still checked after the error.
        assertEquals("execute_sparql_update", lastRequest.get("method").getAsString());
    }
}

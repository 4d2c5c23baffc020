/*
 * Wraps a JSON-RPC client to drive a DeVISor service: each public method builds a request object,
 * sends it through the one JsonRpcClient made at construction, and prints progress to standard
 * output around the call. Query and update scripts can be given inline or as a file path; the file
 * methods read the whole file and hand it to the string variants. Server errors reach the caller
 * as exceptions from execute.
 */
package com.beldevel.dev2waldo.devisor.client;

import com.beldevel.dev2waldo.jsonrpc.InitializeRequest;
import com.beldevel.dev2waldo.jsonrpc.JsonRpcClient;
import com.beldevel.dev2waldo.jsonrpc.SparqlQueryRequest;
import com.beldevel.dev2waldo.jsonrpc.SparqlUpdateRequest;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class DeVISorClient {
    private static final int DEFAULT_DEVISOR_PORT = 8999;
    private static final String DEFAULT_DEVISOR_HOST = "http://127.0.0.1";

    private JsonRpcClient rpcClient;

    public DeVISorClient() {
        this(DEFAULT_DEVISOR_HOST, DEFAULT_DEVISOR_PORT);
    }

    public DeVISorClient(String host, int port) {
        if (!StringUtils.startsWith(host, "http://")) {
            host = "http://" + host;
        }
        rpcClient = new JsonRpcClient(host, port);
    }

    public void initialize() throws Exception {
        InitializeRequest request = new InitializeRequest();
        System.out.println("Initializing DeVISor..");
        rpcClient.execute(request);
        System.out.println("Done.");
    }

    public String runSparqlQueryFromString(String queryString) throws Exception {
        SparqlQueryRequest query = new SparqlQueryRequest(queryString);
        System.out.print("Running query..");
        // The result is the JSON-RPC result field as a raw, unparsed string.
        String result = rpcClient.execute(query);
        System.out.println("Done.");
        return result;
    }

    public String runSparqlQueryFromFile(String queryPath) throws Exception {
        // Reads the whole file using the platform default charset.
        String queryString = FileUtils.readFileToString(new File(queryPath));
        return runSparqlQueryFromString(queryString);
    }

    public void runSparqlUpdateFromString(String updateScript) throws Exception {
        SparqlUpdateRequest update = new SparqlUpdateRequest(updateScript);
        System.out.print("Running update..");
        rpcClient.execute(update);
        System.out.println("Done.");
    }

    public void runSparqlUpdateFromFile(String scriptPath) throws Exception {
        String updateScript = FileUtils.readFileToString(new File(scriptPath));
        runSparqlUpdateFromString(updateScript);
    }
}

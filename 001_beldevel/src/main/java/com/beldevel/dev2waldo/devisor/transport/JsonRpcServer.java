package com.beldevel.dev2waldo.devisor.transport;

import com.beldevel.dev2waldo.devisor.Configuration;
import com.beldevel.dev2waldo.devisor.api.ApiFrontController;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP transport of the JSON-RPC API: each POST body (at most
 * {@link Configuration#MAX_HTTP_CONTENT_SIZE} bytes) goes to {@link ApiFrontController}
 * and its answer is returned as application/json.
 */
public class JsonRpcServer {

    private static final Logger logger = LoggerFactory.getLogger(JsonRpcServer.class);

    /** Serves requests until the process is stopped. */
    public void run() throws Exception {
        // A backlog of 0 lets the system choose the queue length for pending connections.
        HttpServer server = HttpServer.create(new InetSocketAddress(Configuration.DEVISOR_PORT), 0);
        // Every path goes to the same handler, so the request path plays no part in routing.
        server.createContext("/", this::handle);
        server.start();
        logger.info("DeVISor is listening on port {}", Configuration.DEVISOR_PORT);
        // Blocks the calling thread while the server's own threads serve requests; an interrupt
        // ends the wait with InterruptedException.
        synchronized (this) {
            wait();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // read one byte past the limit, never the whole of a larger body
        byte[] body = IOUtils.toByteArray(new BoundedInputStream(exchange.getRequestBody(),
                Configuration.MAX_HTTP_CONTENT_SIZE + 1));
        int status = HttpURLConnection.HTTP_OK;
        String response;
        // A body of exactly the limit passes. One more byte trips this check, since the bounded
        // read stops at limit + 1. With a limit of 1000, a 1001-byte body gets 413.
        if (body.length > Configuration.MAX_HTTP_CONTENT_SIZE) {
            status = HttpURLConnection.HTTP_ENTITY_TOO_LARGE;
            // read past the rest of the body, without keeping it, so that the client gets the answer
            IOUtils.consume(exchange.getRequestBody());
            response = error("The request is larger than " + Configuration.MAX_HTTP_CONTENT_SIZE + " bytes.");
        } else {
            // The body is decoded as UTF-8 whatever charset the request declares.
            response = ApiFrontController.respond(new String(body, StandardCharsets.UTF_8));
        }
        // The declared length must count bytes, not characters: "é" is one char but two UTF-8
        // bytes.
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // A length of 0 would make HttpServer send a chunked body instead of an empty one.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Builds a JSON-RPC 2.0 error answer. The id is null because the oversized request was never
     * parsed.
     */
    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        // Gson stores a null element as JsonNull, so the output has "id":null rather than no id.
        response.add("id", null);
        response.add("error", error);
        return response.toString();
    }
}

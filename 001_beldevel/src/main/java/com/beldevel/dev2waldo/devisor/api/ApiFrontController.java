/*
 * Serves one JSON-RPC call from start to finish. ApiHelper parses the raw request into a Command,
 * the command runs, and Gson turns its JsonRpcResponse into the JSON string that is logged and
 * returned.
 */
package com.beldevel.dev2waldo.devisor.api;

import com.google.gson.Gson;
import com.beldevel.dev2waldo.devisor.util.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiFrontController {

  private static final Logger logger = LoggerFactory.getLogger(ApiFrontController.class);

  public static String respond(String json) {
    logger.trace("Received a request: {}", JsonUtils.beautify(json));

    ApiHelper helper = new ApiHelper(json);
    // The command is never null: malformed requests and unknown methods come back as commands that
    // produce error responses, not as exceptions.
    Command command = helper.getCommand();
    JsonRpcResponse response = command.execute();
    String responseString = new Gson().toJson(response);
    logger.trace("Returning response: {}", JsonUtils.beautify(responseString));
    return responseString;
  }

}

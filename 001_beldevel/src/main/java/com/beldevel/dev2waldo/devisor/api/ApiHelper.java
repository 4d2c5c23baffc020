package com.beldevel.dev2waldo.devisor.api;

import com.google.gson.Gson;
import com.beldevel.dev2waldo.devisor.DeVISorException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the request, creates the necessary {@link Command} objects
 * and provides access to them.
 *
 */
class ApiHelper {

  private String json;
  private Logger logger = LoggerFactory.getLogger(getClass());

  ApiHelper(String json) {
    this.json = json;
  }

  /**
   * Never returns null. A malformed request gives an InvalidRequestCommand with the parse message.
   * An unknown method gives an UnsupportedMethodCommand from the factory.
   */
  Command getCommand() {
    JsonRpcRequest request;

    try {
      request = toRequest(json);
    } catch (DeVISorException e) {
      return new InvalidRequestCommand(e.getLocalizedMessage());
    }

    System.out.println("\n");
    logger.info("Client requests to invoke '{}'", request.getMethod());
    // Params are written back to JSON so each command can parse them into the shape it expects.
    // Absent params become the text "null".
    String paramsJson = new Gson().toJson(request.getParams());
    try {
      return CommandFactory.create(request.getId(), request.getMethod(), paramsJson);
    } catch (DeVISorException e) {
      logger.error("Command handling method '{}' could not be instantiated.", request.getMethod(), e);
      // The cause is only logged here. The client gets an error with a null id and a null message.
      return new InvalidRequestCommand(null);
    }
  }

  /**
   * Takes a JSON String, parses it, validates it and converts it into a JsonRpcRequest object.
   *
   * @param json a JSON String encoding an API call request, formulated according to the 2.0 version
   *             of the JSON-RPC protocol.
   * @return A JsonRpcRequest object.
   * @throws DeVISorException If the request message does not conform the requirements of the
   *                          JSON-RPC protocol.
   */
  private static JsonRpcRequest toRequest(String json) throws DeVISorException {
    JsonRpcRequest request;
    try {
      // Any Gson failure, whether bad syntax or a type mismatch, is reported with the same generic
      // message.
      request = new Gson().fromJson(json, JsonRpcRequest.class);
    } catch (Exception e) {
      throw new DeVISorException("The request is not a well-formed JSON-RPC request message.");
    }

    // Gson returns null rather than throwing when the input is empty or only whitespace.
    if (request == null) {
      throw new DeVISorException("The request is not a well-formed JSON-RPC request message.");
    }

    if (StringUtils.isBlank(request.getMethod())) {
      throw new DeVISorException("Method name is missing in the request.");
    }

    if (StringUtils.isBlank(request.getId())) {
      throw new DeVISorException("Request ID is missing.");
    }

    return request;
  }

}

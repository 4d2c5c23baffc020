/*
 * Reports a method name that matches no command class. It logs a warning and returns an error
 * naming the method; the params slot is passed as null.
 */
package com.beldevel.dev2waldo.devisor.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UnsupportedMethodCommand extends Command {

  private final Logger logger = LoggerFactory.getLogger(getClass());
  private String method;

  UnsupportedMethodCommand(String id, String method) {
    super(id, null);
    this.method = method;
  }

  @Override
  JsonRpcResponse execute() {
    logger.warn("Client requested to invoke a method that is not present on the server: {}", method);
    return new JsonRpcErrorResponse(id, "Unsupported method: " + method);
  }

}

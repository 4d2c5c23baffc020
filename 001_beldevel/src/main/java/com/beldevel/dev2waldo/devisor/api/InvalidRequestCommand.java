/*
 * Answers requests that cannot be parsed or dispatched with an error response whose id is null.
 */
package com.beldevel.dev2waldo.devisor.api;

class InvalidRequestCommand extends Command {

  private String message;

  InvalidRequestCommand(String message) {
    super(null, null);
    this.message = message;
  }

  @Override
  JsonRpcResponse execute() {
    return new JsonRpcErrorResponse(id, message);
  }

}

/*
 * Builds an error reply: it keeps the id from JsonRpcResponse and adds an error object with code,
 * message and data, but only the four-argument constructor fills code and data.
 */
package com.beldevel.dev2waldo.devisor.api;

class JsonRpcErrorResponse extends JsonRpcResponse {

  static final String jsonrpc = "2.0";
  ErrorInfo error;

  JsonRpcErrorResponse(String id, String code, String message, String data) {
    super(id);
    this.error = new ErrorInfo();
    error.code = code;
    error.message = message;
    error.data = data;
  }

  JsonRpcErrorResponse(String id, String message) {
    super(id);
    this.error = new ErrorInfo();
    error.message = message;
  }

  public JsonRpcErrorResponse(String id, Throwable cause) {
    // Only the throwable's message is used, so a cause with no message gives a null error message.
    this(id, cause.getMessage());
  }

  static class ErrorInfo {
    String code;
    String message;
    String data;
  }

}

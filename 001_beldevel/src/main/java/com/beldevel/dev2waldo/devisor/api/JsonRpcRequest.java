/*
 * Gson target for an incoming request; params stays untyped so each command parses it itself.
 */
package com.beldevel.dev2waldo.devisor.api;

class JsonRpcRequest {
  String jsonrpc;
  String id;
  String method;
  Object params;

  String getJsonrpc() {
    return jsonrpc;
  }

  String getId() {
    return id;
  }

  String getMethod() {
    return method;
  }

  Object getParams() {
    return params;
  }

}

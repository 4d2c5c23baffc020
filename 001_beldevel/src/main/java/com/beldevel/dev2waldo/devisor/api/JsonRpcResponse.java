/*
 * Success reply holding the request id and a string result; the one-argument constructor leaves
 * result null.
 */
package com.beldevel.dev2waldo.devisor.api;

class JsonRpcResponse {
  static final String jsonrpc = "2.0";
  String id;
  String result;

  protected JsonRpcResponse(String id) {
    this.id = id;
    this.result = null;
  }

  JsonRpcResponse(String id, String result) {
    this.id = id;
    this.result = result;
  }

}

/*
 * Base for all request handlers. It holds the request id and the params JSON, and each subclass
 * turns them into a JsonRpcResponse in execute.
 */
package com.beldevel.dev2waldo.devisor.api;

import com.google.gson.Gson;
import com.beldevel.dev2waldo.devisor.DeVISorException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

abstract class Command {

  protected String id;
  protected String paramsJson;

  abstract JsonRpcResponse execute();

  Command(String id, String paramsJson) {
    this.id = id;
    this.paramsJson = paramsJson;
  }

  /**
   * Expects params such as ["SELECT ..."] and returns the first element, ignoring any extra ones.
   * Absent params arrive as "null", which parses to a null array and fails as empty.
   */
  protected String getSingleStringParam() throws Exception {
    String[] request;
    try {
      request = new Gson().fromJson(paramsJson, String[].class);
    } catch (Exception e) {
      throw new Exception("The method parameters are not properly structured. " +
          "An array with a single string element is expected.");
    }

    if (ArrayUtils.isEmpty(request)) throw new DeVISorException("The paratmeters array is empty.");
    if (StringUtils.isBlank(request[0])) throw new DeVISorException("The request string is empty.");
    return request[0];
  }

}

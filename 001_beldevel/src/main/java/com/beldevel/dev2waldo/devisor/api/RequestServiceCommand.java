/*
 * Answers every call with the contents of a fixed JSON file, read from disk again on each request,
 * and ignores the params.
 */
package com.beldevel.dev2waldo.devisor.api;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RequestServiceCommand extends Command {

  private static final String EXEC_SCRIPT = "json/exec-script.json";
  private final Logger logger = LoggerFactory.getLogger(getClass());

  RequestServiceCommand(String id, String paramsJson) {
    super(id, paramsJson);
  }

  @Override
  JsonRpcResponse execute() {
    // The relative path resolves against the process working directory, so the file must sit there
    // in a json folder.
    File path = new File(EXEC_SCRIPT);
    try {
      return new JsonRpcResponse(id, FileUtils.readFileToString(path));
    } catch (IOException e) {
      // A read failure is logged with its cause, and only this general message reaches the client.
      String msg = "Failed to load the hardcoded response";
      logger.error(msg, e);
      return new JsonRpcErrorResponse(id, msg);
    }
  }

}

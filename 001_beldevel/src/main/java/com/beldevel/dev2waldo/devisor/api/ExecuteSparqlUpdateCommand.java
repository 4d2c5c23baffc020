/*
 * Handles the update method. It reads the single SPARQL update string from the params, applies it
 * to the shared InferenceStore instance and answers with a response that has no result. Parameter
 * errors and store DeVISorExceptions become error responses keyed by the request id.
 */
package com.beldevel.dev2waldo.devisor.api;

import com.beldevel.dev2waldo.devisor.Configuration;
import com.beldevel.dev2waldo.devisor.DeVISorException;
import com.beldevel.dev2waldo.devisor.InferenceStore;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteSparqlUpdateCommand extends Command {

  private static final Logger logger = LoggerFactory.getLogger(ExecuteSparqlUpdateCommand.class);

  ExecuteSparqlUpdateCommand(String id, String paramsJson) {
    super(id, paramsJson);
  }

  @Override
  JsonRpcResponse execute() {
    String sparqlUpdate;
    try {
      sparqlUpdate = getSingleStringParam();
    } catch (Exception e) {
      // Only the parameter error's message text goes into the error response.
      return new JsonRpcErrorResponse(id, e.getLocalizedMessage());
    }

    if (Configuration.PRINT_SPARQL) {
      logger.debug("Received a SPARQL update:\n{}\n", sparqlUpdate);
    } else {
      logger.debug("Received a SPARQL update.");
    }

    InferenceStore kb = InferenceStore.getInstance();
    try {
      // When TIME_API_OPERATIONS is set, only the store call is timed and logged in milliseconds.
      if (Configuration.TIME_API_OPERATIONS) {
        Instant start = Instant.now();
        kb.executeSparqlUpdate(sparqlUpdate);
        Instant end = Instant.now();
        logger.debug("Total time to execute a SPARQL Update: {} ms",
            Duration.between(start, end).toMillis());
      } else {
        kb.executeSparqlUpdate(sparqlUpdate);
      }
      // An update yields no data, so success is signalled by a response whose result is null.
      return new JsonRpcResponse(id);
    } catch (DeVISorException e) {
      logger.error("An error occurred while executing a SPARQL Update request: {}", e.getMessage());
      return new JsonRpcErrorResponse(id, e);
    }
  }

}

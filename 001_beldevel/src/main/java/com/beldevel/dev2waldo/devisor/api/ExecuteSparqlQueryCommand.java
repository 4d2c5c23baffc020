/*
 * Handles the query method. It reads the single SPARQL string from the params, runs it on the
 * shared InferenceStore instance and returns the store's result string as the response result.
 * Parameter and store failures both become error responses that carry the request id.
 */
package com.beldevel.dev2waldo.devisor.api;

import com.beldevel.dev2waldo.devisor.Configuration;
import com.beldevel.dev2waldo.devisor.DeVISorException;
import com.beldevel.dev2waldo.devisor.InferenceStore;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ExecuteSparqlQueryCommand extends Command {

  private static final Logger logger = LoggerFactory.getLogger(ExecuteSparqlQueryCommand.class);

  ExecuteSparqlQueryCommand(String id, String paramsJson) {
    super(id, paramsJson);
  }

  @Override
  JsonRpcResponse execute() {
    String query;
    try {
      query = getSingleStringParam();
    } catch (Exception e) {
      // Any parameter problem, including empty or non-array params, becomes an error response with
      // that exception's message.
      return new JsonRpcErrorResponse(id, e);
    }

    // PRINT_SPARQL decides whether the debug log gets the full query text or only a notice.
    if (Configuration.PRINT_SPARQL) {
      logger.debug("Received a SPARQL query:\n{}\n", query);
    } else {
      logger.debug("Received a SPARQL query.");
    }

    InferenceStore kb = InferenceStore.getInstance();
    try {
      String result;

      // Timing wraps only the store call, so the logged milliseconds exclude parameter parsing and
      // logging.
      if (Configuration.TIME_API_OPERATIONS) {
        Instant start = Instant.now();
        result = kb.executeSparqlQuery(query);
        Instant end = Instant.now();
        logger.debug("Total time to execute a SPARQL query: {} ms",
            Duration.between(start, end).toMillis());
      } else {
        result = kb.executeSparqlQuery(query);
      }

      return new JsonRpcResponse(id, result);
    } catch (DeVISorException e) {
      logger.error("An error occurred while executing a SPARQL query: {}", e.getMessage());
      return new JsonRpcErrorResponse(id, e);
    }
  }

}

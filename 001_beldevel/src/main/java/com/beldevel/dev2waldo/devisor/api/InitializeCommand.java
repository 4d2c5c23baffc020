/*
 * Handles initialize by calling initialize on the shared InferenceStore instance, timing the call
 * when TIME_API_OPERATIONS is set, and answers with a response that has no result on success. The
 * params are ignored.
 */
package com.beldevel.dev2waldo.devisor.api;

import com.beldevel.dev2waldo.devisor.Configuration;
import com.beldevel.dev2waldo.devisor.InferenceStore;
import com.beldevel.dev2waldo.devisor.KBException;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitializeCommand extends Command {

  private static final Logger logger = LoggerFactory.getLogger(InitializeCommand.class);

  InitializeCommand(String id, String paramsJson) {
    super(id, paramsJson);
  }

  @Override
  JsonRpcResponse execute() {
    InferenceStore kb = InferenceStore.getInstance();
    try {
      if (Configuration.TIME_API_OPERATIONS) {
        Instant start = Instant.now();
        kb.initialize();
        Instant end = Instant.now();
        logger.debug("Total time to initialize: {} ms",
            Duration.between(start, end).toMillis());
      } else {
        kb.initialize();
      }

    } catch (KBException e) {
      // Only KBException is caught here; its message becomes the error response's message.
      logger.error("Failed to initialize the Inference Store: {}", e.getMessage());
      return new JsonRpcErrorResponse(id, e);
    }

    return new JsonRpcResponse(id);
  }

}

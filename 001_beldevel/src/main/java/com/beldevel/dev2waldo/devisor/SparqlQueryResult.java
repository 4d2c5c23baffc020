package com.beldevel.dev2waldo.devisor;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses and prints the result of a query executed using a SPARQL endpoint.
 */
public class SparqlQueryResult {
    /**
     * The centralized logging facility.
     */
    final static Logger logger = LoggerFactory.getLogger(SparqlQueryResult.class);
    /**
     * The head of the JSON SPARQL Query Result data model.
     */
    Head head;
    /**
     * Contains the bindings of this result.
     */
    Results results;

    /**
     * Outputs the SPARQL Query Result bindings at the INFO level.
     */
    public void print() {
        // The results member is null when the parsed JSON had no "results" object. This is logged
        // at DEBUG, not INFO.
        if (results == null) {
            logger.debug("No result was returned.");
            return;
        }

        results.print();
    }

    /**
     * Contains metadata about this SPARQL Query Result.
     */
    class Head {
        /**
         * The SPARQL Select variables.
         */
        String[] vars;
    }

    class Results {
        /**
         * The variable bindings.
         */
        Map<String, Binding>[] bindings;

        void print() {
            if (bindings == null || bindings.length == 0) {
                logger.info("No bindings were found.");
            } else {
                for (Map<String, Binding> bindMap : bindings) {
                    // Null or empty rows are skipped, so they print no blank separator line.
                    if (bindMap == null || bindMap.isEmpty()) {
                        continue;
                    }

                    // Variables print in the map's own order, which may differ from the order in
                    // Head.vars.
                    for (String v : bindMap.keySet()) {
                        Binding binding = bindMap.get(v);
                        logger.info("?{} : {} ({})", v, binding.value, binding.type);
                    }

                    // A blank line on standard output, not through the logger, separates one row's
                    // bindings from the next.
                    System.out.println();
                }
            }
        }
    }

    /**
     * One bound RDF term. Both fields are copied as-is from the SPARQL JSON result.
     */
    class Binding {
        String type;
        String value;
    }
}

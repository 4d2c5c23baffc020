package com.beldevel.dev2waldo.devisor;

import com.beldevel.dev2waldo.devisor.util.IoUtils;
import com.beldevel.dev2waldo.devisor.util.SparqlUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.jena.query.QueryException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enforces the TELL operation on the decision support triple store, i.e., enables the client to issue "TELL" commands
 * through a SPARQL Update protocol endpoint and then manages the reasoning phase.
 * <p>
 * It acts as a layer between the triple store and the reasoner.
 */
public class InferenceStore {
    /**
     * The central logging facility.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Manages all triple store transactions.
     */
    private final TripleStoreManager tripleStore;
    /**
     * Manages the reasoner.
     */
    private BaseVISorManager basevisor;
    /**
     * The singleton instance of this class.
     */
    private static InferenceStore instance = null;
    /**
     * Indicates if this knowledge base was initialized.
     */
    private static boolean initialized;

    /**
     * Creates a new dev2waldo knowledge base interface.
     */
    private InferenceStore() {
        tripleStore = new TripleStoreManager();
        basevisor = new BaseVISorManager();
    }

    /**
     * Retrieves the singleton instance of this class.
     *
     * @return the existing instance or a new one if one was not yet created.
     */
    public static InferenceStore getInstance() {
        // Created lazily on the first call, and every later call returns this same instance. The
        // check and the assignment are not synchronized.
        if (instance == null) {
            instance = new InferenceStore();
        }

        return instance;
    }

    /**
     * Initializes this knowledge base.
     * <p>
     * This is done by loading the ontologies from the locally stored files into the triple store and then computing an
     * initial set of inferences.
     *
     * @throws KBException should anything goes wrong during the initialization process.
     */
    public void initialize() throws KBException {
        logger.info("Initializing KB..");
        logger.debug("Dropping existing triples..");
        // The store is emptied first, so calling initialize again reloads the ontologies rather
        // than adding them on top of what is already there.
        tripleStore.removeAllTriples();
        // A new reasoner manager is created so that the reasoner starts with the same empty state
        // as the store just dropped.
        basevisor = new BaseVISorManager();

        Collection<String> ontsSet = Configuration.getOntologyUris();
        if (ontsSet == null || ontsSet.isEmpty()) {
            logger.warn("No ontologies were found, nothing to be done.");
            // Returns without setting initialized, so the next update or query calls initialize
            // again.
            return;
        }

        logger.debug("Loading {} locally stored ontologies into the triple store..", ontsSet.size());
        //noinspection ToArrayCallWithZeroLengthArrayArgument
        tripleStore.insertTriplesFromFiles(ontsSet.toArray(new String[ontsSet.size()]));

        logger.debug("Initializing BaseVISor..");
        basevisor.initialize();

        logger.debug("Running inference..");
        // A blank result is treated as nothing inferred, and nothing is written back to the store.
        String inferredFactsRdf = basevisor.runInferenceAndGetDiff();
        if (StringUtils.isBlank(inferredFactsRdf)) {
            logger.debug("No facts were inferred, nothing to insert back into the triple store.");
        } else {
            try {
                // This copy is written whether or not MAKE_FILE_SNAPSHOTS is set. If writing it
                // fails, the stack trace is printed and the insertion below still runs.
                File f = File.createTempFile("inferredFacts-", ".rdf");
                FileUtils.write(f, inferredFactsRdf);
                logger.debug("BaseVISor inferred some facts, stored as RDF in {}", f.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            logger.debug("Inserting inferred facts into the triple store..");
            tripleStore.insertTriplesFromRdfString(inferredFactsRdf);
        }

        logger.info("KB is initialized.");
        // Set only after every step above has succeeded. Any KBException thrown earlier leaves it
        // false, so the next update or query retries initialization.
        initialized = true;
    }

    /**
     * Executes a textual SPARQL Update script against the uses knowledge base.
     * <p>
     * If this is the very first update operation, the knowledge base gets initialized (see
     * {@link #initialize()}).
     *
     * @param sparqlUpdateFile a file containing a SPARQL Update script.
     * @throws KBException in the event of an execution error.
     */
    public void executeSparqlUpdate(File sparqlUpdateFile) throws KBException {
        String sparqlUpdateString;
        try {
            sparqlUpdateString = FileUtils.readFileToString(sparqlUpdateFile);
        } catch (IOException e) {
            throw new KBException("Failed to read the SPARQL Update file.");
        }
        executeSparqlUpdate(sparqlUpdateString);
    }

    /**
     * Executes a textual SPARQL Update script against the uses knowledge base.
     * <p>
     * If this is the very first update operation, the knowledge base gets initialized (see
     * {@link #initialize()}).
     *
     * @param sparqlUpdateString a SPARQL Update script.
     * @throws KBException in the event of a parsing or execution error.
     */
    public void executeSparqlUpdate(String sparqlUpdateString) throws KBException {
        // If a SPARQL DELETE update was requested, handle it as a special case:
        try {
            // DELETE detection happens before the initialization check. As a result, a DELETE sent
            // before initialization is ignored instead of triggering initialization. A parse error
            // during detection is rethrown as KBException.
            boolean hasDelete = SparqlUtils.containsDeleteOperation(sparqlUpdateString);
            if (hasDelete) {
                executeSparqlDelete(sparqlUpdateString);
                return;
            }
        } catch (QueryException e) {
            throw new KBException(e);
        }

        // If this is the first SPARQL Update operation, initialize the KB:
        if (!initialized) {
            logger.warn("The KB has not been initialized yet.");
            // Initialization drops every triple, so it must run before the client's script is
            // applied, or the script's effects would be lost.
            initialize();
        }

        logger.info("Executing a SPARQL Update script..");

        if (Configuration.TIME_ATOMIC_OPERATIONS) {
            executeSparqlUpdateWithTiming(sparqlUpdateString);
        } else {
            executeSparqlUpdateWithoutTiming(sparqlUpdateString);
        }

        logger.info("SPARQL Update script was successfully executed.");
    }

    /**
     * Executes the supplied SPARQL Update String assuming that there is no DELETE operation that was requested.
     * <p>
     * Inserts all facts from the triple store into BaseVISor, runs inference and inserts all inferred facts into the
     * triple store, logging the time taken by each step.
     *
     * @param sparqlUpdateString a valid SPARQL Update script.
     * @throws KBException should something goes wrong during execution.
     * @see #executeSparqlUpdate(String)
     */
    private void executeSparqlUpdateWithTiming(String sparqlUpdateString) throws KBException {
        // Execute update:
        Instant start = Instant.now();
        tripleStore.executeUpdate(sparqlUpdateString);
        Instant end = Instant.now();
        logger.debug("Done executing update. Time: {} ms", Duration.between(start, end).toMillis());

        // Send updated triples to BaseVISor:
        logger.debug("Inserting facts into BaseVISor..");
        start = Instant.now();
        // The whole store is sent, not only the triples this script touched, so the reasoner sees
        // the complete post-update state.
        basevisor.insertFacts(tripleStore.fetchEntireTripleStoreAsRdf());
        end = Instant.now();
        logger.debug("Done inserting facts into BaseVISor. Time: {} ms", Duration.between(start, end).toMillis());

        // Run inference:
        logger.debug("Running inference..");
        start = Instant.now();
        // Only a non-blank result is written back to the store.
        String inferredFactsRdf = basevisor.runInferenceAndGetDiff();
        end = Instant.now();
        logger.debug("Done running inference. Time: {} ms", Duration.between(start, end).toMillis());

        // Insert newly inferred facts and write to a temporary file:
        if (StringUtils.isNotBlank(inferredFactsRdf)) {
            logger.debug("BaseVISor returned some inferred facts.");

            if (Configuration.MAKE_FILE_SNAPSHOTS) {
                try {
                    String path = IoUtils.saveToTemporaryRdfFile("inferred-facts-", inferredFactsRdf);
                    logger.debug("Facts inferred by BaseVISor stored as an RDF file in {}", path);
                } catch (IOException e) {
                    logger.error("Failed to save inferred facts into a temporary file.", e);
                }
            }

            logger.debug("Inserting inferred facts into the triple store.");
            start = Instant.now();
            // This goes through a temporary file and a LOAD request, so it runs the same counting
            // and snapshot steps as any other update.
            tripleStore.insertTriplesFromRdfString(inferredFactsRdf);
            end = Instant.now();
            logger.debug("Done inserting inferred facts. Time: {} ms", Duration.between(start, end).toMillis());
        } else {
            logger.debug("BaseVISor did not return any inferred facts; nothing to insert back into the triple store.");
        }
    }

    /**
     * Executes the supplied SPARQL Update String assuming that there is no DELETE operation that was requested.
     *
     * @param sparqlUpdateString a valid SPARQL Update script.
     * @throws KBException should something goes wrong during execution.
     * @see #executeSparqlUpdate(String)
     */
    private void executeSparqlUpdateWithoutTiming(String sparqlUpdateString) throws KBException {
        // Execute update:
        tripleStore.executeUpdate(sparqlUpdateString);

        // Send updated triples to BaseVISor:
        logger.debug("Inserting facts into BaseVISor..");
        basevisor.insertFacts(tripleStore.fetchEntireTripleStoreAsRdf());

        // Run inference:
        logger.debug("Running inference..");
        String inferredFactsRdf = basevisor.runInferenceAndGetDiff();

        // Insert newly inferred facts and write to a temporary file:
        if (StringUtils.isNotBlank(inferredFactsRdf)) {
            logger.debug("BaseVISor inferred some facts.");

            if (Configuration.MAKE_FILE_SNAPSHOTS) {
                try {
                    File f = File.createTempFile("inferredFacts-", ".rdf");
                    FileUtils.write(f, inferredFactsRdf);
                    logger.debug("Facts inferred by BaseVISor stored as an RDF file in {}", f.getAbsolutePath());
                } catch (IOException e) {
                    logger.error("Failed to save inferred facts into a temporary file.", e);
                }
            }

            logger.debug("Inserting inferred facts into the triple store.");
            tripleStore.insertTriplesFromRdfString(inferredFactsRdf);
        } else {
            logger.debug("No facts were inferred, nothing to insert back into the triple store.");
        }
    }

    /**
     * Special case for SPARQL Update scripts that contain DELETE operations.
     * <p>
     * The SPARQL DELETE operation is executed on the triple store as a whole and then all triples are reinserted into
     * BaseVISor and inference is rerun.
     *
     * @param sparqlDeleteString a SPARQL Update String with a DELETE operation.
     * @throws KBException when something goes wrong during the execution.
     */
    private void executeSparqlDelete(String sparqlDeleteString) throws KBException {
        // If we did not initialize the triple store with facts, we cannot delete anything from it:
        if (!initialized) {
            // Returns normally, so the caller cannot tell the delete was skipped from one that
            // ran.
            logger.warn("Client trying to delete facts from a triple store that was not yet initialized, request ignored.");
            return;
        }

        logger.info("Executing a SPARQL Update script with DELETE..");

        // Execute update:
        if (Configuration.TIME_ATOMIC_OPERATIONS) {
            Instant start = Instant.now();
            tripleStore.executeUpdate(sparqlDeleteString);
            Instant end = Instant.now();
            logger.debug("Done. Time: {} ms", Duration.between(start, end).toMillis());
        } else {
            tripleStore.executeUpdate(sparqlDeleteString);
        }

        // Reintroduce ALL facts into a fresh BaseVISor and reinfer:
        basevisor = new BaseVISorManager();
        basevisor.initialize();
        basevisor.insertFacts(tripleStore.fetchEntireTripleStoreAsRdf());
        // Unlike the update path, this inference result is not written back into the triple store.
        basevisor.runInference();
    }

    /**
     * Executes a SPARQL Query script against this KB.
     *
     * @param sparqlQueryString a valid SPARQL Query script.
     * @return a SPARQL Query Result Set in JSON.
     * @throws KBException in the event of an execution error.
     */
    public String executeSparqlQuery(String sparqlQueryString) throws KBException {
        // If the KB was not initialized yet, initialize it:
        if (!initialized) {
            logger.warn("The KB has not been initialized yet.");
            initialize();
        }

        logger.info("Executing a SPARQL Query..");
        // Both branches below overwrite this value.
        String result = null;
        if (Configuration.TIME_ATOMIC_OPERATIONS) {
            Instant start = Instant.now();
            result = tripleStore.executeQuery(sparqlQueryString);
            Instant end = Instant.now();
            logger.debug("Done executing SPARQL query. Time: {} ms", Duration.between(start, end).toMillis());
        } else {
            result = tripleStore.executeQuery(sparqlQueryString);
            logger.debug("Done executing SPARQL query.");
        }

        return result;
    }

    /**
     * Executes a SPARQL Query script against this KB.
     *
     * @param sparqlQueryFile a file containing a valid SPARQL Query script.
     * @return a SPARQL Query Result Set in JSON.
     * @throws KBException in the event of an execution error.
     */
    public String executeSparqlQuery(File sparqlQueryFile) throws KBException {
        String sparqlQueryString;
        try {
            sparqlQueryString = FileUtils.readFileToString(sparqlQueryFile);
        } catch (IOException e) {
            throw new KBException("Failed to load a SPARQL Query script from a file.", e);
        }

        return executeSparqlQuery(sparqlQueryString);
    }
}

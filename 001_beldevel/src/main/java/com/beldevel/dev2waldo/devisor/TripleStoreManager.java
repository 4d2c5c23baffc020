package com.beldevel.dev2waldo.devisor;

import com.beldevel.dev2waldo.devisor.util.IoUtils;
import com.beldevel.dev2waldo.devisor.util.SparqlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.jena.query.DatasetAccessor;
import org.apache.jena.query.DatasetAccessorFactory;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryException;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.RDFFormat;
import org.apache.jena.sparql.engine.http.QueryEngineHTTP;
import org.apache.jena.sparql.resultset.JSONOutput;
import org.apache.jena.update.Update;
import org.apache.jena.update.UpdateException;
import org.apache.jena.update.UpdateExecutionFactory;
import org.apache.jena.update.UpdateFactory;
import org.apache.jena.update.UpdateProcessor;
import org.apache.jena.update.UpdateRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables the execution of SPARQL Update and Query against a Jena Fuseki triple store.
 */
public class TripleStoreManager {
    static {
        // Runs once, when this class is first loaded, so logging is configured before any instance
        // logs.
        Configuration.configureLog4j();
    }

    /**
     * The application-wide logging facility.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * A SPARQL Query returning the number of existing triples.
     */
    private final static String TRIPLES_COUNT_QUERY = "SELECT (COUNT(*) as ?count) WHERE { ?s ?p ?o .}";

    /**
     * DROP ALL removes the default graph and every named graph.
     */
    private final static String TRIPLES_DROP_REQUEST = "DROP ALL";

    /**
     * Creates a Jena Fuseki triple store manager.
     */
    TripleStoreManager() {
    }

    /**
     * Removes all triples from the Jena Fuseki triple store.
     *
     * @throws KBException when an error occurs during triple store manipulation.
     */
    void removeAllTriples() throws KBException {
        try {
            UpdateRequest request = UpdateFactory.create();
            request.add(TRIPLES_DROP_REQUEST);
            executeUpdate(request);
        } catch (QueryException e) {
            throw new KBException(e);
        }
    }

    /**
     * Inserts triples from documents identified by their URIs, by issuing a LOAD request for each of them.
     *
     * @param tripleFilePaths the locations of the documents containing the triples.
     * @throws KBException if an error occurs during triple insertion.
     */
    void insertTriplesFromFiles(String... tripleFilePaths) throws KBException {
        // A null or empty array logs a warning and sends no request at all.
        if (ArrayUtils.isEmpty(tripleFilePaths)) {
            logger.warn("No ontologies have been found to initialize the KB.");
            return;
        }

        try {
            UpdateRequest request = UpdateFactory.create();

            for (String ont : tripleFilePaths) {
                logger.debug("Loading RDF/OWL document from {}", ont);
                // Each path is wrapped in angle brackets as an IRI, so every entry must already be
                // a URI, for example a file: URI.
                request.add("LOAD <" + ont + ">");
            }

            executeUpdate(request);
        } catch (UpdateException e) {
            throw new KBException(e);
        }
    }

    /**
     * Inserts triples from a well-formed RDF string.
     *
     * @param rdf a well-formed RDF String containing the triples.
     * @throws KBException if an error occurs during triple insertion.
     */
    void insertTriplesFromRdfString(String rdf) throws KBException {
        if (StringUtils.isBlank(rdf)) {
            logger.debug("Nothing to load.");
            return;
        }

        try {
            // The RDF is written to a file and loaded by its URI, so the store must be able to
            // read that local file. If the load throws, removeTempFile is skipped.
            File f = IoUtils.saveToTriplesExchangeFile(rdf);
            insertTriplesFromFiles(f.toURI().toString());
            IoUtils.removeTempFile();
        } catch (IOException e) {
            // A failure to write the file is only logged, so the caller sees success even though
            // no triples were inserted.
            logger.error("Failed to save RDF data to a temporary file.", e);
        }
    }

    /**
     * Counts the number of triples in the triple store.
     *
     * @return the number of triples in the triple store.
     * @throws KBException if an error occurs while executing the count query.
     */
    int getTripleCount() throws KBException {
        String countString = executeQuery(TRIPLES_COUNT_QUERY);
        return SparqlUtils.getSparqlTripleCountResult(countString);
    }

    /**
     * Fetches the entire graph, i.e., all triples contained in the triple store and returns it as an RDF document.
     *
     * @return an RDF document containing all triples in the triple store.
     * @throws KBException when an error occurs during triple transfer.
     */
    String fetchEntireTripleStoreAsRdf() throws KBException {
        return fetchEntireTripleStoreAsRdf(true);
    }

    /**
     * Fetches the entire graph, i.e., all triples contained in the triple store and returns it as an RDF document.
     *
     * @param filterBlanks set to {@code true} to skip blank nodes in the positions selected by the configuration.
     * @return an RDF document containing all triples in the triple store.
     * @throws KBException when an error occurs during triple transfer.
     */
    String fetchEntireTripleStoreAsRdf(boolean filterBlanks) throws KBException {
        boolean s = Configuration.TRIPLE_STORE_SKIP_BLANK_SUBJECTS;
        boolean p = Configuration.TRIPLE_STORE_SKIP_BLANK_PREDICATES;
        boolean o = Configuration.TRIPLE_STORE_SKIP_BLANK_OBJECTS;

        // The direct graph fetch is used when filtering is off or no position is configured to
        // skip. It returns the default graph only.
        if (!filterBlanks || (!s && !p && !o)) {
            logger.debug("Fetching entire triple store graph.. ");
            DatasetAccessor da = DatasetAccessorFactory.createHTTP(Configuration.SPARQL_GRAPH_READ_ENDPOINT);
            return getAsRdf(da.getModel());
        }

        logger.debug("Fetching entire triple store graph with blank constrains.. ");
        StringBuffer sb = new StringBuffer();
        sb.append("CONSTRUCT {?s ?p ?o} \n");
        sb.append("WHERE {\n");
        sb.append("\t?s ?p ?o\n");
        sb.append("\tFILTER (");
        // Example: with subjects and objects skipped, the text so far is "FILTER (!isBlank(?s) &&
        // !isBlank(?o) && ". At least one flag is set here, so the filter is never empty.
        sb.append(s ? "!isBlank(?s) && " : "");
        sb.append(p ? "!isBlank(?p) && " : "");
        sb.append(o ? "!isBlank(?o) && " : "");

        String q = sb.toString();
        // Removes the trailing " && ", leaving "FILTER (!isBlank(?s) && !isBlank(?o)".
        if (q.endsWith(" && ")) {
            q = StringUtils.substringBeforeLast(q, " && ");
        }

        q += ")\n}";

        logger.trace("Executing the following CONSTRUCT query: \n{}\n", q);
        return executeConstruct(q);
    }

    /**
     * Executes a SPARQL CONSTRUCT query and returns the resulting graph as an RDF document.
     *
     * @param constructQuery a SPARQL CONSTRUCT query.
     * @return an RDF document containing the constructed triples.
     * @throws KBException in the event of an execution failure.
     */
    String executeConstruct(String constructQuery) throws KBException {
        try (QueryExecution qexec =
                     QueryExecutionFactory.sparqlService(Configuration.SPARQL_QUERY_ENDPOINT, constructQuery)) {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                ((QueryEngineHTTP) qexec).addParam("timeout", "10000");
                return getAsRdf(qexec.execConstruct());
            }
        } catch (Exception e) {
            // Only the message is kept, and the original exception is not attached.
            throw new KBException(e.getMessage());
        }
    }

    private String getAsRdf(Model m) throws KBException {
        logger.debug("Creating an RDF document for {} triple(s).. ", m.size());

        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Jena writes RDF/XML as UTF-8, which matches the decoding on the next line.
            RDFDataMgr.write(out, m, RDFFormat.RDFXML_PLAIN);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new KBException("Failed to serialize triples as an RDF document.", e);
        }
    }

    /**
     * Executes a SPARQL Update request against the Triple Store.
     *
     * @param updateFile a SPARQL Update script file.
     * @throws KBException in the event of an execution failure.
     */
    void executeUpdate(File updateFile) throws KBException {
        String update;
        try {
            update = FileUtils.readFileToString(updateFile);
        } catch (IOException e) {
            throw new KBException("Failed to load a SPARQL Update script from a file.", e);
        }

        executeUpdate(update);
    }

    /**
     * Executes a SPARQL Update update String against the Triple Store.
     *
     * @param updateString a String containing a valid SPARQL Update script.
     * @throws KBException in the event of an execution failure.
     */
    void executeUpdate(String updateString) throws KBException {
        UpdateRequest request;
        try {
            request = UpdateFactory.create(updateString);
        } catch (Exception e) {
            throw new KBException(e.getMessage());
        }

        executeUpdate(request);
    }

    /**
     * Executes a SPARQL Update request against the Triple Store.
     *
     * @param request a SPARQL Update request to execute.
     * @throws KBException when an error occurs during the execution of the SPARQL Update request against the Triple
     *                     Store.
     */
    private void executeUpdate(UpdateRequest request) throws KBException {
        // Get a baseline triple count:
        int before = 0;
        // When COUNT_FACTS is off, before stays 0 and the snapshot below is skipped too. Snapshots
        // therefore also require counting and a non-empty store.
        if (Configuration.COUNT_FACTS) {
            before = getTripleCount();
        }

        // Save a copy of the current facts:
        if (before > 0 && Configuration.MAKE_FILE_SNAPSHOTS) {
            try {
                // Passing false fetches the graph unfiltered, so the snapshot keeps blank nodes.
                String path = IoUtils.saveToTemporaryRdfFile("fuseki-triples-", fetchEntireTripleStoreAsRdf(false));
                logger.debug("Stored the triple store graph in an RDF file: {}", path);
            } catch (IOException e) {
                throw new KBException("Failed to store the triple store graph to an RDF file.", e);
            }
        }

        // Execute update commands:
        List<Update> updateList = request.getOperations();
        for (Update update : updateList) {
            if (Configuration.PRINT_SPARQL) {
                logger.debug("Executing update: \"{}\"", update.toString().trim());
            } else {
                logger.debug("Executing update.");
            }
            // Each operation is a separate HTTP request, so there is no atomicity. If one fails,
            // the loop stops, operations already sent stay applied, and later ones never run.
            UpdateProcessor proc = UpdateExecutionFactory.createRemote(update, Configuration.SPARQL_UPDATE_ENDPOINT);

            try {
                proc.execute();
            } catch (RuntimeException e) {
                logger.error("Failed to execute the SPARQL Update against the local triple store.", e);
                // The underlying exception is only logged, not attached to the thrown KBException.
                throw new KBException("Failed to execute the SPARQL Update against the local triple store.");
            }
        }

        // Get after triple count:
        int after = 0;
        if (Configuration.COUNT_FACTS) {
            after = getTripleCount();
            logger.debug("SPARQL Update executed successfully: {}-->{}.", before, after);
        } else {
            logger.debug("SPARQL Update executed successfully.");
        }

        // Save a copy of the updated facts:
        if (after > 0 && Configuration.MAKE_FILE_SNAPSHOTS) {
            try {
                String path = IoUtils.saveToTemporaryRdfFile("fuseki-triples-", fetchEntireTripleStoreAsRdf(false));
                logger.debug("Stored the triple store graph in an RDF file: {}", path);
            } catch (IOException e) {
                throw new KBException("Failed to store the triple store graph to an RDF file.", e);
            }
        }
    }

    /**
     * Executes a SPARQL Query and returns its JSON Result String.
     *
     * @param queryFile a SPARQL Query script.
     * @return JSON Result String.
     * @throws KBException in the event of an execution failure.
     */
    String executeQuery(File queryFile) throws KBException {
        String query;
        try {
            query = FileUtils.readFileToString(queryFile);
        } catch (IOException e) {
            throw new KBException("Failed to load a SPARQL Query script from a file.", e);
        }

        return executeQuery(query);
    }

    /**
     * Executes a SPARQL Query and returns its JSON Result String.
     *
     * @param queryString a String containing a SPARQL Query script.
     * @return JSON Result String.
     * @throws KBException in the event of an execution failure.
     */
    String executeQuery(String queryString) throws KBException {
        Query query;
        try {
            query = QueryFactory.create(queryString);
        } catch (Exception e) {
            // A parse error keeps only its message.
            throw new KBException(e.getMessage());
        }

        return executeQuery(query);
    }

    /**
     * Executes a SPARQL Query and returns its JSON Result String.
     *
     * @param query a valid SPARQL Query.
     * @return JSON Result String.
     * @throws KBException in the event of an execution failure.
     */
    private String executeQuery(Query query) throws KBException {
        try (QueryExecution qexec = QueryExecutionFactory.sparqlService(Configuration.SPARQL_QUERY_ENDPOINT, query)) {
            ((QueryEngineHTTP) qexec).addParam("timeout", "10000");

            // Only SELECT queries work here. Other query forms make execSelect throw, which
            // surfaces as KBException.
            ResultSet rs = qexec.execSelect();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            JSONOutput formatter = new JSONOutput();
            formatter.format(out, rs);
            // The whole JSON result is built in memory before it is returned.
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new KBException(e.getMessage());
        }
    }
}

/*
 * Runs DeVISor end to end against a real triple store: start() launches an in-memory Fuseki server
 * on the port and dataset named in conf/devisor.properties, then starts DeVISor on a daemon thread
 * and polls its port until it accepts connections. All tests share the static server and client
 * built there. The tests cover SPARQL traffic through the client, the reasoner on its own, and raw
 * HTTP and JSON-RPC requests that must come back as error answers. Only Fuseki is stopped
 * afterwards; the DeVISor thread ends with the JVM because it is a daemon.
 */
package com.beldevel.dev2waldo.devisor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.dev2waldo.devisor.client.DeVISorClient;

import java.io.FileReader;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.jena.fuseki.main.FusekiServer;
import org.apache.jena.query.DatasetFactory;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PatternLayout;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** DeVISor's JSON-RPC methods end to end: Fuseki and DeVISor as conf/devisor.properties names them. */
public class DeVISorTest {

    /**
     * Prepended to every SPARQL string so queries and updates can use the home: prefix.
     */
    private static final String PREFIX = "PREFIX home: <http://www.beldevel.com/ontologies/home#>\n";
    /**
     * Written out in full because PREFIX declares only home:, not rdfs:.
     */
    private static final String RDFS_SUB_CLASS = "http://www.w3.org/2000/01/rdf-schema#subClassOf";
    private static FusekiServer fuseki;
    private static DeVISorClient client;

    @BeforeClass
    public static void start() throws Exception {
        Properties conf = new Properties();
        conf.load(new FileReader("conf/devisor.properties"));
        // Only the port of triple.store.host is used, since Fuseki always binds locally. The
        // dataset is an in-memory transactional one, so each run starts empty. The last argument
        // of add lets the dataset accept SPARQL updates, which the tests need.
        fuseki = FusekiServer.create().port(URI.create(conf.getProperty("triple.store.host")).getPort())
                .add(conf.getProperty("triple.store.dataset"), DatasetFactory.createTxnMem(), true).build().start();
        // DeVISor.main runs on its own thread so start() can go on to wait for it. An exception
        // there is only printed; the test then fails in the polling loop below.
        Thread server = new Thread(() -> {
            try {
                DeVISor.main();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon, so a still-running server does not keep the test JVM alive after stop(), which
        // stops only Fuseki.
        server.setDaemon(true);
        server.start();
        // Tries to connect up to 101 times, 100 ms apart, so it waits about 10 seconds; the last
        // failed attempt's exception is rethrown to fail the whole class.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("localhost", Configuration.DEVISOR_PORT)) {
                break;
            } catch (Exception e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
        // The client is built only once the port is known to accept connections.
        client = new DeVISorClient("localhost", Configuration.DEVISOR_PORT);
    }

    @AfterClass
    public static void stop() {
        fuseki.stop();
    }

    @Test
    public void initializeUpdateQueryAndDelete() throws Exception {
        // initialize must run before the queries below, which depend on the ontology it loads and
        // the inferences it adds.
        client.initialize();
        // initialize inferred the ontology's inverse property for the shipped individual
        assertTrue(client.runSparqlQueryFromString(PREFIX
                + "SELECT ?d WHERE { home:LivingRoom home:contains ?d }").contains("LivingRoomLamp"));

        client.runSparqlUpdateFromString(PREFIX
                + "INSERT DATA { home:KitchenLamp a home:Lamp ; home:locatedIn home:Kitchen . }");
        // KitchenLamp is asserted only as a home:Lamp, so finding home#Device among its types
        // shows that the update was reasoned over.
        String result = client.runSparqlQueryFromString(PREFIX
                + "SELECT ?type WHERE { home:KitchenLamp a ?type }");
        assertTrue(result, result.contains("home#Device"));

        client.runSparqlUpdateFromString(PREFIX + "DELETE DATA { home:KitchenLamp home:locatedIn home:Kitchen . }");
        assertFalse(client.runSparqlQueryFromString(PREFIX
                + "SELECT ?r WHERE { home:KitchenLamp home:locatedIn ?r }").contains("Kitchen"));

        // DELETE DATA re-reasons from the store: the deleted type no longer yields inferences
        client.runSparqlUpdateFromString(PREFIX + "INSERT DATA { home:Probe a home:Sensor . }");
        client.runSparqlUpdateFromString(PREFIX + "DELETE DATA { home:Probe a home:Sensor . }");
        // The subClassOf axiom is added only after Probe's type was deleted. If the reasoner still
        // held Probe as a Sensor, this insert would make Probe a Detector and the assertion below
        // would fail.
        client.runSparqlUpdateFromString(PREFIX + "INSERT DATA { home:Sensor <" + RDFS_SUB_CLASS + "> home:Detector . }");
        assertFalse(client.runSparqlQueryFromString(PREFIX
                + "SELECT ?t WHERE { home:Probe a ?t }").contains("Detector"));
    }

    @Test
    public void ruleBaseHelperTriplesAreNotInferred() throws Exception {
        // Uses the reasoner directly, without the server or the store.
        BaseVISorManager reasoner = new BaseVISorManager();
        reasoner.initialize();
        // an intersection whose list nodes are named: owl2rl's list helper facts have no blank node
        reasoner.insertFacts("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns:owl=\"http://www.w3.org/2002/07/owl#\">"
                + "<owl:Class rdf:about=\"http://www.beldevel.com/ontologies/home#LitLamp\"><owl:intersectionOf rdf:resource=\"http://www.beldevel.com/ontologies/home#L1\"/></owl:Class>"
                + "<rdf:Description rdf:about=\"http://www.beldevel.com/ontologies/home#L1\"><rdf:first rdf:resource=\"http://www.beldevel.com/ontologies/home#Lamp\"/>"
                + "<rdf:rest rdf:resource=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#nil\"/></rdf:Description></rdf:RDF>");
        // The diff holds only the facts the inference added. LitLamp must appear among them, while
        // owl2rl's _listMember helper facts must not.
        String inferred = reasoner.runInferenceAndGetDiff();
        assertTrue(inferred, inferred.contains("LitLamp"));
        assertFalse(inferred, inferred.contains("_listMember"));
    }

    @Test
    public void oversizedBodyGetsItsAnswer() throws Exception {
        // a body well past the limit, sent whole as curl sends it, still gets the error answer
        int size = Configuration.MAX_HTTP_CONTENT_SIZE + 256 * 1024;
        try (Socket socket = new Socket("localhost", Configuration.DEVISOR_PORT)) {
            // Connection: close makes the server end the stream after its answer, so readAllBytes
            // returns. The declared length matches the body actually sent.
            socket.getOutputStream().write(("POST / HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\nContent-Length: "
                    + size + "\r\n\r\n" + StringUtils.repeat(' ', size)).getBytes(StandardCharsets.UTF_8));
            assertTrue(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("larger than"));
        }
    }

    @Test
    public void errorAnswers() throws Exception {
        // Each request lacks one part of a valid JSON-RPC call. The expected texts must match the
        // server's messages exactly, since contains compares them character for character.
        assertTrue(post("{not json").contains("not a well-formed JSON-RPC request"));
        assertTrue(post("{\"jsonrpc\":\"2.0\",\"method\":\"initialize\"}").contains("Request ID is missing."));
        assertTrue(post("{\"jsonrpc\":\"2.0\",\"id\":\"1\"}").contains("Method name is missing"));
        assertTrue(post("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"fly\"}").contains("Unsupported method: fly"));
        assertTrue(post("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"execute_sparql_query\",\"params\":[]}")
                .contains("The paratmeters array is empty."));
        try {
            // The query is well-formed JSON-RPC, but the store rejects its SPARQL, so the client
            // throws with the store's message.
            client.runSparqlQueryFromString("SELECT nonsense");
            fail("a bad query must come back as an error");
        } catch (Exception e) {
            // the store's parse error comes back to the client
            assertTrue(e.getMessage(), e.getMessage().startsWith("Lexical error at line 1, column 16."));
        }
    }

    /**
     * Sends a raw body to the DeVISor root and returns the response body whatever the status code,
     * because BodyHandlers.ofString does not throw on an error status.
     */
    private static String post(String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + Configuration.DEVISOR_PORT))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
    @Test
    public void consoleAppenderWithoutThresholdCountsAsDebugging() {
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        // Copies the current appenders before removing them, so the finally block can restore
        // them.
        List<Appender> shipped = Collections.list((Enumeration<Appender>) root.getAllAppenders());
        root.removeAllAppenders();
        // A console appender with no threshold set is the only appender while display() runs.
        root.addAppender(new ConsoleAppender(new PatternLayout("%m%n")));
        try {
            assertTrue(Configuration.display().contains("Console debugging enabled: true"));
        } finally {
            root.removeAllAppenders();
            shipped.forEach(root::addAppender);
        }
    }
}

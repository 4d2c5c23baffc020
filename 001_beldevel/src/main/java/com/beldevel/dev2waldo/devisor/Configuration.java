/*
 * Loads the server's settings once, in a static initializer, from conf/devisor.properties and
 * exposes them as static fields. Initialization first configures log4j and sets ARQ as the default
 * update syntax. It then reads the required keys (triple-store host, dataset and port), failing
 * with IllegalArgumentException when they are absent or invalid, and reads the optional keys with
 * fallback defaults. The debug flags are forced to false unless the root logger's console appender
 * passes DEBUG. Ontology files in the onts directory are listed lazily and cached, and that
 * listing feeds the URI map, URI set and path set on first request.
 */
package com.beldevel.dev2waldo.devisor;

import com.beldevel.dev2waldo.devisor.util.OwlUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.jena.query.Syntax;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration {
    private static final String DEVISOR_PORT_KEY = "devisor.port";
    private static final String MAX_HTTP_CONTENT_SIZE_KEY = "http.content.size.max";
    private static final String TRIPLE_STORE_HOST_KEY = "triple.store.host";
    private static final String TRIPLE_STORE_HOST_DATASET_KEY = "triple.store.dataset";
    private static final String PRINT_SPARQL_KEY = "print.sparql";
    private static final String TIME_API_OPERATIONS_KEY = "time.api.operations";
    private static final String TIME_ATOMIC_OPERATIONS_KEY = "time.atomic.operations";
    private static final String COUNT_FACTS_KEY = "count.facts";
    private static final String MAKE_FILE_SNAPSHOTS_KEY = "make.file.snapshots";
    private static final String TRIPLE_STORE_SKIP_BLANK_SUBJECTS_KEY = "triple.store.skip.blank.subjects";
    private static final String TRIPLE_STORE_SKIP_BLANK_PREDICATES_KEY = "triple.store.skip.blank.predicates";
    private static final String TRIPLE_STORE_SKIP_BLANK_OBJECTS_KEY = "triple.store.skip.blank.objects";
    private static final String SKIP_BLANK_SUBJECTS_KEY = "reasoner.skip.blank.subjects";
    private static final String SKIP_BLANK_PREDICATES_KEY = "reasoner.skip.blank.predicates";
    private static final String SKIP_BLANK_OBJECTS_KEY = "reasoner.skip.blank.objects";
    private static final String SKIP_NOTHING_SUBJECTS_KEY = "reasoner.skip.nothing.subjects";
    private static final String SKIP_TYPE_THING_KEY = "reasoner.skip.type.thing";
    private static final String SKIP_TYPE_CLASS_KEY = "reasoner.skip.type.class";
    private static final String SKIP_SUBLCASS_THING_KEY = "reasoner.skip.subclass.thing";
    private static final String SKIP_REFLECTIVE_SAMEAS_KEY = "reasoner.skip.reflective.sameAs";
    private static final String SKIP_REFLECTIVE_SUBCLASSOF_KEY = "reasoner.skip.reflective.subClassOf";
    private static final String SKIP_REFLECTIVE_EQUIVALENT_CLASS_KEY = "reasoner.skip.reflective.equivalentClass";
    private static final String SKIP_REFLECTIVE_EQUIVALENT_PROPERTY_KEY = "reasoner.skip.reflective.equivalentProperty";
    private static final String SKIP_REFLECTIVE_SUBPROPERTY_KEY = "reasoner.skip.reflective.subPropertyOf";
    private static final String SKIP_PRIMITIVE_SUBJECTS_KEY = "reasoner.skip.primitive.subjects";
    private static final String SKIP_BASEVISOR_INTERNAL_TRIPLES_KEY = "reasoner.skip.internal.triples";

    /**
     * Inference-option keys that display() prints. The list is read back from the raw properties,
     * so a key missing from the file shows as its stored value, not the default used for the
     * matching field.
     */
    private static final List<String> KEYS = Arrays.asList(TRIPLE_STORE_SKIP_BLANK_SUBJECTS_KEY, TRIPLE_STORE_SKIP_BLANK_PREDICATES_KEY, TRIPLE_STORE_SKIP_BLANK_OBJECTS_KEY,
    		SKIP_BLANK_SUBJECTS_KEY, SKIP_BLANK_PREDICATES_KEY, SKIP_BLANK_OBJECTS_KEY, SKIP_NOTHING_SUBJECTS_KEY, 
    		SKIP_TYPE_THING_KEY, SKIP_TYPE_CLASS_KEY, SKIP_SUBLCASS_THING_KEY,
    		SKIP_REFLECTIVE_SAMEAS_KEY, SKIP_REFLECTIVE_SUBCLASSOF_KEY, SKIP_REFLECTIVE_EQUIVALENT_CLASS_KEY, SKIP_REFLECTIVE_EQUIVALENT_PROPERTY_KEY, SKIP_REFLECTIVE_SUBPROPERTY_KEY,    		
    		SKIP_PRIMITIVE_SUBJECTS_KEY, SKIP_BASEVISOR_INTERNAL_TRIPLES_KEY);
       
    /**
     * Required setting with no default: the static initializer aborts when devisor.port is missing
     * or not an integer.
     */
    public static final int DEVISOR_PORT;
    public static final int MAX_HTTP_CONTENT_SIZE;    
    public static final boolean PRINT_SPARQL;
    public static final boolean TIME_API_OPERATIONS;
    public static final boolean TIME_ATOMIC_OPERATIONS;
    /**
     * The package-private flags are read only by classes in this package, unlike the public ones
     * used by the transport and debugging code.
     */
    static final boolean COUNT_FACTS; 
    public static final boolean MAKE_FILE_SNAPSHOTS;
    static final boolean TRIPLE_STORE_SKIP_BLANK_SUBJECTS;
    static final boolean TRIPLE_STORE_SKIP_BLANK_PREDICATES;
    static final boolean TRIPLE_STORE_SKIP_BLANK_OBJECTS;
    static final boolean SKIP_BLANK_SUBJECTS;
    static final boolean SKIP_BLANK_PREDICATES;
    static final boolean SKIP_BLANK_OBJECTS;    
    static final boolean SKIP_NOTHING_SUBJECTS;
    static final boolean SKIP_TYPE_THING;
    static final boolean SKIP_TYPE_CLASS;
    static final boolean SKIP_SUBLCASS_THING;
    static final boolean SKIP_REFLECTIVE_SAMEAS;
    static final boolean SKIP_REFLECTIVE_SUBCLASSOF;
    static final boolean SKIP_REFLECTIVE_EQUIVALENT_CLASS;
    static final boolean SKIP_REFLECTIVE_EQUIVALENT_PROPERTY;
    static final boolean SKIP_REFLECTIVE_SUBPROPERTY;
    static final boolean SKIP_PRIMITIVE_SUBJECTS;
    static final boolean SKIP_BASEVISOR_INTERNAL_TRIPLES;
 
    /**
     * 1048576 = 1024 * 1024 bytes, used when http.content.size.max is absent.
     */
    private static final int MAX_HTTP_CONTENT_SIZE_DEFAULT = 1048576; // 1MB
    private static final boolean PRINT_SPARQL_DEFAULT = false;
    private static final boolean TIME_API_OPERATIONS_DEFAULT = false;
    private static final boolean TIME_ATOMIC_OPERATIONS_DEFAULT = false;
    private static final boolean COUNT_FACTS_DEFAULT = false;
    private static final boolean MAKE_FILE_SNAPSHOTS_DEFAULT = false;
    
    /**
     * Every skip flag defaults to true, so a properties file without these keys filters all of the
     * listed triple kinds.
     */
    private static final boolean TRIPLE_STORE_SKIP_BLANK_SUBJECT_DEFAULT = true;
    private static final boolean TRIPLE_STORE_SKIP_BLANK_PREDICATES_DEFAULT = true;
    private static final boolean TRIPLE_STORE_SKIP_BLANK_OBJECTS_DEFAULT = true;
     
	private static final boolean SKIP_BLANK_SUBJECTS_DEFAULT = true;
    private static final boolean SKIP_BLANK_PREDICATES_DEFAULT = true;
    private static final boolean SKIP_BLANK_OBJECTS_DEFAULT = true;
    
	private static final boolean SKIP_NOTHING_SUBJECTS_DEFAULT = true;    
    private static final boolean SKIP_TYPE_THING_DEFAULT = true;
    private static final boolean SKIP_TYPE_CLASS_DEFAULT = true;
    private static final boolean SKIP_SUBLCASS_THING_DEFAULT = true;
    private static final boolean SKIP_REFLECTIVE_SAMEAS_DEFAULT = true;
	private static final boolean SKIP_REFLECTIVE_SUBCLASSOF_DEFAULT = true;
	private static final boolean SKIP_REFLECTIVE_EQUIVALENT_CLASS_DEFAULT = true;
	private static final boolean SKIP_REFLECTIVE_EQUIVALENT_PROPERTY_DEFAULT = true;
	private static final boolean SKIP_REFLECTIVE_SUBPROPERTY_DEFAULT = true;
	private static final boolean SKIP_PRIMITIVE_SUBJECTS_DEFAULT = true;
	private static final boolean SKIP_BASEVISOR_INTERNAL_TRIPLES_DEFAULT = true;
    
    /**
     * No absolute prefix is added, so conf/ and the files under it are resolved against the
     * process working directory.
     */
    private static final String CONF_DIR = "conf" + File.separator;
    private static final String CONF_FILE = "devisor.properties";
    private static final String LOG4J_CONF_FILE = "log4j.properties";
    private static final String BVR_CONF_FILE = "bvrconfig.xml";
    /**
     * Resolved against the working directory as well; getOntologyFiles scans only this directory's
     * top level.
     */
    private static final String ONTS_DIR = "onts";
    
    /**
     * Built in the static block by plain string concatenation of host, dataset and a fixed suffix.
     */
    static final String SPARQL_UPDATE_ENDPOINT;
    static final String SPARQL_QUERY_ENDPOINT;
    static final String SPARQL_GRAPH_READ_ENDPOINT;
   
    private static final Logger logger = LoggerFactory.getLogger(Configuration.class);
    /**
     * Guard that makes configureLog4j run the configurator only once per class load, even though
     * both this class and DeVISor call it.
     */
    private static boolean log4jConfigured = false;

    /**
     * Null means the directory has not been scanned yet; the first call to getOntologyFiles fills
     * it and later calls reuse that listing.
     */
    private static Collection<File> ontologyFiles = null;

    private static Collection<String> ontologyPaths = null;
    static Collection<String> ontologyUris = null;
    private static Map<String, String> uri_map = null;
    private static PropertiesConfiguration config;
  
    static {
        // Must come first: isConsoleLogDebugEnabled below inspects the root logger's appenders,
        // which exist only after log4j has read its properties file.
        configureLog4j();

        // Use the lenient ARQ SPARQL syntax
        Syntax.defaultUpdateSyntax = Syntax.syntaxARQ;
        
        // Relative path, for example conf/devisor.properties on a Unix-style separator.
        String configFile = CONF_DIR + CONF_FILE;
        try {
            // Any failure here happens inside class initialization, so the first use of
            // Configuration throws ExceptionInInitializerError and later uses throw
            // NoClassDefFoundError.
            config = new PropertiesConfiguration(configFile);
        } catch (ConfigurationException e) {
            String msg = "Failed to load DeVISor configuration from file " + configFile;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
        // From here on, getters called without a default throw NoSuchElementException for a
        // missing key, while getters given a default still fall back to it.
        config.setThrowExceptionOnMissing(true);

        // Load Triple Host and Dataset
        String host = config.getString(TRIPLE_STORE_HOST_KEY);
        // The empty check also rejects keys that are present but have blank values.
        String datastore = config.getString(TRIPLE_STORE_HOST_DATASET_KEY);
        // Host and dataset are both needed to build the three endpoint URLs at the end of this
        // block.
        if (StringUtils.isEmpty(host) || StringUtils.isEmpty(datastore)) {
        	String msg = "Triple Host is not properly defined in the configuration.";
        	logger.error(msg);
        	throw new IllegalArgumentException(msg);
        }

        // Load DeVISor Port
        try {
            // NoSuchElementException covers a missing key (because of the missing-key setting
            // above), and ConversionException covers a value that is not an integer.
            DEVISOR_PORT = config.getInt(DEVISOR_PORT_KEY);
        } catch (NoSuchElementException | ConversionException e) {
            String msg = "DeVISor JSON-RPC listening port has not been properly defined in the configuration.";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        // Load max HTTP size
        MAX_HTTP_CONTENT_SIZE = config.getInt(MAX_HTTP_CONTENT_SIZE_KEY, MAX_HTTP_CONTENT_SIZE_DEFAULT);

        // Load debugging flags
        boolean enabled = isConsoleLogDebugEnabled();
        // Example: print.sparql=true with a console threshold of INFO gives enabled=false, so
        // PRINT_SPARQL is false whatever the file says.
        PRINT_SPARQL = (enabled) ? config.getBoolean(PRINT_SPARQL_KEY, PRINT_SPARQL_DEFAULT) : false;
        TIME_API_OPERATIONS = (enabled) ? config.getBoolean(TIME_API_OPERATIONS_KEY, TIME_API_OPERATIONS_DEFAULT)
                : false;
        TIME_ATOMIC_OPERATIONS = (enabled) ? config.getBoolean(TIME_ATOMIC_OPERATIONS_KEY, TIME_ATOMIC_OPERATIONS_DEFAULT)
                : false;
        // The same gate applies to each debug flag, so turning console DEBUG off disables all five
        // at once.
        COUNT_FACTS = (enabled) ? config.getBoolean(COUNT_FACTS_KEY, COUNT_FACTS_DEFAULT) : false;
        MAKE_FILE_SNAPSHOTS = (enabled) ? config.getBoolean(MAKE_FILE_SNAPSHOTS_KEY, MAKE_FILE_SNAPSHOTS_DEFAULT) : false;

        // Load inference options
        TRIPLE_STORE_SKIP_BLANK_SUBJECTS = config.getBoolean(TRIPLE_STORE_SKIP_BLANK_SUBJECTS_KEY, 
        		TRIPLE_STORE_SKIP_BLANK_SUBJECT_DEFAULT);
        // The triple-store flags and the reasoner flags below are read from separate keys and
        // never affect one another.
        TRIPLE_STORE_SKIP_BLANK_PREDICATES = config.getBoolean(TRIPLE_STORE_SKIP_BLANK_PREDICATES_KEY, 
        		TRIPLE_STORE_SKIP_BLANK_PREDICATES_DEFAULT);
        TRIPLE_STORE_SKIP_BLANK_OBJECTS = config.getBoolean(TRIPLE_STORE_SKIP_BLANK_OBJECTS_KEY, 
        		TRIPLE_STORE_SKIP_BLANK_OBJECTS_DEFAULT);
                
        // Each flag keeps its default of true unless the file sets the key, and an unparseable
        // value raises ConversionException during initialization.
        SKIP_BLANK_SUBJECTS = config.getBoolean(SKIP_BLANK_SUBJECTS_KEY, SKIP_BLANK_SUBJECTS_DEFAULT);
        SKIP_BLANK_PREDICATES = config.getBoolean(SKIP_BLANK_PREDICATES_KEY, SKIP_BLANK_PREDICATES_DEFAULT);
        SKIP_BLANK_OBJECTS = config.getBoolean(SKIP_BLANK_OBJECTS_KEY, SKIP_BLANK_OBJECTS_DEFAULT);
        
        SKIP_NOTHING_SUBJECTS = config.getBoolean(SKIP_NOTHING_SUBJECTS_KEY, SKIP_NOTHING_SUBJECTS_DEFAULT);
        SKIP_TYPE_THING = config.getBoolean(SKIP_TYPE_THING_KEY, SKIP_TYPE_THING_DEFAULT);
        SKIP_TYPE_CLASS = config.getBoolean(SKIP_TYPE_CLASS_KEY, SKIP_TYPE_CLASS_DEFAULT);
        SKIP_SUBLCASS_THING = config.getBoolean(SKIP_SUBLCASS_THING_KEY, SKIP_SUBLCASS_THING_DEFAULT);
        
        SKIP_REFLECTIVE_SAMEAS = config.getBoolean(SKIP_REFLECTIVE_SAMEAS_KEY, SKIP_REFLECTIVE_SAMEAS_DEFAULT);
        SKIP_REFLECTIVE_SUBCLASSOF = config.getBoolean(SKIP_REFLECTIVE_SUBCLASSOF_KEY, SKIP_REFLECTIVE_SUBCLASSOF_DEFAULT);
        SKIP_REFLECTIVE_EQUIVALENT_CLASS = config.getBoolean(SKIP_REFLECTIVE_EQUIVALENT_CLASS_KEY, SKIP_REFLECTIVE_EQUIVALENT_CLASS_DEFAULT);
        SKIP_REFLECTIVE_EQUIVALENT_PROPERTY = config.getBoolean(SKIP_REFLECTIVE_EQUIVALENT_PROPERTY_KEY, SKIP_REFLECTIVE_EQUIVALENT_PROPERTY_DEFAULT);        
        SKIP_REFLECTIVE_SUBPROPERTY = config.getBoolean(SKIP_REFLECTIVE_SUBPROPERTY_KEY, SKIP_REFLECTIVE_SUBPROPERTY_DEFAULT);
        SKIP_PRIMITIVE_SUBJECTS = config.getBoolean(SKIP_PRIMITIVE_SUBJECTS_KEY, SKIP_PRIMITIVE_SUBJECTS_DEFAULT);
        SKIP_BASEVISOR_INTERNAL_TRIPLES = config.getBoolean(SKIP_BASEVISOR_INTERNAL_TRIPLES_KEY, SKIP_BASEVISOR_INTERNAL_TRIPLES_DEFAULT);
        
        // Generate triple store endpoints
        SPARQL_QUERY_ENDPOINT = host + datastore + "/sparql";
        // No separator is added between host and dataset. Example: host "H/" and dataset "ds" give
        // "H/ds/update", while host "H" would give "Hds/update".
        SPARQL_UPDATE_ENDPOINT = host + datastore + "/update";
        SPARQL_GRAPH_READ_ENDPOINT = host + datastore + "/get";
    }

    /**
     * Returns the answer of the first ConsoleAppender found on the root logger. In log4j,
     * isAsSevereAsThreshold(DEBUG) is true when that appender has no threshold or a threshold at
     * DEBUG or lower. Only the appender threshold is checked, not the root logger's level.
     */
    private static boolean isConsoleLogDebugEnabled() {
        org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
        Enumeration<?> apps = rootLogger.getAllAppenders();
        while (apps.hasMoreElements()) {
            Appender appender = (Appender) apps.nextElement();
            if (appender instanceof ConsoleAppender) {
                ConsoleAppender console = (ConsoleAppender) appender;
                return console.isAsSevereAsThreshold(Level.DEBUG);
            }
        }
        // Returns false when the root logger has no console appender, for example when it logs
        // only to files.
        return false;
    }

    /**
     * Builds a multi-line, tab-indented summary for the startup debug log. It reads the
     * already-initialized static fields, so calling it first triggers the static block.
     */
    public static String display() {
        StringBuffer sb = new StringBuffer();
        sb.append("\tDeVISor Server settings:");
        sb.append("\n\t\tListening port: " + DEVISOR_PORT);
        // The US locale gives fixed grouping, so the default prints as "1,048,576 bytes" on any
        // platform.
        sb.append("\n\t\tHTTP content max size: "
                + NumberFormat.getNumberInstance(Locale.US).format(MAX_HTTP_CONTENT_SIZE) + " bytes");
        sb.append("\n\n\tTriple Store SPARQL Endpoints:");
        sb.append("\n\t\tQUERY: " + SPARQL_QUERY_ENDPOINT);
        sb.append("\n\t\tUPDATE: " + SPARQL_UPDATE_ENDPOINT);
        sb.append("\n\t\tGRAPH (Read-only): " + SPARQL_GRAPH_READ_ENDPOINT + "\n\n");
        sb.append("\tDebug options:");
        // Recomputed on each call rather than cached, so it reflects the appenders as they are
        // when display() runs.
        sb.append("\n\t\tConsole debugging enabled: " + isConsoleLogDebugEnabled());
        sb.append("\n\t\tPrint SPARQL: " + PRINT_SPARQL);
        sb.append("\n\t\tTime API operations: " + TIME_API_OPERATIONS);
        sb.append("\n\t\tTime atomic operations: " + TIME_ATOMIC_OPERATIONS);
        sb.append("\n\t\tCount facts: " + COUNT_FACTS);
        sb.append("\n\t\tMake file snapshots: " + MAKE_FILE_SNAPSHOTS  + "\n\n");
        sb.append("\tInference options:");
        // Prints the raw property value for each key, so it can differ from the boolean field that
        // fell back to its default.
        KEYS.forEach(key -> sb.append("\n\t\t" + key + " = " + config.getProperty(key)));       
        return sb.toString();
    }

    /**
     * Called from this class's static block and from DeVISor's static block. Whichever runs first
     * does the work, and the log4jConfigured flag turns every later call into a no-op.
     */
    public static void configureLog4j() {
        if (log4jConfigured)
            return;

        String log4jConfig = CONF_DIR + LOG4J_CONF_FILE;
        // PropertyConfigurator reads the file at this relative path and sets up the root logger
        // and appenders that isConsoleLogDebugEnabled inspects.
        PropertyConfigurator.configure(log4jConfig);
        logger.trace("Configured log4j (via " + log4jConfig + ")...");
        log4jConfigured = true;
    }

    /**
     * Returns the same path configureLog4j loads.
     */
    static String getLog4jConfigPath() {
        return CONF_DIR + LOG4J_CONF_FILE;
    }

    static String getBvrConfigPath() {
        return CONF_DIR + BVR_CONF_FILE;
    }

    /**
     * Maps each ontology's default namespace, obtained from OwlUtils.getNamespaces, to that file's
     * file: URI. It is built once and the same map instance is returned afterwards. Files with no
     * default namespace are logged and left out. When two files share a namespace, the one
     * iterated later overwrites the earlier entry.
     */
    static Map<String, String> getUriMap() {
        if (uri_map == null) {

            uri_map = new HashMap<String, String>();

            for (File f : getOntologyFiles()) {
                String ns = OwlUtils.getNamespaces(f.getAbsolutePath());

                if (ns == null) {
                    logger.error("Ontology file " + f.getPath() + " does not have a default namespace.");
                    continue;
                }

                // f.toURI() yields an absolute URI such as file:/.../onts/x.owl, so the entry does
                // not depend on the working directory once it is built.
                uri_map.put(ns, f.toURI().toString());
            }
        }

        return uri_map;
    }

    /**
     * The same file URIs as the values of getUriMap, but it includes files without a default
     * namespace. The HashSet drops duplicates and keeps no order.
     */
    static Collection<String> getOntologyUris() {
        if (ontologyUris == null) {
            ontologyUris = new HashSet<String>();
            for (File f : getOntologyFiles()) {
                ontologyUris.add(f.toURI().toString());
            }
        }

        return ontologyUris;
    }

    /**
     * Absolute filesystem paths of the same cached file listing, also held in an unordered HashSet
     * built once.
     */
    static Collection<String> getOntologyPaths() {
        if (ontologyPaths == null) {
            ontologyPaths = new HashSet<String>();
            for (File f : getOntologyFiles()) {
                ontologyPaths.add(f.getAbsolutePath());
            }
        }

        return ontologyPaths;
    }

    /**
     * Shared source for the three lazy collections above. It lists files with the .owl extension
     * directly in onts, with recursion disabled by the false flag, and caches that listing for the
     * life of the class.
     */
    private static Collection<File> getOntologyFiles() {
        if (ontologyFiles == null) {
            ontologyFiles = FileUtils.listFiles(new File(ONTS_DIR), new String[] { "owl" }, false);
        }

        // Returns an empty list instead of null if nothing is cached, so callers can iterate the
        // result without a null check.
        return ontologyFiles == null ? Collections.emptyList() : ontologyFiles;
    }
}

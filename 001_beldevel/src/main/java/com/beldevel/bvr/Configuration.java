package com.beldevel.bvr;

import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Level;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The settings of the BaseVISor engine: its parameters, its named sources (rule bases and
 * translation scripts), the global constants given by the user and the reporter of its output.
 * <p>
 * A configuration file is an XML document of this form:
 * 
 * <pre>
 * &lt;configuration&gt;
 *   &lt;parameter name="MetricsLevel" value="NONE"/&gt;
 *   &lt;source name="owl2rl" file="conf/owl2rl.bvr"/&gt;
 *   &lt;language name="RuleML" file="conf/ruleml.xsl"/&gt;
 * &lt;/configuration&gt;
 * </pre>
 * 
 * A parameter's name is one of the names of {@link Parameter}. A source names a BVR document
 * that documents include by its name; a language names an XSLT script that translates the
 * content of the translate elements in that language. Files are relative to the working folder.
 */
public class Configuration {

    /**
     * A common log for configurations.
     */
    private static final BaseLogger log = new BaseLogger(Configuration.class);

    /**
     * The parameters of the engine, each with its default value (null if it has none).
     */
    public enum Parameter {
        /** When to check consistency: none, load, completion or all. */
        CheckConsistency(null),
        /** Remove the temporary files of the OWL parsers. */
        CleanupParserTemp("true"),
        /** The name of the source that checks consistency. */
        ConsistencyChecker(null),
        /** Construct blank nodes for literals. */
        ConstructLiteralBlanks("false"),
        /** Check the ranges of data properties after inferencing. */
        DataPropertyRangeCheck("false"),
        /** Apply the semantics of the OWL 2 datatypes. */
        DatatypeSemantics("false"),
        /** Turn on debugging output. */
        Debug("false"),
        /** Make negations dynamic unless they say otherwise. */
        DefaultDynamicNegation("false"),
        /** Index the memories of the Rete network eagerly. */
        EagerIndexing("false"),
        /** The level of metrics: NONE, LOW, MEDIUM or HIGH. */
        MetricsLevel("LOW"),
        /** The level of optimization: NONE, LOW, MEDIUM or HIGH. */
        OptimizationLevel("NONE"),
        /** Resolve references to local resources. */
        ResolveLocalResources("true"),
        /** The level of validation of asserted facts: NONE, LOW or HIGH. */
        ReteValidationLevel(null),
        /** Stack pending facts instead of queueing them. */
        StackPendingFacts("false"),
        /** Stop the data property range check at the first invalid value. */
        StopOnFirstInvalidDataProperty("false"),
        /** Treat the OWL input strictly. */
        Strict("false");

        /**
         * The value of this parameter when no configuration sets it.
         */
        private final String defaultValue;

        private Parameter(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * The values of the parameters.
     */
    private final Map<Parameter, String> values = new EnumMap<Parameter, String>(Parameter.class);

    /**
     * The files of the named sources.
     */
    private final Map<String, String> sourceFiles = new HashMap<String, String>();

    /**
     * The names of the sources that are scripts.
     */
    private final Set<String> languages = new HashSet<String>();

    /**
     * The values of the global constants by name.
     */
    private Map<String, String> globalToValue = Collections.emptyMap();

    /**
     * The datatypes of the global constants by name.
     */
    private Map<String, String> globalToDatatype = Collections.emptyMap();

    /**
     * Where the engine reports its output.
     */
    private PrintWriter reporter = new PrintWriter(System.out, true);

    /**
     * Constructs a configuration with the default values of the parameters and no sources.
     * 
     * @exception BaseException Thrown if the configuration can't be constructed.
     */
    public Configuration() throws BaseException {
        for (Parameter parameter : Parameter.values()) {
            if (parameter.defaultValue != null) {
                values.put(parameter, parameter.defaultValue);
            }
        }
    }

    /**
     * Constructs a configuration from the given configuration file; parameters the file does not
     * set keep their default values.
     * 
     * @param path The path of a configuration file.
     * @exception BaseException Thrown if the file can't be read or isn't a valid configuration.
     */
    public Configuration(String path) throws BaseException {
        this();

        Document document = new BaseSource(path).getDOM();
        Element root = document.getDocumentElement();
        if (!"configuration".equals(root.getLocalName())) {
            throw new BaseException("Configuration", "The root element of " + path + " is not configuration.");
        }

        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            String kind = element.getLocalName();
            String name = element.getAttribute("name");

            if (kind.equals("parameter")) {
                Parameter parameter;
                try {
                    parameter = Parameter.valueOf(name);
                } catch (IllegalArgumentException ex) {
                    throw new BaseException("Configuration", "Unknown parameter \"" + name + "\" in " + path);
                }
                values.put(parameter, element.getAttribute("value").trim());
            } else if (kind.equals("source") || kind.equals("language")) {
                sourceFiles.put(name, element.getAttribute("file"));
                if (kind.equals("language")) {
                    languages.add(name);
                }
            } else {
                throw new BaseException("Configuration", "Unknown element \"" + kind + "\" in " + path);
            }
        }
    }

    /**
     * Returns the value of a parameter.
     * 
     * @param parameter A parameter.
     * @return The value of the parameter, or null if it has none.
     */
    public String getValue(Parameter parameter) {
        return values.get(parameter);
    }

    /**
     * Sets the value of a parameter.
     * 
     * @param parameter A parameter.
     * @param value The new value of the parameter.
     */
    public void setValue(Parameter parameter, String value) {
        values.put(parameter, value);
    }

    /**
     * Returns the value of a parameter as a boolean: yes, true or on are true.
     * 
     * @param parameter A parameter.
     * @return The boolean value of the parameter, false if it has none.
     */
    public boolean getBooleanValue(Parameter parameter) {
        return Level.booleanOf(values.get(parameter), false);
    }

    /**
     * Returns the value of a parameter as a constant of an enumeration, regardless of case.
     * 
     * @param enumClass The enumeration.
     * @param parameter A parameter.
     * @return The constant the value names, or null if it names none.
     */
    public <E extends Enum<E>> E getEnumValue(Class<E> enumClass, Parameter parameter) {
        String value = values.get(parameter);
        if (value == null) {
            return null;
        }
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(value.trim())) {
                return constant;
            }
        }
        return null;
    }

    /**
     * Returns a new source for the named rule base or language.
     * 
     * @param name The name of a source.
     * @return A source, or null if there is no such source or its file can't be found.
     */
    public BaseSource getSource(String name) {
        String file = sourceFiles.get(name);
        if (file == null) {
            return null;
        }

        try {
            BaseSource source = new BaseSource(file);
            if (languages.contains(name)) {
                source.setLanguageFlag();
            }
            return source;
        } catch (BaseException ex) {
            log.error("The source \"" + name + "\" is not available: " + ex);
            return null;
        }
    }

    /**
     * Sets the global constants.
     * 
     * @param globalToValue The values of the global constants by name, or null if there are none.
     * @param globalToDatatype The datatypes of the global constants by name, or null if none has
     *            a datatype.
     */
    public void setGlobalValues(Map<String, String> globalToValue, Map<String, String> globalToDatatype) {
        this.globalToValue = globalToValue == null ? Collections.<String, String> emptyMap() : globalToValue;
        this.globalToDatatype = globalToDatatype == null ? Collections.<String, String> emptyMap()
                : globalToDatatype;
    }

    /**
     * Returns the names of the global constants.
     * 
     * @return The names of the global constants.
     */
    public Set<String> getGlobalConstantNames() {
        return globalToValue.keySet();
    }

    /**
     * Returns the value of a global constant.
     * 
     * @param name The name of a global constant.
     * @return The value of the global constant, or null if there is none.
     */
    public String getGlobalConstant(String name) {
        return globalToValue.get(name);
    }

    /**
     * Returns the datatype of a global constant.
     * 
     * @param name The name of a global constant.
     * @return The datatype of the global constant, or null if it has none.
     */
    public String getGlobalDatatype(String name) {
        return globalToDatatype.get(name);
    }

    /**
     * Returns where the engine reports its output; the standard output unless set.
     * 
     * @return The reporter.
     */
    public PrintWriter getReporter() {
        return reporter;
    }

    /**
     * Sets where the engine reports its output.
     * 
     * @param reporter The reporter.
     */
    public void setReporter(PrintWriter reporter) {
        this.reporter = reporter;
    }

}

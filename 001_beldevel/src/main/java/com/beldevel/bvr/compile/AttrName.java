package com.beldevel.bvr.compile;

import org.xml.sax.Attributes;

/**
 * Each name has a name and a name space. The name space, when present, is used
 * as a prefix to look up the attribute if it is not found by its plain name.
 * 
 * @brief Names of attributes supported by the parser
 */
public enum AttrName {

    /**
     * Variable attribute.
     */
    VARIABLE("variable", null), /**
     * Resource attribute, also looked up with the rdf prefix.
     */
    RESOURCE("resource", "rdf"),

    /** Datatype for a literal */
    DATATYPE("datatype", "rdf"), /**
     * Language for a literal **/
    LANGUAGE("lang", "xml"), /** Name */
    NAME("name", null), /** Name of a Factbase to use */
    FACTBASE("factbase", null), /** Name of a context */
    CONTEXT("context", null), /** Whether a fact is dynamic */
    DYNAMIC("dynamic", null), /** Identifier */
    ID("id", null), /** Value */
    VALUE("value", null), /** Reference */
    REF("ref", null), /** Weight */
    WEIGHT("weight", null), /** subject of a triple expressed as an attribute */
    SUBJECT("subject", null), /** predicate of a triple expressed as an attribute */
    PREDICATE("predicate", null), /** object of a triple expressed as an attribute */
    OBJECT("object", null),
    /** triple select key */
    TRIPLE("triple", null),

    /** Anonymous variable */
    ANONVAR("anonVar", null),

    /** Existential variable */
    EXISTVAR("existentialVar", null),

    /** Include's path */
    PATH("path", null),

    /** Include's jar */
    JAR("jar", null),

    /** Include's url */
    URL("url", null), /** include's language */
    /**
     * Shares the plain name "lang" with LANGUAGE. Only LANGUAGE also falls back to "xml:lang".
     */
    LANG("lang", null), /** include's relative path */
    RELPATH("relativePath", null),

    /** rule salience */
    SALIENCE("salience", null), /** rule state */
    STATE("state", null), /** rule trace */
    TRACE("trace", null),

    /** rulebase groups */
    GROUPS("groups", null),

    /** controls */
    PRINT_GRAPH("print_graph", null), /** Print the initial RETE network */
    PRINT_INITIAL_RETE("print_rete", null), /** Print the final RETE network */
    PRINT_FINAL_RETE("print_final_rete", null), /** Print timing */
    PRINT_TIMING("print_timing", null), /** Print the details of the fact base */
    PRINT_FACTS("print_facts", null), /** Print the initial facts in the fact base */
    PRINT_INITIAL_FACTS("initial_facts", null), /** Print the final facts in the fact base */
    PRINT_FINAL_FACTS("final_facts", null), /** Print the inferred facts in the fact base */
    PRINT_INFERRED_FACTS("inferred_facts", null), /** Print the RuleML facts */
    RULEML_FACTS("ruleml_facts", null), /** Run the queries */
    RUN_QUERIES("query", null), /** Construct blank nodes for literals */
    CONSTRUCT_LITERAL_BLANKS("literal_blanks", null), /** Print all events */
    PRINT_ALL_EVENTS("all_events", null), /** Whether to stack pending facts */
    STACK_PENDING_FACTS("stack_pending_facts", null), /** XML output */
    XML_OUTPUT("xml_output", null), /** Report file name */
    REPORT_FILE_NAME("report_file_name", null),

    /** Sort order */
    ORDER("order", null), /** Index */
    INDEX("index", null);

    private String name;
    private String space;

    /**
     * A null space means the attribute is looked up only by its plain name.
     */
    private AttrName(String name, String space) {
        this.name = name;
        this.space = space;
    }

    /**
     * @return the name of the attribute
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return the name space of the attribute
     */
    public String getNameSpace() {
        return this.space;
    }

    /**
     * @param A
     *            the attribute to search
     * @return the value found within a given key in the SAX attributes
     */
    public String getValue(Attributes A) {
        if (A == null) {
            return null;
        }
        // The plain name always wins. The prefixed form is tried only when the plain one is
        // absent, so RESOURCE reads "resource" first and then "rdf:resource".
        String value = A.getValue(this.name);

        if (value == null) {
            if (this.space != null) {
                // An attribute present with an empty value counts as found, so it does not fall
                // back to the prefixed form.
                value = A.getValue(this.space + ":" + this.name);
            }
        }

        return value;
    }
}

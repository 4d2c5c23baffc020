/*
 * Holds the namespace strings and full IRIs of XML Schema, RDF, RDFS and OWL terms as interface
 * constants, which Java makes implicitly public, static and final, so any class can read them or
 * implement the interface to use them unqualified. Some IRIs are built by joining a prefix and a
 * local name, and others are spelled out in full, so the same text appears in both forms. The
 * length constants at the end let a caller cut a namespace off an IRI with substring.
 */
package com.beldevel.owlapi;

/**
 * Constants related to OWL parsing that are used by other callers.
 * Covers the XMLSchema, RDF, RDFS and OWL namespaces.
 */
public interface VisConstants {
    //XML Schema prefix and datatype local names
    public static final String SCHEMA_PREFIX = "http://www.w3.org/2001/XMLSchema#";
    /**
     * Local names only, without the namespace; the full datatype IRI is SCHEMA_PREFIX followed by
     * one of these, so SCHEMA_PREFIX + XSD_INT gives the same string as XSD_INT_URI.
     */
    public static final String XSD_STRING = "string";
    public static final String XSD_NORMALIZED_STR = "normalizedString";
    public static final String XSD_TOKEN = "token";
    public static final String XSD_LANGUAGE = "language";
    public static final String XSD_NAME = "Name";
    public static final String XSD_NCNAME = "NCNAME";
    public static final String XSD_NMTOKEN = "NMTOKEN";
    public static final String XSD_BOOLEAN = "boolean";
    public static final String XSD_LONG = "long";
    public static final String XSD_SHORT = "short";
    public static final String XSD_BYTE = "byte";
    public static final String XSD_UNSIGNED_LONG = "unsignedLong";
    public static final String XSD_UNSIGNED_INT = "unsignedInt";
    public static final String XSD_UNSIGNED_SHORT = "unsginedShort";
    public static final String XSD_UNSIGNED_BYTE = "unsignedByte";
    public static final String XSD_INT = "int";
    public static final String XSD_INTEGER = "integer";
    public static final String XSD_DECIMAL = "decimal";
    public static final String XSD_NEGATIVE_INTEGER = "negativeInteger";
    public static final String XSD_NONNEGATIVE_INTEGER = "nonNegativeInteger";
    public static final String XSD_NONPOSITIVE_INTEGER = "nonPositiveInteger";
    public static final String XSD_POSITIVE_INTEGER = "positiveInteger";
    public static final String XSD_BINARY = "hexBinary";
    public static final String XSD_BASE64_BINARY = "base64Binary";
    public static final String XSD_FLOAT = "float";
    public static final String XSD_DOUBLE = "double";
    public static final String XSD_DATETIME = "dateTime";
    public static final String XSD_DATETIMESTAMP = "dateTimeStamp";
    public static final String XSD_DURATION = "duration";
    public static final String XSD_TIME = "time";

    //The OWL Prefix for Constants defined by OWL Schema
    public static final String OWL_PREFIX = "http://www.w3.org/2002/07/owl#";

    //OWL URIs
    public static final String MIN_CARDINALITY_URI = OWL_PREFIX + "minCardinality";
    /**
     * Each of these joins two constant strings, so the compiler folds it into one compile-time
     * constant that can be compared with equals against IRIs read from a parsed ontology.
     */
    public static final String MAX_CARDINALITY_URI = OWL_PREFIX + "maxCardinality";
    public static final String MIN_QUAL_CARDINALITY_URI = OWL_PREFIX + "minQualifiedCardinality";
    public static final String MAX_QUAL_CARDINALITY_URI = OWL_PREFIX + "maxQualifiedCardinality";
    public static final String CARDINALITY_URI = OWL_PREFIX + "cardinality";
    public static final String VERSIONINFO_URI = OWL_PREFIX + "versionInfo";
    public static final String IMPORT_URI = OWL_PREFIX + "imports";
    
    //Full XML Schema datatype URIs
    public static final String XSD_STRING_URI = "http://www.w3.org/2001/XMLSchema#string";
    /**
     * These are spelled out in full rather than built from SCHEMA_PREFIX, so a change to that
     * prefix would not reach them; each must stay equal to SCHEMA_PREFIX plus the matching local
     * name above.
     */
    public static final String XSD_INT_URI = "http://www.w3.org/2001/XMLSchema#int";
    public static final String XSD_LONG_URI = "http://www.w3.org/2001/XMLSchema#long";
    public static final String XSD_INTEGER_URI = "http://www.w3.org/2001/XMLSchema#integer";
    public static final String XSD_FLOAT_URI = "http://www.w3.org/2001/XMLSchema#float";
    public static final String XSD_DOUBLE_URI = "http://www.w3.org/2001/XMLSchema#double";
    
    public static final String RDF_PREFIX = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	public static final String RDF_TYPE = RDF_PREFIX + "type";
	public static final String RDF_TEXT = RDF_PREFIX + "text";
	public static final String RDFS_PREFIX = "http://www.w3.org/2000/01/rdf-schema#";
	
	/*
	 * Items used constantly in DataType maintenance
	 */
	public static final String OWLPREFIX_DATAPROP = "http://www.w3.org/2002/07/owl#DataProperty";
	/**
	 * These are full literals in the OWL and RDFS namespaces; OWLPREFIX_DATATYPE below is built
	 * from RDFS_PREFIX, so it names a term in the RDFS namespace.
	 */
	public static final String OWL_ONDATATYPE = "http://www.w3.org/2002/07/owl#onDatatype";
	public static final String OWLPREFIX_DATATYPEPROP = "http://www.w3.org/2002/07/owl#DatatypeProperty";
	public static final String RDFS_RANGE = "http://www.w3.org/2000/01/rdf-schema#range";
	public static final String OWLPREFIX_DATATYPE = RDFS_PREFIX + "Datatype";
	public static final String RDF_PLAIN_LITERAL = RDF_PREFIX + "PlainLiteral";
	public static final String RDF_XML_LITERAL = RDF_PREFIX + "XMLLiteral";
	public static final String RDFS_LITERAL = RDFS_PREFIX + "Literal";
	/**
	 * Holds the same string as RDF_XML_LITERAL, so comparing against either constant gives the
	 * same result.
	 */
	public static final String RDF_XMLLITERAL = RDF_PREFIX + "XMLLiteral";
	public static final String OWL_EQUIV_CLASS = "http://www.w3.org/2002/07/owl#equivalentClass";
	public static final String OWL_EQUIV_PROPERTY = "http://www.w3.org/2002/07/owl#equivalentProperty";
	public static final String RDF_FIRST = RDF_PREFIX + "first";			//Used in parsing construct data intersection.
	/**
	 * With RDF_FIRST and RDF_NIL this walks an RDF collection: first gives an item, rest gives the
	 * remaining list, and a rest pointing at nil marks the end.
	 */
	public static final String RDF_REST = RDF_PREFIX + "rest";
	public static final String RDF_NIL = RDF_PREFIX + "nil";
	/**
	 * The object of an owl:intersectionOf triple is the head of such a list of members.
	 */
	public static final String OWL_INTERSECTIONOF = "http://www.w3.org/2002/07/owl#intersectionOf";
	
	/*
	 * Some Useful constants related to Object Ontology Properties.
	 */
	public static final String RDFS_COMMENT = RDFS_PREFIX + "comment";
	public static final String RDFS_ISDEFINEDBY = RDFS_PREFIX + "isDefinedBy";
	public static final String RDFS_SEEALSO = RDFS_PREFIX + "seeAlso";
	public static final String OWL_PRIORVERSION = OWL_PREFIX + "priorVersion";
	public static final String OWL_INCOMPTIBLEWITH = OWL_PREFIX + "incompatibleWith";
	public static final String RDFS_LABEL = RDFS_PREFIX + "label";
	public static final String OWL_DEPRECATED = OWL_PREFIX + "deprecated";
	public static final String OWL_ANNOTATIONPROP = OWL_PREFIX + "AnnotationProperty";
	public static final String OWL_BKWDCOMPACT = OWL_PREFIX + "backwardCompatibleWith";
	
	public static final String OWL_THING = OWL_PREFIX + "Thing";
	public static final String RDFS_SUBCLASS = RDFS_PREFIX + "subClassOf";
	
	public static final String OWL_NEGPROP = OWL_PREFIX + "NegativePropertyAssertion";
	
    /**
     * Prefix lengths are computed once when the interface is initialized, because length() is a
     * method call and not a constant expression; OWL_PREFIX is 30 characters, so
     * OWL_THING.substring(OWL_PREFIX_LEN) yields Thing.
     */
    public static final int OWL_PREFIX_LEN = OWL_PREFIX.length();
    public static final int RDFS_PREFIX_LEN = RDFS_PREFIX.length();
    public static final int RDF_PREFIX_LEN = RDF_PREFIX.length();
}

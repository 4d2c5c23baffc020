/*
 * Keeps the shared state of one ontology-processing session: the namespaces known by URI and by
 * prefix, a numbered list of resources, a table of literals, settings read from parameters, and
 * the logs and parsing listeners. Construction reads the parameters first, because the language
 * level they set decides whether the DAML or the OWL namespace and vocabulary are loaded.
 * populateNamespaces then maps the standard namespaces, declares their vocabulary and closes them.
 * The downloadOntology methods create a namespace and parse it and its unread imports, each with a
 * fresh Parser held in the parser field; they then instantiate every namespace and check the
 * nonstandard ones. While the parser field is set, the getCurrent methods answer from it, and log
 * uses it to find the current focus.
 */
package com.beldevel.krdf;

import com.beldevel.kxsd.Schema;

import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * Acts as its own Logger, passing messages to a Logs instance, and as a ParsingEventProvider that
 * hands parsing events to registered listeners according to their masks.
 */
public class World implements Logger, ParsingEventProvider  {


    // Pairs a parsing listener with the event mask it subscribed to.
    private class MaskListener {
        /**
         * Bit 1 selects statementLoaded events and bit 2 selects messageLogged events; no other
         * bit is examined here.
         */
        public int mask;
        public ParsingListener listener;
        public MaskListener(int mask, ParsingListener listener) {
            this.mask = mask;
            this.listener = listener;
        }
    }
    /**
     * A null name passed to a public constructor becomes ""; the protected constructors use
     * "Nameless".
     */
    private String            name = "";
    private List<MaskListener>listeners = null;


    /**
     * Holds only keys listed in parameterNames. setParameters clears it and refills it from system
     * properties or from the constructor's map.
     */
    private final Map<String,String> parameters = new HashMap<String,String>();
    /**
     * Any other key in a supplied map is ignored. When reading system properties, each name is
     * looked up with the "com.beldevel.krdf." prefix, for example com.beldevel.krdf.Level.
     */
    public static final String[] parameterNames = {


            "Level",


            "AnonymousPrefix",


            "LanguageInsensitive",


            "UnsupportedDatatypes",


            "AttributeURI",


            "ExtractNamespaces",


            "CheckResourceDeclarations",

            
            "Debug"};
   


    /**
     * Maps every recorded spelling of a namespace URI to one Namespace: with and without suffix
     * and fragment, and with file-slash variants. Many keys therefore share one value.
     */
    private Map<String, Namespace> uriMap = new HashMap<String,Namespace>();
    /**
     * One entry per assigned prefix, plus a ":" entry for the default namespace once
     * constructAndMapDefaultNamespace has run.
     */
    private Map<String, Namespace> prefixMap = new HashMap<String,Namespace>();
    /**
     * Distinct registered namespaces. Membership tells mapNamespace that a prefix is already
     * assigned, and the loops that close, instantiate, check or search namespaces walk this set.
     */
    private Set<Namespace> namespaces = new HashSet<Namespace>();
    /**
     * Counter behind generated prefixes. It only grows, even across clearNonstandardNamespaces, so
     * generated prefixes are not handed out twice.
     */
    private int nextPrefix = 0;


    /**
     * The resource with sequence number n is stored at index n - 1, which
     * getResourceForInternalName relies on for "vis" names.
     */
    private List<Resource> resourceList = new ArrayList<Resource>();


    /**
     * Maps each distinct literal to the resource chosen to carry it; constructLiteral uses it to
     * share equal literals.
     */
    private Map<Literal,Resource> literalMap = new HashMap<Literal,Resource>();


    protected Schema schema = null;


    /**
     * Set only while a downloadOntology or download call is parsing, and reset to null afterwards.
     * The getCurrent methods report that nothing is being parsed when it is null.
     */
    protected Parser parser = null;


    private final Logs logs = new Logs(this);

    /**
     * Set while log runs, so a log call made from inside log returns at once.
     */
    private boolean loggingFlag = false;
    


    /**
     * Not entered in uriMap, prefixMap or namespaces. getCurrentOntology returns it when no
     * ontology is being parsed.
     */
    public final Namespace special = new Namespace(this,null,null);


    /**
     * The level constants are also indices into levels, so levels[FULL] is "full".
     */
    public static final int RDF = 0;
    public static final int DAML = 1;
    public static final int LITE = 2;
    public static final int DL = 3;
    public static final int FULL = 4;
    public static final int LOGLITE = 5;
    public static final int LOGDL = 6;
    public static final int LOGFULL = 7;
    /**
     * Equals the number of level constants above and the length of levels.
     */
    public static final int LEVEL_COUNT = 8;

    /**
     * Starts at FULL during field initialization, so the namespaces built by the field
     * initializers below exist before any Level parameter is read. setLanguageLevel resets it to
     * FULL before looking up the parameter.
     */
    private int languageLevel = FULL;
    /**
     * The lookup is case-sensitive, so only the listed spellings count. "Lite" maps to LITE, but
     * "dL" is absent, so setLanguageLevel keeps FULL and writes a log entry. "owl" and "logowl"
     * are aliases for FULL and LOGFULL. The map is public and mutable, so entries put into it are
     * accepted as levels by worlds constructed afterwards.
     */
    public static Map<String,Integer> languageLevelMap = new HashMap<String,Integer>(32);
    static {
        languageLevelMap.put("rdf",new Integer(RDF));
        languageLevelMap.put("RDF",new Integer(RDF));
        languageLevelMap.put("daml",new Integer(DAML));
        languageLevelMap.put("DAML",new Integer(DAML));
        languageLevelMap.put("lite",new Integer(LITE));
        languageLevelMap.put("Lite",new Integer(LITE));
        languageLevelMap.put("LITE",new Integer(LITE));
        languageLevelMap.put("dl",new Integer(DL));
        languageLevelMap.put("DL",new Integer(DL));
        languageLevelMap.put("full",new Integer(FULL));
        languageLevelMap.put("Full",new Integer(FULL));
        languageLevelMap.put("FULL",new Integer(FULL));
        languageLevelMap.put("owl",new Integer(FULL));
        languageLevelMap.put("Owl",new Integer(FULL));
        languageLevelMap.put("OWL",new Integer(FULL));
        languageLevelMap.put("loglite",new Integer(LOGLITE));
        languageLevelMap.put("LogLite",new Integer(LOGLITE));
        languageLevelMap.put("LOGLITE",new Integer(LOGLITE));
        languageLevelMap.put("logdl",new Integer(LOGDL));
        languageLevelMap.put("LOGDL",new Integer(LOGDL));
        languageLevelMap.put("logfull",new Integer(LOGFULL));
        languageLevelMap.put("LogFull",new Integer(LOGFULL));
        languageLevelMap.put("LOGFULL",new Integer(LOGFULL));
        languageLevelMap.put("logowl",new Integer(LOGFULL));
        languageLevelMap.put("LogOwl",new Integer(LOGFULL));
        languageLevelMap.put("LOGOWL",new Integer(LOGFULL));
    }
    public static final String[] levels = {"rdf","daml","lite","dl","full","loglite","logdl","logfull"};



    /**
     * Stays null when no listed datatype resolves; supportedDatatype then reports every datatype
     * as supported.
     */
    private Set<Resource> unsupportedDatatypes = null;


    private boolean debugFlag = false;


    /**
     * True only when the AttributeURI parameter is "warn" or "accept", in any letter case.
     */
    private boolean attributeURIFlag = false;


    // A null entry stands for the suffix the URI originally had.
    public static final String[] namespaceSuffixes = {"",".xml",".xsd",".rdf",".daml",".owl",null};




    /**
     * These initializers run in declaration order, after uriMap, prefixMap and namespaces above
     * have been created, which constructAndMapNamespace needs. Declaring those maps below this
     * point would make these calls fail on null maps. Parameters have not been read yet when these
     * run.
     */
    public final Namespace ns =
        constructAndMapNamespace("http://www.w3.org/XML/1998/namespace","ns");
    public final Namespace rdf =
        constructAndMapNamespace("http://www.w3.org/1999/02/22-rdf-syntax-ns","rdf");
    public final Namespace rdfs =
        constructAndMapNamespace("http://www.w3.org/2000/01/rdf-schema","rdfs");
    /**
     * populateNamespaces sets only one of daml and owl: daml at the DAML level, and owl at every
     * other level, RDF included.
     */
    public Namespace daml = null;
    public Namespace owl = null;
    public final Namespace xsd =
        constructAndMapNamespace("http://www.w3.org/2000/10/XMLSchema","xsd");
    public final Namespace xsi =
        constructAndMapNamespace("http://www.w3.org/2001/XMLSchema-instance","xsi");
    public final Namespace sym =
        constructAndMapNamespace("http://beldevel.com/ont/2003/symptom","sym");


    /**
     * Built during field initialization, before populateVocabulary declares any resource types.
     */
    public final Resource rdf8type = rdf.constructResource("type");
    public final Resource rdf8datatype = rdf.constructResource("datatype");
    public final Resource xsi8type = xsi.constructResource("type");
    public final Resource rdf8value = rdf.constructResource("value");
    public final Resource rdf8XMLLiteral = rdf.constructResource("XMLLiteral");
    public final Resource rdfs8Class = rdfs.constructResource("Class");
    public final Resource rdfs8Literal = rdfs.constructResource("Literal");
    public final Resource rdfs8domain = rdfs.constructResource("domain");
    public final Resource rdfs8range = rdfs.constructResource("range");
    public final Resource rdf8List = rdf.constructResource("List");
    public final Resource rdf8nil = rdf.constructResource("nil");
    public final Resource rdf8first = rdf.constructResource("first");
    public final Resource rdf8rest = rdf.constructResource("rest");
    /**
     * Set by populateNamespaces from the DAML or OWL namespace; they stay null at the RDF level.
     */
    public Resource imports = null;
    public Resource onProperty = null;
    public Resource sameAs = null;


    // Entries are "kind:prefix:name", optionally followed by further
    // "prefix:name" pairs that take the first resource as preferred.
    private static final String[] vocabularyCommon = {


        "o:rdf:Alt",
        "o:rdf:Bag",
        "o:rdf:Seq",
        "o:rdf:Statement",
        "X:rdf:XMLLiteral",


        "P:rdf:datatype:xsi:type",
        "P:rdf:object",
        "P:rdf:predicate",
        "P:rdf:subject",


        "o:rdfs:Class",
        "o:rdfs:ConstraintProperty",
        "o:rdfs:ConstraintResource",
        "o:rdfs:Container",
        "o:rdfs:ContainerMembershipProperty",


        "P:rdfs:member",


        "X:xsd:ENTITIES",
        "X:xsd:ENTITY",
        "X:xsd:ID",
        "X:xsd:IDREF",
        "X:xsd:IDREFS",
        "X:xsd:NCName",
        "X:xsd:NMTOKEN",
        "X:xsd:NMTOKENS",
        "X:xsd:NOTATION",
        "X:xsd:Name",
        "X:xsd:QName",
        "X:xsd:anySimpleType",
        "X:xsd:anyType",
        "X:xsd:anyURI",
        "X:xsd:base64Binary",
        "X:xsd:boolean",
        "X:xsd:byte",
        "X:xsd:date",
        "X:xsd:dateTime",
        "X:xsd:dateTimeStamp",
        "X:xsd:decimal",
        "X:xsd:double",
        "X:xsd:duration",
        "X:xsd:float",
        "X:xsd:gDay",
        "X:xsd:gMonth",
        "X:xsd:gMonthDay",
        "X:xsd:gYear",
        "X:xsd:gYearMonth",
        "X:xsd:hexBinary",
        "X:xsd:int",
        "X:xsd:integer",
        "X:xsd:invalid",
        "X:xsd:language",
        "X:xsd:list",
        "X:xsd:long",
        "X:xsd:negativeInteger",
        "X:xsd:nonNegativeInteger",
        "X:xsd:nonPositiveInteger",
        "X:xsd:normalizedString",
        "X:xsd:positiveInteger",
        "X:xsd:short",
        "X:xsd:simpleType",
        "X:xsd:string",
        "X:xsd:time",
        "X:xsd:token",
        "X:xsd:unsignedByte",
        "X:xsd:unsignedInt",
        "X:xsd:unsignedLong",
        "X:xsd:unsignedShort",


        "O:xsd:all",
        "O:xsd:annotation",
        "O:xsd:any",
        "O:xsd:anyAttribute",
        "O:xsd:appinfo",
        "O:xsd:attribute",
        "O:xsd:attributeGroup",
        "O:xsd:choice",
        "O:xsd:complexContent",
        "O:xsd:complexType",
        "O:xsd:documentation",
        "O:xsd:element",
        "O:xsd:extension",
        "O:xsd:field",
        "O:xsd:group",
        "O:xsd:import",
        "O:xsd:include",
        "O:xsd:key",
        "O:xsd:keyref",
        "O:xsd:notation",
        "O:xsd:redefine",
        "O:xsd:schema",
        "O:xsd:selector",
        "O:xsd:sequence",
        "O:xsd:simpleContent",
        "O:xsd:unique",


        "l:xsi:nil",
        "P:xsi:schemaLocation",
        "P:xsi:noNamespaceSchemaLocation",
        "V:xsi:one",
        "V:xsi:zero",


        "P:sym:equal",
        "P:sym:geq",
        "P:sym:leq",
        "P:sym:propertyRestriction",
        "o:sym:Severity",
        "O:sym:info",
        "O:sym:warn",
        "O:sym:error",
        "O:sym:fatal"
    };


    /**
     * Loaded only at the RDF level, after vocabularyCommon and in place of vocabularyOWL.
     */
    private static final String[] vocabularyRDF = {
        "o:rdf:List",
        "o:rdf:Property",
        "P:rdf:first",
        "L:rdf:nil",
        "P:rdf:rest",
        "P:rdf:type",
        "P:rdf:value",
        "o:rdfs:Datatype",
        "C:rdfs:Literal",
        "C:rdfs:Resource",
        "P:rdfs:comment",
        "P:rdfs:domain",
        "P:rdfs:isDefinedBy",
        "P:rdfs:label",
        "P:rdfs:range",
        "P:rdfs:seeAlso",
        "P:rdfs:subClassOf",
        "P:rdfs:subPropertyOf",
        "P:sym:disjointWith",
        "P:sym:listItem"};


    /**
     * Loaded at the DAML level. Its second half points the daml copies of rdf and rdfs terms at
     * the rdf or rdfs resource, which comes first in each entry and so becomes the preferred one.
     */
    private static final String[] vocabularyDAML = {
        "o:daml:Class",
        "o:daml:DatatypeProperty",
        "o:daml:Nothing",
        "o:daml:ObjectProperty",
        "o:daml:Ontology",
        "o:daml:Restriction",
        "C:daml:Thing:rdfs:Resource",
        "o:daml:TransitiveProperty",
        "o:daml:UnambiguousProperty",
        "o:daml:UniqueProperty",
        "P:daml:cardinality",
        "P:daml:cardinalityQ",
        "P:rdfs:comment:daml:comment",
        "P:daml:complementOf",
        "P:daml:differentIndividualFrom",
        "P:daml:disjointUnionOf",
        "P:daml:disjointWith",
        "P:daml:equivalentTo:daml:sameIndividualAs",
        "P:daml:hasClass",
        "P:daml:hasClassQ",
        "P:daml:hasValue",
        "P:daml:imports",
        "P:daml:intersectionOf",
        "P:daml:inverseOf",
        "P:daml:item:sym:listItem",
        "P:daml:maxCardinality",
        "P:daml:maxCardinalityQ",
        "P:daml:minCardinality",
        "P:daml:minCardinalityQ",
        "P:daml:onProperty",
        "P:daml:oneOf",
        "P:daml:sameClassAs",
        "P:daml:samePropertyAs",
        "P:daml:toClass",
        "P:daml:unionOf",
        "P:daml:versionInfo",

        "o:rdf:List:daml:List",
        "o:rdf:Property:daml:Property",
        "P:rdf:first:daml:first",
        "L:rdf:nil:daml:nil",
        "P:rdf:rest:daml:rest",
        "P:rdf:type:daml:type",
        "P:rdf:value:daml:value",
        "o:rdfs:Datatype:daml:Datatype",
        "C:rdfs:Literal:daml:Literal",
        "P:rdfs:domain:daml:domain",
        "P:rdfs:isDefinedBy:daml:isDefinedBy",
        "P:rdfs:label:daml:label",
        "P:rdfs:range:daml:range",
        "P:rdfs:seeAlso:daml:seeAlso",
        "P:rdfs:subClassOf:daml:subClassOf",
        "P:rdfs:subPropertyOf:daml:subPropertyOf"};


    /**
     * Loaded at every level other than RDF and DAML. "C:owl:Thing:rdfs:Resource" makes owl:Thing
     * the preferred resource of rdfs:Resource.
     */
    private static final String[] vocabularyOWL = {
        "C:owl:AllDifferent",
        "o:owl:AnnotationProperty",
        "o:owl:Class",
        "C:owl:DataRange",
        "o:owl:DatatypeProperty",
        "o:owl:DeprecatedClass",
        "o:owl:DeprecatedProperty",
        "o:owl:FunctionalProperty",
        "o:owl:InverseFunctionalProperty",
        "o:owl:Nothing",
        "o:owl:ObjectProperty",
        "o:owl:OntologyProperty",
        "o:owl:Ontology",
        "o:owl:Restriction",
        "o:owl:SymmetricProperty",
        "C:owl:Thing:rdfs:Resource",
        "o:owl:TransitiveProperty",
        "P:owl:allValuesFrom",
        "P:owl:backwardCompatibleWith",
        "P:owl:cardinality",
        "P:owl:complementOf",
        "P:owl:differentFrom",
        "P:owl:disjointWith",
        "P:owl:distinctMembers",
        "P:owl:equivalentClass",
        "P:owl:equivalentProperty",
        "P:owl:hasValue",
        "P:owl:imports",
        "P:owl:incompatibleWith",
        "P:owl:intersectionOf",
        "P:owl:inverseOf",
        "P:owl:maxCardinality",
        "P:owl:minCardinality",
        "P:owl:onProperty",
        "P:owl:oneOf",
        "P:owl:priorVersion",
        "P:owl:sameAs",
        "P:owl:someValuesFrom",
        "P:owl:unionOf",
        "P:owl:versionInfo",

        "o:rdf:List",
        "o:rdf:Property",
        "P:rdf:first",
        "L:rdf:nil",
        "P:rdf:rest",
        "P:rdf:type",
        "P:rdf:value",
        "o:rdfs:Datatype",
        "C:rdfs:Literal",
        "P:rdfs:comment",
        "P:rdfs:domain",
        "P:rdfs:isDefinedBy",
        "P:rdfs:label",
        "P:rdfs:range",
        "P:rdfs:seeAlso",
        "P:rdfs:subClassOf",
        "P:rdfs:subPropertyOf",
        "P:sym:listItem"};

    /**
     * Uses the same entry format, with the OWL term listed first so it is preferred over its DAML
     * counterparts. In "P:owl:sameAs:daml:equivalentTo:daml:sameIndividualAs", two DAML terms
     * point to owl:sameAs.
     */
    static final String[] vocabularyKRDF = {
        "P:daml:cardinalityQ",
        "P:daml:disjointUnionOf",
        "P:daml:hasClassQ",
        "P:daml:item:sym:listItem",
        "P:daml:maxCardinalityQ",
        "P:daml:minCardinalityQ",
        "C:owl:AllDifferent",
        "o:owl:AnnotationProperty",
        "o:owl:Class:daml:Class",
        "C:owl:DataRange",
        "o:owl:DatatypeProperty:daml:DatatypeProperty",
        "o:owl:DeprecatedClass",
        "o:owl:DeprecatedProperty",
        "o:owl:FunctionalProperty:daml:UniqueProperty",
        "o:owl:InverseFunctionalProperty:daml:UnambiguousProperty",
        "o:owl:Nothing:daml:Nothing",
        "o:owl:ObjectProperty:daml:ObjectProperty",
        "o:owl:Ontology:daml:Ontology",
        "o:owl:OntologyProperty",
        "o:owl:Restriction:daml:Restriction",
        "o:owl:SymmetricProperty",
        "C:owl:Thing:daml:Thing:rdfs:Resource",
        "o:owl:TransitiveProperty:daml:TransitiveProperty",
        "P:owl:allValuesFrom:daml:toClass",
        "P:owl:backwardCompatibleWith",
        "P:owl:cardinality:daml:cardinality",
        "P:owl:complementOf:daml:complementOf",
        "P:owl:differentFrom:daml:differentIndividualFrom",
        "P:owl:disjointWith:daml:disjointWith",
        "P:owl:distinctMembers",
        "P:owl:equivalentClass:daml:sameClassAs",
        "P:owl:equivalentProperty:daml:samePropertyAs",
        "P:owl:hasValue:daml:hasValue",
        "P:owl:imports:daml:imports",
        "P:owl:incompatibleWith",
        "P:owl:intersectionOf:daml:intersectionOf",
        "P:owl:inverseOf:daml:inverseOf",
        "P:owl:maxCardinality:daml:maxCardinality",
        "P:owl:minCardinality:daml:minCardinality",
        "P:owl:onProperty:daml:onProperty",
        "P:owl:oneOf:daml:oneOf",
        "P:owl:priorVersion",
        "P:owl:sameAs:daml:equivalentTo:daml:sameIndividualAs",
        "P:owl:someValuesFrom:daml:hasClass",
        "P:owl:unionOf:daml:unionOf",
        "P:owl:versionInfo:daml:versionInfo",

        "o:rdf:List:daml:List",
        "o:rdf:Property:daml:Property",
        "P:rdf:first:daml:first",
        "L:rdf:nil:daml:nil",
        "P:rdf:rest:daml:rest",
        "P:rdf:type:daml:type",
        "P:rdf:value:daml:value",
        "o:rdfs:Datatype:daml:Datatype",
        "C:rdfs:Literal:daml:Literal",
        "P:rdfs:comment:daml:comment",
        "P:rdfs:domain:daml:domain",
        "P:rdfs:isDefinedBy:daml:isDefinedBy",
        "P:rdfs:label:daml:label",
        "P:rdfs:range:daml:range",
        "P:rdfs:seeAlso:daml:seeAlso",
        "P:rdfs:subClassOf:daml:subClassOf",
        "P:rdfs:subPropertyOf:daml:subPropertyOf"
    };



    /**
     * Leaves schema null; only the public constructors create a Schema. Parameters come from
     * system properties.
     */
    protected World() {
        name = "Nameless";
        setParameters();
        populateNamespaces();
     }


     /**
      * Takes parameters from the given map instead of system properties; schema stays null.
      */
     protected World(HashMap parameters) {
       name = "Nameless";
       setParameters(parameters);
       populateNamespaces();
     }


    /**
     * Parameters must be read before populateNamespaces, because the language level they set
     * selects the DAML or OWL vocabulary. The Schema is created last, once the standard namespaces
     * exist.
     */
    public World(String name) {
        this.name = name == null ? "" : name;
        setParameters();
        populateNamespaces();
        schema = new Schema(this);
     }


     /**
      * Follows the same order as above, with parameters taken from the given map; only String
      * values under the recognized names are kept.
      */
     public World(String name, HashMap parameters) {
       this.name = name == null ? "" : name;
       setParameters(parameters);
       populateNamespaces();
       schema = new Schema(this);
     }


     private void populateNamespaces() {

         // Standard namespaces survive clearNonstandardNamespaces and are skipped by check.
         ns.setStandard(true);
         rdf.setStandard(true);
         rdfs.setStandard(true);
         xsd.setStandard(true);
         xsi.setStandard(true);
         sym.setStandard(true);

         // Mapping a namespace that is already in namespaces only adds URI spellings, because
         // mapNamespace returns before assigning a prefix. Each call also adds suffix and fragment
         // variants, so the ".rdf" and ".xml" spellings below repeat keys that already point to
         // the same namespace.
         mapNamespace("http://www.w3.org/XML/1998/namespace",ns);

         mapNamespace("http://www.w3.org/1999/02/22-rdf-syntax-ns",rdf);
         mapNamespace("http://www.w3.org/1999/02/22-rdf-syntax-ns.rdf",rdf);
         mapNamespace("http://www.w3.org/1999/02/22-rdf-syntax-ns.xml",rdf);

         mapNamespace("http://www.w3.org/2000/01/rdf-schema",rdfs);
         mapNamespace("http://www.w3.org/2000/01/rdf-schema.xml",rdfs);
         mapNamespace("http://www.w3.org/2000/01/rdf-schema.rdf",rdfs);

         mapNamespace("http://www.w3.org/TR/1999/PR-rdf-schema-19990303",rdfs);
         mapNamespace("http://www.w3.org/TR/1999/PR-rdf-schema-19990303.xml",rdfs);
         mapNamespace("http://www.w3.org/TR/1999/PR-rdf-schema-19990303.rdf",rdfs);

         // The 2001 XMLSchema URI becomes another spelling of the xsd namespace, whose own URI is
         // the 2000/10 one.
         mapNamespace("http://www.w3.org/2001/XMLSchema",xsd);
         
         mapNamespace("http://www.w3.org/2000/10/XMLSchema",xsd);
         mapNamespace("http://www.w3.org/2000/10/XMLSchema.xml",xsd);
         mapNamespace("http://www.w3.org/2000/10/XMLSchema.xsd",xsd);

         mapNamespace("http://www.w3.org/2001/XMLSchema-instance",xsi);
         mapNamespace("http://www.w3.org/2001/XMLSchema-instance.xml",xsi);
         mapNamespace("http://www.w3.org/2001/XMLSchema-instance.xsd",xsi);
         
         mapNamespace("http://beldevel.com/ont/2003/symptom",sym);
         mapNamespace("http://beldevel.com/ont/2003/symptom.rdf",sym);
         mapNamespace("http://beldevel.com/ont/2003/symptom.owl",sym);

         // DAML gets the daml namespace; every other level, RDF included, gets owl. The vocabulary
         // switch below relies on whichever of the two exists.
         switch (getLanguageLevel()) {

             case DAML:

                 daml = constructAndMapNamespace("http://www.daml.org/2001/03/daml+oil","daml");
                 daml.setStandard(true);

                 mapNamespace("http://www.daml.org/2001/03/daml+oil",daml);
                 mapNamespace("http://www.daml.org/2001/03/daml+oil.xml",daml);
                 mapNamespace("http://www.daml.org/2001/03/daml+oil.rdf",daml);
                 mapNamespace("http://www.daml.org/2001/03/daml+oil.daml",daml);
                 mapNamespace("http://www.daml.org/2000/12/daml+oil",daml);
                 mapNamespace("http://www.daml.org/2000/12/daml+oil.xml",daml);
                 mapNamespace("http://www.daml.org/2000/12/daml+oil.rdf",daml);
                 mapNamespace("http://www.daml.org/2000/12/daml+oil.daml",daml);

                 break;

             default:


                 owl = constructAndMapNamespace("http://www.w3.org/2002/07/owl","owl");
                 owl.setStandard(true);

                 mapNamespace("http://www.w3.org/2002/07/owl",owl);
                 mapNamespace("http://www.w3.org/2002/07/owl.xml",owl);
                 mapNamespace("http://www.w3.org/2002/07/owl.rdf",owl);
                 mapNamespace("http://www.w3.org/2002/07/owl.owl",owl);

                 break;
         }

         // Vocabulary is loaded after the namespace switch because populateVocabulary looks
         // prefixes up in prefixMap and needs daml or owl mapped.
         populateVocabulary(vocabularyCommon);

         // At the RDF level, imports, onProperty and sameAs are left null.
         switch (getLanguageLevel()) {
             case RDF:
                 populateVocabulary(vocabularyRDF);
                 break;
             case DAML:
                 populateVocabulary(vocabularyDAML);
                 imports = daml.constructResource("imports");
                 onProperty = daml.constructResource("onProperty");
                 sameAs = daml.constructResource("equivalentTo");
                 break;
             default:
                 populateVocabulary(vocabularyOWL);
                 imports = owl.constructResource("imports");
                 onProperty = owl.constructResource("onProperty");
                 sameAs = owl.constructResource("sameAs");
                 break;
         }


         // Closes every namespace registered so far and marks it as downloaded, so download skips
         // them. Namespaces added from ExtractNamespaces below stay open.
         for (Namespace space : namespaces) {
             space.setNoMoreResources(true);
             space.setNoMoreStatements(true);
             space.setIsDownloaded(true);
         }

         // The ExtractNamespaces parameter names a location whose declared prefixes are registered
         // in advance. An empty prefix key registers the default namespace under ":".
         String location = getParameter("ExtractNamespaces");
         if (location != null && location.length() > 0) {
           Map map = new ParseNamespaces().extractNamespaces(location);
           if (map != null) {
             for (Object prefix : map.keySet()) {
               if (prefix.equals("")) {
                 constructAndMapDefaultNamespace((String) map.get(prefix));
               } else
                 constructAndMapNamespace((String) map.get(prefix),(String) prefix);
             }
           }
         }
         // Runs last because it resolves datatype URIs through uriMap and getResource, which need
         // the namespaces and their vocabulary in place.
         setUnsupportedDatatypes();
     }

     /**
      * Each entry is split on ':' into a kind letter followed by prefix/name pairs.
      * "P:rdf:datatype:xsi:type" gives the tokens P, rdf, datatype, xsi and type. Both
      * rdf:datatype and xsi:type are declared with type 4, and xsi:type gets rdf:datatype as its
      * preferred resource.
      */
     private void populateVocabulary(String[] vocabulary) {
         for (int i = 0;i < vocabulary.length; i++) {
             String[] tokens = vocabulary[i].split(":");
             byte resourceType = 0;
             // A kind letter not listed below leaves the type at 0.
             switch (tokens[0].charAt(0)) {
                 case 'C':
                     resourceType = 3;
                     break;
                 case 'P':
                     resourceType = 4;
                     break;
                 case 'L':
                 case 'O':
                     resourceType = 7;
                     break;
                 case 'V':
                 case 'l':
                     resourceType = 13;
                     break;
                 case 'X':
                 case 'd':
                     resourceType = 8;
                     break;
                 case 'o':
                     resourceType = 9;
                     break;
             }
             Resource preferred = null;
             for (int j = 1;j < tokens.length; j += 2) {
                 // Each prefix must already be in prefixMap; a null namespace here makes the next
                 // line throw.
                 Namespace space = prefixMap.get(tokens[j]);
                 Resource resource = space.constructResource(tokens[j + 1]);
                 resource.declare(resourceType);
                 if (preferred == null)
                     preferred = resource;
                 else
                     resource.setPreferredResource(preferred);
             }
         }
     }


   
    public String name() {return name;}



    private void setParameters() {setParameters(null);}
    /**
     * Clearing first means a parameter missing from the new source does not survive from an
     * earlier call. The flags are derived at the end, so they reflect the new values.
     */
    private void setParameters(HashMap map) {


        parameters.clear();

        if (map == null) {
            for (String parameterName : parameterNames) {
                String value = System.getProperty("com.beldevel.krdf." + parameterName);
                if (value != null)
                    parameters.put(parameterName, value);
            }
        } else {
            for (String parameterName : parameterNames) {
                Object value = map.get(parameterName);
                if (value != null && value instanceof String)
                    parameters.put(parameterName, (String) value);
            }
        }
 

        setFlagParameters();
    }

    /**
     * The value is a space-separated list of datatype URIs. For the xsd namespace URI followed by
     * "#date", the namespace key is rebuilt as scheme + ":" + scheme-specific part, which uriMap
     * holds for xsd, and "date" is looked up in that namespace. An entry that does not parse, or
     * whose namespace is not mapped, raises an exception that the catch below swallows, so it is
     * skipped without a log entry.
     */
    private void setUnsupportedDatatypes() {
        String unsupported = getParameter("UnsupportedDatatypes");
        if (unsupported != null) {
            String[] datatypes = unsupported.split(" ");
            for (int i = 0; i < datatypes.length; i++) {
                String datatype = datatypes[i];
                if (datatype != null) {
                    try {
                        URI uri = new URI(datatype);
                        Namespace datatypeNamespace = getNamespaceOfURI(uri.getScheme() + ":" + uri.getSchemeSpecificPart());
                        Resource datatypeResource = datatypeNamespace.getResource(uri.getFragment());
                        if (datatypeResource != null) {
                            if (unsupportedDatatypes == null)
                                unsupportedDatatypes = new HashSet<Resource>(datatypes.length);
                            unsupportedDatatypes.add(datatypeResource);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Debug is on whenever the parameter is present, whatever its value, even "false".
     */
    private void setFlagParameters() {
        setLanguageLevel();
        debugFlag = hasParameter("Debug");

        String attributeURIAction = parameter("AttributeURI");
        if (attributeURIAction != null
                && (attributeURIAction.equalsIgnoreCase("warn") || attributeURIAction.equalsIgnoreCase("accept")))
            attributeURIFlag = true;
    }

    /**
     * An unknown Level value is reported through log during construction. No parser exists then,
     * so log's focus lookup would itself log; loggingFlag makes that nested call return at once.
     */
    private void setLanguageLevel() {
        languageLevel = FULL;
        String levelValue = (String) parameters.get("Level");
        if (levelValue != null) {
            Integer levelInteger = languageLevelMap.get(levelValue);
            if (levelInteger != null)
                languageLevel = levelInteger.intValue();
            else
                log(2,null,"Unsupported language level: " + levelValue);
       }
    }


    /**
     * parameter and getParameter perform the same lookup. hasParameter is true even when the value
     * is empty.
     */
    public boolean hasParameter(String param) {return parameters.containsKey(param);}
    public String parameter(String param) {return (String) parameters.get(param);}
    public String getParameter(String param) {return (String) parameters.get(param);}


    /**
     * A resource counts as supported unless it was resolved from the UnsupportedDatatypes
     * parameter.
     */
    public boolean supportedDatatype(Resource resource) {
        if (unsupportedDatatypes == null)
            return true;
        else
            return !unsupportedDatatypes.contains(resource);
    }


    public int getLanguageLevel() {return languageLevel;}


    public boolean debug() {return debugFlag;}


    public boolean attributeURI() {return attributeURIFlag;}



      /**
       * Returns one string per registered namespace, in the unspecified iteration order of a
       * HashSet.
       */
      public ArrayList getUriList() {
        ArrayList<String> uriList = new ArrayList<String>();
        for (Namespace space : namespaces) {
          uriList.add(space.toString());
        }
        return uriList;
      }


    public Iterator namespaces() {return namespaces.iterator();}


     /**
      * Builds a sorted list of compact namespace forms, one per line, dropping duplicates that end
      * up adjacent after sorting. The buffer capacity is the total length plus one newline per
      * entry.
      */
     public String namespaceList() {
       String[] list = new String[prefixMap.size()];
       int valueLength = 0;
       int charLength = 0;
       for (Namespace space : namespaces) {
         String ns = space.compact();
         list[valueLength] = ns;
         valueLength++;
         charLength += ns.length() + 1;
       }
       Arrays.sort(list, 0, valueLength);
       StringBuffer buffer = new StringBuffer(charLength);
       for (int i = 0; i < valueLength; i++) {
         if (list[i] != null && (i == 0 || !list[i].equals(list[i - 1])))
           buffer.append(list[i]).append('\n');
       }
       return buffer.toString();
     }


    /**
     * Exact key lookup; only spellings added by mapNamespaceVariations match.
     */
    public Namespace getNamespaceOfURI(String uriString) {return uriMap.get(uriString);}
 

    public Namespace getNamespaceOfPrefix(String prefix) {return prefixMap.get(prefix);}


     /**
      * Records all URI variants first, even for a namespace that is already registered, and stops
      * there if it is. Otherwise the namespace keeps its own non-empty prefix when that prefix is
      * free, or receives a generated one.
      */
     private void mapNamespace(String uriString,Namespace namespace) {


       // A URI without a scheme is mapped both as given and with "file:" prepended, so "a/b.rdf"
       // also matches "file:a/b.rdf".
       if (uriString.indexOf(':') < 0) {
         mapNamespaceVariations(uriString,namespace);
         uriString = "file:" + uriString;
       }


       mapNamespaceVariations(uriString,namespace);

       if (namespaces.contains(namespace))
         return;


       String prefix = namespace.prefix();
       if (prefix != null && prefix.length() == 0)
         prefix = null;


       // Generate prefixes a, b, ..., z, ba, ... until one is free and not reserved.
       boolean prefixFlag = true;
       // A prefix is accepted only if it is unused, is not "vis" (getResourceForInternalName reads
       // "vis" names as sequence numbers) and does not start with "xml" in any letter case.
       // Generated prefixes count in base 26 with 'a' as zero: n = 27 gives 'b' and then 'b', so
       // "bb".
       while (prefixFlag) {


         if (prefix == null) {
           prefix = "";
           int n = nextPrefix++;
           do {
             prefix = (char) ('a' + (n % 26)) + prefix;
             n = n / 26;
           } while (n > 0);
         }

         if (!prefixMap.containsKey(prefix)
           && !prefix.equals("vis")
           && (prefix.length() < 3 || !prefix.substring(0,3).equalsIgnoreCase("xml")))
             prefixFlag = false;
         else
           prefix = null;
       }

       namespace.setPrefix(prefix);
       // A requested prefix that is already in use is never overwritten; the namespace gets a
       // generated prefix instead.
       prefixMap.put(prefix,namespace);


       namespaces.add(namespace);
     }



      /**
       * If the URI is already mapped, the existing namespace is returned and the given prefix is
       * ignored. An empty prefix counts as none and leads to a generated one.
       */
      public Namespace constructAndMapNamespace(String uriString,String prefix) {


        if (prefix != null && prefix.length() == 0)
          prefix = null;


        Namespace namespace = uriMap.get(uriString);


        if (namespace == null) {
          namespace = new Namespace(this,uriString,prefix);
          mapNamespace(uriString,namespace);
        }

        return namespace;
      }


      /**
       * Registers the namespace under ":" in prefixMap, replacing any earlier default, in addition
       * to the prefix mapNamespace gives it.
       */
      public Namespace constructAndMapDefaultNamespace(String uriString) {


        Namespace namespace = uriMap.get(uriString);


        if (namespace == null) {
          namespace = new Namespace(this,uriString,null);
          mapNamespace(uriString,namespace);
        }


        prefixMap.put(":",namespace);
        namespaces.add(namespace);


        return namespace;
      }



     /**
      * For "urn:a.rdf", the fragment becomes "#", the suffix ".rdf" and the base "urn:a". The loop
      * then maps urn:a, urn:a.xml, urn:a.xsd, urn:a.rdf, urn:a.daml and urn:a.owl, each with and
      * without "#".
      */
     private void mapNamespaceVariations(String uriString,Namespace namespace) {


       String base = uriString;
       String suffix = null;
       String fragment = null;

       // A URI ending in "#frag" uses "#frag" for its fragment variants; a URI without '#' uses
       // "#".
       int t = base.lastIndexOf("#");
       if (t >= 0) {
         fragment = base.substring(t);
         base = base.substring(0,t);
       } else
         fragment = "#";


       t = base.lastIndexOf(".");
       if (t >= 0) {
         suffix = base.substring(t);
         // A dot followed by anything other than word characters stays in the base. In the OWL
         // namespace URI the last dot falls in the host name, so the text after it contains '/'
         // and the suffix is empty.
         if (suffix.matches("[.]\\w+"))
           base = base.substring(0,t);
         else
           suffix = "";
       } else
         suffix = "";


       for (int i = 0; i < namespaceSuffixes.length; i++) {
         String stdSuffix = namespaceSuffixes[i];
         if (stdSuffix == null)
           stdSuffix = suffix;
         String uriVar = base + stdSuffix;
         uriMap.put(uriVar,namespace);
         uriMap.put(uriVar + fragment,namespace);
       }


      // File URIs are also mapped with one, two and three slashes after the scheme.
      if (base.startsWith("file:/")) {
        String fileBase = base.replaceFirst("file:/+", "");
        String filePrefix = "file:";
        for (int j = 0; j < 3; j++) {
          filePrefix += "/";
          for (int i = 0; i < namespaceSuffixes.length; i++) {
            String stdSuffix = namespaceSuffixes[i];
            if (stdSuffix == null)
              stdSuffix = suffix;
            String uriVar = filePrefix + fileBase + stdSuffix;
            uriMap.put(uriVar, namespace);
            uriMap.put(uriVar + fragment, namespace);
          }
        }
      }
     }



     /**
      * Keeps only standard namespaces in all three structures and discards every numbered resource
      * and literal, so the next assignSequenceNumber returns 1 again. nextPrefix is not reset.
      */
     public void clearNonstandardNamespaces() {

       Map<String,Namespace> newUriMap = new HashMap<String,Namespace>();
       for (String uri : uriMap.keySet()) {
         Namespace ns = uriMap.get(uri);
         if (ns.isStandard())
           newUriMap.put(uri,ns);
       }
       uriMap = newUriMap;

       Map<String,Namespace> newPrefixMap = new HashMap<String,Namespace>();
       for (String prefix : prefixMap.keySet()) {
         Namespace ns = prefixMap.get(prefix);
         if (ns.isStandard())
           newPrefixMap.put(prefix,ns);
       }
       prefixMap = newPrefixMap;

       Set<Namespace> newNamespaces = new HashSet<Namespace>();
       for (Namespace ns : namespaces) {
         if (ns.isStandard())
           newNamespaces.add(ns);
       }
       namespaces = newNamespaces;

       resourceList = new ArrayList<Resource>();

       literalMap = new HashMap<Literal,Resource>();
     }



     /**
      * Searches namespaces in HashSet order and returns the first match, or null when none
      * matches.
      */
     public Statement getStatement(Resource predicate,Resource subject,Resource object) {
       for (Namespace space : namespaces) {
         Statement statement = space.getStatement(predicate, subject, object);
         if (statement != null)
           return statement;
       }
       return null;
     }



     /**
      * Numbers start at 1: the first resource added gets 1 and is stored at index 0.
      */
     public int assignSequenceNumber(Resource resource) {
       resourceList.add(resource);
       return resourceList.size();
     }


     /**
      * Takes the count first and then clears nonstandard namespaces, resources and literals
      * through clearNonstandardNamespaces, so calling it also resets that state.
      */
     public int getResourceCount() {
       int count = resourceList.size();
       clearNonstandardNamespaces();
       return count;
     }



     /**
      * Accepts two forms. "vis12" and "vis12x3" both resolve to sequence number 12, at
      * resourceList index 11, because only the digits before any 'x' are used. A malformed or
      * out-of-range number falls through to the second form, where the name is split at its first
      * '8': "rdf8type" gives prefix "rdf" and id "type".
      */
     public Resource getResourceForInternalName(String name) {
       if (name == null)
         return null;

       if (name.startsWith("vis")) {
         try {
           String number = name.substring(3);
           int xIndex = number.indexOf('x');
           int seq = 0;
           if (xIndex >= 0)
             seq = Integer.parseInt(number.substring(0,xIndex));
           else
             seq = Integer.parseInt(number);
           Resource r = (Resource) resourceList.get(seq-1);
           if (r != null)
             return r;
         } catch (Exception e) {}
       }

       // Because the split is at the first '8', an id may contain '8' but a prefix may not.
       int i = name.indexOf("8");
       if (i >= 0) {
         Namespace space = getNamespaceOfPrefix(name.substring(0,i));
         if (space != null) {
           Resource r = space.getResource(name.substring(i + 1));
           if (r != null)
             return r;
         }
       }

       return null;
     }


     /**
      * Returns null when the name does not resolve; otherwise returns the resource's preferred
      * resource.
      */
     public Resource getPreferredResourceForInternalName(String name) {
       Resource resource = getResourceForInternalName(name);
       if (resource == null)
         return null;
       else
         return resource.getPreferredResource();
     }



     /**
      * Makes equal literals share one object and one owning resource. An unseen literal, or one
      * whose mapped resource has no literal yet, is mapped to valueResource and returned as the
      * new literal. If the mapped resource already has a literal, valueResource gets that resource
      * as its preferred resource and the existing literal is returned. Literal's equality and
      * hashing decide which literals count as equal.
      */
     public Literal constructLiteral(
         Resource valueResource,
         Resource datatypeResource,
         Object value,
         String language) {

       Literal newLiteral = new Literal(datatypeResource,value,language);
       Resource resource = literalMap.get(newLiteral);
       // The debug trace calls valueResource.compact(), so valueResource must be non-null when
       // Debug is set.
       if (debug()) {
           System.out.print("Construct literal " + newLiteral + " for resource "
                   + valueResource.compact() + " (" + valueResource + ")");
           if (resource != null)
               System.out.println(" already mapped to " + resource.compact());
           else
               System.out.println(" not yet mapped.");
       }

       if (resource != null) {
         Literal oldLiteral = resource.getLiteral();
         if (oldLiteral == null) {
           literalMap.put(newLiteral,valueResource);
           return newLiteral;
         } else {
           valueResource.setPreferredResource(resource);
           return oldLiteral;
         }
       } else {
         literalMap.put(newLiteral,valueResource);
         return newLiteral;
       }
     }


    public Schema schema() {return schema;}


     /**
      * Returns null when nothing is being parsed; otherwise the parser resolves the prefix.
      */
     public Namespace  getCurrentNamespace(String prefix) {
       return parser == null ? null : parser.getNamespace(prefix);
     }

     /**
      * Falls back to special, with a log entry, when no parser exists or the parser reports no
      * current ontology, so the result is never null.
      */
     public Namespace getCurrentOntology() {
       if (parser == null) {
         log(10,null,"Request for current ontology when no parsing is occurring.");
         return special;
       } else {
         Namespace current = parser.getCurrentOntology();
         if (current == null) {
           log(10,null,"Request for current ontology when no parsing is occurring.");
           return special;
         }
         return current;
       }
     }

     /**
      * Unlike getCurrentOntology, this returns null without logging when nothing is being parsed.
      */
     public Namespace getCurrentOntologyBeingParsed() {
       if (parser == null)
         return null;
       else
         return parser.getOntologyBeingParsed();
     }

     /**
      * Asks the parser for state 0. Returns null, with a log entry, when nothing is being parsed.
      */
     public State getCurrentState() {
       if (parser == null) {
         log(10,null,"Request for current state when no parsing is occurring.");
         return null;
       } else {
         State current = parser.getState(0);
         if (current == null) {
           log(10,null,"Request for current state when no parsing is occurring.");
           return null;
         } else
           return current;
       }
     }


     /**
      * Splits at the first colon: "rdf:type" yields rdf's resource "type", while "Foo" goes to the
      * current ontology, which is special when nothing is being parsed. Only rdf, rdfs, daml, owl
      * and xsd are recognized; any other prefix, such as a URI scheme, writes a log entry and
      * yields null.
      */
     public Resource resolveCurrentStandardResource(String uriString) {
       int colon = uriString.indexOf(':');
       if (colon < 0)
         return getCurrentOntology().constructResource(uriString);
       else {
         String prefix = uriString.substring(0,colon);
         String id = uriString.substring(colon + 1);
         if (prefix.equals("rdf"))
           return rdf.constructResource(id);
         else if (prefix.equals("rdfs"))
           return rdfs.constructResource(id);
         else if (prefix.equals("daml"))
           return daml.constructResource(id);
         else if (prefix.equals("owl"))
           return owl.constructResource(id);
         else if (prefix.equals("xsd"))
             return xsd.constructResource(id);
         else
           log(11,null,"Unrecognized standard prefix: " + prefix);
       }

       return null;
     }


     /**
      * Returns null, with a log entry, when nothing is being parsed.
      */
     public Container getCurrentContainer(Resource resource) {
       if (parser == null) {
         log(10,null,"Request for RDF container when no parsing is occurring.");
         return null;
       } else
         return parser.getContainer(resource);
     }


     /**
      * -1 means no parser is active; the column and event sequence number below follow the same
      * rule.
      */
     public int getCurrentLineNumber() {
       return parser == null ? -1 : parser.getLineNumber();
     }

     public int getCurrentColumnNumber() {
       return parser == null ? -1 : parser.getColumnNumber();
     }


     /**
      * Returns "unknown source" when nothing is being parsed.
      */
     public String getCurrentLocation() {
       return parser != null ? parser.getCurrentLocation() : "unknown source";
     }


     public int getCurrentEventSequenceNumber() {
       return parser != null ? parser.getEventSequenceNumber() : -1;
     }


     public Map getCurrentPrefixMap() {return parser != null ? parser.getPrefixMap() : null;}



   /**
    * When no object is given, the effective focus of the current parsing state is used, if there
    * is one.
    */
   public void log(int type, Object object, Object reason) {

       // Guards against recursive logging while resolving the current focus.
       if (loggingFlag)
           return;
       loggingFlag = true;
       // The flag is already set before this lookup because getCurrentState itself logs when
       // nothing is being parsed; that nested call returns at once.
       if (object == null) {
           State currentState = getCurrentState();
           if (currentState != null)
               object = currentState.getEffectiveFocus();
       }

       logs.log(type, object, reason);

       loggingFlag = false;
   }



     public Logs getLogs() {return logs;}



      public String messages(int[] severities) {return logs.messages(severities);}


      /**
       * Returns "" rather than calling into a null Logs.
       */
      public String fatalHtmlMessages() {
          return logs == null ? "" : logs.fatalHtmlMessages();
      }



     /**
      * True for a resource in the xsd namespace or in a namespace that reports itself special;
      * false for null.
      */
     public boolean isSpecialOrXSD(Resource resource) {
       if (resource == null)
         return false;
       Namespace space = resource.space();
       if (space == xsd || space.isSpecial())
         return true;
       else
         return false;
     }


     /**
      * A lowercase or empty local name in a standard namespace other than xsd counts as a
      * non-class. rdf with "type" gives true, rdf with "Property" gives false, and any nonstandard
      * namespace gives false.
      */
     public boolean isStandardNonClass(Namespace namespace, String name) {
       if (namespace == xsd)
         return false;
       if (!namespace.isStandard())
         return false;
       if (name == null || name.length() == 0)
         return true;
       if (Character.isUpperCase(name.charAt(0)))
         return false;
       return true;
     }



     /**
      * Applies the three flags that populateNamespaces sets to true, but only to standard
      * namespaces; passing false reopens them.
      */
     public void setStandardOntologyClosedFlags(boolean closedFlag) {
       for (Namespace space : namespaces) {
         if (space.isStandard()) {
           space.setNoMoreStatements(closedFlag);
           space.setNoMoreResources(closedFlag);
           space.setIsDownloaded(closedFlag);
         }
       }
     }



     /**
      * Reuses the namespace already mapped to this URI, if there is one. download parses only
      * imports that are not yet downloaded; afterwards every namespace is instantiated and the
      * nonstandard ones are checked.
      */
     public Namespace downloadOntology(String uriString) {
       Namespace ontology = constructAndMapNamespace(uriString,null);
       download(ontology);
       instantiate();
       check();
       return ontology;
     }


     public Namespace downloadOntology(InputStream in) {
       String uriStringBase = "uri://anonymous";
       String uriString = "";
       Namespace ontology = null;
       int i = 1;
       while (true) {
         uriString = uriStringBase + i;
         ontology = uriMap.get(uriString);
         if (ontology == null) {


           ontology = constructAndMapNamespace(uriString,null);


           // The parser is kept in the field during parsing so the getCurrent methods and log can
           // see it, and is cleared afterwards.
           parser = null;
           try {parser = new Parser();}
           catch (Exception e) {
             // If construction fails, the ontology is not marked as downloaded, but download,
             // instantiate and check still run.
             log(2,ontology.self(),"Unable to construct a parser for an ontology.");
           }
           if (parser != null) {
             parser.parse(in,ontology);
             ontology.setIsDownloaded(true);
           }
           parser = null;


           download(ontology);
           instantiate();
           check();
           return ontology;
         }
         i++;
       }
     }


     /**
      * Works like the InputStream version but parses from a Reader.
      */
     public Namespace downloadOntology(Reader reader) {
       String uriStringBase = "uri://anonymous";
       String uriString = "";
       Namespace ontology = null;
       int i = 1;
       while (true) {
         uriString = uriStringBase + i;
         ontology = uriMap.get(uriString);
         if (ontology == null) {


           ontology = constructAndMapNamespace(uriString,null);


           parser = null;
           try {parser = new Parser();}
           catch (Exception e) {
             log(2,ontology.self(),"Unable to construct a parser for an ontology.");
           }
           if (parser != null) {
             parser.parse(reader,ontology);
             ontology.setIsDownloaded(true);
           }
           parser = null;


           download(ontology);
           instantiate();
           check();
           return ontology;
         }
         i++;
       }
     }


     /**
      * Each pass parses the first import of the ontology that is not yet downloaded and marks it
      * as downloaded; the loop stops when a pass finds none. The import list is fetched again on
      * every pass, so any change a parse makes to it is seen on the next pass.
      */
     protected void download(Namespace ontology) {

       do {


         Namespace openOntology = null;
         ArrayList importedOntologies = ontology.getImportedNonstandardOntologies();
         Iterator iter = importedOntologies.iterator();
         while (iter.hasNext()) {
           Namespace importedOntology = (Namespace) iter.next();
           if (!importedOntology.isDownloaded()) {
             openOntology = importedOntology;
             break;
           }
         }
         if (openOntology == null)
           break;


         parser = null;
         try {parser = new Parser();}
         catch (Exception e) {
           log(2,openOntology.self(),"Unable to construct a parser for an ontology.");
         }
         if (parser != null) {
           parser.parse(openOntology);
           openOntology.setIsDownloaded(true);
         }
         parser = null;
       } while (true);
     }



     /**
      * Covers every registered namespace, standard ones included, whereas check skips the standard
      * ones.
      */
     public void instantiate() {
       for (Namespace ontology : namespaces) {
         ontology.instantiate();
       }
     }


     private void check() {
       for (Namespace ontology : namespaces) {
         if (!ontology.isStandard())
           ontology.check();
       }
     }



       /**
        * A null listener or a zero mask is ignored. Adding the same listener twice creates two
        * entries, and the listener is notified twice for each event.
        */
       public void addParsingListener(ParsingListener listener,int mask) {
           if (listener == null || mask == 0)
               return;
           if (listeners == null)
               listeners = new ArrayList<MaskListener>(1);
           listeners.add(new MaskListener(mask,listener));
       }


       /**
        * Matches by identity and removes only the first matching entry.
        */
       public void removeParsingListener(ParsingListener listener) {
           if (listener == null || listeners == null)
               return;
           MaskListener ml = null;
           for (MaskListener mli: listeners) {
               if (((MaskListener) mli).listener == listener) {
                   ml = (MaskListener) mli;
                   break;
               }
           }
           if (ml != null)
               listeners.remove(ml);
       }


       /**
        * Delivered only to listeners whose mask has bit 1 set, in registration order.
        */
       public void statementLoaded(Namespace ontology, Statement statement) {
           if (listeners == null || statement == null)
               return;
           for (MaskListener ml : listeners) {
               if ((ml.mask&1) != 0)
                   ml.listener.statementLoaded(ontology,statement);
           }
       }


       /**
        * Delivered only to listeners whose mask has bit 2 set, in registration order.
        */
       public void messageLogged(Log log) {
           if (listeners == null || log == null)
               return;
           for (MaskListener ml : listeners) {
               if ((ml.mask&2) != 0)
                   ml.listener.messageLogged(log);
           }
       }



    /**
     * True only when the string contains a colon and starts with "xml" in any letter case:
     * "xml:lang" and "XMLx:y" give true, while "xmlns" gives false.
     */
    public static boolean isXML(String uri) {
      if (uri == null || uri.length() < 3 || uri.indexOf(':') < 0)
        return false;
      else
        return uri.substring(0, 3).toLowerCase().equals("xml");
    }


     /**
      * Reads rdf container member names: rdf:_3 gives 3, while rdf:_0, rdf:_abc, other rdf names
      * and resources outside rdf give -1.
      */
     public int itemNumber(Resource resource) {
      if (resource == null)
        return -1;
      if (resource.space() == rdf) {
        String id = resource.id();
        if (id != null && id.startsWith("_")) {
          try {
            int number = Integer.parseInt(id.substring(1));
            if (number <= 0)
              return -1;
            else
              return number;
          } catch (Exception e) {
            return -1;
          }
        }
      }
      return -1;
    }

}

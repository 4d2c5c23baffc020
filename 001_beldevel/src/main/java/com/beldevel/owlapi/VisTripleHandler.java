/*
 * Turns parser triples into Fact objects and asserts them into a rete network, when one is
 * present, using one ThingFactory for every subject, predicate and object. Both handleTriple
 * overloads follow the same path: check the terms with detectTripleErr, warn about constructs in
 * the unsupported sets, map the IRIs to Things through String2Thing, assert the fact, and pass
 * datatype-related triples to VisOwl2DatatypeHandler. init must run before any triple is handled,
 * because it creates the blank-node map and the rdf:type and rdf:PlainLiteral assets.
 * parseCompleted drops that map, so init must run again before the next parse. An owl:imports
 * triple loads the named ontology through the OWLOntologyManager, at most once for each IRI
 * recorded in encounteredOntologies.
 */
package com.beldevel.owlapi;

import com.beldevel.TripleHandler;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.owlapi.datatypes.StrTypeIntersectionImpl;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * VisTripleHandler converts triples from the parsers to facts (via
 * ThingFactory) and asserts them into the rete network. Together with
 * VisOwl2DatatypeHandler, it handles the conversion of OWL datatypes and data.
 *
 * Literals are transformed to Data. When blank literal construction is
 * enabled, the type triples of the literals are created as well.
 */
public class VisTripleHandler implements TripleHandler {

    /**
     * Null when the handler is built with the ThingFactory constructor; addToFactBase then drops
     * every fact.
     */
    private ReteNet rete;
    private ThingFactory tf;
    /**
     * Maps the id after "#genid" in a blank-node IRI to one anonymous asset, so every mention of
     * that id during a parse resolves to the same Thing. Created by init and set to null by
     * parseCompleted.
     */
    private HashMap<String, Thing> owlapiNode2visNode;
    /**
     * Must be set through setOWLOntologyManager before an owl:imports triple arrives, because
     * handleImportTriple calls it directly.
     */
    private OWLOntologyManager ontologyManager;
    private VisOwl2DatatypeHandler dtHandler;
    /**
     * When true, each literal's companion Thing from tf.getOther also gets an rdf:type fact naming
     * the literal's datatype.
     */
    private boolean constructBlankLit;
    /**
     * When true, a typed literal itself gets rdf:type facts for its datatype and for all the XSD
     * types that datatype is derived from.
     */
    private boolean strict;
    /**
     * Static, so the sets are shared by all instances. A match only causes a warning; the triple
     * is still converted and asserted.
     */
    private static HashSet<String> notSupportedRLPred = new HashSet<String>();
    private static HashSet<String> notSupportedRLObj = new HashSet<String>();
    /**
     * Both assets are built in init and are null until init has run.
     */
    private Thing rdf8Type;
    private Thing rdf8PlainLiteral;
    /**
     * Cleared by init, so rdf:PlainLiteral is recorded with the datatype handler only once per
     * parse.
     */
    private boolean dataTypePlainLitRecorded;
    private final static BaseLogger logger = new BaseLogger(VisTripleHandler.class);
    /**
     * Holds the IRIs of imported ontologies that have already been loaded or attempted.
     * setKnownImports can replace it with a set shared with other code.
     */
    private HashSet<String> encounteredOntologies = new HashSet<String>();
    private TripleChecker tripleChecker;

    // Constructs that are reported as not supported
    static {
        notSupportedRLPred.add("http://www.w3.org/2002/07/owl#onDatatype");
        notSupportedRLPred.add("http://www.w3.org/2002/07/owl#datatypeComplementOf");
        notSupportedRLPred.add("http://www.w3.org/2001/XMLSchema#minInclusive");
        notSupportedRLPred.add("http://www.w3.org/2001/XMLSchema#maxInclusive");
        notSupportedRLPred.add("http://www.w3.org/2002/07/owl#disjointUnionOf");
        notSupportedRLPred.add("http://www.w3.org/2002/07/owl#minQualifiedCardinality");
        notSupportedRLPred.add("http://www.w3.org/2002/07/owl#minCardinality");
        notSupportedRLPred.add("http://www.w3.org/2002/07/owl#cardinality");
        notSupportedRLPred.add("http://www.w3.org/2002/07/owl#qualifiedCardinality");

        // Object-position entries are checked only by the IRI-object handleTriple; the literal
        // handler checks only the predicate.
        notSupportedRLObj.add("http://www.w3.org/2002/07/owl#ReflexiveProperty");
    }

    /**
     * Creates a handler that asserts facts into the given rete network.
     *
     * @param rete
     * @param dtHandler
     * @param constructBlankLit
     * @param strict
     */
    public VisTripleHandler(ReteNet rete, VisOwl2DatatypeHandler dtHandler, boolean constructBlankLit, boolean strict) {
        this.rete = rete;
        // The factory is taken from the rete network, so every Thing built here belongs to the
        // same network that receives the facts.
        this.tf = rete.getThingFactory();
        this.dtHandler = dtHandler;
        this.constructBlankLit = constructBlankLit;
        this.strict = strict;
        // The checker uses the same factory as the handler.
        tripleChecker = new TripleChecker(tf);
    }

    /**
     * Without a rete network, facts are built but never asserted, while the datatype handler still
     * receives its records.
     */
    public VisTripleHandler(ThingFactory tf, VisOwl2DatatypeHandler dtHandler, boolean constructBlankLit, boolean strict) {
        this.tf = tf;
        this.dtHandler = dtHandler;
        this.constructBlankLit = constructBlankLit;
        this.strict = strict;
        tripleChecker = new TripleChecker(tf);
    }

    /**
     * Handle RDF literal triples {@code {sub, pred, datatype, obj} }.
     *
     * A missing or empty datatype, or rdfs:Literal, is treated as a plain
     * literal. Otherwise the literal is converted to typed data; literals of
     * datatypes that are not yet known are recorded with the datatype handler.
     *
     * @param sub - subject IRI
     * @param pred - predicate IRI
     * @param datatype - datatype IRI of the literal
     * @param obj - literal value
     */
    public void handleTriple(URI sub, URI pred, String datatype, String obj) {
        logger.debug("litTriple: " + sub + ": " + pred + ": " + datatype + ": " + obj + " end");

        // Subject and predicate must be non-null and non-empty. The literal value only has to be
        // non-null, so an empty string is accepted, and datatype may be null.
        if (obj == null || sub == null || pred == null || sub.toString().length() == 0 || pred.toString().length() == 0) {
            logger.warn("Invalid Parameter for handling literal  " + sub + " " + pred + " " + datatype + " " + obj);
        } else if (tf != null) {
            // Simple validation here
            if (!detectTripleErr(sub.toString(), pred.toString(), null)) {
                logger.warn("Invalid Triple[ " + sub + " " + pred + " " + obj + "]");
                return;
            }
            // String2Thing reads owlapiNode2visNode, so init must have run before this point.
            Thing subThing = String2Thing(sub.toString());
            Thing predThing = String2Thing(pred.toString());

            // This serves to report the constructs that BaseVISor does not
            // deal with.
            String predUri = pred.toString();
            // Only a warning; the triple is still processed below.
            if (!supportedRLPredicate(predUri)) {
                logger.warn("construct not supported " + predUri);
            }

            // Max cardinality values other than 0 or 1 are only reported
            if ("http://www.w3.org/2002/07/owl#maxCardinality".equals(predUri)
                    || "http://www.w3.org/2002/07/owl#maxQualifiedCardinality".equals(predUri)) {
                // The value is trimmed before comparison, so " 1 " passes but "01" or "2" is
                // warned about. The fact is asserted in either case.
                String maxCardinality = obj.trim();

                if (!(maxCardinality.equals("0") || maxCardinality.equals("1"))) {
                    logger.warn("Max cardinality should be 1 or 0 [" + sub + " " + predUri + " " + obj + "]");
                }
            }

            // Only a null, empty or rdfs:Literal datatype takes the plain path. An explicit
            // rdf:PlainLiteral datatype goes to the else branch, where screenLiteralType rejects
            // it.
            if (datatype == null || datatype.length() <= 0 || "http://www.w3.org/2000/01/rdf-schema#Literal".equals(datatype)) {

                // Uses base data type, the datatype is omitted
                Data dataObj;
                // A null type asks the factory for data of its base type.
                dataObj = tf.constructData((String) null, obj);
                logger.debug("Fact: " + subThing + " " + predThing + " " + dataObj);

                // create the type triples for the blank literal
                if (constructBlankLit) {
                    // Asserts rdf:type rdf:PlainLiteral on the companion of a separately
                    // constructed plain value. The next fact does the same on the companion of
                    // dataObj itself.
                    handleLiteralTypeTriple(obj, "http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral");

                    // rdf8Type and rdf8PlainLiteral come from init, so they are non-null only
                    // after init has run.
                    Fact fact = createFact(tf.getOther(dataObj), rdf8Type, rdf8PlainLiteral);
                    addToFactBase(fact);
                }

                Fact fact = createFact(subThing, predThing, dataObj);
                addToFactBase(fact);

                // record the data type if not yet known
                if (!dataTypePlainLitRecorded) {
                    // The rdf8PlainLiteral asset is recorded only once; the flag stays set until
                    // init clears it.
                    dtHandler.recordDataType(rdf8PlainLiteral);
                    dataTypePlainLitRecorded = true;
                }

                // record the predicate as a data property
                dtHandler.recordDataProperties(predThing);

                return;
            } else {
                // A false result, for rdf:PlainLiteral or rdf:XMLLiteral, means no fact and no
                // record. The method then simply reaches its end.
                if (screenLiteralType(datatype)) {
                    // Both the datatype and the value are trimmed before conversion.
                    Thing dataObj = owlapiTypedDataToVisData(datatype.trim(), obj.trim());

                    // Three outcomes: Thing.invalid is only logged; null means no data could be
                    // built; anything else is asserted. For XSD types, owlapiTypedDataToVisData
                    // returns null on a failed conversion as well, so such triples also reach the
                    // record branch.
                    if (dataObj == Thing.invalid) {
                        logger.error("Failed to handle triple: " + sub + " " + pred + " " + datatype + " " + obj);
                    } else if (dataObj == null) {
                        // the datatype is not known yet; record the triple for later processing
                        logger.debug("Fact: " + subThing + " " + predThing + " " + datatype + " " + obj);
                        // The datatype and the predicate are recorded as well, so the datatype
                        // handler knows both along with the stored triple.
                        dtHandler.recordUnknownDataTypeInTriple(subThing, predThing, datatype, obj);
                        dtHandler.recordDataType(String2Thing(datatype), datatype);
                        dtHandler.recordDataProperties(predThing);
                    } else {
                        logger.debug("Fact: " + subThing + " " + predThing + " " + dataObj);

                        // Generate rdf8type triples for the literal
                        addLiteralTypeToFactBase(dataObj, datatype);
                        Fact fact = createFact(subThing, predThing, dataObj);
                        addToFactBase(fact);
                        // The untrimmed datatype string is recorded here, while the conversion
                        // above used the trimmed one.
                        dtHandler.recordDataType(String2Thing(datatype), datatype);
                        dtHandler.recordDataProperties(predThing);

                    }

                    return;
                }
            }

        } else {
            // Reached only when the factory is null; nothing is built or recorded.
            logger.info("Running in simple test mode without BaseVISor");
            logger.info("[ " + sub + " " + pred + " " + obj + " ]");
        }
    }

    /**
     * Convert IRI triples to facts and pass the datatype related triples to
     * the datatype handler. Import triples cause the imported ontology to be
     * loaded.
     */
    public void handleTriple(URI sub, URI pred, URI obj) {
        logger.debug("Triple: " + sub + " " + pred + " " + obj);

        // All three terms must be non-null and non-empty; otherwise the triple is only logged.
        if (sub == null || pred == null || obj == null || sub.toString().length() == 0 || pred.toString().length() == 0 || obj.toString().length() == 0) {
            logger.warn("Invalid Parameter " + sub + " " + pred + " " + obj);
        } else {
            // The import is handled before validation, so the ontology is loaded even if
            // detectTripleErr then rejects the triple. The import triple itself is also asserted
            // below when it passes.
            if ("http://www.w3.org/2002/07/owl#imports".equals(pred.toString())) {
                handleImportTriple(sub, pred, obj);
            }

            String subStr = sub.toString();
            String predStr = pred.toString();
            String objStr = obj.toString();

            // Simple ontology validation here
            if (!detectTripleErr(subStr, predStr, objStr)) {
                logger.warn("Invalid Triple[ " + sub + " " + pred + " " + objStr + "]");
                return;
            }

            if (!supportedRLPredicate(predStr)) {
                logger.warn("construct not supported " + predStr);
            }

            // Only owl:ReflexiveProperty is in this set, so only that object triggers the warning.
            if (!supportedRLObj(objStr)) {
                logger.warn("construct not supported " + objStr);
            }


            // These stay null when tf is null, and the datatype handler calls below then receive
            // nulls.
            Thing visSubj = null;
            Thing visObj = null;
            Thing visPred = null;

            if (tf != null) {
                // Converting and add to fact base
                visSubj = String2Thing(subStr);
                visPred = String2Thing(predStr);
                visObj = String2Thing(objStr);

                logger.debug("Fact: " + visSubj + " " + visPred + " " + visObj);

                // The fact is asserted before any datatype handler record is made for this triple.
                addToFactBase(createFact(visSubj, visPred, visObj));
            } else {
                logger.info("Running in simple test mode without BaseVISor");
                logger.info("[ " + sub + " " + pred + " " + obj + " ]");
            }

            // pass appropriate relation and type triples to
            // VisOwl2DatatypeHandler
            if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#type".equals(predStr)) {
                // Both the owl:DataProperty and the owl:DatatypeProperty spellings mark the
                // subject as a data property.
                if ("http://www.w3.org/2002/07/owl#DataProperty".equals(objStr)
                        || "http://www.w3.org/2002/07/owl#DatatypeProperty".equals(objStr)) {
                    dtHandler.recordDataProperties(visSubj);
                } else if ("http://www.w3.org/2000/01/rdf-schema#Datatype".equals(objStr)) {
                    // record datatype as known datatype
                    dtHandler.recordDataType(visSubj, subStr);
                }
            } else if ("http://www.w3.org/2000/01/rdf-schema#range".equals(predStr)) {
                try {
                    // A VisTripleHandlerException is logged and ends only this record. The fact
                    // asserted above stays in the network.
                    dtHandler.recordRange(visSubj, visObj);
                } catch (VisTripleHandlerException e) {
                    logger.error("Failed to record data range " + sub + " " + obj);
                }
            } else if ("http://www.w3.org/2002/07/owl#equivalentClass".equals(predStr)) {
                // Every owl:equivalentClass triple is passed on, whether it relates classes or
                // datatypes.
                dtHandler.recordEquivalentDataType(visSubj, visObj);
            } else if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#first".equals(predStr)) {
                // list handling for intersection of datatypes
                dtHandler.recordFirst(visSubj, visObj);
            } else if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#rest".equals(predStr)) {
                try {
                    // Any exception from list processing is caught and logged, so one bad list
                    // does not stop the parse.
                    dtHandler.recordRest(visSubj, visObj);
                } catch (Exception e) {
                    logger.error("unexpected internal condition list processing");
                }
            } else if ("http://www.w3.org/2002/07/owl#intersectionOf".equals(predStr)) {
                // special records for intersectionOf
                dtHandler.recordIntersection(visSubj, visObj);
            }
        }
    }

    /**
     * Store the type triple of the blank literal for the given value and
     * datatype. Only done when blank literal construction is enabled; other
     * datatypes than XSD types, rdfs:Literal and rdf:PlainLiteral are ignored.
     */
    public void handleLiteralTypeTriple(String dataValue, String dataType) {
        // The blank-literal flag is checked here as well, so external callers get nothing when it
        // is off.
        if (!constructBlankLit) {
            return;
        }

        if (dataValue == null) {
            return;
        }

        // A missing datatype is treated as rdf:PlainLiteral.
        if (dataType == null) {
            dataType = "http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral";
        }

        Thing typedData = null;
        if (dataType.startsWith("http://www.w3.org/2001/XMLSchema#")) {
            typedData = makeStandardTypedLiteral(dataType.substring("http://www.w3.org/2001/XMLSchema#".length()), dataValue);
        } else if (dataType.equals("http://www.w3.org/2000/01/rdf-schema#Literal")
                || dataType.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral")) {
            // rdfs:Literal and rdf:PlainLiteral values are both built as plain data.
            typedData = tf.constructPlain(dataValue);
        } else {
            // Other datatypes are skipped without any log entry.
            return;
        }

        // makeStandardTypedLiteral returns Thing.invalid for language or token values that fail
        // their check.
        if (typedData == null || typedData == Thing.invalid) {
            logger.error("Invalid datatype : " + dataType + " for " + dataValue);
            return;
        }

        // The type fact goes on the literal's companion Thing, not on the data value itself.
        Thing typedBlankLit = tf.getOther(typedData);

        if (typedBlankLit == null || typedBlankLit == Thing.invalid) {
            logger.error("Invalid datatype : " + dataType + " for " + dataValue);
            return;
        }

        // The type asset is the datatype IRI exactly as given, so an rdfs:Literal input is typed
        // rdfs:Literal, not rdf:PlainLiteral.
        Asset dataTypeA = tf.constructAsset(dataType);
        Fact typeFact = createFact(typedBlankLit, rdf8Type, dataTypeA);
        addToFactBase(typeFact);
    }

    /**
     * Create the type assertions for literals.
     *
     * @param lit
     * @param type
     */
    private void addLiteralTypeToFactBase(Thing lit, String type) {
        // type triple of the blank literal
        if (constructBlankLit) {
            // The blank-literal type uses the datatype string as passed in by handleTriple.
            addToFactBase(createFact(tf.getOther(lit), rdf8Type, tf.constructAsset(type)));
        }

        if (strict) {
            // In strict mode, the literal itself is also typed directly with its declared
            // datatype.
            addToFactBase(createFact(lit, rdf8Type, tf.constructAsset(type)));

            // Add the super types of derived built-in types
            ThingType strType = lit.getType();

            // Each case asserts the whole chain of supertypes explicitly, with no transitive step.
            // For example, a byte literal gets short, int, long, integer and decimal, which with
            // the fact above makes six rdf:type facts. Each IRI is the XSD namespace followed by
            // ThingType.toString(), so that string must equal the XSD local name for these facts
            // to use the same IRIs as the one above.
            if (strType.isIntegral()) {
                switch (strType) {
                    // decimal is the root of this hierarchy, so it needs no supertype facts.
                    case DECIMAL:
                        // nothing to do
                        break;
                    case INTEGER:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.DECIMAL.toString())));
                        break;
                    // These three types sit directly under integer.
                    case NONPOSITIVEINTEGER:
                    case NONNEGATIVEINTEGER:
                    case LONG:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.DECIMAL.toString())));
                        break;
                    // negativeInteger is reached through nonPositiveInteger.
                    case NEGATIVEINTEGER:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NONPOSITIVEINTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.DECIMAL.toString())));
                        break;
                    // positiveInteger and unsignedLong both sit directly under nonNegativeInteger.
                    case POSITIVEINTEGER:
                    case UNSIGNEDLONG:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NONNEGATIVEINTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.DECIMAL.toString())));
                        break;
                    case UNSIGNEDINT:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.UNSIGNEDLONG.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NONNEGATIVEINTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.DECIMAL.toString())));
                        break;
                    // The signed chain runs int, long, integer, decimal.
                    case INT:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.LONG.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.DECIMAL.toString())));
                        break;
                    // The unsigned chain runs unsignedShort, unsignedInt, unsignedLong,
                    // nonNegativeInteger, integer, decimal.
                    case UNSIGNEDSHORT:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.UNSIGNEDINT.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.UNSIGNEDLONG.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NONNEGATIVEINTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.DECIMAL.toString())));
                        break;
                    case SHORT:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INT.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.LONG.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.DECIMAL.toString())));
                        break;
                    case UNSIGNEDBYTE:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.UNSIGNEDSHORT.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.UNSIGNEDINT.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.UNSIGNEDLONG.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NONNEGATIVEINTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.DECIMAL.toString())));
                        break;
                    case BYTE:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.SHORT.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INT.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.LONG.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.INTEGER.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.DECIMAL.toString())));
                        break;
                    // An integral type without a case is only logged; the literal keeps just its
                    // direct type.
                    default:
                        logger.error("unexpected internal condition Unknown derived build in string type " + strType.toString());
                        break;
                }
            } else if (strType.isXsdString()) {
                // Add other types
                switch (strType) {
                    // string is the root of the string family.
                    case STRING:
                        break;
                    case NORMALIZEDSTRING:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.STRING.toString())));
                        break;
                    case TOKEN:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NORMALIZEDSTRING.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.STRING.toString())));
                        break;
                    // language, Name and NMTOKEN all derive from token, so each gets token,
                    // normalizedString and string.
                    case LANGUAGE:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.TOKEN.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NORMALIZEDSTRING.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.STRING.toString())));
                        break;
                    case NAME:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.TOKEN.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NORMALIZEDSTRING.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.STRING.toString())));
                        break;
                    case NMTOKEN:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.TOKEN.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NORMALIZEDSTRING.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.STRING.toString())));
                        break;
                    // NCName adds Name on top of the token chain.
                    case NCNAME:
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NAME.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.TOKEN.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.NORMALIZEDSTRING.toString())));
                        addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + ThingType.STRING.toString())));
                        break;
                    default:
                        logger.error("unexpected internal condition Unknown derived build in string type " + strType.toString());
                        break;
                }
            } else if (strType.isXsdDateTime()) {
                // In the date/time family, only dateTimeStamp gets a further fact, built from the
                // ThingType name; other date/time types keep only the direct type.
                if (strType == ThingType.DATETIMESTAMP) {
                    addToFactBase(createFact(lit, rdf8Type, tf.constructAsset("http://www.w3.org/2001/XMLSchema#" + strType.toString())));
                }
            }
        }
    }

    /**
     * Converts a node IRI to a Thing. Blank nodes, identified by
     * "#genid" followed by an id, are mapped to the same anonymous asset for
     * the same id.
     *
     * @param nodeUri
     * @return
     */
    private Thing String2Thing(String nodeUri) {
        Thing thing;
        Asset subA;

        // identifies blank nodes by <something>#genid<number>
        int indx = nodeUri.lastIndexOf("#genid");
        if ((indx < 0) || (indx == nodeUri.length() - 6)) {
            subA = tf.constructAsset(nodeUri);
            return subA;
        }

        // The key is only the text after the marker; for example, "...#genid12" gives "12". Two
        // IRIs with different prefixes but the same id therefore map to one asset.
        String fragment = nodeUri.substring(indx + 6);
        if ((thing = owlapiNode2visNode.get(fragment)) == null) {
            // constructAsset(null) makes an anonymous asset, stored so later mentions of this id
            // return the same object.
            owlapiNode2visNode.put(fragment, subA = tf.constructAsset(null));
            return subA;
        }

        return thing;
    }

    /**
     * Creates data of the given XSD type; language and token values are
     * checked first.
     *
     * @param largerTypeName
     * @param value
     * @return
     */
    private Thing makeStandardTypedLiteral(String largerTypeName, String value) {
        // Only language and token values are checked before construction; a failure returns
        // Thing.invalid without creating any data.
        if (largerTypeName.equals("language")) {
            if (!StrTypeIntersectionImpl.languageType.containsVal(value, (short) 513)) {
                return Thing.invalid;
            }
        } else if (largerTypeName.equals("token")) {
            if (!StrTypeIntersectionImpl.tokenType.containsVal(value, (short) 513)) {
                return Thing.invalid;
            }
        }
        // The full XSD IRI is rebuilt from the local name, and the factory parses the value for
        // that type.
        return tf.constructData("http://www.w3.org/2001/XMLSchema#" + largerTypeName, value);
    }

    /**
     * @param dType
     * @param dValue
     * @return
     */
    private Thing owlapiTypedDataToVisData(String dType, String dValue) {
        // Returns typed data for XSD types, null when XSD conversion fails, and the datatype
        // handler's result for other types. handleTriple treats null as an unknown datatype and
        // Thing.invalid as an error.
        if (dType.indexOf("http://www.w3.org/2001/XMLSchema#") == 0) {
            int indx = dType.lastIndexOf("#");

            // Rejects a datatype that is just the XSD namespace with nothing after the '#'.
            if ((indx < 0) || (indx == dType.length() - 1)) {
                logger.error("Conversion from owlapi constants to BaseVISor literal failed:" + dType);
                return null;
            }

            // Everything after the last '#' is the XSD local name used to pick the type.
            String blackdDataType = dType.substring(indx + 1);
            Thing typedData = makeStandardTypedLiteral(blackdDataType, dValue);
            if ((typedData == null) || (typedData == Thing.invalid)) {
                logger.error("Conversion from owlapi constants to BaseVISor literal failed: " + blackdDataType + " " + dValue);
                return null;
            }

            // dateTimeStamp values must have a time zone
            if ("dateTimeStamp".equals(blackdDataType) && (!typedData.getValue().toDateTime().hasTimeZone())) {
                logger.error("Value not contained in datatype " + blackdDataType + " " + dValue);
                return null;
            }

            return typedData;
        }

        // Non-XSD datatypes are handled by VisOwl2DatatypeHandler
        return dtHandler.createThingForTypedLiteral(dType, dValue);
    }

    /**
     * Only the object IRI is used. It is added to the set before loading is tried, so a load that
     * fails is not retried when the same import appears again.
     */
    private void handleImportTriple(URI sub, URI pred, URI obj) {
        try {
            if (!encounteredOntologies.contains(obj.toString())) {
                logger.info("Importing " + obj);

                // record it 
                encounteredOntologies.add(obj.toString());

                // load it
                ontologyManager.loadOntology(IRI.create(obj));
            } else {
                logger.info("Attempts to import " + obj + " which has been previously encountered");
                return;
            }
        } catch (OWLOntologyCreationException e) {
            // A failed load is only logged; the import triple still goes on to validation and
            // assertion.
            logger.error("Failed to load ontology " + obj);
        }
    }

    /**
     * Screen invalid data type accepted in this parser context
     *
     * @param dataType
     * @return
     */
    private boolean screenLiteralType(String dataType) {
        // An explicit rdf:PlainLiteral datatype is logged as an error, rdf:XMLLiteral only as a
        // warning. Every other datatype string passes.
        if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral".equals(dataType)) {
            logger.error("Invalid datatype PlainLiteral not allowed in this context");
            return false;
        }

        if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral".equals(dataType)) {
            logger.warn("datatype not supported  : http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral");
            return false;
        }

        return true;
    }

    /**
     * Asserts the fact into the rete network, if the handler has one.
     *
     * @param fact
     */
    private void addToFactBase(Fact fact) {
        // Without a rete network the fact is dropped, so callers can build facts freely in either
        // constructor mode.
        if (rete != null) {
            rete.assertFact(fact);
        }
    }

    /*
     * Create fact based on 3 things.
     */
    private Fact createFact(Thing sub, Thing prop, Thing val) {
        return new Fact(sub, prop, val);
    }

    /**
     * Clear up parse level data; called at the end of parsing.
     */
    public void parseCompleted() {
        // The datatype handler finishes its processing first. Dropping the map afterwards means
        // blank-node ids never carry over to the next parse, which must call init again.
        dtHandler.parseCompletedProcessing();

        if (owlapiNode2visNode != null) {
            owlapiNode2visNode.clear();
            owlapiNode2visNode = null;
        }
    }

    boolean supportedRLPredicate(String predicate) {
        // Membership in the static set is the only test, so every predicate outside it counts as
        // supported.
        if (notSupportedRLPred.contains(predicate)) {
            return false;
        }
        return true;
    }

    boolean supportedRLObj(String obj) {
        // Works like supportedRLPredicate, but uses the object set.
        if (notSupportedRLObj.contains(obj)) {
            return false;
        }
        return true;
    }

    /**
     * This function is a simple check of triples against the RDF, RDFS and
     * OWL vocabularies. It returns true if the triple can be stored.
     *
     * @param sub
     * @param pred
     * @param obj
     */
    private boolean detectTripleErr(String sub, String pred, String obj) {
        // Despite its name, returns true when the triple may be stored. A TripleChecker result of
        // 1 from the RDFS or RDF check on any checked position rejects the triple. A null object,
        // as in literal triples, skips every object check.
        if (tripleChecker.checkRdfsVocab(sub) == 1 || tripleChecker.checkRdfsVocab(pred) == 1) {
            return false;
        }

        if (obj != null && tripleChecker.checkRdfsVocab(obj) == 1) {
            return false;
        }

        if (tripleChecker.checkRdfVocab(sub) == 1 || tripleChecker.checkRdfVocab(pred) == 1) {
            return false;
        }

        if (obj != null && tripleChecker.checkRdfVocab(obj) == 1) {
            return false;
        }

        // For the subject, only an OWL check result of 1 rejects; every other result passes.
        if (tripleChecker.checkOwlVocab(sub) == 1) {
            return false;
        }

        // For the predicate, 0 marks a vocabulary term, which is accepted only if useAsPredicate
        // allows it; 1 rejects, and any other code passes.
        switch (tripleChecker.checkOwlVocab(pred)) {
            case 0:
                if (tripleChecker.useAsPredicate(pred)) {
                    // pass
                } else {
                    logger.warn("Invalid Triple [" + sub + " " + pred + " " + obj + "]");
                    return false;
                }
                break;
            case 1:
                // Not in standard namespace
                logger.error("Not in standard namespace " + pred);
                return false;
            default:
                break;
        }

        if (obj != null) {
            // For the object, the rule is reversed: a vocabulary term that may be used as a
            // predicate is rejected in object position.
            switch (tripleChecker.checkOwlVocab(obj)) {
                case 0:
                    // a predicate term is not valid as object
                    if (tripleChecker.useAsPredicate(obj)) {
                        logger.warn("Invalid Triple [" + sub + " " + pred + " " + obj + "]");
                        return false;
                    }
                    break;
                case 1:
                    // Not in standard namespace
                    logger.error("Not in standard namespace " + obj);
                    return false;
                default:
                    break;
            }
        }

        return true;
    }

    public void init() {
        // A new map is created, so blank-node ids from an earlier parse are forgotten even if
        // parseCompleted was not called.
        owlapiNode2visNode = new HashMap<String, Thing>();

        // Assets used for the type triples of literals
        rdf8Type = tf.constructAsset("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
        rdf8PlainLiteral = tf.constructAsset("http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral");
        // Reset so the next parse records rdf:PlainLiteral again on its first plain literal.
        dataTypePlainLitRecorded = false;
    }

    /**
     * Displays the internal structures of the datatype handler.
     *
     * @return always null
     */
    public String debugInfo() {
        // Dump the internal structures of VisOwl2DatatypeHandler
        dtHandler.displayInternalStructures();

        return null;
    }

    public OWLOntologyManager getOWLOntologyManager() {
        // Returns whichever manager was last set, or null if none was.
        return ontologyManager;
    }

    public void setOWLOntologyManager(OWLOntologyManager manager) {
        // handleImportTriple loads imported ontologies through this manager.
        this.ontologyManager = manager;
    }

    /**
     * @return the datatype handler
     */
    public Object getDatatypeInfoMgr() {
        // Typed as Object, so callers must cast to VisOwl2DatatypeHandler to use it.
        return dtHandler;
    }

    public void setKnownImports(HashSet<String> knownImports) {
        // The handler keeps the given set itself, not a copy, so imports recorded later are added
        // to the caller's set.
        encounteredOntologies = knownImports;
    }

    public HashSet<String> getKnownImports() {
        // Returns the live set, not a copy; changes by the caller affect which imports are
        // skipped.
        return encounteredOntologies;
    }
}

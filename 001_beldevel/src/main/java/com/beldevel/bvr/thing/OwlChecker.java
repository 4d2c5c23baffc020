package com.beldevel.bvr.thing;

import java.util.HashSet;
import java.util.Set;

/**
 * R-Entailment supported OWL resources:
 * allValuesFrom
 * Class
 * differentFrom
 * disjointWith
 * equivalentClass
 * equivalentProperty
 * FunctionalProperty
 * hasValue
 * intersectionOf
 * InverseFunctionalProperty
 * inverseOf
 * onProperty
 * Restriction
 * sameAs
 * someValuesFrom
 * SymmetricProperty
 * TransitiveProperty
 *
 * Other allowed but NOT supported:
 * AllDifferent
 * AnnotationProperty
 * backwardCompatibleWith
 * cardinality
 * complementOf
 * DataRange
 * DatatypeProperty
 * DeprecatedClass
 * DeprecatedProperty
 * distinctMembers
 * imports
 * incompatibleWith
 * maxCardinality
 * minCardinality
 * Nothing
 * ObjectProperty
 * oneOf
 * Ontology
 * OntologyProperty
 * priorVersion
 * Thing
 * unionOf
 * versionInfo
 */
public class OwlChecker extends SchemeChecker
{
    // checker instance
    public static final OwlChecker owlChecker = new OwlChecker();

    /**
     * The full standard OWL vocabulary, matched exactly and case-sensitively, so "class" fails
     * where "Class" passes. Both sets are public and mutable, and any change to them alters
     * validation everywhere.
     */
    public static final Set<String> owlResources = new HashSet<String>(40);
    /**
     * Must stay a subset of owlResources. A name present here but missing from owlResources is
     * reported as nonstandard before this set is ever consulted.
     */
    public static final Set<String> owlRentailmentResources;
    static 
    {
        // OWL default resources
        owlResources.add("");
        // Full set of resources
        owlResources.add("AllDifferent");
        owlResources.add("allValuesFrom");
        owlResources.add("cardinality");
        owlResources.add("Class");
        owlResources.add("AnnotationProperty");
        owlResources.add("backwardCompatibleWith");
        owlResources.add("complementOf");
        owlResources.add("DataRange");
        owlResources.add("DatatypeProperty");
        owlResources.add("DeprecatedClass");
        owlResources.add("DeprecatedProperty");
        owlResources.add("differentFrom");
        owlResources.add("disjointWith");
        owlResources.add("distinctMembers");
        owlResources.add("equivalentClass");
        owlResources.add("equivalentProperty");
        owlResources.add("FunctionalProperty");
        owlResources.add("hasValue");
        owlResources.add("imports");
        owlResources.add("incompatibleWith");
        owlResources.add("intersectionOf");
        owlResources.add("InverseFunctionalProperty");
        owlResources.add("inverseOf");
        owlResources.add("maxCardinality");
        owlResources.add("minCardinality");
        owlResources.add("Nothing");
        owlResources.add("ObjectProperty");
        owlResources.add("oneOf");
        owlResources.add("onProperty");
        owlResources.add("Ontology");
        owlResources.add("OntologyProperty");
        owlResources.add("priorVersion");
        owlResources.add("Restriction");
        owlResources.add("sameAs");
        owlResources.add("someValuesFrom");
        owlResources.add("SymmetricProperty");
        owlResources.add("Thing");
        owlResources.add("TransitiveProperty");
        owlResources.add("unionOf");
        owlResources.add("versionInfo");
        // R-Entailment supported resources
        owlRentailmentResources = new HashSet<String>(16);
        owlRentailmentResources.add("allValuesFrom");
        owlRentailmentResources.add("Class");
        owlRentailmentResources.add("differentFrom");
        owlRentailmentResources.add("disjointWith");
        owlRentailmentResources.add("equivalentClass");
        owlRentailmentResources.add("equivalentProperty");
        owlRentailmentResources.add("FunctionalProperty");
        owlRentailmentResources.add("hasValue");
        owlRentailmentResources.add("intersectionOf");
        owlRentailmentResources.add("InverseFunctionalProperty");
        owlRentailmentResources.add("inverseOf");
        owlRentailmentResources.add("onProperty");
        owlRentailmentResources.add("Restriction");
        owlRentailmentResources.add("sameAs");
        owlRentailmentResources.add("someValuesFrom");
        owlRentailmentResources.add("SymmetricProperty");
        owlRentailmentResources.add("TransitiveProperty");
    }

    // OWL-specific errors
    public static final String UNSUPPORTED_OWL_RESOURCE = "OWL resource not supported by R-Entailment: ";
    /**
     * Both messages are prefixes, and the offending resource name is appended to them.
     */
    public static final String NONSTANDARD_OWL_RESOURCE = "Nonstandard OWL resource: ";


    /**
     * URI scheme-specific procedure. Does not compute scheme from the URI
     * The method is called only for checked scheme.
     * @param resource URI portion after the URI scheme declaration: [scheme]:
     * @return null if validation passed, or a string with an error if validation failed.
     */
    @Override
    protected String schemeSpecificCheck(String resource)
    {
        // The order of the checks matters. "Foo" gives the nonstandard error, "cardinality" gives
        // the unsupported error, and "sameAs" passes.
        if (!owlResources.contains(resource))
            return NONSTANDARD_OWL_RESOURCE+resource;
        if (!owlRentailmentResources.contains(resource)) // standard but not supported
            return UNSUPPORTED_OWL_RESOURCE+resource;
        return null;
    }
}

package com.beldevel.bvr.thing;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Accepts the standard RDF names and the container membership properties.
 */
public class RdfChecker extends SchemeChecker
{
    // checker instance
    public static final RdfChecker rdfChecker = new RdfChecker();

    // Allowed RDF resources
    private static final Pattern rdfItemResources = Pattern.compile("[_][1-9][0-9]*");
    /**
     * Names are matched exactly and case-sensitively.
     */
    private static final Set<String> rdfResources = new HashSet<String>(15);
    static
    {
        // RDF default resources
        rdfResources.add("");
        // Full set of resources
        rdfResources.add("Alt");
        rdfResources.add("Bag");
        rdfResources.add("first");
        rdfResources.add("List");
        rdfResources.add("nil");
        rdfResources.add("object");
        rdfResources.add("predicate");
        rdfResources.add("Property");
        rdfResources.add("rest");
        rdfResources.add("Seq");
        rdfResources.add("Statement");
        rdfResources.add("subject");
        rdfResources.add("type");
        rdfResources.add("value");
        rdfResources.add("XMLLiteral");
    }

    // RDF-specific errors
    public static final String NONSTANDARD_RDF_RESOURCE = "Nonstandard RDF resource: ";

    /**
     * URI scheme-specific procedure.
     * @param resource URI portion after the URI scheme declaration: [scheme]:
     * @return null if validation passed, or a string with an error if validation failed.
     */
    @Override
    protected String schemeSpecificCheck(String resource)
    {
        // The pattern requires a positive number without leading zeros. "_1" and "_12" pass, while
        // "_0", "_01" and "_" fail.
        if (rdfResources.contains(resource) || rdfItemResources.matcher(resource).matches())
            // standard resource or container membership property _n
            return null;
        return NONSTANDARD_RDF_RESOURCE+resource;
    }
}

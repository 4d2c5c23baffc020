package com.beldevel.bvr.thing;

import java.util.HashSet;
import java.util.Set;

/**
 * Separates valid RDFS names, obsolete ones and unknown ones, and reports each case with its own
 * message.
 */
public class RdfsChecker extends SchemeChecker
{
    // checker instance
    public static final RdfsChecker rdfsChecker = new RdfsChecker();

    // Allowed RDFS resources
    public static final Set<String> rdfsResources = new HashSet<String>(15);
    /**
     * Names in this set get the obsolete message instead of the nonstandard one.
     */
    public static final Set<String> rdfsObsoleteResources;
    static
    {
        // RDFS default resources
        rdfsResources.add("");
        // Full set of resources
        rdfsResources.add("Class");
        rdfsResources.add("comment");
        rdfsResources.add("Container");
        rdfsResources.add("ContainerMembershipProperty");
        rdfsResources.add("Datatype");
        rdfsResources.add("domain");
        rdfsResources.add("isDefinedBy");
        rdfsResources.add("label");
        rdfsResources.add("Literal");
        rdfsResources.add("member");
        rdfsResources.add("range");
        rdfsResources.add("Resource");
        rdfsResources.add("seeAlso");
        rdfsResources.add("subClassOf");
        rdfsResources.add("subPropertyOf");
        rdfsObsoleteResources = new HashSet<String>(4);
        rdfsObsoleteResources.add("ConstraintProperty");
        rdfsObsoleteResources.add("ConstraintResource");
        rdfsObsoleteResources.add("equivalentClass");
        rdfsObsoleteResources.add("equivalentProperty");
    }

    // RDFS-specific errors
    public static final String OBSOLETE_RDFS_RESOURCE = "Obsolete RDFS resource: ";
    public static final String NONSTANDARD_RDFS_RESOURCE = "Nonstandard RDFS resource: ";

    /**
     * URI scheme-specific procedure.
     * @param resource URI portion after the URI scheme declaration: [scheme]:
     * @return null if validation passed, or a string with an error if validation failed.
     */
    @Override
    protected String schemeSpecificCheck(String resource)
    {
        // The valid set is checked first, so a name is reported as obsolete only if it is absent
        // from rdfsResources. "equivalentClass" gives the obsolete error and "Foo" gives the
        // nonstandard error.
        if (rdfsResources.contains(resource))
            return null;
        if (rdfsObsoleteResources.contains(resource))
            return OBSOLETE_RDFS_RESOURCE+resource;
        return NONSTANDARD_RDFS_RESOURCE+resource;
    }
}

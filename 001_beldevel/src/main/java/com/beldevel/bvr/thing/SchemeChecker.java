package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of URI schemes with their scheme-specific checkers. The default
 * checker accepts any resource.
 */
public class SchemeChecker
{
    // checker instance
    public static final SchemeChecker defaultChecker = new SchemeChecker();

    // hash of schemes with provider objects
    private static boolean fullyInitialized = false;
    /**
     * Keys are matched exactly and case-sensitively, so "HTTP:x" finds no checker and passes
     * unchecked.
     */
    private static final Map<String, SchemeChecker> schemes;
    static
    {
        // generic schemes
        schemes = new HashMap<String, SchemeChecker>(25);
        schemes.put("http", defaultChecker);
        schemes.put("https", defaultChecker);
        schemes.put("ftp", defaultChecker);
        schemes.put("mailto", defaultChecker);
        schemes.put("file", defaultChecker);
        schemes.put("urn", defaultChecker);
        schemes.put("data", defaultChecker);
        schemes.put("news", defaultChecker);
        schemes.put("nntp", defaultChecker);
        schemes.put("imap", defaultChecker);
        schemes.put("pop", defaultChecker);
        schemes.put("pres", defaultChecker);
        schemes.put("sip", defaultChecker);
        schemes.put("sips", defaultChecker);
        schemes.put("xmpp", defaultChecker);
        schemes.put("ldap", defaultChecker);
        schemes.put("tel", defaultChecker);
        schemes.put("fax", defaultChecker);
        schemes.put("telnet", defaultChecker);
        schemes.put("nfs", defaultChecker);
        schemes.put("wais", defaultChecker);
        schemes.put("gopher", defaultChecker);
        schemes.put("cid", defaultChecker);
        schemes.put("mid", defaultChecker);
        schemes.put("snmp", defaultChecker);
        schemes.put("uri", defaultChecker);

        // some special schemes
        schemes.put("xsd", defaultChecker); // special XML scheme
        schemes.put("info", defaultChecker); // NISO extended info scheme
    }

    public static final String NULL_URI = "Invalid null URI";

    /**
     * Recognizes scheme and if the scheme is registered does the scheme-specific
     * check. If  the scheme is unregistered nothing happens
     * @param uri a uri to verify
     * @throws BaseException if the uri is null or scheme-specific check fails
     */
    public static void checkURI(String uri) throws BaseException
    {
        if (uri == null)
            throw new BaseException("URI resolution", NULL_URI);
        // Splits at the first colon. "rdf:a:b" gives the scheme "rdf" and the resource "a:b". No
        // colon, or a colon at position 0, means nothing is checked.
        int ind = uri.indexOf((int)':');
        if (ind <= 0)
            return; // nothing to check with
        String scheme = uri.substring(0,ind);
        String resource = uri.substring(ind+1);
        // Goes through isRegistered so the lazy rdf, rdfs and owl entries exist before the lookup.
        // A direct get would miss them on first use.
        SchemeChecker checker = isRegistered(scheme) ? schemes.get(scheme) : null;
        if (checker == null)
            return; // unrecognized scheme
        String error = checker.schemeSpecificCheck(resource);
        if (error != null)
            throw new BaseException("URI resolution", error);
    }

    /**
     * Associates a scheme with the default checker
     * @param scheme
     * @return true if scheme was previously associated with a checker
     */
    public static boolean register(String scheme)
    {
        return register(scheme, defaultChecker);
    }

    /**
     * Associates a scheme with a checker for it
     * @param scheme
     * @param checker
     * @return true if scheme was previously associated with a checker
     */
    public static boolean register(String scheme, SchemeChecker checker)
    {
        // True means an existing checker for the scheme was replaced.
        boolean was_null = schemes.get(scheme) != null;
        schemes.put(scheme, checker);
        return was_null;
    }

    public static boolean isRegistered(String scheme)
    {
        // the RDF, RDFS and OWL checkers are registered lazily
        if (!fullyInitialized)
        {
            schemes.put("rdf", RdfChecker.rdfChecker);
            schemes.put("rdfs", RdfsChecker.rdfsChecker);
            schemes.put("owl", OwlChecker.owlChecker);
            fullyInitialized = true;
        }
        return schemes.get(scheme) != null;
    }

    /**
     * URI scheme-specific procedure.
     * @param resource URI portion after the URI scheme declaration: [scheme]:
     * @return null if validation passed, or a string with an error if validation failed.
     */
    protected String schemeSpecificCheck(String resource)
    {
        // scheme-specific test
        return null;
    }
}

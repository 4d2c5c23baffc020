package com.beldevel.bvr.thing;

import java.util.Map;

/**
 * Abbr
 * This represents a prefix and its corresponding namespace.
 * For the null prefix, its namespace is the default namespace (xmlns).
 * Note that any prefix attribute can't be null.
 * E.g. (“rdf”, “http://www.w3.org/1999/02/22-rdf-syntax-ns#”)
 * Note that these are immutable
 */
public class Abbr {

    /**
     * These fields are set only by the constructor and no setter exists, so a record does not
     * change after it is created. Text may be null.
     */
    private String prefix     = null;
	private String text       = null;
	private boolean generated = false;

	public static final String xsdName    = "http://www.w3.org/2001/XMLSchema#";
	public static final String xsdOldName = "http://www.w3.org/2000/10/XMLSchema#"; // deprecated
    public static final String rdfName    = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	public static final String rdfsName   = "http://www.w3.org/2000/01/rdf-schema#";
	public static final String owlName    = "http://www.w3.org/2002/07/owl#";

	public static final Abbr xsd    = new Abbr("xsd",      xsdName);
	public static final Abbr rdf    = new Abbr("rdf",      rdfName);
	public static final Abbr rdfs   = new Abbr("rdfs",     rdfsName);
	public static final Abbr owl    = new Abbr("owl",      owlName);


    /**
	 * Construct a new Abbr record, which represents a prefix → text
	 * @param  prefix prefix, empty or not (e.g., "rdf")
	 * @param  text text (e.g., "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	 */
	public Abbr(String prefix, String text) {
		this(prefix, text, false);
	}

    /**
	 * Construct a new Abbr record and define whether it's been generated for network file
	 * @param  prefix prefix, empty or not (e.g., "rdf")
	 * @param  text text (e.g., "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	 * @param  generated this is a generated prefix, created for this network file only and not registered with IANA
	 */
	public Abbr(String prefix, String text, boolean generated) {
		// A null prefix becomes "", so getPrefix never returns null and "" marks the default
		// namespace.
		this.prefix    = (prefix == null)? "" : prefix;
		this.text      = text;
		this.generated = generated;
	}


    /**
	 * Returns the prefix
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

    /**
	 * Returns the prefix's text successor (namespace)
	 * @return the the prefix's text successor (namespace)
	 */
	public String getText() {
		return text;
	}

    /**
     * Determine whether this is a generated prefix, created for this network file only and not registered with IANA
	 * @return whether this is a generated prefix
	 */
    public boolean isGenerated() {
        return generated;
    }

	/**
	 * Check that a prefix is acceptable. (It is not acceptable if it is empty, a registered
	 * scheme, or begins "xml" or "vis" i.e., it is reserved for network XML use.)
	 * @param  prefix to otherwise test
	 * @return whether the prefix is strictly acceptable
	 */
	public static boolean isAcceptablePrefix(String prefix) {
		// Empty prefixes are rejected first, then registered schemes, then the reserved starts.
		// Prefixes shorter than three characters skip the reserved test, so "xm" passes while
		// "XMLa" and "visit" fail; case is ignored.
		if (prefix == null || prefix.length() == 0) {
			return false;
		} else if (SchemeChecker.isRegistered(prefix)) {
			return false;
		} else if (prefix.length() >= 3) {
			String sub = prefix.substring(0, 3);
			if (sub.equalsIgnoreCase("xml") || sub.equalsIgnoreCase("vis"))
				return false;
		}
		return true;
	}


	/**
	 * Append a display of the record (no leading or trailing spaces).
	 * @param builder to append to
	 * @param indent to precede each line with
	 */
	public void documentDisplay(StringBuilder builder, String indent) {
							
		// A record with no namespace text writes nothing, not even the indent.
		if (text == null)
			return;

		builder.append(indent);
		// For example, ("rdf", X) gives the indent followed by xmlns:rdf='X', and the empty prefix
		// gives the indent followed by xmlns='X'.
		if (prefix.length() > 0) {
			builder.append("xmlns:").append(prefix).append("='");
		} else {
			builder.append("xmlns='");
		}
		builder.append(text).append("'");
	}
		

	/**
	 * Add the prefix declarations to a document, one per line.
	 * @param map prefixes to append
	 * @param builder to append to
	 * @param indent to precede each line with
	 */
	public static void displayPrefixDeclarations(Map<String, Abbr> map, StringBuilder builder, String indent) {

		if (map == null)
			return;
		
		Abbr abbr;
		// Lines follow the map's iteration order. Entries with a null key or a null value are
		// skipped, and each written record is followed by a newline.
		for (Map.Entry<String, Abbr> entry : map.entrySet()) {
			if (entry == null || entry.getKey() == null)
				continue;
			abbr = entry.getValue();
			if (abbr == null)
				continue;
			abbr.documentDisplay(builder, indent);
			builder.append('\n');
		}

	}


}

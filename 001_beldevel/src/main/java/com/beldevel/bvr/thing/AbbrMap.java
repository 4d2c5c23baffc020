package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * AbbrMap
 * Local and global prefix management.
 */
public class AbbrMap {

    /**
     * Implements the set of prefix declarations i.e., ordered pairs  (prefix, namespace) mapping between prefixes and namespaces.
     * There is an additional "empty" prefix, mapping a full namespace with an empty name.
     * However, this is not necessarily declared. e.g., when there is a target namespace.
     */
    private String baseNamespace        = null;
    /**
     * defaultNamespace is also set by putLocalPrefix for the empty prefix. nullNamespace is never
     * null (see setNullNamespace).
     */
    private String defaultNamespace     = null;
    private String sourceNamespace      = null;
    private String nullNamespace        = "";

    /**
     * prefixToText holds the innermost in-scope mapping for each prefix. hiddenPrefixToText is a
     * stack of the mappings it shadowed. prefixToTextCopy caches a snapshot for
     * getCurrentPrefixToText and is reset on every change. All three stay null until first needed.
     */
    private HashMap<String,Abbr> prefixToText = null;
    private ArrayList<Abbr> hiddenPrefixToText = null;
    private Map<String,Abbr> prefixToTextCopy = null;

    private PrefixMapper globalMapper = null;

    /**
     * Provides a next index for generated prefixes.
     */
    private int nextGeneratedPrefix = 0;

    
    /**
     * AbbrMap constructor
     * Uses a new SimplePrefixMapper as the global mapper.
     */
    public AbbrMap() {
        this(new SimplePrefixMapper());
    }

    /**
     * AbbrMap constructor
     * @param mapper global prefix mapper to use
     */
    public AbbrMap(PrefixMapper mapper) {
        globalMapper = mapper;
    }

    /**
     * Only the scoped prefix maps are dropped. The global mapper, the namespace fields and the
     * generated-prefix counter are kept.
     */
    public void clearVolatileMaps() {
        // clear volatile maps, perhaps at the end of binding
        prefixToText = null;
        hiddenPrefixToText = null;
        prefixToTextCopy = null;
    }

    public void setBaseNamespace(String ns) {
        baseNamespace = ns;
    }

    public void setDefaultNamespace(String ns) {
        defaultNamespace = ns;
    }

    public void setSourceNamespace(String ns) {
        sourceNamespace = ns;
    }

    public void putLocalPrefix(String prefix, String text) {
        // Insert into map as prefix:text mapping, including the empty prefix (eg xmlns='uri')
        // If prefix is already mapped:
        // -- hide previous value by adding it to the hidden map
        // -- replace with this new value
        // Update the defaultNamespace if the prefix is the empty prefix

        if (prefix == null)
        {
            return;
        }

        // Drop the cached snapshot instead of editing it, so callers that already hold the old
        // copy keep an unchanged view.
        prefixToTextCopy = null;
        if (prefixToText == null)
        {
            prefixToText = new HashMap<String,Abbr>();
        }
        // For example, put("a", X) then put("a", Y) leaves a mapped to Y with X pushed on the
        // hidden stack. removeLocalPrefix("a") then brings back a mapped to X.
        Abbr prev = prefixToText.get(prefix);
        if (prev != null)
        {
            if (hiddenPrefixToText == null)
            {
                hiddenPrefixToText = new ArrayList<Abbr>();
            }
            hiddenPrefixToText.add(prev);
        }
        Abbr n = new Abbr(prefix, text);
        prefixToText.put(prefix, n);
        // Only the empty prefix updates the default namespace, which getEmptyPrefixNamespace
        // consults first.
        if (prefix.length() == 0) 
        {
            setDefaultNamespace(text);
        }
    }


    public void removeLocalPrefix(String prefix) {
        // Remove from local map if present (honoring hidden mapping)
        // Done when going out of scope

        if (prefix == null)
        {
            return;
        }

        prefixToTextCopy = null;
        if (prefixToText != null)
        {
            // Remove first, then restore. If nothing was hidden for this prefix, it simply stays
            // unmapped.
            prefixToText.remove(prefix);

            // restore hidden prefix mapping, if present
            // hidden map is treated as a stack; we keep the last prefix hidden by the current
            if (hiddenPrefixToText != null)
            {
                int end = hiddenPrefixToText.size();
                // Scan from the top of the stack so that the most recently shadowed mapping for
                // this prefix is the one restored. Older mappings stay hidden for later removals.
                ListIterator<Abbr> inter = hiddenPrefixToText.listIterator(end);
                while (inter.hasPrevious())
                {
                    Abbr p = inter.previous();
                    if (p.getPrefix().equals(prefix))
                    {
                        prefixToText.put(prefix, p);
                        inter.remove();
                        break;
                    }
                }
            }
        }
    }
    

    public String expandLocalPrefix(String prefix) {
        // Expand prefix by looking up in local map; return null if not present or prefix null
        // Note hidden mapping is not considered -- this is a prefix lookup

        if (prefix == null || prefixToText == null)
        {
            return null;
        }
        // Only the visible mapping is consulted, never the hidden stack.
        Abbr n = prefixToText.get(prefix);
        if (n == null)
        {
            return null;
        }
        return n.getText();
    }


    /**
     * Look up an namespace connected with a registered prefix and return null if a match is not found.
     * @param prefix (prefix without a colon)
     * @return  associated namespace
     */
    public String expandGlobalPrefix(String prefix) {
        if (prefix == null) {
            return null;
        }
        // This looks up by prefix, whereas getAbbreviation looks up by namespace.
        Abbr record = globalMapper.getPreferredAbbreviation(prefix);
        if (record == null) {
            return null;
        }
        return record.getText();
    }


    /**
     * Add a prefix-namespace pair. 
	 * If both the namespace and the prefix are acceptable we use the prefix.
     * Otherwise we generate one.
     * This (global) method does not consider currently in-scope prefixes.
     * @param prefix to add
     * @param namespace to add
     */
    private void putGlobalPrefix(String prefix, String namespace) {

        if (namespace == null)
            return;
        // A namespace that already has a record keeps it, and nothing is added.
        if (globalMapper.getAbbreviation(namespace) != null)
            return;

        // first, see if caller provided an acceptable prefix
        if (prefix != null) {
            // The caller's prefix is used only if it is unused globally and acceptable. Otherwise
            // control falls through to generation.
            if (globalMapper.getPreferredAbbreviation(prefix) == null) {  // no clash
                if (Abbr.isAcceptablePrefix(prefix)) {                    // not a registered scheme and not reserved
                    globalMapper.put(new Abbr(prefix, namespace));
                    return;
                }
            }
        }

        // generate new prefixes (a, b, ..., z, ba, bb, ...) until one doesn't clash and is acceptable
        do {
            prefix = "";
            // The counter advances even for rejected candidates, so no name is tried twice. The
            // digits are base 26 with 'a' as zero and the highest digit first: 0 gives "a", 25
            // gives "z", 26 gives "ba" and 27 gives "bb". A leading 'a' never appears, so "aa" is
            // never produced.
            int pri = nextGeneratedPrefix++;
            do {
                char c = (char) (97 + pri % 26);
                prefix = c + prefix;
                pri /= 26;
            } while (pri > 0);
        } while (globalMapper.getPreferredAbbreviation(prefix) != null || !Abbr.isAcceptablePrefix(prefix));

        // indicate that this prefix is not registered and only used for this network
        globalMapper.put(new Abbr(prefix, namespace, true));
    }
    
    

    /**
     * Provide a local alias to a namespace that is already associated with prefixes.
     * Otherwise, generate a pair to use the alias.
     * This (global) method does not consider currently in-scope prefixes.
     * The alias is the fully-expanded URL; it is not a prefix.
     * @param namespace to alias
     * @param aliasText to add
     */
    public void putGlobalAlias(String namespace, String aliasText) {

        // An alias that already has a record is left as is.
        if (globalMapper.getAbbreviation(aliasText) != null)
            return;

        // The namespace must have a prefix before the alias is mapped to it. Passing null forces a
        // generated prefix.
        if (globalMapper.getAbbreviation(namespace) == null) {
            putGlobalPrefix(null, namespace);
        }

		globalMapper.put(aliasText, namespace);
    }



    /**
     * Map a URI to a prefix URI using any currently loaded or declared bindings.
     * If the prefix is normally associated with the URI, return it.
     * Else if it is an alias return it, too.
     * Lastly, if there is no mapping return the full name itself.
     * @param fullName URI full name.
     * @return the preferred namespace for a prefixed URI 
     */
    public String getPreferredName(String fullName) {
        // Null gives null, and an unknown name comes back unchanged.
        if (fullName == null) {
            return null;
        }
        Abbr abbr = globalMapper.getAbbreviation(fullName);
        if (abbr == null) {
            return fullName;
        }
        return abbr.getText();
    }
    

    /**
     * Clear the caches of readily mappable anonymous namespaces. 
     * There may be records of many successors that are unlikely to be repeated 
     * in the current environment.
     */
    public void clearAnonymousMappings()
    {
        globalMapper.clearAnonymousMappings();
    }


    public Map<String,Abbr> getCurrentPrefixToText() {
        // To be used during processing to get mapping copy for new Bindings
        // If there are no current mappings, return null (space advantage)
        // If current map (or current copy) is empty, return null (space, meaning advantage)

        if (prefixToText == null || prefixToText.size() == 0) {
            return null;
        }
        if (prefixToTextCopy == null) {
            // The copy is shared by every caller until the next put or remove, so callers must not
            // modify it.
            prefixToTextCopy = new HashMap<String,Abbr>(prefixToText);
        }
        return prefixToTextCopy;
    }



    
    public void setNullNamespace(String nullNamespace) {
        // Set base URI to be used for prefix/uri/alias map

        if (nullNamespace == null) {
            // Null is stored as "" so that the getters falling back to nullNamespace never return
            // null.
            this.nullNamespace = "";    // empty outcome (from within calling document) always denotes global namespace
        } else {
            this.nullNamespace = nullNamespace;
        }
    }
    
    

	/**
	 * Given a namespace, return its preferred prefix or alias, or null;
	 * its preferred prefix if one is registered, or 
	 * an alias otherwise. (If neither definitely exists, null.) 
	 * @param  namespace to local the prefix of
     * @return the prefix or null
	 */
	public String getAbbreviation(String namespace) {

        Abbr abbr = globalMapper.getAbbreviation(namespace);
        if (abbr == null) {
            return null;
        }
		return abbr.getPrefix();
    }

    

    /**
     * Get the namespace of this current file for: the contained ids, the source namespace, or empty (global)
     * @return the source namespace that declarative ids should be appended to; prefixes are resolved
     */
    public String getLocalFragmentNamespace() {

        // Precedence is base, then source, then nullNamespace.
        if (baseNamespace != null)   // may be wrong for consiquent networks
            return baseNamespace;
        if (sourceNamespace != null)
            return sourceNamespace;
        return nullNamespace;
    }


    /**
     * We want the uri of the current local namespace when querying, assuming it
     * is from schemca (name=""), or from base URIs, or url for this file ("#")
     * @return the source namespace that declared ids should use when unqualified, otherwise, empty (global)
     */
    public String getUnqualifiedLocalNamespace() {

        if (baseNamespace != null)   // may be wrong for consiquent networks
            return baseNamespace;
        if (sourceNamespace != null)
            return sourceNamespace;
        return nullNamespace;  // Unnecessary but add same empty meaning (global namespace)
    }


    /**
     * Get the namespace for *: including currentDefault, non-null xml:base or file source
     * This is the unlabled "#" or XMLSchema "" dereference default
     * @return the unqualified name namespace that should be used for dereferencing on the web
     */
    public String getEmptyPrefixNamespace() {

        // This is the same chain as getLocalFragmentNamespace, but a declared default namespace
        // (xmlns='...') takes precedence over all of them.
        if (defaultNamespace != null)
            return defaultNamespace;
        if (baseNamespace != null)   // may be wrong for consiquent networks
            return baseNamespace;
        if (sourceNamespace != null)
            return sourceNamespace;
        return nullNamespace;
    }


    

    /**
     * Find a prefix for the namespace to abbreviate a URI. Generate one if necessary and
     * allowable. If it is not, output an error message, including the full URI.
     * @param fullName URI namespace (xs:anyURI, an absolute full namespace)
     * @param suggestedPrefix to use, along with its suggested namespace (the URI before the separator)
     * @param scheme extracted from URI
     * @param uri absolute full URI (a potentially undefined prefixed name)
     * @return the assigned prefix or null if an error
     * @throws BaseException Map or Error
     */
    public String abbreviate(String fullName, String suggestedPrefix, String scheme, String uri) throws BaseException {

        // Make sure the full name is not the alias of a prefix
        Abbr pfxRecord = globalMapper.getPreferredAbbreviation(scheme);   // xmlns:scheme='fullName'
        // Both scheme checks run before any lookup, so even a namespace that already has a prefix
        // fails here. A scheme that matches a generated prefix throws first.
        if (pfxRecord != null  && pfxRecord.isGenerated()) {
            throw new BaseException("URI resolution", "The URI "+"\""+uri+"\""+" is using a scheme that is not IANA registered"
            +" and clashes with a prefix for another namespace.");
        }
        if (!SchemeChecker.isRegistered(scheme)) {
            throw new BaseException("URI resolution", "The URI "+"\""+uri+"\""+" is using a scheme that is neither declared nor IANA registered.");
        }

        // make sure we put and find something -- if not, return null as unknown outcome
        Abbr abbr = globalMapper.getAbbreviation(fullName);
         // Reuse an existing prefix. Only when there is none is the suggested or a generated one
         // registered.
         if (abbr != null) {
			return abbr.getPrefix();
		}
        putGlobalPrefix(suggestedPrefix, fullName);
        abbr = globalMapper.getAbbreviation(fullName);
        if (abbr != null) {
			return abbr.getPrefix();
		}
        // This is reached only if putGlobalPrefix added nothing, for example when fullName is
        // null.
        return null;
    }




    
    /**
     * Check if a name is a fully-qualified IRI.
     * If it has a prefix to a namespace, expand it and return the expanded IRI.
     * @param prefixedName to fully-qualify
     * @return fully-qualified name
     */
    public String expand(String prefixedName) {
        try {
            // For example, "rdf:type" with rdf known gives rdfName + "type". A name with no colon
            // or a leading colon (sep <= 0) is returned as given.
            int sep = prefixedName.indexOf(':');
            if (sep <= 0) {
                return prefixedName;
            }
            String prefix = prefixedName.substring(0, sep);
            
            Abbr record = globalMapper.getPreferredAbbreviation(prefix);
            if (record == null) {
                return prefixedName;
            }
            String namespace = record.getText();
            if (namespace == null) {
                return prefixedName;
            }
            return namespace+prefixedName.substring(sep+1);
        } catch (Exception e) {
            // Any exception, including the NullPointerException from a null name, yields the input
            // unchanged (null for null).
            return prefixedName;
        }
    }
    



    /**
     * Add the current global namespace declarations to a document.
     */
    public void displayGlobalDeclarations(StringBuilder builder, String indent) {
        globalMapper.displayDeclarations(builder, indent);
    }


	/**
     * Retrieve all prefix pairs available to any network. (Similar to global declarations.)
	 * @return string display of global prefix mapping.
	 */
	public String toString() {
        return globalMapper.toString();
    }

	public SimplePrefixMapper getPrefixMapper() {
		// The cast throws ClassCastException if the constructor was given a mapper that is not a
		// SimplePrefixMapper.
		return (SimplePrefixMapper) globalMapper;
	}

}

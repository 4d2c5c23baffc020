package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.krdf.Literal;
import com.beldevel.krdf.Namespace;
import com.beldevel.krdf.Resource;
import com.beldevel.krdf.Statement;
import com.beldevel.kxsd.DataValue;
import com.beldevel.kxsd.DoubleValue;
import com.beldevel.kxsd.FloatValue;
import com.beldevel.kxsd.IntValue;
import com.beldevel.kxsd.StringValue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The factory for constructing new instances of the core data types,
 * and for accessing shared/cached instances of known assets, properties, etc.
 */
public class ThingFactory {
    
    /** The abbreviation map used when generating assets. */
    protected AbbrMap abbrMap;
    /**
     * Whether literal blank nodes are to be constructed as necessary.
     */
    protected boolean constructLiteralBlanks;
    /** The schema of fundamental Base and XML data types. */
    protected BaseSchema schema;
    /**
     * Whether local asset names which need resolution are resolved to
     * URIs, or merely marked as local with a # sign.
     */
    protected boolean resolveLocalResources = true;
    
    /** Error logging. */
    private static final BaseLogger log = new BaseLogger(ThingFactory.class);
    
    /**
     * The canonicalizer and notifier of shared Thing instances. Should
     * never be null.
     */
    private ThingObserver observer;
    
    /** Used to decide whether a full resource name is an anonymous one. */
    protected static final Pattern anonymousPattern =
        Pattern.compile("uri://anonymous(\\d+)(.*)");
    /**
     * Used when constructing Assets given only what might be a full URI.
     * This can match a simple name, a name with a leading ":" or "#", or a
     * name with a prefix.
     */
    protected static final Pattern simpleOrQualifiedPattern =
        Pattern.compile(
            "([:#]?([\\p{Alpha}_][-\\p{Alnum}._ ]*)?)|(([^:/#]+):([-\\p{Alnum}._]*))|(([^:/#]+):([^:/#]*))");
    /**
     * Used when finding a scheme and authority for an abbreviatable
     * expanded resource name.
     */
    protected static final Pattern abbreviatablePattern =
        Pattern.compile(
        "((\\p{Alpha}[-\\p{Alnum}.]*):(//+[-\\p{Alnum}._]+(/+[-\\p{Alnum}._]+)*[/#]))([-\\p{Alnum}._]*)");
    
    /**
     * A map from anonymous resources to previously constructed blank assets.
     * This keeps referential integrity among the blank nodes that are read
     * until the map is cleared.
     */
    private Map<Resource, BlankAsset> anonymousToBlank;
    
    /**
     * This refers to a Data instantiation of xsd:boolean, and should never be
     * null except when interleaved within the constructor for this Factory.
     */
    public Data trueValue;
    
    /**
     * This refers to a Data instantiation of xsd:boolean, and should never be
     * null except when interleaved within the constructor for this Factory.
     */
    public Data falseValue;
    
    /** An array of the two Boolean values, as Thing instances. */
    public Thing[] booleanRange;
    
    /**
     * No abbreviations, default settings and a private ThingRepository.
     */
    public ThingFactory() {
        this((AbbrMap) null, null, null);
    }
    
    /**
     * Order matters here. The observer must exist before the world is built, the world is
     * instantiated before the schema is made from it, and the boolean values need the schema.
     */
    public ThingFactory(AbbrMap abbrMap, Configuration settings,
        ThingObserver observer) {
        // The boolean fields stay null until the end of the constructor, so nothing running during
        // world instantiation can rely on them.
        anonymousToBlank = null;
        trueValue = null;
        falseValue = null;
        booleanRange = null;
        this.abbrMap = abbrMap;
        // Without settings, literal blanks stay off and local resources are resolved.
        if (settings != null) {
            constructLiteralBlanks = settings.getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks);
            resolveLocalResources = settings.getBooleanValue(Configuration.Parameter.ResolveLocalResources);
        }
        // After this point the observer is never null.
        if (observer == null) {
            this.observer = new ThingRepository();
        } else {
            this.observer = observer;
        }
        BaseWorld world = new BaseWorld(this);
        world.instantiate();
        schema = new BaseSchema(world);
        world.setSchema(schema);
        trueValue = constructData(schema.xsd8booleanType.TRUE_VALUE);
        falseValue = constructData(schema.xsd8booleanType.FALSE_VALUE);
        // The order is fixed: true first, then false.
        booleanRange = new Thing[] { trueValue, falseValue };
    }
    
    /**
     * Null is ignored. Other observers are chained onto the existing one, never replacing it.
     */
    public void register(ThingObserver observer) {
        if (observer == null) return;
        this.observer.register(observer);
    }
    
    /**
     * Later anonymous resources get new blank assets, even if they match ones read earlier.
     */
    public void clear() {
        anonymousToBlank = null;
    }
    
    public BaseWorld getWorld() {
        return (BaseWorld) schema.world();
    }
    
    public BaseSchema getSchema() {
        return schema;
    }
    
    /**
     * Sets the namespace which is mapped to the null prefix, creating the
     * abbreviation map if necessary. This is a convenience method which
     * wraps the same method on the local abbreviation map.
     */
    public void setNullNamespace(String namespace) {
        if (abbrMap == null) abbrMap = new AbbrMap();
        abbrMap.setNullNamespace(namespace);
    }
    
    public AbbrMap getAbbreviations() {
        return abbrMap;
    }
    
    /**
     * Returns the String representation of an asset name for which a prefix
     * abbreviation can be expanded to the full URI.
     *
     * @param name the asset name for which a full expansion is requested
     */
    public String getFullAssetName(String name) {
        // A null name, or no map, returns the input unchanged.
        if ((name == null) || (abbrMap == null)) return name;
        return abbrMap.expand(name);
    }
    
    public String getFullString(Thing thing) {
        if (thing == null) return null;
        String fullName = thing.toString();
        if (abbrMap == null) return fullName;
        // Only named assets are expanded. Data and blanks are returned as their toString().
        if (thing instanceof NamedAsset) return abbrMap.expand(fullName);
        return fullName;
    }
    
    // ***************** Canonicalization facilities *****************
    
    public Thing get(int identifier) {
        return observer.get(identifier);
    }
    
    public Thing get(Thing thing) {
        return observer.get(thing);
    }
    
    /**
     * Returns the literal blank Thing corresponding to the given Thing.
     */
    public Thing getOther(Thing thing) {
        // With literal blanks disabled this logs and returns Thing.invalid rather than throwing.
        if (constructLiteralBlanks == false) {
            Data data = thing.toData();
            if (data != null) {
                log.error("Literal blank nodes are not being constructed, but "
                    + "one has been requested for the literal \"" + data
                    + "\".");
            } else {
                log.error("Literal blank nodes are not being constructed, "
                    + "but one has been requested.");
            }
            return Thing.invalid;
        }
        // Identifiers in the paired ranges map one-to-one onto each other through
        // getOtherIdentifier. A blank that stands for data always resolves to its datum.
        if (IdentifierRange.BLANK_FOR_DATA.contains(thing.identifier)) {
            int otherIdentifier =
                IdentifierRange.getOtherIdentifier(thing.identifier);
            return observer.get(otherIdentifier);
        }
        else if (IdentifierRange.DATA_WITH_BLANK.contains(thing.identifier)) {
            int otherIdentifier =
                IdentifierRange.getOtherIdentifier(thing.identifier);
            // The paired blank is created lazily, once per datum. The cast relies on this range
            // holding only Data.
            Thing existing = observer.get(otherIdentifier);
            if (existing != null) return existing;
            Thing created = new LiteralBlankAsset((Data) thing);
            created.setIdentifier(otherIdentifier);
            try {
                // If initialization throws, control falls through to the generic error below and
                // Thing.invalid is returned.
                return observer.initialize(created);
            } catch (Exception e) {
                log.error("The initialization of a blank node failed due to: "
                    + e);
            }
        }
        log.error("A literal blank node was requested for a thing "
            + "that does not have one.");
        return Thing.invalid;
    }
    
    // ***************** Asset facilities *****************
    
    /**
     * Declares an asset with the given name and identifier.
     */
    public void constructAsset(String name, int identifier)
         throws BaseException {
        Asset asset = new SmallAsset(name);
        asset.setIdentifier(identifier);
        // Fails when the observer returns a different instance, meaning an equal thing was already
        // registered.
        if (observer.initialize(asset) != asset)
            throw new BaseException("Thing", "Unable to construct the "
                + "resource " + name);
    }
    
    /**
     * A method to construct an asset from a name, which may throw an exception.
     *
     * @return an Asset corresponding to the given resource name
     */
    public Asset cautiouslyConstructAsset(String possiblyQualifiedName)
         throws BaseException {
        // A null name yields a new blank asset on every call. Nothing maps a null name to an
        // earlier blank.
        if (possiblyQualifiedName == null) {
            BlankAsset blank = new BlankAsset();
            Asset canonicalBlank =
                IdentifierRange.BLANK_NOT_FOR_DATA.canonicalize(blank,
                    observer);
            if (canonicalBlank == null)
                throw new BaseException("URI resolution", "Unable to "
                    + "initialize a blank asset");
            return canonicalBlank;
        }
        
        // The map is created on demand, so the lookups below need no null checks.
        if (abbrMap == null) abbrMap = new AbbrMap();
        String scheme = null;
        String fullName = null;
        Matcher matcher = simpleOrQualifiedPattern.matcher(
            possiblyQualifiedName);
        if (matcher.matches()) {
            // A simple name, possibly preceded by ":" or "#".
            if (matcher.group(1) != null) {
                // When local names are not resolved, "x", ":x" and "#x" all become the same "#x"
                // asset, whatever namespaces are mapped.
                if (!resolveLocalResources) {
                    String name;
                    if (possiblyQualifiedName.startsWith("#")) {
                        name = possiblyQualifiedName;
                    }
                    // Replace the leading ":" with an initial "#" to be consistent.
                    else if (possiblyQualifiedName.startsWith(":")) {
                        name = "#" + possiblyQualifiedName.substring(1);
                    }
                    else {
                        name = "#" + possiblyQualifiedName;
                    }
                    SmallAsset small = new SmallAsset(name);
                    Asset canonical = IdentifierRange.NAMED_ASSET.canonicalize(
                        small,
                        observer);
                    if (canonical == null) throw new BaseException(
                        "URI resolution",
                        "Unable to initialize the resource named "
                        + possiblyQualifiedName);
                    return canonical;
                }
                String namespace = null;
                // The name part only.
                String name = possiblyQualifiedName;
                // The name was preceded by "#".
                if (possiblyQualifiedName.startsWith("#")) {
                    namespace = abbrMap.getLocalFragmentNamespace();
                    name = possiblyQualifiedName.substring(1);
                }
                // The name was preceded by ":".
                else if (possiblyQualifiedName.startsWith(":")) {
                    namespace = abbrMap.getEmptyPrefixNamespace();
                    name = possiblyQualifiedName.substring(1);
                }
                // The name had no leading ":" or "#".
                else {
                    namespace = abbrMap.getUnqualifiedLocalNamespace();
                }
                if (namespace != null) {
                    // A namespace with an abbreviation is stored as "abbr:name", so a resource
                    // gets the same SmallAsset however it was spelled.
                    String abbr = abbrMap.getAbbreviation(namespace);
                    if (abbr != null) {
                        SmallAsset small = new SmallAsset(abbr + ":" + name);
                        Asset canonical =
                            IdentifierRange.NAMED_ASSET.canonicalize(
                                small,
                                observer);
                        if (canonical == null) throw new BaseException(
                            "URI resolution",
                            "Unable to initialize the resource named "
                            + possiblyQualifiedName);
                        return canonical;
                    }
                    // The namespace already ends with the fragment separator.
                    if (namespace.endsWith("#")) {
                        fullName = namespace + name;
                    } else {
                        fullName = namespace + "#" + name;
                    }
                } else {
                    // With no namespace configured, the name is kept as given and falls through to
                    // the abbreviation pass below.
                    fullName = possiblyQualifiedName;
                }
            }
            // We have a finite scheme prefix.
            else {
                // A non-null group 4 means the second alternative matched. That scheme is also
                // passed to abbreviate() below.
                scheme = matcher.group(4);
                if (scheme != null) {
                    // A local prefix is expanded and then abbreviated again, so the stored
                    // abbreviation may differ from the prefix that was written.
                    String namespace = abbrMap.expandLocalPrefix(scheme);
                    if (namespace != null) {
                        String abbr = abbrMap.getAbbreviation(namespace);
                        // The full URI based on the scheme prefix should be
                        // abbreviated back to that scheme.
                        if (abbr != null) {
                            SmallAsset small =
                                new SmallAsset(abbr + ":" + matcher.group(5));
                            Asset canonical =
                                IdentifierRange.NAMED_ASSET.canonicalize(
                                    small,
                                    observer);
                            if (canonical == null) throw new BaseException(
                                "URI resolution",
                                "Unable to initialize the resource named "
                                + possiblyQualifiedName);
                            return canonical;
                        }
                        // The full URI does not map to a prefix in the main
                        // prefix list.
                        fullName = namespace + matcher.group(5);
                    }
                    // We don't have a local meaning for the scheme prefix.
                    else {
                        // A prefix known only globally is never expanded. It is only logged, and
                        // the name stays as written.
                        String globalNamespace =
                            abbrMap.expandGlobalPrefix(scheme);
                        if (globalNamespace != null) log.info("The resource "
                            + "name " + possiblyQualifiedName + " has a "
                            + "prefix that can mean \"" + globalNamespace
                            + "\", but that meaning was not specified "
                            + "in this context. This could be confusing.");
                        fullName = possiblyQualifiedName;
                    }
                }
                // A prefixed name whose local part is not a simple name.
                else {
                    // Third alternative: the prefix is expanded when known, and the local part is
                    // appended unchanged.
                    scheme = matcher.group(7);
                    String namespace = abbrMap.expandLocalPrefix(scheme);
                    if (namespace != null) {
                        fullName = namespace + matcher.group(8);
                    } else {
                        fullName = possiblyQualifiedName;
                    }
                }
            }
        } else {
            fullName = possiblyQualifiedName;
        }
        NamedAsset asset = null;
        Matcher abbrMatcher = abbreviatablePattern.matcher(fullName);
        if (abbrMatcher.matches()) {
            String matchedPrefix = abbrMatcher.group(1);
            String match = abbrMatcher.group(2);
            String abbr =
                abbrMap.abbreviate(matchedPrefix, scheme, match, fullName);
            if (abbr != null) {
                String part = abbrMatcher.group(5);
                asset = new SmallAsset(abbr + ":" + part);
            }
        }
        if (asset == null) {
            try {
                // Names that cannot be abbreviated become a LargeAsset holding the full name. A
                // BaseException passes through as is, and any other failure is reported as an
                // invalid URI.
                asset = new LargeAsset(fullName);
            } catch (BaseException be) {
                throw be;
            } catch (Exception e) {
                String messageText =
                    "Invalid resource: " + possiblyQualifiedName
                        + " is not a valid URI";
                throw new BaseException("URI resolution", messageText);
            }
        }
        // Every named path ends in canonicalization, so callers get the shared instance, never the
        // one built here.
        Asset canonical =
            IdentifierRange.NAMED_ASSET.canonicalize(asset, observer);
        if (canonical == null) throw new BaseException(
            "URI resolution",
            "Unable to initialize the resource named " + possiblyQualifiedName);
        return canonical;
    }
    
    /**
     * Never throws and never returns null. On failure it logs and returns a new SmallAsset that is
     * not canonicalized here.
     */
    public Asset constructAsset(String textOfAssetName) {
        try {
            return cautiouslyConstructAsset(textOfAssetName);
        } catch (Exception e) {
            log.error(e.toString());
            return new SmallAsset();
        }
    }
    
    /**
     * Only looks up and never registers. The abbreviation map must be set when the name matches.
     * With no abbreviation the lookup is made with null, which ThingRepository answers with null.
     * A name that does not match throws instead of returning null.
     */
    public Asset getExistingAssetGivenExpandedName(String fullName)
         throws BaseException {
        NamedAsset asset = null;
        Matcher abbrMatcher = abbreviatablePattern.matcher(fullName);
        if (abbrMatcher.matches()) {
            String matchedPrefix = abbrMatcher.group(1);
            String abbr = abbrMap.getAbbreviation(matchedPrefix);
            // The full URI based on the scheme prefix should be
            // abbreviated back to that scheme.
            if (abbr != null) {
                String part = abbrMatcher.group(5);
                asset = new SmallAsset(abbr + ":" + part);
            }
            Thing thing = observer.get(asset);
            if (thing == null) return null;
            return (Asset) thing;
        } else {
            log.debug("ThingFactory:getExistingAssetGivenExpandedName: "
                + fullName + " cannot be abbreviated");
            throw new BaseException(null, fullName + " cannot be abbreviated");
        }
    }
    
    // ***************** Datum facilities *****************
    
    public Data getExistingData(String optionalTypeName, String text) {
        // Only looks up and never registers. An unknown type or unparsable text gives
        // Thing.invalid, and an absent datum gives null. Unlike constructData the text is not
        // trimmed, so " 5" as an int gives Thing.invalid.
        if ((optionalTypeName == null) || (optionalTypeName.length() == 0)) {
            PlainData data = new PlainData(text);
            return (Data) observer.get(data);
        }
        String extractedTypeName = BaseSchema.extractTypeName(optionalTypeName);
        ThingType type = schema.findType(extractedTypeName);
        if (type == null) return Thing.invalid;
        TypedData data = null;
        try {
            switch (type) {
                case INT:
                    data = new IntData(Integer.parseInt(text));
                    break;
                case LONG:
                    data = new LongData(Long.parseLong(text));
                    break;
                case INTEGER:
                    data = new IntegerData(text);
                    break;
                default:
                    data = new OtherData(schema.constructDataValueUsingTypeName(
                        extractedTypeName,
                        text));
            }
            return (Data) observer.get(data);
        } catch (Exception e) {
            return Thing.invalid;
        }
    }
    
    /**
     * A shorthand for constructAsset(String).
     */
    public Asset la(String possiblyQualifiedName) {
        return constructAsset(possiblyQualifiedName);
    }
    
    public Data constructInteger(String value) {
        IntegerData data = new IntegerData(value);
        Data canonical;
        // With literal blanks enabled, data is placed in the range whose identifiers are paired
        // with a blank, which getOther depends on. A failed canonicalization gives Thing.invalid,
        // never null.
        if (constructLiteralBlanks) {
            canonical = IdentifierRange.TYPED_DATA_WITH_BLANK.canonicalize(
                data,
                observer);
        } else {
            canonical = IdentifierRange.TYPED_DATA.canonicalize(data, observer);
        }
        return (canonical == null) ? Thing.invalid : canonical;
    }
    
    public Data constructLong(long value) {
        LongData data = new LongData(value);
        Data canonical;
        if (constructLiteralBlanks) {
            canonical = IdentifierRange.TYPED_DATA_WITH_BLANK.canonicalize(
                data,
                observer);
        } else {
            canonical = IdentifierRange.TYPED_DATA.canonicalize(data, observer);
        }
        return (canonical == null) ? Thing.invalid : canonical;
    }
    
    /**
     * Unparsable text gives Thing.invalid. No trimming is done here.
     */
    public Data constructLong(String value) {
        long longValue = 0;
        try {
            longValue = Long.parseLong(value);
        } catch (Exception e) {
            return Thing.invalid;
        }
        return constructLong(longValue);
    }
    
    public Data constructInt(int value) {
        IntData data = new IntData(value);
        Data canonical;
        if (constructLiteralBlanks) {
            canonical = IdentifierRange.TYPED_DATA_WITH_BLANK.canonicalize(
                data,
                observer);
        } else {
            canonical = IdentifierRange.TYPED_DATA.canonicalize(data, observer);
        }
        return (canonical == null) ? Thing.invalid : canonical;
    }
    
    public Data constructInt(String value) {
        int intValue = 0;
        try {
            intValue = Integer.parseInt(value);
        } catch (Exception e) {
            return Thing.invalid;
        }
        return constructInt(intValue);
    }
    
    public Data constructFloat(float value) {
        return constructData(new FloatValue(value));
    }
    
    public Data constructDouble(double value) {
        return constructData(new DoubleValue(value));
    }
    
    public Data constructString(String value) {
        return constructData(new StringValue(value));
    }
    
    /**
     * Returns a plain datum instance representing the given character data.
     */
    public Data constructPlain(String text) {
        return constructData((String) null, text);
    }
    
    public Data constructData(String optionalTypeName, String text) {
        // An empty type name counts as no type and yields plain data.
        if ((optionalTypeName == null) || (optionalTypeName.length() == 0)) {
            PlainData data = new PlainData(text);
            Data canonical;
            if (constructLiteralBlanks) {
                canonical = IdentifierRange.PLAIN_DATA_WITH_BLANK.canonicalize(
                    data,
                    observer);
            } else {
                canonical = IdentifierRange.PLAIN_DATA.canonicalize(
                    data,
                    observer);
            }
            return (canonical == null) ? Thing.invalid : canonical;
        }
        String extractedTypeName = BaseSchema.extractTypeName(optionalTypeName);
        ThingType type = schema.findType(extractedTypeName);
        if (type == null) return Thing.invalid;
        // Only the int, long and integer cases trim the text. Other types receive it unchanged.
        switch (type) {
            case INT:
                return constructInt(text.trim());
            case LONG:
                return constructLong(text.trim());
            case INTEGER:
                return constructInteger(text.trim());
            default:
                return constructData(schema.constructDataValueUsingTypeName(
                    extractedTypeName,
                    text));
        }
    }
    
    public Data constructData(DataValue data) {
        if (data == null) return Thing.invalid;
        // IntValue is mapped to IntData, so ints from this path and from constructInt share one
        // representation.
        if (data instanceof IntValue) {
            IntData intData = new IntData(data.toInt());
            Data canonical;
            if (constructLiteralBlanks) {
                canonical =
                    IdentifierRange.TYPED_DATA_WITH_BLANK.canonicalize(
                        intData,
                        observer);
            } else {
                canonical =
                    IdentifierRange.TYPED_DATA.canonicalize(intData, observer);
            }
            return (canonical == null) ? Thing.invalid : canonical;
        } else {
            OtherData odata = new OtherData(data);
            Data canonical;
            if (constructLiteralBlanks) {
                canonical =
                    IdentifierRange.TYPED_DATA_WITH_BLANK.canonicalize(
                        odata,
                        observer);
            } else {
                canonical = IdentifierRange.TYPED_DATA.canonicalize(
                    odata,
                    observer);
            }
            return (canonical == null) ? Thing.invalid : canonical;
        }
    }
    
    // ***************** Triple facilities *****************
    
    /**
     * Constructs and returns a single Thing based upon a Resource. This
     * may be a small namespaced asset, a large URI, a blank asset, or a
     * Data instance.
     */
    private Thing constructThing(Resource resource, String base)
         throws BaseException {
        Resource preferredResource = resource.getPreferredResource();
        Namespace namespace = preferredResource.space();
        if (namespace == null) throw new BaseException(
            "ThingFactory",
            "Invalid resource");
        // Literals are checked first. A value that is already a DataValue is used directly, and
        // any other value is rebuilt from its datatype, or as plain data when there is none.
        Literal literal = namespace.getLiteral(preferredResource);
        if (literal != null) {
            Object obj = literal.getValue();
            if (obj == null) throw new BaseException(
                "ThingFactory",
                "Invalid literal");
            if (obj instanceof DataValue) return constructData((DataValue) obj);
            Resource type = literal.getDatatype();
            if (type == null) return constructData((String) null, obj.toString());
            return constructData(schema.constructDataValueUsingType(
                type.getDataType(),
                obj.toString()));
        }
        // A resource carrying a data type becomes an asset named namespace + "#" + id.
        if (preferredResource.getDataType() != null) return constructAsset(preferredResource.space()
            + "#" + preferredResource.id());
        /*
         * Get the full URI, and compare it to the pattern for an anonymous
         * resource.
         */
        String fullUri = namespace.toString();
        String resourceName = preferredResource.id();
        if ((resourceName.startsWith("_anon"))
            && (anonymousPattern.matcher(fullUri).matches())) {
            /*
             * We have a blank node. If it has already been assigned a
             * BlankAsset, then we want to return that same one, and
             * maintain referential integrity among the various edges.
             */
            if (anonymousToBlank == null)
                anonymousToBlank = new HashMap<Resource, BlankAsset>();
            // Within one period between calls to clear(), the same anonymous resource always maps
            // to the same blank asset, so edges that share a blank node stay linked.
            BlankAsset blank = anonymousToBlank.get(preferredResource);
            if (blank != null) return blank;
            blank = new BlankAsset();
            Asset canonicalBlank =
                IdentifierRange.BLANK_NOT_FOR_DATA.canonicalize(blank,
                    observer);
            if (canonicalBlank == null) throw new BaseException(
                "URI resolution",
                "Unable to initialize a blank resource");
            anonymousToBlank.put(preferredResource, (BlankAsset) canonicalBlank);
            return canonicalBlank;
        }
        /*
         * An anonymous namespace is replaced by the unqualified local
         * namespace of our own abbreviations.
         */
        if (anonymousPattern.matcher(fullUri).matches()) {
            if (abbrMap != null)
                fullUri = abbrMap.getUnqualifiedLocalNamespace();
            else fullUri = "";
        }
        if (resourceName.length() > 0) {
            // As with simple names, "#" is inserted only when the namespace does not already end
            // in a separator.
            if (fullUri.endsWith("#") || fullUri.endsWith("/")) return constructAsset(fullUri
                + resourceName);
            return constructAsset(fullUri + "#" + resourceName);
        }
        return constructAsset(fullUri);
    }
    
    /**
     * Constructs and returns a single fact from the subject, predicate and
     * object of a statement.
     */
    public Fact constructFact(Statement statement, String base)
         throws BaseException {
        // Parts are built in the order subject, predicate, object. The first invalid one throws
        // and names its role.
        Thing s = constructThing(statement.subject(), base);
        if (s == Thing.invalid) throw new BaseException(
            "ThingFactory",
            "Invalid subject of a triple");
        Thing p = constructThing(statement.predicate(), base);
        if (p == Thing.invalid) throw new BaseException(
            "ThingFactory",
            "Invalid predicate of a triple");
        Thing o = constructThing(statement.object(), base);
        if (o == Thing.invalid) throw new BaseException(
            "ThingFactory",
            "Invalid object of a triple");
        return new Fact(s, p, o);
    }
    
    public Element constructElement(Document doc,
        Statement statement,
        String base) throws BaseException {
        // Children are appended in the order subject, predicate, object. Unlike constructFact,
        // invalid parts are not rejected here.
        Element element = doc.createElement("triple");
        element.appendChild(constructElement(
            doc,
            "subject",
            statement.subject(),
            base));
        element.appendChild(constructElement(
            doc,
            "predicate",
            statement.predicate(),
            base));
        element.appendChild(constructElement(
            doc,
            "object",
            statement.object(),
            base));
        return element;
    }
    
    private Element constructElement(Document doc,
        String tagName,
        Resource resource,
        String base) throws BaseException {
        return constructThing(resource, base).toElement(doc, tagName);
    }
    
    /**
     * Escapes text for output inside of some XML.
     *
     * @param text a String to be output inside of some XML
     */
    public static String escapeXML(String text) {
        return Resource.escapeXML(text);
    }
    
    public ThingType determineNumericType(Thing[] things) {
        // Null entries are skipped. An empty array, or one holding only nulls, gives INVALID.
        // Otherwise the types are folded pairwise, so [int, null, long] gives
        // int.getCommonNumericType(long).
        if ((things == null) || (things.length == 0)) return ThingType.INVALID;
        ThingType type = null;
        for (int index = 0; index < things.length; index++) {
            Thing thing = things[index];
            if (thing == null) continue;
            if (type == null) type = thing.getType();
            else type = type.getCommonNumericType(thing.getType());
        }
        return (type != null) ? type : ThingType.INVALID;
    }
    
} // ThingFactory.java

package com.beldevel.krdf;

import com.beldevel.kxsd.DataType;
import com.beldevel.kxsd.DataValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
	A Namespace object represents a namespace and, in some sense,
	describes an ontology expressed in that namespace.  More than one
	Namespace can be used to represent an ontology with the restriction
	that each Namespace object can correspond to only one ontology.
	This restriction is needed to handle certain side effects involving
	statements.  When a Namespace corresponds to an ontology, the
	associated Statements object holds the statements of that ontology
	(but not the statements of namespaces imported by the ontology).
	This Namespace object is the "self" resource of the ontology.  It
	points to a Ontology object that describes any imports by the ontology.
	A URI can be associated with this Namespace object.   The associated
	URI, when present, need not point to any web page  -- in fact, it can
	even be a urn URI or other URI that does not point to a page.

	A first order directed hypergraph (a digraph in which edges have more
	than 2 endpoints) of resources can exist within a namespace.  Each
	resource has an id string whose prefix, as well as prefix(),
	corresponds to the prefix of the namespace.
**/

public class Namespace implements Logger {

	private World world = null;
	private URI uri;
	private String prefix;

	private final HashMap resources = new HashMap();

	private HashMap literals = null;
	private HashMap datatypes = null;

	private Statements statements = null;

	private Resource self;
		// This resource points to the Ontology object.

	private HashMap imports = null;
		// A Namespace maps to a (transient)
		// ReferenceCount object that keeps a tab for
		// a namespace when it is explicitly imported.
		//
		// Note that owl:imports is transitive.
		// All of the owl:imports of an owl:imports
		// are owl:imports of the importing ontology.


	private class ReferenceCount {
		public int count = 0;
	}

	private HashMap notations = null;

	public class Notation {
		public String publicID;
		public String systemID;
	}

	private HashMap entities = null;

	public class Entity {
		public String publicID;
		public String systemID;
		public String notationID;
			// Should be null if the above is a parsed entity.
	}

	private Resource invalidResource = null;
	private int nextAnonymous = 1;
	private boolean isDownloaded = false;
	private boolean noMoreResources = false;
	private boolean noMoreStatements = false;
	private boolean valid = true;
	private boolean standard = false;


	public Namespace(World world, String uriString, String prefix) {

		this.world = world;
		if (world == null) {
			valid = false;
		}

		if (uriString == null || uriString.length () == 0) {
			uri = null;
		}
		else {
			try {

				//
				//  Just in case a URI ends in a hash.
				//
				if (uriString.endsWith("#")) {
					uriString = uriString.substring(0, uriString.length() - 1);
				}

				if (uriString.indexOf(':') < 0) {

					//
					//  Correct (hopefully) a common mistake when using
					//  a relative URI as an absoulte URI.
					//

					uriString = "file:" + uriString;
				}
				uri = new URI(uriString);
			}
			catch (Exception e) {
				log(11, null, e);
				uri = null;
				valid = false;
			}
		}

		this.prefix = prefix;

		// Self always has id "" and must be created before anything else. nonempty() and
		// importOntology(Resource, boolean) rely on that.
		self = constructResource("");
		self.declare((byte) 7);
	}


	public boolean nonempty() {
		// The constructor always adds self under id "", so one resource means only self is
		// present. Statements and the other maps are created lazily, so non-null means something
		// was added.
		if (resources.size() > 1 ||
				statements != null || notations != null ||
				entities != null) {

			//
			// The statements list could be empty in certain cases.
			//
			return true;
		}
		else{
			return false;
		}

	}


	public World world() {
		return world;
	}


	public boolean hasParameter(String param) {

		return world == null ? false : world.hasParameter(param);
	}


	public String parameter(String param) {

		return world == null ? null : world.parameter(param);
	}


	public Resource getSpecialResource(String id) {

		return (world == null) ? null : world.special.constructResource(id);
	}


	public boolean isSpecial() {

		return (world == null) ? false : (this == world.special);
	}


	public boolean isStandard() {

		return standard;
	}


	public void setStandard(boolean standard) {

		this.standard = standard;
	}


	public int assignSequenceNumber(Resource resource) {

		return (world == null) ? 0 : world.assignSequenceNumber(resource);
	}


	public Namespace getCurrentOntology() {

		return (world == null) ? null : world.getCurrentOntology();
	}


	public URI uri() {

		return uri;
	}


	public Namespace getNamespaceOfURI(String uriString) {

		return (world == null) ?
			null :
			world.getNamespaceOfURI(uriString);
	}


	public Namespace constructAndMapNamespace(String uriString, String preferredPrefix) {

		//
		//  constructAndMap will map a namespace and return an
		//  existing namespace if it is already mapped.
		//

		if ((uriString == null) ||
		    (uriString.length() == 0) ||
		    (uriString.equals("#")) ||
		    (world == null)) {
			return this;
		}
		else {
			Namespace namespace =
				world.constructAndMapNamespace(uriString, preferredPrefix);
			return namespace;
		}
	}


	public Resource resolve(String uriString, boolean fragmentRequired) {

		// Never returns null. Any failure maps to this namespace's single shared invalid resource.
		Resource r = internalResolve(uriString, fragmentRequired);
		return (r != null) ? r : getInvalidResource();
	}


	private Resource internalResolve(String uriString, boolean fragmentRequired) {

		//
		//  Resolve a relative URI in the context of this
		//  namespace.  That is, resolve the given URI with
		//  respect to the URI of the namespace.
		//

		//
		//  To get absolute compliance with the URI standard, the
		//  following special treatment is needed.  An URI of the form
		//  ":xxx" should be referenced to the current defalt namespace.
		//  To avoid ambiguity in "stripped" RDF/XML, we also do this
		//  for URIs of the form "#fff".
		//
		if ((uriString == null) ||
				(uriString.length() == 0) ||
				(uriString.equals("#")) ||
				(world == null)) {
			return self;
		}

		// ":xxx" and "#fff" are both taken against the current default namespace, the one with
		// prefix "", and fall back to this namespace when there is none.
		if (uriString.startsWith(":")) {
			Namespace ns = world.getCurrentNamespace("");
			if (ns == null) {
				ns = this;
			}
			Resource r = ns.constructResource(uriString.substring(1));
			return r;
		}
		if (uriString.startsWith("#")) {
			Namespace ns = world.getCurrentNamespace("");
			if (ns == null) {
				ns = this;
			}
			Resource r = ns.constructResource(uriString.substring(1));
			return r;
		}

		URI relativeUri = null;
		try {
			relativeUri = new URI(uriString);
		}
		catch (Exception e) {
			log(11, null, e);
			return null;
		}

		String scheme = relativeUri.getScheme();
		String schemeSpecificPart = relativeUri.getSchemeSpecificPart();
		String fragment = relativeUri.getFragment();
		if (relativeUri.getQuery() != null) {
			fragment += "?" + relativeUri.getQuery();
		}

		//
		//  The URI has a scheme and its scheme-specific part does not
		//  start with '/': look the scheme up as a current prefix.
		//
		if ((scheme != null) &&
				((schemeSpecificPart == null) ||
					(!schemeSpecificPart.startsWith("/")))) {
			Namespace namespace = world.getCurrentNamespace(scheme);
			if (namespace != null) {
				Resource r = namespace.constructResource(schemeSpecificPart);
				return r;
			}
		}

		//
		//  An opaque URI without scheme or fragment is taken as a
		//  local name in this namespace when a fragment is required.
		//

		if (fragmentRequired &&
				(fragment == null || fragment.length() == 0) &&
				(scheme == null || scheme.length() == 0) &&
				relativeUri.isOpaque()) {
			log(11, null, "Resolving an opaque URI " + uriString +
				" with no scheme as if it was #" + uriString);
			Namespace ns = this;
			Resource r = ns.constructResource(uriString);
			return r;
		}

		//
		//  Resolve against the URI of this namespace to get the
		//  absolute URI.
		//
		URI resolvedUri = uri().resolve(relativeUri);
		scheme = resolvedUri.getScheme();
		schemeSpecificPart = resolvedUri.getSchemeSpecificPart();

		//
		//  Resolve the namespace.  Create and register it so it exists
		//  the next time we encounter a reference to it.
		//
		if (scheme != null && scheme.length() != 0) {

			// Opaque results such as "mailto:x" cannot be split into namespace and fragment and
			// yield null, which resolve() turns into the invalid resource.
			if (resolvedUri.isOpaque()) {
				log(11, null, "Unable to resolve the URI " + uriString);
				return null;
			}

			fragment = resolvedUri.getFragment();
			Namespace ns = constructAndMapNamespace(
				scheme + ":" + schemeSpecificPart, null);
			if (fragment != null && fragment.length() != 0) {
				Resource r = ns.constructResource(fragment);
				return r;
			}
			else {
				Resource r = ns.constructResource("");
				return r;
			}
		}

		//
		//  Resolve a reference belonging to current ontology.
		//
		Namespace ns = getCurrentOntology();
		if (fragment != null && fragment.length() != 0) {
			Resource r = ns.constructResource(fragment);
			return r;
		}
		else {
			Resource r = ns.constructResource("");
			return r;
		}
	}


	public static boolean testForURI(String uriString) {

		if (uriString == null || uriString.length() == 0) {
			return false;
		}

		try {
			URI uri = new URI(uriString);
			if (uri.isAbsolute() && !uri.isOpaque() && uri.getQuery() == null) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
	}


	public String prefix() {

		return prefix;
	}

	public void setPrefix(String prefix) {

		this.prefix = prefix;
	}

	public Resource getResource(String id) {

		return (Resource)resources.get(id);
	}

	public Resource declareResource(String id, byte resourceType) {

		Resource r = constructResource(id);
		r.declare(resourceType);
		return r;
	}

	public Resource constructResource(String id) {

		return constructResource(id, 1);
	}

	public Resource constructResource(String id, int multiplicity) {

		Resource resource;
		boolean addedResource = false;

		if (id == null) {

			String anonymousPrefix = getAnonymousPrefix();
			String anonymousId;

// nextAnonymous always advances, and ids already in the map are skipped. Numbers are padded to
// three digits: 7 gives "_anon007", 42 gives "_anon042", 1234 gives "_anon1234".
$assignment:
			for(;;) {

				int intPart = nextAnonymous;
				nextAnonymous++;

				if (intPart < 10) {
					anonymousId = anonymousPrefix + "00" + intPart;
				}
				else if (intPart < 100) {
					anonymousId = anonymousPrefix + "0" + intPart;
				}
				else {
					anonymousId = anonymousPrefix +  intPart;
				}

				if (!resources.containsKey(anonymousId)) {
					break $assignment;
				}
			}

			if (multiplicity == 1) {
				resource = new Resource(this, anonymousId);
			}
			else {
				resource = new Multiple(this, anonymousId, multiplicity);
			}

			addedResource = true;
			resources.put(anonymousId, resource);
		}
		else {
			resource = (Resource)resources.get(id);
			if (resource == null) {
				// When the closed owl namespace meets an unknown id, each vocabulary entry is
				// split on ':' and read from index 1 as prefix/name pairs. If any pair is daml:id
				// and the first pair's prefix is not daml, the resource named by that first pair
				// is returned in place of the DAML name.
				if (this == world.owl && noMoreResources) {
					String[] vocabulary = World.vocabularyKRDF;
					for (int i = 0; i < vocabulary.length; i++) {
						String[] tokens = vocabulary[i].split(":");
						int j;
						for (j = 1; j < tokens.length; j += 2) {
							if (tokens[j].equals("daml") && tokens[j + 1].equals(id)) {

								//
								// This id has an equivalent in OWL.
								// Suggest an equivalent OWL resource instead.
								//
								if (!tokens[1].equals("daml")) {
									Namespace pspace = world.getNamespaceOfPrefix(tokens[1]);
									if (pspace != null) {
										Resource prefer = pspace.getResource(tokens[2]);
										if (prefer != null) {
											log(8, resource,
												"A DAML name " + id +
												" was used in OWL.  Use " + prefer.compact() +
												" instead.");
											return prefer;
										}
									}
								}

								//
								//  No equivalent resource: add the DAML name as is.
								//
								log(8, resource,
									"A DAML name " + id + " was used in OWL," +
									" and there is no equivalent resource.");
								// This path adds the DAML name without setting addedResource, so
								// it never gets the closed-namespace warning below.
								resource = new Resource(this, id);
								resources.put(id, resource);
								return resource;
							}

						}
					}
				}

				resource = new Resource(this, id);
				addedResource = true;
				resources.put(id, resource);
			}
		}

		// A new id in a namespace closed by setNoMoreResources is still added and returned, but is
		// logged. Ids from the lookups above that already existed never reach here.
		if (addedResource && noMoreResources) {

			if (world == null) {
				log(6, resource, "A resource was added to a closed namespace.");
				return resource;
			}

			if (this == world.xsd) {

				//
				//  Resources may still be added to the closed xsd
				//  namespace.
				//
				return resource;
			}

			// Ids of the form _n with n > 0 are accepted silently in rdf. "_0", "_-1" and "_x"
			// still get the warning.
			if (this == world.rdf && id != null && id.length() > 0 && id.charAt(0) == '_') {
				try {
					int s = Integer.parseInt(id.substring(1));
					if (s > 0) {

						//
						//  Assume that #_n is accepted for n > 0.
						//
						return resource;
					}
				}
				catch (Exception e) {

					//
					//  Not of the form _n; fall through to the warning.
					//
				}
			}

			log(6, resource, "A resource was added to a closed namespace.");
			if (world.debug()) {
				System.out.println("Closed namespace " + this + " " + resource.compact());
				Exception e = new Exception();
				e.printStackTrace();
			}
		}

		return resource;
	}

	public Resource constructAnonymousResource() {

		return constructAnonymousResource(1);
	}

	public Resource constructAnonymousResource(int multiplicity) {

		if (isBaseOfDocument()) {
			return world.getCurrentOntologyBeingParsed().constructAnonymousResource(multiplicity);
		}
		if (multiplicity == 1) {
			return constructResource(null);
		}
		else {
			return constructResource(null, multiplicity);
		}
	}

	public Resource constructAnonymousResource(String id) {

		if (isBaseOfDocument()) {
			return world.getCurrentOntologyBeingParsed().constructAnonymousResource(id);
		}
		if (id != null) {
			// Labelled blank nodes are kept under " " + label, so one label always maps to the
			// same blank resource. The leading space keeps the key apart from ordinary ids.
			Resource blank = (Resource)resources.get(" " + id);
			if (blank != null) {
				return blank;
			}

			blank = constructResource(null);
			// The blank resource now sits in the map under both its anonymous id and its label
			// key, so it counts twice in resources.size() and appears twice in resources().
			resources.put(" " + id, blank);
			return blank;
		}

		return constructResource(null);
	}

	//
	//  A blank node belongs to the document being parsed, not to the
	//  namespace of an xml:base in it.
	//
	private boolean isBaseOfDocument() {

		Namespace document = (world == null) ? null : world.getCurrentOntologyBeingParsed();
		return document != null && document != this && world.getCurrentOntology() == this;
	}

	public Resource constructAnonymousLiteral(Object value) {

		Resource resource = constructResource(null);
		resource.declare((byte) 11);

		if (value == null) {
			constructLiteral(resource, null, null, null);
		}
		else {
			constructLiteral(resource, null, value.toString(), null);
		}

		return resource;
	}


	/**
	 * Without both a type and a value, the literal is built from the value's text as an untyped
	 * literal.
	 */
	public Resource constructAnonymousLiteral(DataType type, DataValue value) {

		Resource resource = constructResource(null);
		if (type != null && value != null) {
			resource.declare((byte) 13);
			constructLiteral(resource, type.resource(), value, null);
		}
		else {
			return constructAnonymousLiteral(value);
		}
		return resource;
	}


	public Iterator resources() {

		return resources.values().iterator();
	}

	public Literal getLiteral(Resource resource) {

		return (literals == null) ? null : (Literal)literals.get(resource);
	}


	public void removeLiteral(Resource resource) {

		if (literals != null) {
			if (world != null && world.debug()) {
				System.out.println("Removing the mapping of " + resource + " to the literal " + literals.get(resource));
			}
			literals.remove(resource);
		}
	}


	public Literal constructLiteral(Resource resource, Resource datatype, Object value, String language) {

		if (literals == null) {
			literals = new HashMap();
		}

		if (resource == null) {
			resource = constructAnonymousResource();
		}

		Literal newLiteral = world.constructLiteral(resource, datatype, value, language);
		if (world.debug()) {
			System.out.println("Mapping " + resource + " to the literal " + newLiteral);
		}

		// A later call for the same resource replaces the earlier literal, unlike datatypes, where
		// the first is kept.
		literals.put(resource, newLiteral);
		return newLiteral;
	}


	public void addDataType(DataType datatype) {

		if (datatype != null) {
			Resource resource = datatype.resource();
			if (resource != null) {
				if (datatypes == null) {
					datatypes = new HashMap();
				}

				//
				//  As with other types of literals, if we have
				//  duplicate definitions we just use the first
				//  one.
				//
				DataType existingDatatype = (DataType)datatypes.get(resource);
				// The first definition wins. Re-adding the same DataType object is not reported.
				if (existingDatatype != null && existingDatatype != datatype) {
					log(9, resource, "A data type was defined twice.");
				}
				else {
					datatypes.put(resource, datatype);
				}
			}
		}
	}


	public DataType getDataType(Resource resource) {

		return (datatypes == null) ? null : (DataType)datatypes.get(resource);
	}


	public Resource assertStatement(Resource subject, Resource property, Resource object,
									String bagID, String statementID, boolean reify) {

		// A closed ontology rejects the statement with a log and a null result rather than an
		// exception.
		if (noMoreStatements) {
			log(6, subject, "Attempt to assert a statement in a closed ontology");
			return null;
		}

		if (statements == null) {
			statements = new Statements(this);
		}

		return statements.assertStatement(subject, property, object, bagID, statementID, reify);
	}


	public void processDistributions() {

		if (statements != null) {
			statements.processDistributions();
		}
	}


	public void removeStatement(Resource subject, Resource predicate, Resource object)
	{
		if (statements != null)
		{
			Statement statement = new Statement(subject, predicate, object);
			statements.removeStatement(statement);
		}
	}


	public Resource self() {
		return self;
	}


	protected void importOntology(Namespace ontology, boolean explicit) {

		if (imports == null) {
			imports = new HashMap();
		}

		// An explicit import increments a per-ontology count. An implicit import only records the
		// key, keeping any count already there, or null if none.
		ReferenceCount ref = (ReferenceCount)imports.get(ontology);

		if (explicit) {

			if (ref == null) {
				ref = new ReferenceCount();
				imports.put(ontology, ref);
			}
			ref.count++;
		}
		else {
			imports.put(ontology, ref);
		}
	}


	/**
	 * Returns -1 when this namespace is not in its own import map, 0 when it is there only
	 * implicitly, and otherwise the explicit count.
	 */
	public int referenceCount() {

		if (imports == null) {
			return -1;
		}
		ReferenceCount ref = (ReferenceCount)imports.get(this);
		if (ref != null) {
			return ref.count;
		}

		if (imports.keySet().contains(this)) {
			return 0;
		}
		else {
			return -1;
		}
	}


	public void importOntology(Resource resource, boolean explicit) {

		if (resource == null) {
			return;
		}
		// Only the self resource, id "", stands for a whole ontology.
		if (!resource.id().equals("")) {
			log(8, resource, "Attempt to import a fragment of an ontology.");
			return;
		}

		Namespace namespace = resource.space();
		importOntology(namespace, explicit);
	}


	private void getOntologies(HashSet importSet) {

		if (importSet == null || imports == null) {
			return;
		}

		for (Iterator iter = imports.keySet().iterator();
				iter.hasNext(); ) {
			Namespace namespace = (Namespace)iter.next();
			// The contains check stops the recursion on cyclic imports, and each ontology is
			// visited once.
			if (namespace != null) {
					if (!importSet.contains(namespace)) {
					importSet.add(namespace);
					namespace.getOntologies(importSet);
				}
			}

		}
	}


	public ArrayList getImportedNonstandardOntologies() {

		//
		//  Get a list of imported ontologies that excludes
		//  any standard ontology (standard ontologies are
		//  assumed to be known by the reader).
		//
		HashSet importSet = new HashSet();
		// Seeding the set with this keeps the walk from returning into this namespace and lets it
		// be placed last below.
		importSet.add(this);
		getOntologies(importSet);

		ArrayList ontologies = new ArrayList();
		for (Iterator iter = importSet.iterator();
				iter.hasNext(); ) {
			Namespace namespace = (Namespace)iter.next();
			// The order of the other ontologies follows HashSet iteration and is not fixed. With
			// no world, standard ontologies are kept too.
			if (namespace != this &&
						(world == null || !namespace.isStandard())) {
				ontologies.add(namespace);
			}
		}
		ontologies.add(this);
		return ontologies;
	}


	public ArrayList getNonstandardOntologies() {

		//
		//  Get a list of all ontologies that excludes
		//  any standard ontology (standard ontologies are
		//  assumed to be known by the reader).
		//
		ArrayList ontologies = new ArrayList();
		for (Iterator iter = world().namespaces();
				iter.hasNext(); ) {
			Namespace namespace = (Namespace)iter.next();
			// Unlike the imported list, this takes every nonstandard, nonempty namespace in the
			// world. This is excluded here and added last whether or not it is empty, so it
			// appears exactly once.
			if (!namespace.isStandard() &&
					namespace != this && namespace.nonempty()) {
				ontologies.add(namespace);
			}
		}
		ontologies.add(this);
		return ontologies;
	}


	public Statement getStatement(Resource predicate, Resource subject, Resource object) {

		return (statements == null) ? null : statements.getStatement(predicate, subject, object);
	}


	public ArrayList getStatements() {

		ArrayList statementList = new ArrayList();

		for (Iterator o = getNonstandardOntologies().iterator();
				o.hasNext(); ) {
			Namespace nonstandardOntology = (Namespace)o.next();
			statementList.addAll(nonstandardOntology.getStatementsWithoutImports());
		}

		return statementList;
	}

	public ArrayList getLocalStatements() {

		return getStatementsWithoutImports();
	}

	public ArrayList getStatementsWithoutImports() {

		if (statements == null) {
			return new ArrayList();
		}

		return statements.getAllStatements();
	}


	public int getStatementCount() {

		int count = 0;

		for (Iterator o = getNonstandardOntologies().iterator();
				o.hasNext(); ) {
			Namespace nonstandardOntology = (Namespace)o.next();
			if (nonstandardOntology.statements != null) {
				count += nonstandardOntology.statements.getStatementCount();
			}
		}

		return count;
	}

	public int getStatementCountWithoutImports() {

		if (statements == null) {
			return 0;
		}

		return statements.getStatementCount();
	}


	public Triples getTriples() {

		return new Triples(getStatements());
	}


	public Triples getTriplesWithoutImports() {

		return new Triples(getStatementsWithoutImports());
	}


	public void addNotation(String name, String publicID, String systemID) {

		Notation notation = new Notation();
		notation.publicID = publicID;
		notation.systemID = systemID;
		if (notations == null) {
			notations = new HashMap();
		}
		notations.put(name, notation);
	}

	public Notation getNotation(String name) {

		return (notations == null) ? null : (Notation)notations.get(name);
	}

	public void addEntity(String name, String publicID, String systemID, String notationID) {

		Entity entity = new Entity();
		entity.publicID = publicID;
		entity.systemID = systemID;
		entity.notationID = notationID;
		if (entities == null) {
			entities = new HashMap();
		}
		entities.put(name, entity);
	}

	public Entity getEntity(String name) {

		return (entities == null) ? null : (Entity)entities.get(name);
	}
	
	
	public Resource getInvalidResource() {
		
		// Created once on first use and then shared, so all failed resolutions in a namespace give
		// the same resource.
		if (invalidResource == null) {
			invalidResource = constructResource(null);
			invalidResource.declare();
			invalidResource.invalidate();
		}
		return invalidResource;
	}
	
	
	public String getAnonymousPrefix() {

		// An invalid namespace may have no world, so the default prefix is used without asking for
		// the parameter.
		if (!valid) {
			return "_anon";
		}

		String anon = world.getParameter("AnonymousPrefix");
		if (anon == null || anon.length() == 0) {
			anon = "_anon";
		}
		return anon;
	}


	public boolean isDownloaded() {

		return isDownloaded;
	}


	public void setIsDownloaded(boolean isDownloadedFlag) {

		isDownloaded = isDownloadedFlag;
	}


	public boolean getNoMoreResources() {

		return noMoreResources;
	}


	public void setNoMoreResources(boolean noMoreResourcesFlag) {

		noMoreResources = noMoreResourcesFlag;
	}


	public boolean getNoMoreStatements() {

		return noMoreStatements;
	}


	public void setNoMoreStatements(boolean noMoreStatementsFlag) {

		noMoreStatements = noMoreStatementsFlag;
	}


	public boolean isValid() {

		return valid;
	}

	public void invalidate() {

		valid = false;
	}

	public void instantiate() {

		//
		//  Provide datatypes with datatype information.
		//
		if (datatypes != null) {
			for (Iterator di = datatypes.values().iterator();
					di.hasNext(); ) {
				DataType datatype = (DataType)di.next();
				datatype.instantiate();
			}
		}

		//
		//  Provide the literals with datatype information.
		//
		if (literals != null) {

			// Removals are collected and applied after the loop because removing from literals
			// while iterating its keySet would break the iterator.
			ArrayList toBeRemoved = null;

			for (Iterator li = literals.keySet().iterator();
					li.hasNext(); ) {
				Resource resource = (Resource)li.next();
				Literal literal = (Literal)literals.get(resource);

				Resource datatype = literal.getDatatype();
				if (resource.compatible((byte) 5) &&
						(datatype == null ||
							datatype.isInstanceOf((byte) 8))) {
					if (literal != null) {
						literal.instantiate(resource);
					}
				}
				else {
					if (toBeRemoved == null) {
						toBeRemoved = new ArrayList();
					}
					toBeRemoved.add(resource);
				}
			}

			if (toBeRemoved != null) {
				for (Iterator ri = toBeRemoved.iterator();
						ri.hasNext(); ) {
					Resource resource = (Resource)ri.next();
					literals.remove(resource);
					// The rdf:type rdfs:Literal statement is removed from the resource's own
					// namespace, which need not be this one.
					Namespace space = resource.space();
					space.removeStatement(resource, world.rdf8type, world.rdfs8Literal);
				}
			}
		}
	}


	public void check() {

		// Invalid and standard namespaces are never checked.
		if (!valid || isStandard()) {
			return;
		}

		if (datatypes != null) {
			for (Iterator di = datatypes.values().iterator();
					di.hasNext(); ) {
				DataType datatype = (DataType)di.next();
				datatype.check();
			}
		}

		if (literals != null) {
			for (Iterator li = literals.keySet().iterator();
					li.hasNext(); ) {
				Resource resource = (Resource)li.next();
				Literal literal = (Literal)literals.get(resource);
				if (literal != null) {
					literal = literal.check(resource);
				}
			}
		}

		if (statements != null) {
			statements.check(imports);
		}

		if (world.hasParameter("CheckResourceDeclarations")) {
			for (Iterator ri = resources.values().iterator();
					ri.hasNext(); ) {
				Resource resource = (Resource)ri.next();
				resource.check();
			}
		}
	}


	public void log(int type, Object object, Object reason) {

		if (world != null) {
			world.log(type, object, reason);
		}
	}


	public String toString() {
		return (uri == null) ? "" : uri.toString();
	}


	public String compact() {

		String uriString = (uri == null) ? "" : uri.toString();
		// An empty or null prefix is written as a default namespace declaration.
		if (prefix == null || prefix.length() == 0) {
			return "xmlns=\"" + uriString + "\"";
		}
		else {
			return "xmlns:" + prefix + "=\"" + uriString + "\"";
		}
	}


	public String displayStatements() {

		return (statements == null) ? "" : statements.toString();
	}


	public String toString(int escapeFormat) {

		// Format 3 produces one XML document. All namespaces become attributes of a single root
		// element, and each ontology becomes a child element named by its prefix.
		if (escapeFormat == 3) {

			//
			//  Wrap the output in a root tag to keep it well-formed XML.
			//
			StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<root\n");

			Set rootNamespaces = new HashSet();
			if (world != null) {
				for (Iterator iter = world.namespaces();
						iter.hasNext(); ) {
					Namespace ns = (Namespace)iter.next();
					if (!rootNamespaces.contains(ns)) {
						buffer.append("  ").append(ns.compact()).append('\n');
						rootNamespaces.add(ns);
					}
				}
			}

			buffer.append(">\n");

			for (Iterator o = getImportedNonstandardOntologies().iterator();
					o.hasNext(); ) {
				Namespace ontology = (Namespace)o.next();

				// An ontology with no statements, literals or datatypes is written as an empty
				// element.
				if (ontology.statements == null &&
						ontology.literals == null &&
						ontology.datatypes == null) {
					buffer.append("  <").append(ontology.prefix()).append("/>\n");
					continue;
				}

				buffer.append("  <").append(ontology.prefix()).append(">\n");

				HashSet resourceSet = new HashSet();
				if (ontology.statements != null) {
					ontology.statements.append(buffer, escapeFormat, resourceSet);
				}

				if (ontology.literals != null) {
					Collection resources = (Collection)ontology.literals.keySet();

					//
					//  Sort by id to enable automatic tests.
					//
					Object[] resourceArray = resources.toArray();
					Arrays.sort(resourceArray, new Comparator() {
						public int compare(Object a, Object b) {
							 return ((Resource)a).id().compareTo(((Resource)b).id());
						}
					});
					for (int i = 0; i < resourceArray.length; i++) {
						Resource r = (Resource)resourceArray[i];
						// Only literals whose resources were written by the statements above,
						// which fill resourceSet, are output.
						if (resourceSet.contains(r)) {
							Literal l = (Literal)ontology.literals.get(r);
							buffer.append("    ").append(l.escapeXML(r)).append('\n');
						}
					}
				}
				if (ontology.datatypes != null) {
					for (Iterator ri = ontology.datatypes.keySet().iterator();
							ri.hasNext(); ) {
						Resource r = (Resource)ri.next();
						DataType d = (DataType)ontology.datatypes.get(r);
						buffer.append(d.definition("    "));
					}
				}

				buffer.append("  </").append(ontology.prefix()).append(">\n");
			}

			buffer.append("</root>\n");

			return buffer.toString();
		}

		StringBuffer buffer = new StringBuffer("Ontology\nNamespaces:\n");

		if (world != null) {
			for (Iterator iter = world.namespaces();
					iter.hasNext(); ) {
				Namespace ns = (Namespace)iter.next();
				buffer.append(ns.compact()).append('\n');
			}
		}

		ArrayList ontologies = getNonstandardOntologies();

		buffer.append("Statements:\n");

		for (Iterator o = ontologies.iterator();
				o.hasNext(); ) {
			Namespace ontology = (Namespace)o.next();

			if (ontology.statements != null) {
				ontology.statements.append(buffer, escapeFormat, null);
			}
		}
		return buffer.toString();
	}


	public int compareTo(Object obj) {

		//
		//  Order namespaces by prefix; a null prefix sorts first.
		//
		if ((obj == null) || !(obj instanceof Namespace)) {
			return 1;
		}

		Namespace space = (Namespace)obj;
		if (prefix == null) {
			if (space.prefix == null) {
				return 0;
			}
			else {
				return -1;
			}
		}
		if (space.prefix == null) {
			return 1;
		}
		return prefix.compareTo(space.prefix);
	}

}

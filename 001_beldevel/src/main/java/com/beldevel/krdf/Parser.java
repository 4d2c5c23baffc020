package com.beldevel.krdf;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class parses RDF documents.  It creates an instance of the SAXParser
 * provided by JAXP (Java API for XML Processing), and then processes the
 * document with its associated input source.  The input can be accessed by
 * way of a URI, an open input stream, or a reader.
 *
 * The parser works using the SAX model, which is defined in the JAXP
 * interface.  When SAX events occur at the root level, a state factory is
 * used to define its behavior.  After the initial state has been set, the
 * parser calls functions in the states in response to SAX events.  A state
 * manages its own behavior.  It creates other states, if necessary.  The
 * parser keeps track of the state stack.
 */
public class Parser extends DefaultHandler
{
    //
    // Private data
    //

    /**
     * The SAX parser
     */
	private SAXParser parser = null;

	/**
	 * The state factory for the root node
	 */
    private StateFactory rootStateFactory;

	/**
	 * True if no errors have been encountered
	 */
	private boolean valid = true;

	/**
	 * The state stack
	 */
	private final Stack stateStack;

	/**
	 * Prefix scoping
	 */
	private Map prefixMap = null;

	/**
	 * Stores information about in-scope base URIs
	 */
	private static class Base {
		public Namespace space;
		public State state;
		public Base(Namespace space, State state) {
			this.space = space;
			this.state = state;
		}
	}

	/**
	 * xml:base scoping
	 */
	private Stack baseStack = null;

	/**
	 * All namespaces specified in xml:base's
	 */
	private HashSet baseNamespaces = null;

    /**
     * Locator assigned to this document
     */
    private Locator locator = null;

    /**
     * Sequence number of the current parsing event
     */
    private int eventSequenceNumber = 1;

    /**
     * Ontology being parsed
     */
    private Namespace ontology = null;

	/**
	 * Maps RDF resources to containers.
	 */
	private HashMap containers = null;

	/**
	 * File extensions to try when no extension has been specified
	 */
	private String[] extensions = {
	        "",
	        ".rdf",
	        ".owl"
    };

	//
	// Constructors
	//

	/**
	 * Constructs a parser that uses the RDF root state factory to
	 * create the root state if the root node is an RDF element.
	 */
	public Parser() throws Exception {
	    this(new RdfRootFactory());
	}

	/**
	 * Constructs a parser that uses the given root state factory.
	 * @throws Exception when SAX cannot be initialized.
	 */
	public Parser(StateFactory rootStateFactory) throws Exception {

		stateStack = new Stack(4);
        if (rootStateFactory == null)
			throw new NullPointerException("Attempt to construct a parser " +
			    "without a root state factory");
		this.rootStateFactory = rootStateFactory;

		SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser = factory.newSAXParser();

	}

	//
	// Public functions
	//

	/**
	 * Parses the specified URI
	 */
	public void parse(Namespace ontology) {

		// The URI is tried as given, then with ".rdf", then with ".owl"; for a base ending in
		// "/onto" the tries are "onto", "onto.rdf" and "onto.owl".
		String ontologyBase = ontology.toString();

		// First try parsing the URI provided.  If that fails, try parsing with
		// various extensions appended.
		Exception exception = null;
		for (int i=0; i < extensions.length; i++) {
			String ontologyLocation = ontologyBase + extensions[i];
			try {
				URL url = new URL(ontologyLocation);
				URLConnection connection = url.openConnection();
				connection.connect();
				InputStream in = connection.getInputStream();
				// We were able to open the connection and get an input
				// stream, so try parsing now.
				exception = internalParse(in, ontology);
				// A failed attempt moves on to the next extension, so only the exception from the
				// last attempt is kept.
				if (exception == null) {
				    // Successful parsing
				    break;
				}
			} catch(Exception e) {
				exception = e;
			}
		}
		// An IOException also invalidates the ontology; any other failure is only logged.
		if (exception != null) {
			if (exception instanceof IOException) {
				ontology.log(1, null, exception);
				ontology.invalidate();
			} else {
				ontology.log(2, null, exception);
			}
		}
	}

	/**
	 * Parses the input from the stream.
	 */
	public void parse(InputStream in, Namespace ontology) {
		// Same reporting rule as parse(Namespace): only an IOException invalidates the ontology.
		Exception e = internalParse(in, ontology);
		if (e != null) {
			if (e instanceof IOException) {
				ontology.log(1, null, e);
				ontology.invalidate();
			} else {
				ontology.log(2, null, e);
			}
		}
	}

	/**
	 * Parses the input from the reader.
	 */
	public void parse(Reader reader, Namespace ontology) {
		Exception e = internalParse(reader, ontology);
		if (e != null) {
			if (e instanceof IOException) {
			    ontology.log(1, null, e);
				ontology.invalidate();
			} else {
			    ontology.log(2, null, e);
			}
		}
	}

	//
	// Private functions
	//

	/**
	 * Parses the data
	 */
	private Exception internalParse(Object source, Namespace ontology) {

		// Set first, because every SAX callback reads the ontology.
		this.ontology = ontology;

		stateStack.clear();
		baseNamespaces = null;
		baseStack = null;
        // Opens an xml:base period that maps to the ontology itself, so lookups made before any
        // xml:base element resolve to the ontology.
        prefixMap = ObjectPeriod.startPeriod(prefixMap, "xml:base", ontology,
            eventSequenceNumber);

		valid = true;
		try {
			if (source instanceof InputStream) {
				parser.parse((InputStream)source, this);
				// Distributions are processed only after a parse that threw nothing.
				ontology.processDistributions();
			} else if (source instanceof Reader) {
				parser.parse(new InputSource((Reader)source), this);
				ontology.processDistributions();
			}
		} catch (Exception e) {
			// On failure the stacks and ontology are left as they are; the next internalParse
			// resets them before parsing.
			return e;
		}
		// From here on, every callback that checks valid returns at once.
		valid = false;
		ontology.setIsDownloaded(true);

		// Namespaces reached through xml:base are marked as downloaded together with the ontology.
		if (baseNamespaces != null) {
			Iterator bni = baseNamespaces.iterator();
			while (bni.hasNext()) {
				Namespace baseNamespace = (Namespace)bni.next();
				baseNamespace.setIsDownloaded(true);
			}
		}

		stateStack.clear();
		baseStack = null;
		prefixMap = null;
		this.ontology = null;

		return null;
	}

	/**
	 * Returns the namespace mapped to the prefix, based on the
	 * current parsing state.
	 */
	public Namespace getNamespace(String prefix) {
        // The lookup uses the current sequence number, so a prefix resolves to the mapping whose
        // period covers this event.
        return (Namespace)ObjectPeriod.getObject(prefixMap, prefix,
            eventSequenceNumber);
	}

	/**
	 * Returns the namespace represented by the current base URI
	 */
	public Namespace getBaseNamespace() {
		// With no xml:base in scope, the ontology is its own base.
		if (baseStack == null)
			return ontology;
		return ((Base)baseStack.top()).space;
	}

	/**
	 * Returns the state on the given level.
	 */
	public State getState(int position) {
		return (State)stateStack.get(position);
	}

	/**
	 * Returns the current ontology
	 */
	public Namespace getCurrentOntology() {
		return getBaseNamespace();
	}

	/**
	 * Returns the ontology being parsed
	 */
	public Namespace getOntologyBeingParsed() {
	    return ontology;
	}

    /**
     * Returns the current line number
     */
	public int getLineNumber() {
        // -1 means no locator has been supplied.
        return locator == null ? -1 : locator.getLineNumber();
	}

    /**
     * Returns the current column number
     */
    public int getColumnNumber() {
        return locator == null ? -1 : locator.getColumnNumber();
    }

    /**
     * Returns the current location
     */
    public String getCurrentLocation() {

        // The format is "ontology:line(column)", for example "...:12(5)". Without a locator, only
        // the source name is given.
        StringBuffer buffer = new StringBuffer();

        if (ontology != null)
            buffer.append(ontology);
        else
            buffer.append("unnamed source");

        if (locator != null) {
            buffer.append(':').append(locator.getLineNumber());
            buffer.append('(').append(locator.getColumnNumber()).append(')');
        }

        return buffer.toString();
    }

    /**
     * Returns the prefix map
     */
    public Map getPrefixMap()
    {
        return prefixMap;
    }

    /**
     * Returns the current event sequence number
     */
    public int getEventSequenceNumber()
    {
        return eventSequenceNumber;
    }

	//
	// SAX Handler callbacks
	//

    /**
     * Called when a locator is assigned to this document.
     */
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

	/**
	 * Called at the start of an element.  Sets base, if one is present,
	 * creates the root state if one has not been determined, and
	 * otherwise transitions from the current state for the element.
	 */
	public void startElement(String nsName, String localName, String qualifiedName, Attributes attributes) {

		// Once the root has been rejected, all remaining elements are skipped.
		if (!valid)
			return;
		// Every SAX event advances the counter, so the periods opened and closed for prefixes and
		// xml:base are ordered against element events.
		eventSequenceNumber++;
		World world = null;
		State state = null;

		try {

			world = ontology.world();
			state = (State)stateStack.top();

			Attrs attrs = new Attrs(attributes, world, state);

			// Handle xml:base specification
			String baseURI = attrs.getBase();
			// xml:base is applied before the transition, so the new element is already resolved
			// against its own base.
			if (baseURI != null) {

				Base base = null;
				// A nested base is resolved against the enclosing one. If resolution fails, the
				// failure is logged, and the enclosing base is the one recorded below.
				if (baseStack != null) {
					// Resolve against the current base
					base = (Base)baseStack.top();
					try {
						URI context = base.space.uri();
						URI resolvedURI = context.resolve(baseURI);
						Namespace space = ontology.constructAndMapNamespace(
                            resolvedURI.toString(), null);
						if (space != null) {
							// Records the state that was on top when xml:base appeared; endElement
							// drops this base when that state is popped.
							base = new Base(space, state);
							baseStack.push(base);
					        prefixMap = ObjectPeriod.startPeriod(prefixMap,
					            "xml:base", space, eventSequenceNumber);

						}
					} catch(Exception e) {
						ontology.log(11, e,
						    "Invalid xml:base specification");
					}
				} else {
					// The first xml:base is taken as written, without resolving it against
					// anything.
					base = new Base(ontology.constructAndMapNamespace(
                        baseURI, null), state);
					baseStack = new Stack(1, base);
			        prefixMap = ObjectPeriod.startPeriod(prefixMap,
			            "xml:base", base.space, eventSequenceNumber);
				}
				// Remember base namespaces so they can be marked as downloaded
				if (baseNamespaces == null) {
					baseNamespaces = new HashSet();
				}
				baseNamespaces.add(base.space);
				ontology.importOntology(base.space, true);
			}

			// The first element goes to the root factory. A null root sets valid to false, which
			// stops all further element handling.
			if (stateStack.empty()) {
				// Notification of the first state
				State root = rootStateFactory.create(nsName, localName, attrs, world);
				if (root != null) {
					stateStack.push(root);
				} else {
					valid = false;
				}
			} else {
				// The element's namespace is mapped within the current base ontology, or within
				// the world when there is none.
				Namespace space = getCurrentOntology();
				if (space != null)
					space = space.constructAndMapNamespace(nsName, null);
				else
					space = world.constructAndMapNamespace(nsName, null);
				if (state == null) {
					world.log(10, state, "No parsing state");
					valid = false;
				} else {
					stateStack.push(state.transition(space, localName, attrs));
				}
			}

		} catch(Exception e) {
			if (e instanceof FileNotFoundException) {
				if (world != null)
					world.log(1, state, e);
			} else {
			    if (world != null)
			        world.log(2, state, e);
			}
            if (world != null && world.debug()) {
    	        System.out.println("Error during parsing:");
    	        e.printStackTrace();
            }
		}
	}

	/**
	 * Called at the end of an element
	 */
	public void endElement(String nsName, String localName, String qualifiedName) {

		if (!valid)
			return;
		eventSequenceNumber++;

		if (stateStack.empty()) {
			ontology.log(10, null, "Parse stack error");
			return;
		}
		try {
			State state = (State)stateStack.pop();
			state.completion();

			// When the state recorded with the current base is popped, its period is closed and a
			// period is reopened for the enclosing base, or for the ontology when none is left.
			if (baseStack != null && !baseStack.empty()) {
				Base current = (Base)baseStack.top();
				if (current.state == state) {
			        ObjectPeriod.endPeriod(prefixMap, "xml:base",
			            eventSequenceNumber);
					baseStack.pop();
					// A null top means no enclosing base remains.
					current = (Base)baseStack.top();
					if (current != null) {
	                    prefixMap = ObjectPeriod.startPeriod(prefixMap,
	                        "xml:base", current.space, eventSequenceNumber);
					} else {
						baseStack = null;
	                    prefixMap = ObjectPeriod.startPeriod(prefixMap,
	                        "xml:base", ontology, eventSequenceNumber);
					}
				}
			}

		} catch(Exception e) {
			if (e instanceof FileNotFoundException) {
				ontology.log(1, stateStack.top(), e);
				ontology.invalidate();
			} else {
				ontology.log(2, stateStack.top(), e);
			}
		}
	}

	/**
	 * Called at the start of declaring a namespace
	 */
	public void startPrefixMapping(String prefix, String uri) {
		// Prefix mappings are tracked even when valid is false.
		eventSequenceNumber++;
        Namespace namespace = ontology.constructAndMapNamespace(uri, prefix);
        prefixMap = ObjectPeriod.startPeriod(prefixMap, prefix, namespace,
            eventSequenceNumber);
	}

	/**
	 * Called at the end of a namespace region
	 */
	public void endPrefixMapping(String prefix) {
	    eventSequenceNumber++;
		ObjectPeriod.endPeriod(prefixMap, prefix, eventSequenceNumber);
	}

	/**
	 * Called for consecutive characters
	 */
	public void characters(char[] ch, int start, int length) {
		if (!valid)
			return;
		// Text that arrives with no current state is dropped.
		State state = (State)stateStack.top();
		if (state != null) {
			try {
				state.characters(ch, start, length);
			} catch(Exception e) {
				if (e instanceof FileNotFoundException) {
					ontology.log(1, state, e);
					ontology.invalidate();
				} else {
					ontology.log(2, state, e);
				}
			}
		}
	}

	/**
	 * Not necessary for parsing
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) {
	}

	/**
	 * Called when a SAX parser notation is declared
	 */
	public void notationDecl(String name, String publicID, String systemID) {
		ontology.addNotation(name, publicID, systemID);
	}

	/**
	 * Called when a SAX parser unparsed entity is declared
	 */
	public void unparsedEntityDecl(String name, String publicID, String systemID, String notation) {
		ontology.addEntity(name, publicID, systemID, notation);
	}

	/**
	 * Returns the container associated with the specified resource
	 */
	public Container getContainer(Resource resource) {
		// The map is created lazily and never reset, so a resource gets the same Container for the
		// life of this parser.
		Container container = null;
		if (containers == null)
			containers = new HashMap();
		else
			container = (Container)containers.get(resource);
		if (container == null) {
			container = new Container();
			containers.put(resource, container);
		}
		return container;
	}

	/**
	 * Called for a warning during parsing.
	 */
	public void warning(SAXParseException exception) {
	    // Warnings and recoverable errors are only logged, and parsing continues.
	    ontology.log(3, stateStack.top(), exception);
	}

	/**
	 * Called for an error during parsing.
	 */
	public void error(SAXParseException exception) {
	    ontology.log(4, stateStack.top(), exception);
	}

	/**
	 * Called for a fatal error during parsing.
	 */
	public void fatalError(SAXParseException exception) throws SAXParseException {
	    ontology.log(2, stateStack.top(), exception);
		// SAX spec says to stop the parsing
		throw exception;
	}

}

package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.function.BuiltinFunctionGroup;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.FunctionGroup;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.SmallAsset;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingObserver;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.BaseStack;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;

/**
 * Compilation step #1.  Parses documents in the BaseVISor rule language
 * (BVRL) by driving a SAX parser and dispatching its events to a stack of
 * parsing states.
 * 
 * BaseParser is not thread safe
 * 
 */
public abstract class BaseParser extends BaseHandler {

	/** Our message logger */
	protected LoggerInterface log = new BaseLogger(BaseParser.class);
	/**
	 * Read by getConfiguration; may be null, in which case the constructor keeps the dynamic
	 * negation default of false.
	 */
	protected Configuration configuration;

	protected ThingFactory thingFactory;

	protected FactBase factBase = null;

	/** Our XML parser */
	protected SAXParser saxParser = null;

	/** Location tracker for SAX events */
	protected Locator saxLocator = null;

	/** Our various states */
	protected ParsingStates states;
	protected FunctionRegistry functionRegistry;
	protected BaseNamespaceHandler baseNamespaceHandler = null;

	/** Stack of nested parsing states */
	protected BaseStack<ParsingState> stateStack = null;

	/** How many errors have occurred? */
	protected int errorCount = 0;
	protected boolean defaultDynamicNegation = false;

	// Diagnostic; default is false.
	protected boolean reportCharacterContent = false;

	/** Our XML parser factory */
	protected static SAXParserFactory parserFactory;

	// Initialize the XML parser factory
	static {
		try {
			// Runs once per class load. If no factory can be built, parserFactory stays null and
			// every constructor call throws instead.
			parserFactory = SAXParserFactory.newDefaultInstance();
			parserFactory.setNamespaceAware(true);
			try {
				// When the factory supports these features, parsing does not fetch external
				// entities or an external DTD that a document refers to.
				parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				// Feature not supported by this factory; keep its defaults.
			}
		} catch (Exception | Error e) {
			// No factory available; the constructor reports this.
			parserFactory = null;
		}
	}

	public static final String MSG_DEPRECATED_TAG = "Use of deprecated tag:";

	/** Construct parser with user-supplied ThingObserver */
	public BaseParser(Configuration configuration, ThingObserver thingObserver,
			FactBase factBase) throws BaseException {

		this.configuration = configuration;

		this.factBase = factBase;

		// Initialize our states
		states = new ParsingStates(this);

		// Set a few defaults
		if (configuration != null) {
			defaultDynamicNegation = configuration
					.getBooleanValue(Configuration.Parameter.DefaultDynamicNegation);
		}

		// Create our thing factory.
		this.thingFactory = new ThingFactory(states.getAbbreviations(),
				configuration, thingObserver);

		// Construct an XML parser from the shared factory; access to the
		// factory is synchronized.
		synchronized (BaseParser.class) {
			if (parserFactory == null) {
				throw new BaseException(
						"Parser",
						"Unable to construct a rule base parser because no SAX parser factory is available.");
			}
			// Construct our parser
			try {
				saxParser = parserFactory.newSAXParser();
			} catch (Exception e) {
				throw new BaseException("Parser",
						"Unable to construct a rule base parser due to: " + e);
			} catch (Error e) {
				throw new BaseException("Parser",
						"Unable to construct a rule base parser due to: " + e);
			}
		}

		// Install the usual functions
		this.functionRegistry = new FunctionRegistry(new BuiltinFunctionGroup(
				this.thingFactory, configuration));
	}

	/** Returns the FactBase being used by parser. */
	public FactBase getFactBase() {
		return factBase;
	}

	/**
	 * Declare the base namespace of an element. A non-null name becomes the
	 * current base namespace; a null name is still recorded with the handler
	 * so that declarations and undeclarations stay paired.
	 */
	private void declareBaseNamespace(String name) {
		// A null name pushes an entry only once a handler exists, so each element's undeclare in
		// endElement has a matching declare.
		if (name != null) // declaring
		{
			states.getAbbreviations().setBaseNamespace(name);
			// Create or shift the stack
			if (baseNamespaceHandler == null)
				baseNamespaceHandler = new BaseNamespaceHandler();
			baseNamespaceHandler.declare(name);
		} else if (baseNamespaceHandler != null) // nothing declared here
		{
			baseNamespaceHandler.declare(null);
		}
	}

	/**
	 * Update the use of the base namespace after end of element, so that an
	 * outer base namespace is reinstalled outside this element's declaration.
	 */
	private void undeclareBaseNamespace() {
		// The outer base namespace is reinstalled only when the handler reports that an entry was
		// removed.
		if (baseNamespaceHandler != null
				&& baseNamespaceHandler.undeclare() != null)
			states.getAbbreviations().setBaseNamespace(
					baseNamespaceHandler.current());
	}

	/** Return our Configuration instance. */
	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Get the statement context. In a parser, this is actually the context
	 * we're currently parsing.
	 */
	public String getContext() {
		return states != null ? states.getContext() : null;
	}

	/** Returns our ThingFactory instance. */
	@Override
	public ThingFactory getThingFactory() {
		return thingFactory;
	}

	/**
	 * Our handler insertion override in order to insert facts into parse
	 * results.
	 */
	@Override
	public void add(Fact fact) {
		// Facts are silently dropped when no parsed document is installed.
		ParsedDocument parsed = states.getParsedDocument();
		if (parsed != null)
			parsed.add(fact);
	}

	/**
	 * Construct an asset, but prevent throwing an exception that halts
	 * parsing. Instead, log the error and return an empty SmallAsset.
	 */
	public Asset constructResource(String name) {
		try {
			return thingFactory.cautiouslyConstructAsset(name);
		} catch (Exception e) {
			// This counts toward errorCount, so the parse still fails even though an empty
			// SmallAsset lets it go on.
			error(e.toString());
			return new SmallAsset();
		}
	}

	/** True if lname is a reserved tag for this parser's current state. */
	public boolean isReservedTag(String lname) {
		return states.isReservedTag(lname);
	}

	/**
	 * Register a function under its own name.
	 */
	public void register(Function function) throws BaseException {
		functionRegistry.register(function);
	}

	/**
	 * Register a function under the given name as an override to whatever name
	 * the function has as its own.
	 */
	public void register(String name, Function function) throws BaseException {
		functionRegistry.register(name, function);
	}

	/** Return the function with this name. */
	public Function getFunction(String name) throws BaseException {
		Function function = functionRegistry.getFunction(name);
		if (function == null)
			throw new BaseException("Parser", "There is no function named "
					+ name);
		return function;
	}

	/** True if there's a function with this name. */
	public boolean isFunction(String name) {
		return functionRegistry.isFunction(name);
	}

	/**
	 * Gets our function registry, e.g. to see what functions will be
	 * available in this parser.
	 */
	public FunctionRegistry getFunctionRegistry() {
		return functionRegistry;
	}

	/** Register the functions of this function group. */
	public void register(FunctionGroup group) {
		functionRegistry.register(group);
	}

	/**
	 * Construct a data constant of the given type from the string form of the
	 * value. An invalid constant is reported as an error.
	 */
	public ParsedConst constructConstant(String type, Object value) {
		// A null value is treated as the empty string before conversion.
		String content = value == null ? "" : value.toString();
		Data data = thingFactory.constructData(type, content);
		if (data == Thing.invalid)
			error("The string \"" + content
					+ "\" is not a valid constant of type " + type);
		return new ParsedConst(this, data);
	}

	/**
	 * Similar to constructConstant(String, Object) except that the constant
	 * wraps the alternate Thing the factory associates with the data.
	 */
	public ParsedConst constructLiteralBlank(String type, Object value) {
		String content = value == null ? "" : value.toString();
		Data data = thingFactory.constructData(type, content);
		if (data == Thing.invalid) {
			error("The string \"" + content
					+ "\" is not a valid constant of type " + type);
			// An invalid constant wraps Thing.invalid itself, and getOther is never asked for it.
			return new ParsedConst(this, data);
		}
		Thing other = thingFactory.getOther(data);
		return new ParsedConst(this, other);
	}

	/**
	 * Construct an Asset constant; on failure the error is logged and the
	 * invalid Thing is used.
	 */
	public ParsedConst constructConstant(String value) {

		Thing thing;
		try {
			thing = thingFactory.cautiouslyConstructAsset(value);
		} catch (Exception e) {
			error(e.toString());
			// As with constructResource, the error is counted, so parse() throws at the end.
			thing = Thing.invalid;
		}
		return new ParsedConst(this, thing);
	}

	/**
	 * Parse a source as a BaseVISor document. Return the resulting
	 * ParsedDocument on success; otherwise throw a BaseException.
	 */
	public ParsedDocument parse(BaseSource source, ParsedExclude excluded,
			ParsedDocument parsed) throws BaseException {

		// Set up the stack.
		stateStack = new BaseStack<ParsingState>();

		// Clear various elements
		errorCount = 0;
		// Reset before parsing so that state and error count left by a previous parse are not
		// carried over.
		states.clear();

		// Roots for resolving relative paths found in the document.
		File file = source.getFile();
		if (file != null) {
			String path = file.getParent();
			// A bare file name such as "rules.xml" has no parent, so relative paths resolve
			// against the working directory.
			if (path == null)
				path = ".";
			states.setRootForRelativePath(path);
		}
		URL url = source.getURL();
		if (url != null) {
			String bvrlURL = url.toString();
			// The root keeps its trailing slash. For example, a URL ending in "/dir/rules.xml"
			// gives the prefix up to and including "/dir/".
			int lastSlash = bvrlURL.lastIndexOf("/");
			if (lastSlash == -1)
				log.warn("Unexpected URL for use with relativePath" + url);
			else
				states.setUrlRootForRelativePath(bvrlURL
						.substring(0, lastSlash + 1));
		}

		// Parse the document. No business logic here; it's all done in
		// handlers.
		try {
			// With a null argument, the document held by the states is used and returned.
			if (parsed != null)
				states.setParsedDocument(parsed);
			states.setExcludeRules(excluded);
			source.parse(saxParser, this);
			// Read before states.clear() below. If parsing throws, the caller's argument is
			// returned instead, but only when no error was counted.
			parsed = states.getParsedDocument();
		} catch (BaseException e) {
			// Log it unless errors were already reported.
			if (errorCount == 0)
				error(e.toString());
		} catch (Exception e) {
			// Each path into this method's catch blocks counts an error, so the parse then fails
			// with a BaseException.
			error("Unable to parse a BaseVISor document due to: " + e);
		}

		// Cleanup state.
		stateStack = null;
		// Conserve memory
		states.clear();

		// Failure time?
		if (errorCount > 0)
			throw new BaseException("Parser", "Parsing failed because of "
					+ errorCount + " errors.");
		// Reached only when no error was reported. Warnings and bugs do not fail the parse.
		return parsed;
	}

	/**
	 * Store the locator for later use in line number reporting.
	 */
	@Override
	public void setDocumentLocator(Locator locator) {
		this.saxLocator = locator;
	}

	/**
	 * Respond to an element's start tag by pushing the parsing state for the
	 * new element.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) {

		try {

			// Deal with the base namespace.
			String namespace = attrs.getValue("xml:base");
			// Called for every element, including those without xml:base, so that endElement's
			// undeclare stays paired with it.
			declareBaseNamespace(namespace);

			// Get the outer state.
			ParsingState outerState = stateStack.top();

			// Get the BVRL language name for this state. Elements without a
			// namespace or in the BVRL namespace use the local name; any
			// other namespace uses the QName.
			String lname;
			// This rule must match the one in endElement so that both ends of an element use the
			// same name.
			if (namespaceURI == null || namespaceURI.length() == 0
					|| namespaceURI.equals("http://www.beldevel.com/ont/bvr/"))
				// normal case
				lname = localName;
			else {
				lname = qName;
			}

			// Get the state for the new element.
			ParsingState newState = null;
			if (outerState == null)
				newState = states.initialState.getBehavior(lname);
			else
				newState = outerState.getBehavior(lname);
			if (newState == null)
				newState = states.getDefaultState();

			// Journal our new state.
			stateStack.push(newState);

			// Let the new state handle the start of the element.
			newState.checkAndStartElement(lname, attrs, outerState, this);

		} catch (Exception e) {
			// Logged as a bug, not through error(), so it does not raise errorCount or fail the
			// parse.
			log.bug("startElement failure for tag " + qName, e);
		}
	}

	/**
	 * At the element termination, pop the element's parsing state and let it
	 * handle the end of the element.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

		try {

			// Pop the state. Could return null from incorrect nesting.
			ParsingState state = stateStack.pop();

			if (state != null) {
				// Same naming rule as startElement. For example, an element in a foreign namespace
				// is passed on under its QName.
				String lname =
				// If element from namespace other than BVRL, then the QName.
						namespaceURI == null
								|| namespaceURI.length() == 0
								|| namespaceURI
										.equals("http://www.beldevel.com/ont/bvr/") ? localName
								: qName;
				state.endElement(lname);
			}

			// Undeclare the base namespace.
			undeclareBaseNamespace();
		} catch (Exception e) {
			log.bug("endElement failure for tag " + qName, e);
		}
	}

	/**
	 * Set the source namespace used by the abbreviations.
	 */
	@Override
	public void setDocumentSourceNamespace(String namespace) {
		states.getAbbreviations().setSourceNamespace(namespace);
	}

	/**
	 * SAX notification of a namespace prefix declared within an element.
	 */
	@Override
	public void startPrefixMapping(String prefix, String uri) {
		// Prefix mappings are added and removed in step with SAX scope; a null prefix is ignored.
		if (prefix != null)
			states.addPrefix(prefix, uri);
	}

	/**
	 * SAX notification that a namespace prefix goes out of scope.
	 */
	@Override
	public void endPrefixMapping(String prefix) {
		if (prefix != null)
			states.removePrefix(prefix);
	}

	/** Our general handler for PCDATA. It uses the parsing state stack. */
	@Override
	public void characters(char[] c, int st, int ln) {

		try {

			// SAX may split one run of text into several calls, so the top state can receive its
			// content in pieces.
			ParsingState state = stateStack.top();
			if (state != null)
				state.characters(c, st, ln);

			// Diagnostics
			if (reportCharacterContent) {
				if (state != null)
					System.out.print("In " + state);
				else
					System.out.print("While stateless");
				System.out.print(" parsed " + ln + " characters:");
				// Prints at most the first five character codes of the chunk, followed by "..."
				// when there are more.
				for (int i = 0; i < 5 && i < ln; i++) {
					char ch = c[st + i];
					System.out.print(" " + (int) ch);
				}
				if (ln > 5)
					System.out.println(" ...");
				else
					System.out.println();
			}
		} catch (Exception e) {
			log.bug("element content processing", e);
		}
	}

	/**
	 * Return the current line number in our XML file. Return -1 if it isn't
	 * known.
	 */
	@Override
	public int getLineNumber() {
		return saxLocator == null ? -1 : saxLocator.getLineNumber();
	}

	/**
	 * Display prefix plus the line number. Return a zero length string if the
	 * line number is not known.
	 */
	public String displayLineNumber(String prefix) {
		int lineNumber = getLineNumber();
		if (lineNumber < 0)
			return "";
		return prefix + " " + lineNumber;
	}

	/**
	 * There was a parse warning (a recoverable error).
	 */
	@Override
	public void warn(String message) {
		log.warn("A BaseVISor parsing problem occurred"
				+ displayLineNumber(" on line") + states.rulebaseMsg()
				+ states.queryMsg() + ": " + message);
	}

	/** There was a parse warning with an Exception origin. */
	@Override
	public void warn(String message, Exception ex) {
		log.warn("A BaseVISor parsing problem occurred"
				+ displayLineNumber(" on line") + states.rulebaseMsg()
				+ states.queryMsg() + ": " + message + "\n  Stack trace: "
				+ Arrays.toString(ex.getStackTrace()));
	}

	/**
	 * There was a parse error. Each error is counted and makes the parse
	 * fail.
	 */
	@Override
	public void error(String message) {
		// Every error, however minor, makes the current parse() throw once the document is done.
		errorCount++;
		log.error("A BaseVISor parsing error occurred"
				+ displayLineNumber(" on line") + states.rulebaseMsg()
				+ states.queryMsg() + ": " + message);
	}

	/**
	 * There was a parse error. This method takes an exception for which a
	 * stack trace will be logged.
	 */
	@Override
	public void error(String message, Exception ex) {
		errorCount++;
		log.error("A BaseVISor parsing error occurred"
				+ displayLineNumber(" on line") + states.rulebaseMsg()
				+ states.queryMsg() + ": " + message + "\n  Stack trace: "
				+ Arrays.toString(ex.getStackTrace()));
	}

	/**
	 * We had an unexpected internal problem while parsing.
	 */
	@Override
	public void bug(String message) {
		log.bug(displayLineNumber("on line") + states.rulebaseMsg()
				+ states.queryMsg() + ": " + message);
	}

	/** There was a bug with an Exception origin. */
	@Override
	public void bug(String message, Exception ex) {
		log.bug(displayLineNumber("on line") + states.rulebaseMsg()
				+ states.queryMsg() + ": " + message + "\n  Stack trace: "
				+ Arrays.toString(ex.getStackTrace()));
	}

	/** We have a debug message. */
	public void debug(String message) {
		log.debug(displayLineNumber("on line") + states.rulebaseMsg()
				+ states.queryMsg() + ": " + message);
	}

	/**
	 * We have a debug message with exception stack trace.
	 */
	public void debug(String message, java.lang.Throwable ex) {
		log.debug(displayLineNumber("on line") + states.rulebaseMsg()
				+ states.queryMsg() + ": " + message + "\n  Stack trace: "
				+ Arrays.toString(ex.getStackTrace()));
	}

	/**
	 * This is an informational message; it's of interest to a human rather than
	 * debugging software.
	 */
	@Override
	public void info(String message) {
		log.info(displayLineNumber("On line") + states.rulebaseMsg()
				+ states.queryMsg() + ": " + message);
	}

	/** Our toString method; reports the number of parsing errors. */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder("BaseVISor Parser\n");
		if (errorCount == 0)
			buffer.append("  There are no errors.\n");
		else if (errorCount == 1)
			buffer.append("  There is 1 parsing error.\n");
		else
			buffer.append("  There are ").append(errorCount)
					.append(" errors.\n");
		return buffer.toString();
	}

	/** Set the logger used by this parser. */
	public void setLogger(LoggerInterface log) {
		this.log = log;
	}

	/** Retrieve the logger instance used by this parser. */
	public LoggerInterface getLogger() {
		return this.log;
	}
}

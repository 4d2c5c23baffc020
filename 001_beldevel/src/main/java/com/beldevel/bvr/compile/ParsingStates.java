/*
 * Holds the state machine that turns SAX element events for a BaseVISor document into parsed
 * objects: each ParsingState instance handles startElement, characters and endElement for one kind
 * of element and carries a map from child tags to the next state. The states keep no data of their
 * own; they share this object's fields, such as document, rule, query, subquery, function, triple
 * and the content buffer, setting them when an element starts and handing the finished object to
 * its container when it ends. Nesting is tracked through parent links: subqueries, nested calls
 * and abbreviated individuals point back to their container, and closing an element pops back to
 * it. Most errors are reported through the compiler while parsing carries on with a fallback
 * object, and clear resets the shared fields before a parse.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.thing.Abbr;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A utility class to hold the parsing state
 *
 */
public class ParsingStates
{	
	/** The compiler that acts as a SAX-style parser call-back host to the SAX parser */
	protected BaseCompiler compiler;
	
	/** A map from tags to parsing states */
	protected Map <String,ParsingState> initialMap = new HashMap <String,ParsingState>();
	
	/** A map from tags to parsing states */
	protected Map <String,ParsingState> defaultMap = new HashMap <String,ParsingState>();
	
	/** A map from tags to parsing states */
	protected Map <String,ParsingState> ruleMap = new HashMap <String,ParsingState>();
	
	/** A map from tags to parsing states */
	protected Map <String,ParsingState> conditionActionMap = new HashMap <String,ParsingState>();
	
	/** A map from tags to parsing states */
	protected Map <String,ParsingState> verbatimMap = new HashMap <String,ParsingState>();
	
	/** A map from tags to parsing states */
	protected Map <String,ParsingState> individualMap = new HashMap <String,ParsingState>();
	
	/** A map from tags to parsing states */
	protected Map <String,ParsingState> individualPredicateMap = new HashMap <String,ParsingState>();
	
	
	/** The collection of prefixed names that have been defined up to the present point */
	protected AbbrMap abbrMap = new AbbrMap();
	
	/** The document (root element) of the compiled document */
	protected ParsedDocument document = null;
	
	/** A parsed translate element */
	protected ParsedTranslate translate = null;
	
	/** A parsed global element */
	protected ParsedGlobal global = null;
	
	/** A parsed include element */
	protected ParsedInclude include = null;
	
	/** A parsed customParameters element */
	protected ParsedCustomParams customParamsCurrent = null;
	
	/** A parsed exclude element inside the current include element */
	protected ParsedExclude excludeDirective = null;
	
	/** The exclusions applied to the rules being parsed */
	protected ParsedExclude excludeRules = null;
	
	/** Whether the rule currently being parsed is to be included */
	protected boolean includeCurrentRule = true;
	
	/** The current rule being parsed */
	protected ParsedRule rule = null;
	
	/** A parsed (independent) query */
	protected ParsedQuery query = null;
	
	/** The current subquery, if a subquery is being parsed */
	protected ParsedSubquery subquery = null;
	
	/** A parsed embedded query */
	protected ParsedEmbedded embeddedQuery = null;
	
	
	/** The context for the current triple being parsed, or null */
	protected TripleContext tripleContext = null;
	
	/** The current simple triple being parsed */
	protected  ParsedTriple triple = null;
	
	/** The current complex individual being parsed, or a simple individual element simulated a complex individual */
	protected ParsedIndividual individual = null;
	
	/** The current slot being parsed, or a simple triple simulated with slot elements */
	protected ParsedSlot slot = null;
	
	/** The current function being parsed */
	protected ParsedCall function = null;
	
	/** The current parameter, if any */
	protected ParsedParam param = null;
	
	/** The file or directory root for relative path URLs in include elements */
	protected String rootForRelativePath = null;
	
	/** The URL root for relative path URLs in include elements */
	protected String urlRootForRelativePath = null;
	
	/** Content to be appended */
	protected StringBuilder content = null;
	
	/** A map from default prefixes to their meanings, if a transform is being parsed */
	protected Map <String,Abbr> rootMap = null;
	
	/** A map from default prefixes to their meanings, if a transform is being parsed */
	protected Map <String,Abbr> currentMap = null;
	
	/** An empty set of attributes */
	protected static final Set <String> none = new HashSet <String> ();
	
	/** Attributes in a triple */
	protected static final Set <String> tripleAttributes = new HashSet <String> ();
	/**
	 * Passed to tripleState as its attribute set.
	 */
	static
	{
		tripleAttributes.add("depth");
	}
	
	/** Name */
	protected static final Set <String> nameOnly = new HashSet <String> ();
	/**
	 * Shared by namedRuleState and namedGroupState, which read only the name attribute.
	 */
	static
	{
		nameOnly.add("name");
	}
	
	/** Attributes in a document */
	protected static final Set <String> documentAttributes = new HashSet <String> ();
	/**
	 * Passed to documentState as its attribute set.
	 */
	static
	{
		documentAttributes.add("name");
		documentAttributes.add("order");
	}
	
	/** Attributes in a rule */
	protected static final Set <String> ruleAttributes = new HashSet <String> ();
	/**
	 * Passed to ruleState, whose startElement reads trace, name and groups itself.
	 */
	static
	{
		ruleAttributes.add("name");
		ruleAttributes.add("groups");
		ruleAttributes.add("salience");
		ruleAttributes.add("trace");
	}
	
	/** Attributes in a query and queryBase */
	protected static final Set <String> queryAttributes = new HashSet <String> ();
	/**
	 * Passed to queryState as its attribute set.
	 */
	static
	{
		queryAttributes.add("name");
		queryAttributes.add("context");
		queryAttributes.add("factbase");
		queryAttributes.add("order");
	}
	
	/** Attributes in a global */
	protected static final Set <String> globalAttributes = new HashSet <String> ();
	/**
	 * Passed to globalState as its attribute set.
	 */
	static
	{
		globalAttributes.add("datatype");
		globalAttributes.add("rdf:datatype");
		globalAttributes.add("xml:lang");
		globalAttributes.add("variable");
	}
	
	
	/** Attributes in a triple member */
	protected static final Set <String> parameterAttributes = new HashSet <String> ();
	/**
	 * Shared by paramState, bindState and every SlotState, each of which builds a ParsedParam or
	 * ParsedSlot from the element's attributes.
	 */
	static
	{
		parameterAttributes.add("resource");
		parameterAttributes.add("rdf:resource");
		parameterAttributes.add("datatype");
		parameterAttributes.add("rdf:datatype");
		parameterAttributes.add("xml:lang");
		parameterAttributes.add("variable");
		parameterAttributes.add("anonVar");
		parameterAttributes.add("existentialVar");
		parameterAttributes.add("index");
	}
	
	
	/** Attributes in a simple individual */
	protected static final Set <String> individualAttributes = new HashSet <String> ();
	static
	{
		individualAttributes.add("resource");
		individualAttributes.add("rdf:resource");
		individualAttributes.add("variable");
		individualAttributes.add("anonVar");
		individualAttributes.add("existentialVar");
	}
	
	
	/** Attributes in a subquery */
	protected static final Set <String> negationAttributes = new HashSet <String> ();
	/**
	 * Shared by notState and existsState; whether factbase or context is present decides between a
	 * ParsedEmbedded and a ParsedSubquery.
	 */
	static
	{
		negationAttributes.add("dynamic");
		negationAttributes.add("context");
		negationAttributes.add("factbase");
	}
	

	/** Attributes in an include */
	protected static final Set <String> includeAttributes = new HashSet <String> ();
	/**
	 * Passed to includeState, which serves both the include and the axiomSet tags.
	 */
	static
	{
		includeAttributes.add("name");
		includeAttributes.add("path");
		includeAttributes.add("jar");
		includeAttributes.add("url");
		includeAttributes.add("lang");
		includeAttributes.add("relativePath");
	}
	
	
	/** Attributes in a downloadRuleBaseLaunch */
	protected static final Set <String> downloadAttributes = new HashSet <String> ();
	/**
	 * Passed to downloadState as its attribute set.
	 */
	static
	{
		downloadAttributes.add("name");
		downloadAttributes.add("path");
		downloadAttributes.add("jar");
		downloadAttributes.add("url");
		downloadAttributes.add("lang");
		downloadAttributes.add("print_graph");
		downloadAttributes.add("print_rete");
		downloadAttributes.add("print_final_rete");
		downloadAttributes.add("print_timing");
		downloadAttributes.add("initial_facts");
		downloadAttributes.add("final_facts");
		downloadAttributes.add("inferred_facts");
		downloadAttributes.add("ruleml_facts");
		downloadAttributes.add("query");
		downloadAttributes.add("literal_blanks");
		downloadAttributes.add("all_events");
		downloadAttributes.add("stack_pending_facts");
		downloadAttributes.add("xml_output");
		downloadAttributes.add("report_file_name");
	}
	
	
	/** Attributes in a transform */
	protected static final Set <String> translationAttributes = new HashSet <String> ();
	/**
	 * Passed to translateState, which serves the translate, transform and RuleML tags.
	 */
	static
	{
		translationAttributes.add("name");
		translationAttributes.add("lang");
	}
	
	
	/** Attributes in a trace element */
	protected static final Set <String> traceAttributes = new HashSet <String> ();
	/**
	 * Passed to traceState as its attribute set.
	 */
	static
	{
		traceAttributes.add("state");
	}
	
	/** Attributes in a customParameters element */
	protected static final Set <String> customParametersAttributes = new HashSet <String> ();
	/**
	 * Shared by customParamState and nameValueState, so id, name and value are listed for both.
	 */
	static
	{
		customParametersAttributes.add("id");
		customParametersAttributes.add("name");
		customParametersAttributes.add("value");
	}
	
	/** The initial parsing state */
	public final ParsingState initialState =
	new ParsingState(null, initialMap)
	{
		// Accepts only tags listed in initialMap as the root, yet returns documentState on both
		// paths so parsing goes on after the error; for a root named foo the message reads "The
		// root element of a BaseVISor document cannot be foo. It must be one of: " followed by the
		// keys in HashMap iteration order.
		public ParsingState getBehavior (String tag)
		{
			if (initialMap.get(tag) == null)
			{
				StringBuilder buffer = new StringBuilder();
				buffer.append("The root element of a BaseVISor document cannot be ");
				buffer.append(tag).append(". It must be one of: ");
				String sep = "";
				for (String key : initialMap.keySet())
				{
					buffer.append(sep).append(key);
					sep = ", ";
				}
				buffer.append(".");
				compiler.error(buffer.toString());
			}
			return documentState;
		}
		
		// Nothing is built before the root element; documentState does the work.
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Do nothing.
		}
		
		public void endElement(String tag)
		{
			// Do nothing
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "initialState";
		}
	};
	
	
	/** document state */
	protected final ParsingState documentState =
	new ParsingState(documentAttributes, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Only the root element has no previous state, so a non-null oldState means this
			// element is nested.
			if (oldState != null)
			{
				compiler.error("The BaseVISor element can only occur as a root element.");
			}
			// A document supplied through setParsedDocument is kept and receives the new content
			// instead of being replaced.
			if (document == null)
			{
				document = new ParsedDocument(compiler, attributes);
			}
		}
		
		public void endElement(String tag)
		{
			// Runs after every child element has already been added to the document.
			document.finishDocument();
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "documentState";
		}
	};
	
	/** global state */
	protected final ParsingState globalState =
	new ParsingState(globalAttributes, verbatimMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// A misplaced global is reported but still built, so endElement has an object to add.
			if (oldState != documentState)
			{
				compiler.error("A global variable must be at the top level in a document.");
			}
			global = new ParsedGlobal(compiler, attributes);
		}
		
		public void endElement(String tag)
		{
			if (global != null)
			{
				// The global's value is the text gathered in the shared content buffer, which is
				// then released for the next element.
				global.setContent(content);
				content = null;
			}
			// Cleared after the add so no later element sees this global.
			document.add(global);
			global = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			if (content == null)
			{
				content = new StringBuilder();
			}
			content.append(ch, start, length);
		}
		
		public String toString()
		{
			return "globalState";
		}
	};
	
	/** query state */
	protected final ParsingState queryState =
	new ParsingState(queryAttributes, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// The parent state picks the form: a top-level query becomes a ParsedQuery and one
			// inside a rule condition a ParsedEmbedded; any other parent is an error but still
			// gets a ParsedQuery so the children have a container.
			if (oldState == documentState)
			{
				query = new ParsedQuery(compiler, attributes);
			}
			else if (oldState == conditionState)
			{
				embeddedQuery = new ParsedEmbedded(compiler, attributes, true);
			}
			else
			{
				compiler.error("A query must be at the top level or in a rule condition.");
				query = new ParsedQuery(compiler, attributes);
			}
		}
		
		public void endElement(String tag)
		{
			// query is tested first; a query inside a condition leaves query null, so only the
			// embeddedQuery branch applies to it.
			if (query != null)
			{
				query.finishQuery();
				document.add(query);
				query = null;
			}
			else if (embeddedQuery != null)
			{
				// Without an open rule the embedded query is dropped, though the field is still
				// cleared.
				if (rule != null)
				{
					rule.add(embeddedQuery);
				}
				embeddedQuery = null;
			}
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "queryState";
		}
	};
	
	
	/** triple state */
	protected final ParsingState tripleState =
	new ParsingState(tripleAttributes, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// TripleContext decides from this object and the parent state where the triple
			// belongs; a parent it does not recognise falls back to DOCUMENT after the error is
			// reported.
			tripleContext = TripleContext.getContext(ParsingStates.this, oldState);
			if (tripleContext == null)
			{
				compiler.error("Inappropriate use of a triple element.");
				tripleContext = TripleContext.DOCUMENT;
			}
			switch (tripleContext)
			{
				// A top-level triple is treated as a fact to assert.
				case DOCUMENT:
				{
					triple = new ParsedTriple(compiler, TripleContext.ASSERT);
					break;
				}
				
				// Pattern triples are tied to the current subquery, which is null outside not and
				// exists.
				case CONDITION:
				case ACTION:
				case QUERY:
				case NEGATION:
				case EXISTENTIAL:
				{
					triple = new ParsedTriple(compiler, subquery);
					break;
				}
				
				case ASSERT:
				{
					// Assert, retract and modify contexts inside a call are reported, but the
					// triple is still built.
					if (function != null)
					{
						compiler.error("An assertion is contained within a function call.");
					}
					triple = new ParsedTriple(compiler, TripleContext.ASSERT);
					break;
				}
				
				case RETRACT:
				{
					if (function != null)
					{
						compiler.error("A retraction is contained within a function call.");
					}
					triple = new ParsedTriple(compiler, TripleContext.RETRACT);
					break;
				}
				
				case MODIFY:
				{
					if (function != null)
					{
						compiler.error("A modification is contained within a function call.");
					}
					triple = new ParsedTriple(compiler, TripleContext.MODIFY);
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
		
		public void endElement(String tag)
		{
			// When startElement built no triple, nothing is routed.
			if (triple == null || tripleContext == null)
			{
				return;
			}
			switch (tripleContext)
			{
				// Only complete top-level triples join the document; incomplete ones are dropped
				// after warnWhenIncomplete.
				case DOCUMENT:
				{
					triple.warnWhenIncomplete();
					if (triple.isComplete())
					{
						document.add(triple);
					}
					break;
				}
				
				// Rule triples go to the rule; none are kept when rule is null.
				case CONDITION:
				case ASSERT:
				case RETRACT:
				case MODIFY:
				{
					triple.warnWhenIncomplete();
					if (triple.isComplete() && rule != null)
					{
						rule.add(triple);
					}
					break;
				}
				
				// Outside an independent query, triples gather in an embedded query created on
				// first need with no attributes; it stays pending until a later state hands it to
				// the rule, such as assertState, functionState or bindState starting under
				// actionState, or the end of a query, not or exists.
				case ACTION:
				case QUERY:
				{
					triple.warnWhenIncomplete();
					if (query != null)
					{
						query.add(triple);
					}
					else
					{
						if (embeddedQuery == null)
						{
							embeddedQuery = new ParsedEmbedded(compiler, null, true);
						}
						if (triple.isComplete() && embeddedQuery != null)
						{
							embeddedQuery.add(triple);
						}
					}
					break;
				}
				
				// Completed triples prefer the open subquery and fall back to an embedded query;
				// with neither they are dropped.
				case NEGATION:
				case EXISTENTIAL:
				{
					triple.warnWhenIncomplete();
					if (triple.isComplete())
					{
						if (subquery != null)
						{
							subquery.add(triple);
						}
						else if (embeddedQuery != null)
						{
							embeddedQuery.add(triple);
						}
					}
					break;
				}
				
				default:
				{
					break;
				}
			}
			// Both are cleared so the next triple starts from a fresh context.
			triple = null;
			tripleContext = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "tripleState";
		}
	};
	
	
	/** individual state */
	protected final ParsingState individualSubjectState =
	new ParsingState(null, null)
	{
		// Only predicate and comment tags have fixed states here; an object tag is reported, and
		// every other tag, object included, continues in individualObjectState, which builds a
		// ParsedObject named by that tag.
		public ParsingState getBehavior (String tag)
		{
			ParsingState next = individualMap.get(tag);
			if (next != null)
			{
				return next;
			}
			if (tag.equals("object"))
			{
				compiler.error("In the abbreviated syntax, only a predicate element can have object child elements.");
			}
			return individualObjectState;
		}
		
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Same context lookup and DOCUMENT fallback as tripleState; an abbreviated individual
			// inside an action is reported but parsing goes on with the action context.
			tripleContext = TripleContext.getContext(ParsingStates.this, oldState);
			if (tripleContext == null)
			{
				compiler.error("Inappropriate use of an Individual element.");
				tripleContext = TripleContext.DOCUMENT;
			}
			else if (tripleContext == TripleContext.ACTION)
			{
				compiler.error("Complex fact clauses cannot be in the action of a rule.");
			}
			TripleContext subjectContext = tripleContext.simplify();
			individual = new ParsedSubject(compiler, tag, attributes, subjectContext, subquery);
			// Clearing content keeps text from before this element out of its first object.
			content = null;
		}
		
		public void endElement(String tag)
		{
			// The whole subject tree, built by the predicate and object states below it, turns
			// into triples only here; addTriples receives this whole object rather than a single
			// container.
			individual.addTriples(ParsingStates.this);
			// All abbreviated-syntax fields are reset so a following element begins clean.
			triple = null;
			individual = null;
			tripleContext = null;
			content = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "individualSubjectState";
		}
	};
	
	
	/** individual predicate state */
	protected final ParsingState individualPredicateState =
	new ParsingState(null, null)
	{
		public ParsingState getBehavior (String tag)
		{
			// A predicate accepts only object and comment children; anything else is reported and
			// still parsed as an object.
			ParsingState next = individualPredicateMap.get(tag);
			if (next != null)
			{
				return next;
			}
			compiler.error("A predicate element in the abbreviated syntax can only have object child elements, not a " + tag + " element.");
			return individualObjectState;
		}
		
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// individual works as the top of a stack: the new predicate is attached to the current
			// node and becomes current, and endElement climbs back through parent.
			ParsedPredicate predicate = new ParsedPredicate(compiler, tag, attributes, individual, subquery);
			individual.add(predicate);
			individual = predicate;
			content = null;
		}
		
		public void endElement(String tag)
		{
			// Popping to parent restores the subject or object that contains this predicate.
			individual = individual.parent;
			content = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing
		}
		
		public String toString()
		{
			return "individualPredicateState";
		}
	};
	
	
	/** individual object state */
	protected final ParsingState individualObjectState =
	new ParsingState(null, null)
	{
		public ParsingState getBehavior (String tag)
		{
			// Same lookup as individualSubjectState, since an object can hold predicates of its
			// own.
			ParsingState next = individualMap.get(tag);
			if (next != null)
			{
				return next;
			}
			if (tag.equals("object"))
			{
				compiler.error("In the abbreviated syntax, only a predicate element can have object child elements.");
			}
			return individualObjectState;
		}
		
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// The object is pushed like a predicate, so nested predicates attach to it.
			ParsedObject object = new ParsedObject(compiler, tag, attributes, individual, subquery);
			individual.add(object);
			individual = object;
			content = null;
		}
		
		public void endElement(String tag)
		{
			// Content is cleared whenever a child starts or ends, so only text after the last
			// child is kept: for an object holding "ab", then a predicate, then "cd", the object
			// receives "cd".
			individual.setContent(content);
			individual = individual.parent;
			content = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			if (content == null)
			{
				content = new StringBuilder();
			}
			content.append(ch, start, length);
		}
		
		public String toString()
		{
			return "individualObjectState";
		}
	};
	
	
	/** rule state */
	protected final ParsingState ruleState =
	new ParsingState(ruleAttributes, ruleMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// A rule that is not at the top level is reported but still builds a ParsedRule.
			if (oldState != documentState)
			{
				compiler.error("A rule must be at the top level of a document.");
			}
			rule = new ParsedRule(compiler, attributes);
			// trace accepts whatever Level.booleanOf maps to a Boolean; any other value is
			// reported and leaves the rule's tracing unset.
			String traceString = AttrName.TRACE.getValue(attributes);
			Boolean traceState = null;
			if (traceString != null)
			{
				traceState = Level.booleanOf(traceString);
				if (traceState == null)
				{
					compiler.error("The trace attribute must specify yes/no or true/false, not \"" + traceString + "\".");
				}
			}
			if (traceState != null)
			{
				rule.setTracingState(traceState);
			}
			
			// Decide whether the rule is excluded by its name or by one of its groups.
			includeCurrentRule = true;
			// excludeRules comes from setExcludeRules, not from the exclude elements of this
			// document, which go to includes instead.
			if (excludeRules != null)
			{
				String name = AttrName.NAME.getValue(attributes);
				// A name match decides at once and the group test is skipped.
				if (name != null && excludeRules.isRuleExcluded(name))
				{
					includeCurrentRule = false;
				}
				else
				{
					String groups = AttrName.GROUPS.getValue(attributes);
					if (groups != null)
					{
						// groups is split on colon, comma or semicolon without trimming: "a,b;c"
						// gives a, b and c, while "a, b" gives a and " b"; one excluded group is
						// enough.
						for (String group : groups.split("[:,;]"))
						{
							if (group != null && excludeRules.isGroupExcluded(group))
							{
								includeCurrentRule = false;
								break;
							}
						}
					}
				}
			}
		}
		
		public void endElement(String tag)
		{
			// An excluded rule's children are still parsed into rule, but the rule is neither
			// added, given global constants nor finished.
			if (includeCurrentRule && rule != null)
			{
				document.add(rule);
				document.substituteGlobalConstants(rule, compiler.getConfiguration());
				rule.finishRule();
			}
			// Reset so the next rule starts as included.
			rule = null;
			includeCurrentRule = true;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "ruleState";
		}
	};
	
	
	/** condition state */
	protected final ParsingState conditionState =
	new ParsingState(none, conditionActionMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// The rule is switched to its condition part only when the parent is ruleState; any
			// other parent only reports the error.
			if (oldState == ruleState)
			{
				rule.startCondition();
			}
			else
			{
				compiler.error("A rule condition can only be in a rule.");
			}
		}
		
		public void endElement(String tag)
		{
			// Do nothing.
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "conditionState";
		}
	};
	
	
	
	/** action state */
	protected final ParsingState actionState =
	new ParsingState(none, conditionActionMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// The rule is switched to its action part only when the parent is ruleState; any other
			// parent only reports the error.
			if (oldState == ruleState)
			{
				rule.startAction();
			}
			else
			{
				compiler.error("A rule action can only be in a rule.");
			}
		}
		
		public void endElement(String tag)
		{
			// Do nothing.
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "actionState";
		}
	};
	
	
	/** not state */
	protected final ParsingState notState =
	new ParsingState(negationAttributes, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// A negation may sit in a condition, a query or another not or exists.
			if (oldState == conditionState || oldState == queryState
					|| oldState == notState || oldState == existsState)
			{
				// factbase wins over context; either one makes the negation an embedded query
				// built with the false flag, and without both a ParsedSubquery is pushed with the
				// current subquery as its parent.
				String name = AttrName.FACTBASE.getValue(attributes);
				if (name == null)
				{
					name = AttrName.CONTEXT.getValue(attributes);
				}
				if (name != null)
				{
					embeddedQuery = new ParsedEmbedded(compiler, attributes, false);
				}
				else
				{
					subquery = new ParsedSubquery(compiler, false, attributes, subquery);
				}
			}
			else
			{
				compiler.error("Invalid context for a negation.");
			}
		}
		
		public void endElement(String tag)
		{
			// An open subquery is closed before the embedded case is tried.
			if (subquery != null)
			{
				subquery.finishSubquery();
				if (subquery.isEmpty())
				{
					compiler.error("A negation cannot be empty.");
				}
				// Nested subqueries pop back to their parent; the outermost one goes to the rule,
				// else the query, else the embedded query, and is dropped when none exists.
				ParsedSubquery parent = subquery.getContainingSubqueryElement();
				if (parent != null)
				{
					parent.add(subquery);
					subquery = parent;
				}
				else if (rule != null)
				{
					rule.add(subquery);
					subquery = null;
				}
				else if (query != null)
				{
					query.add(subquery);
					subquery = null;
				}
				else if (embeddedQuery != null)
				{
					embeddedQuery.add(subquery);
					subquery = null;
				}
				else
				{
					subquery = null;
				}
			}
			else if (embeddedQuery != null)
			{
				// An embedded negation is attached to the rule, or dropped when no rule is open.
				if (rule != null)
				{
					rule.add(embeddedQuery);
				}
				embeddedQuery = null;
			}
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "notState";
		}
	};
	
	
	/** exists state */
	protected final ParsingState existsState =
	new ParsingState(negationAttributes, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Same parents and structure as notState, but both ParsedEmbedded and ParsedSubquery
			// are built with the true flag.
			if (oldState == conditionState || oldState == queryState
					|| oldState == notState || oldState == existsState)
			{
				String name = AttrName.FACTBASE.getValue(attributes);
				if (name == null)
				{
					name = AttrName.CONTEXT.getValue(attributes);
				}
				if (name != null)
				{
					embeddedQuery = new ParsedEmbedded(compiler, attributes, true);
				}
				else
				{
					subquery = new ParsedSubquery(compiler, true, attributes, subquery);
				}
			}
			else
			{
				compiler.error("Invalid context for an existential clause.");
			}
		}
		
		public void endElement(String tag)
		{
			// Closing follows notState, with the existential wording in the empty-clause error.
			if (subquery != null)
			{
				subquery.finishSubquery();
				if (subquery.isEmpty())
				{
					compiler.error("An existential clause cannot be empty.");
				}
				ParsedSubquery parent = subquery.getContainingSubqueryElement();
				if (parent != null)
				{
					parent.add(subquery);
					subquery = parent;
				}
				else if (rule != null)
				{
					rule.add(subquery);
					subquery = null;
				}
				else if (query != null)
				{
					query.add(subquery);
					subquery = null;
				}
				else if (embeddedQuery != null)
				{
					embeddedQuery.add(subquery);
					subquery = null;
				}
				else
				{
					subquery = null;
				}
			}
			else if (embeddedQuery != null)
			{
				if (rule != null)
				{
					rule.add(embeddedQuery);
				}
				embeddedQuery = null;
			}
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "existsState";
		}
	};
	
	
	/** assert state */
	protected final ParsingState assertState =
	new ModifyState()
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Only direct children of an action may change facts.
			if (oldState == actionState)
			{
				// A pending embedded query is handed to the rule before the new triple is made;
				// when a call is open the error branch runs instead and the embedded query stays
				// pending.
				if (function != null)
				{
					compiler.error("An assertion is contained within a function call.");
				}
				else if (embeddedQuery != null)
				{
					rule.add(embeddedQuery);
					embeddedQuery = null;
				}
				// The subject, predicate and object states fill this triple, and
				// ModifyState.endElement adds it to the rule.
				triple = new ParsedTriple(compiler, TripleContext.ASSERT);
			}
			else
			{
				// Outside an action no triple is built, so SlotState.endElement finds none and the
				// slots are dropped.
				compiler.error("Attempt to assert a triple outside a rule action");
			}
		}
		
		public String toString()
		{
			return "assertState";
		}
	};
	
	
	/** retract state */
	protected final ParsingState retractState =
	new ModifyState()
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Same checks and embedded-query hand-off as assertState, building a retraction
			// triple.
			if (oldState == actionState)
			{
				if (function != null)
				{
					compiler.error("A retraction is contained within a function call.");
				}
				else if (embeddedQuery != null)
				{
					rule.add(embeddedQuery);
					embeddedQuery = null;
				}
				triple = new ParsedTriple(compiler, TripleContext.RETRACT);
			}
			else
			{
				compiler.error("Attempt to retract a triple outside a rule action");
			}
		}
		
		public String toString()
		{
			return "retractState";
		}
	};
	
	
	/** modify state */
	protected final ParsingState modifyState =
	new ModifyState()
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Same checks and embedded-query hand-off as assertState, building a modification
			// triple.
			if (oldState == actionState)
			{
				if (function != null)
				{
					compiler.error("A modify statement is contained within a function call.");
				}
				else if (embeddedQuery != null)
				{
					rule.add(embeddedQuery);
					embeddedQuery = null;
				}
				triple = new ParsedTriple(compiler, TripleContext.MODIFY);
			}
			else
			{
				compiler.error("Attempt to modify a triple outside a rule action");
			}
		}
		
		public String toString()
		{
			return "modifyState";
		}
	};
	
	
	/** subject state */
	protected final ParsingState subjectState =
	new SlotState()
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// The slot is built before the parent check, so even a misplaced subject collects its
			// content; it is kept only if a triple is open when it ends.
			slot = new ParsedSlot(compiler, attributes, SlotPosition.SUBJECT);
			if (oldState != tripleState && oldState != assertState
					&& oldState != retractState && oldState != modifyState)
			{
				compiler.error("A subject must be part of a triple.");
			}
		}
		
		public String toString()
		{
			return "subjectState";
		}
	};
	
	
	/** predicate state */
	protected final ParsingState predicateState =
	new SlotState()
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Same as subjectState, for the predicate position.
			slot = new ParsedSlot(compiler, attributes, SlotPosition.PREDICATE);
			if (oldState != tripleState && oldState != assertState
					&& oldState != retractState && oldState != modifyState)
			{
				compiler.error("A predicate must be part of a triple.");
			}
		}
		
		public String toString()
		{
			return "predicateState";
		}
	};
	
	
	/** object state */
	protected final ParsingState objectState =
	new SlotState()
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Same as subjectState, for the object position.
			slot = new ParsedSlot(compiler, attributes, SlotPosition.OBJECT);
			if (oldState != tripleState && oldState != assertState
					&& oldState != retractState && oldState != modifyState)
			{
				compiler.error("An object must be part of a triple.");
			}
		}
		
		public String toString()
		{
			return "objectState";
		}
	};
	
	
	/** param state */
	protected final ParsingState paramState =
	new ParsingState(parameterAttributes, verbatimMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// A param needs an open call and a function or bind parent; in any other case no
			// ParsedParam is made.
			if (function != null)
			{
				if (oldState == bindState || oldState == functionState)
				{
					param = new ParsedParam(compiler, attributes, function);
				}
				else
				{
					compiler.error("Only a valid function or binding can have a parameter.");
				}
			}
			else
			{
				compiler.error("Only a valid function or binding can have a parameter.");
			}
			// Cleared so only this element's text becomes the parameter's value.
			content = null;
		}
		
		public void endElement(String tag)
		{
			if (param != null)
			{
				// Text gathered by characters becomes the value before the parameter is added to
				// the open call.
				param.setContent(content);
				content = null;
				if (function != null)
				{
					function.add(param);
				}
			}
			param = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			if (content == null)
			{
				content = new StringBuilder();
			}
			content.append(ch, start, length);
		}
		
		public String toString()
		{
			return "paramState";
		}
	};
	
	
	/** function state */
	protected final ParsingState functionState =
	new ParsingState(null, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Any element under an action that lands here hands the pending embedded query to the
			// rule first.
			if (oldState == actionState)
			{
				if (embeddedQuery != null)
				{
					rule.add(embeddedQuery);
					embeddedQuery = null;
				}
			}
			// compiler.isFunction decides between a real call and a tag used as a named parameter
			// of the enclosing call or bind; outside a call an unknown tag is an error.
			if (compiler.isFunction(tag) == false)
			{
				if (oldState == functionState || oldState == bindState)
				{
					if (function != null)
					{
						// param stays set until this element ends, which makes endElement and
						// characters leave the enclosing call alone.
						param = new ParsedParam(compiler, new EntityName(tag), function);
						function.add(param);
					}
					else
					{
						compiler.error("Unknown function " + tag);
					}
				}
				else
				{
					compiler.error("Unknown function " + tag);
				}
			}
			else if (oldState == functionState || oldState == bindState || oldState == paramState)
			{
				if (function != null)
				{
					// A nested call takes the subquery of the call it sits in (this local hides
					// the subquery field) and is pushed through nestCall; getContainingCall later
					// pops back to the outer call.
					ParsedSubquery subquery = function.getContainingSubqueryElement();
					ParsedCall next = new ParsedCall(compiler, tag, attributes, false, subquery);
					function.nestCall(next);
					function = next;
				}
				else
				{
					compiler.error("Unable to obtain the containing subquery of a function because the function is null.");
				}
			}
			else if (oldState == documentState)
			{
				// A top-level call is added to the document at once, so endElement has no rule,
				// query or subquery to add it to.
				function = new ParsedCall(compiler, tag, attributes, false, null);
				document.add(function);
			}
			else if (oldState == conditionState || oldState == queryState)
			{
				// The boolean marks whether the call belongs to a condition: true under a
				// condition or query, false under an action.
				function = new ParsedCall(compiler, tag, attributes, true, null);
			}
			else if (oldState == actionState)
			{
				function = new ParsedCall(compiler, tag, attributes, false, null);
			}
			else if (oldState == notState || oldState == existsState)
			{
				// Inside not or exists the choice rests on whether the rule is in its action part;
				// outside a rule the call counts as a condition.
				boolean inCondition = rule == null || !rule.isParsingRuleAction();
				function = new ParsedCall(compiler, tag, attributes, inCondition, subquery);
			}
			else
			{
				compiler.error("The function " + tag + " is being called in an invalid context.");
			}
		}
		
		public void endElement(String tag)
		{
			// A set param marks an element taken as a parameter name, so only param is cleared and
			// the current call stays open.
			if (param != null)
			{
				param = null;
				return;
			}
			else if (function != null)
			{
				// Nested calls pop to their container; an outermost call goes to the open
				// subquery, else the rule, else the query.
				ParsedCall previous = function.getContainingCall();
				if (previous != null)
				{
					function = previous;
				}
				else
				{
					if (subquery != null)
					{
						subquery.add(function);
					}
					else if (rule != null)
					{
						rule.add(function);
					}
					else if (query != null)
					{
						query.add(function);
					}
					function = null;
				}
			}
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Text is dropped inside a named parameter, outside a call, or when the call does not
			// take text content.
			if (param != null)
			{
				return;
			}
			if (function == null)
			{
				return;
			}
			if (function.isTextContentEnabled() == false)
			{
				return;
			}
			// Each characters callback adds its own text parameter, and a SAX parser may split one
			// run of text over several callbacks.
			String textString = new String(ch, start, length);
			ParsedParam textParam = new ParsedParam(compiler, function, textString);
			function.add(textParam);
		}
		
		public String toString()
		{
			return "functionState";
		}
	};
	
	
	/** bind state */
	protected final ParsingState bindState =
	new ParsingState(parameterAttributes, defaultMap)
	{
		/** The value parameter of the binding being parsed */
		public ParsedParam parameter = null;
		
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Only the bind tag is mapped to this state, so any other tag signals a compiler bug.
			if (tag.equals("bind") == false)
			{
				compiler.bug("Bind outside of a bind element");
			}
			// deal with insertion index
			String insertionIndexString = attributes.getValue(AttrName.INDEX.getName());
			// The index is only checked to be an integer: "3" passes and "x" is reported; the
			// value itself is not kept here, though the attribute reaches ParsedParam through the
			// copied attributes below.
			if (insertionIndexString != null)
			{
				try
				{
					Integer.parseInt(insertionIndexString);
				}
				catch (NumberFormatException nfe)
				{
					compiler.error("Index attribute for a bind element must represent an integer");
				}
			}

			// As with calls, a bind under an action hands the pending embedded query to the rule
			// first.
			if (oldState == actionState && embeddedQuery != null)
			{
				rule.add(embeddedQuery);
				embeddedQuery = null;
			}
			// A bind inside a call is reported but still nested, so its children parse.
			if (oldState == functionState || oldState == bindState || oldState == paramState)
			{
				compiler.error("A binding cannot be a parameter of a function.");
				ParsedBind next = new ParsedBind(compiler, attributes, false, null);
				function.nestCall(next);
				function = next;
			}
			else if (oldState == documentState)
			{
				// No bind at top level; with function null, both the value parameter step and
				// endElement do nothing.
				compiler.error("Global binding is not allowed; use a global constant instead.");
				function = null;
			}
			else if (oldState == conditionState || oldState == queryState)
			{
				function = new ParsedBind(compiler, attributes, true, null);
			}
			else if (oldState == actionState)
			{
				function = new ParsedBind(compiler, attributes, false, null);
			}
			else if (oldState == notState || oldState == existsState)
			{
				// Inside not or exists the bind joins the current subquery and counts as a
				// condition unless the rule is in its action part.
				if (rule == null || !rule.isParsingRuleAction())
				{
					function = new ParsedBind(compiler, attributes, true, subquery);
				}
				else
				{
					function = new ParsedBind(compiler, attributes, false, subquery);
				}
			}
			else
			{
				compiler.error("A bind element is in an unsupported context.");
				function = null;
			}
			
			if (function != null)
			{
				// The value parameter takes every bind attribute except variable: variable='x'
				// resource='y' gives a parameter built from resource='y' alone.
				AttributesImpl extendedAttributes = new AttributesImpl(attributes);
				int index = extendedAttributes.getIndex("variable");
				if (index >= 0)
				{
					extendedAttributes.removeAttribute(index);
				}
				parameter = new ParsedParam(compiler, extendedAttributes, function);
			}
			content = null;
		}
		
		public void endElement(String tag)
		{
			if (function != null)
			{
				if (parameter != null)
				{
					// The value parameter is added only while the bind has fewer than two
					// parameters: with one, the text value is added; with two, it is dropped.
					if (function.getParameterCount() < 2)
					{
						parameter.setContent(content);
						function.add(parameter);
					}
					parameter = null;
				}
				// finishBind runs before the pop, whether the bind is nested or outermost.
				function.finishBind();
				// Popping and attaching follow functionState.endElement.
				ParsedCall previous = function.getContainingCall();
				if (previous != null)
				{
					function = previous;
				}
				else
				{
					if (subquery != null)
					{
						subquery.add(function);
					}
					else if (rule != null)
					{
						rule.add(function);
					}
					else if (query != null)
					{
						query.add(function);
					}
					function = null;
				}
			}
			content = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			if (content == null)
			{
				content = new StringBuilder();
			}
			content.append(ch, start, length);
		}
		
		public String toString()
		{
			return "bindState";
		}
	};
	
	
	/** download state */
	protected final ParsingState downloadState =
	new ParsingState(downloadAttributes, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// The whole directive is read from its attributes and added at start, so endElement
			// has nothing to do.
			if (oldState == documentState)
			{
				document.add(new ParsedDownload(compiler, attributes));
			}
			else
			{
				compiler.error("A download directive is only allowed at the top level of a document.");
			}
		}
		
		public void endElement(String tag)
		{
			// Do nothing.
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "downloadState";
		}
	};
	
	
	/** include state */
	protected final ParsingState includeState =
	new ParsingState(includeAttributes, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			if (oldState == documentState)
			{
				String jarAttributeValue = AttrName.JAR.getValue(attributes);
				String langAttributeValue = AttrName.LANG.getValue(attributes);
				
				// A jar source with lang owl2 or OWL2 is refused before any ParsedInclude is made;
				// other spellings of that value are not tested here.
				if (jarAttributeValue != null && langAttributeValue != null && (langAttributeValue.equals("owl2") || langAttributeValue.equals("OWL2"))) {
					compiler.error("jar and (owl2) lang are not compatible");
					return;
				}

				try
				{
					// The relative roots set through setRootForRelativePath and
					// setUrlRootForRelativePath are passed along; a failing constructor is
					// reported by its exception text and include is not assigned.
					include = new ParsedInclude(compiler, attributes, rootForRelativePath, urlRootForRelativePath);
				}
				catch (Exception e)
				{
					compiler.error(e.toString());
				}
			}
			else
			{
				compiler.error("An include directive is only allowed at the top level of a document.");
			}
		}
		
		public void endElement(String tag)
		{
			if (include != null) {
				// Any exclude child has already ended at this point, so excludeDirective holds its
				// rule and group names.
				include.checkConstraints();
			}
			if (include != null)
			{
				include.setExcludedItems(excludeDirective);
			}
			document.add(include);
			// Both are cleared so an exclude cannot carry over to the next include.
			include = null;
			excludeDirective = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "includeState";
		}
	};

	/** custom parameters state */
	protected final ParsingState customParamState =
	new ParsingState(customParametersAttributes, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			if (oldState == documentState)
			{
				// The id must be present and non-empty; otherwise no ParsedCustomParams is made
				// and the nameValue children find customParamsCurrent null.
				String customParamsId = AttrName.ID.getValue(attributes);
				
				if (!checkAttrs(attributes)) {
					return;
				}

				customParamsCurrent = new ParsedCustomParams(compiler, customParamsId);
			}
			else
			{
				compiler.error("An CustomParameters directive is only allowed at the top level of a document.");
			}
		}
		
		private boolean checkAttrs(Attributes attributes) {
			
			String customParamsId = AttrName.ID.getValue(attributes);
			// An empty id is rejected the same way as a missing one.
			if (customParamsId == null || customParamsId.length() == 0) {
				compiler.error("The set of custom ID is not associated with an identifier");
				return false;
			}

			return true;
		}
		public void endElement(String tag)
		{
			// Only a directive that passed the id check is added.
			if (customParamsCurrent != null)
			{
				document.add(customParamsCurrent);
				customParamsCurrent = null;
			}
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "customParameters";
		}
	};
	
	/** name-value state inside a customParameters element */
	protected final ParsingState nameValueState =
	new ParsingState(customParametersAttributes, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// A nameValue counts only directly under customParameters with both name and value
			// non-empty, and it is skipped when the parent failed its id check.
			if (oldState == customParamState)
			{
				if (!checkAttrs(attributes)) {
					return;
				}
				if (customParamsCurrent == null) return;
				
				String name = AttrName.NAME.getValue(attributes);
				String value = AttrName.VALUE.getValue(attributes);
				customParamsCurrent.addNameValue(name, value);
			}
			else
			{
				compiler.error("NameValue element must be embedded in a customParameter element");
			}
		}
		
		private boolean checkAttrs(Attributes attributes) {
			String name = AttrName.NAME.getValue(attributes);
			// Name is checked before value, and only the first failure is reported.
			if (name == null || name.length() == 0) {
				compiler.error("The name attribute must not be empty");
				return false;
			}
			
			String value = AttrName.VALUE.getValue(attributes);
			if (value == null || value.length() == 0) {
				compiler.error("The value attribute must not be empty");
				return false;
			}
			return true;
		}
		
		public void endElement(String tag)
		{
			// Do nothing.
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "nameValue";
		}
	};

	
	
	/** exclude state */
	protected final ParsingState  excludeState =
	new ParsingState(none, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Allowed only under include; a second exclude in the same include replaces the first.
			if (oldState == includeState)
			{
				excludeDirective = new ParsedExclude(compiler, attributes);
			}
			else
			{
				compiler.error("An exclude directive is only allowed inside an include directive.");
			}
		}
		
		public void endElement(String tag)
		{
			// Do nothing.
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "excludeState";
		}
	};
	
	
	/** namedRule state */
	protected final ParsingState namedRuleState =
	new ParsingState(nameOnly, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Names go to the exclude directive of the enclosing include; a misplaced element is
			// only reported.
			if (oldState == excludeState && excludeDirective != null)
			{
				String name = AttrName.NAME.getValue(attributes);
				excludeDirective.addRuleName(name);
				return;
			}
			compiler.error("A named rule directive is only allowed inside an exclude directive which is inside an include directive.");
		}
		
		public void endElement(String tag)
		{
			// Do nothing.
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "namedRuleState";
		}
	};
	
	
	/** namedGroup state */
	protected final ParsingState namedGroupState =
	new ParsingState(nameOnly, defaultMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Group names go to the exclude directive of the enclosing include; a misplaced
			// element is only reported.
			if (oldState == excludeState && excludeDirective != null)
			{
				String name = AttrName.NAME.getValue(attributes);
				excludeDirective.addGroup(name);
				return;
			}
			compiler.error("A named group directive is only allowed inside an exclude directive which is inside an include directive.");
		}
		
		public void endElement(String tag)
		{
			// Do nothing.
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "namedGroupState";
		}
	};
	
	
	/** translate state */
	protected final ParsingState translateState =
	new ParsingState(translationAttributes, verbatimMap)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			if (oldState == documentState)
			{
				// Only a tag spelled ruleml in any letter case passes its name on; translate and
				// transform pass null.
				if (tag.equalsIgnoreCase("ruleml"))
				{
					translate = new ParsedTranslate(compiler, attributes, tag);
				}
				else
				{
					translate = new ParsedTranslate(compiler, attributes, null);
				}
			}
			else
			{
				compiler.error("A translate directive is only allowed at the top level of a document.");
			}
		}
		
		public void endElement(String tag)
		{
			if (translate != null)
			{
				// The collected text and the prefix map captured by verbatimState go to the
				// translation; rootMap and currentMap are reset so the next translate captures its
				// own prefixes.
				translate.setContent(content, rootMap);
				content = null;
				rootMap = null;
				currentMap = null;
			}
			document.add(translate);
			translate = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Text directly inside translate is appended as delivered, whereas verbatimState
			// escapes the text of nested elements.
			if (content == null)
			{
				content = new StringBuilder();
			}
			content.append(ch, start, length);
		}
		
		public String toString()
		{
			return "translateState";
		}
	};
	
	
	/** trace state */
	protected final ParsingState traceState =
	new ParsingState(traceAttributes, null)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Top level only; the state attribute's value is handed straight to
			// document.setTraceState.
			if (oldState != documentState)
			{
				compiler.error("The trace element must be at the top level in a document.");
				return;
			}
			String stateString = AttrName.STATE.getValue(attributes);
			document.setTraceState(stateString);
		}
		
		public void endElement(String tag)
		{
			// Do nothing.
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "traceState";
		}
	};
	
	
	/** verbatim state */
	protected final ParsingState verbatimState =
	new ParsingState(null, null)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Nested markup is rebuilt as text in the shared content buffer, which the enclosing
			// element's state reads when it ends.
			if (content == null)
			{
				content = new StringBuilder();
			}
			// Append the open tag to the content.
			content.append('<').append(tag);
			for (int i = 0; i < attributes.getLength(); i++)
			{
				// Attribute values are escaped and quoted with single quotes, as in name='value'.
				content.append(' ').append(attributes.getQName(i)).append("='");
				String value = ThingFactory.escapeXML(attributes.getValue(i));
				content.append(value).append('\'');
			}
			Map <String,Abbr> prefixToTextMap = abbrMap.getCurrentPrefixToText();
			// On the first verbatim element since rootMap was last cleared, the prefixes in force
			// are captured: an RDF transform gets an empty rootMap and a null currentMap, so the
			// first element writes its declarations inline; otherwise rootMap copies the current
			// prefixes and currentMap already equals them, so none are written inline.
			if (rootMap == null)
			{
				if (translate != null && translate.isRdfTransform())
				{
					rootMap = new HashMap <String,Abbr> (0);
					currentMap = null;
				}
				else
				{
					if (prefixToTextMap == null)
					{
						rootMap = new HashMap <String,Abbr> (0);
					}
					else
					{
						rootMap = new HashMap <String,Abbr> (prefixToTextMap);
					}
					currentMap = prefixToTextMap;
				}
			}
			// Declarations are written again only when the prefix map object differs from the one
			// last seen; the test compares references, not contents.
			if (prefixToTextMap != null && prefixToTextMap != currentMap)
			{
				Abbr.displayPrefixDeclarations(prefixToTextMap, content, " ");
			}
			currentMap = prefixToTextMap;
			content.append('>');
			// Do not process the content, as the content processor is now the character procedure.
		}
		
		public void endElement(String tag)
		{
			// Relies on content, which this element's startElement made non-null and which no
			// nested verbatim element clears.
			content.append("</").append(tag).append('>');
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			String text = new String(ch, start, length);
			// The text must be properly escaped.
			content.append(ThingFactory.escapeXML(text));
		}
		
		public String toString()
		{
			return "verbatimState";
		}
	};
	
	
	/** comment state */
	protected final ParsingState commentState =
	new ParsingState(null, null)
	{
		public void startElement(String tag, Attributes attributes, ParsingState oldState)
		{
			// Ignore nested elements.
		}
		
		public void endElement(String tag)
		{
			// Ignore nested elements.
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
		
		public String toString()
		{
			return "commentState";
		}
	};
	
	
	{
		// Runs after every state field above has been built, because field initializers and
		// instance initializers run in textual order; placed above them it would store nulls. Only
		// root and BaseVISor are accepted as root tags.
		initialMap.put("root", documentState);
		initialMap.put("BaseVISor", documentState);
		
		// defaultMap serves the top level and most containers; several tags are aliases, such as
		// fact, atom and triple for tripleState, or condition and body for conditionState.
		defaultMap.put("global", globalState);
		defaultMap.put("query", queryState);
		defaultMap.put("fact", tripleState);
		defaultMap.put("atom", tripleState);
		defaultMap.put("triple", tripleState);
		defaultMap.put("triples", individualSubjectState);
		defaultMap.put("Individual", individualSubjectState);
		defaultMap.put("individual", individualSubjectState);
		defaultMap.put("entity", individualSubjectState);
		defaultMap.put("rule", ruleState);
		defaultMap.put("body", conditionState);
		defaultMap.put("condition", conditionState);
		defaultMap.put("action", actionState);
		defaultMap.put("head", actionState);
		defaultMap.put("not", notState);
		defaultMap.put("exists", existsState);
		defaultMap.put("assert", assertState);
		defaultMap.put("retract", retractState);
		defaultMap.put("modify", modifyState);
		defaultMap.put("subject", subjectState);
		defaultMap.put("predicate", predicateState);
		defaultMap.put("object", objectState);
		defaultMap.put("param", paramState);
		defaultMap.put("include", includeState);
		defaultMap.put("download", downloadState);
		defaultMap.put("customParameters", customParamState);
		defaultMap.put("nameValue", nameValueState);
		defaultMap.put("axiomSet", includeState);
		defaultMap.put("exclude", excludeState);
		defaultMap.put("namedRule", namedRuleState);
		defaultMap.put("namedGroup", namedGroupState);
		defaultMap.put("translate", translateState);
		defaultMap.put("transform", translateState);
		defaultMap.put("RuleML", translateState);
		defaultMap.put("COMMENT", commentState);
		defaultMap.put("Comment", commentState);
		defaultMap.put("comment", commentState);
		defaultMap.put("COM", commentState);
		defaultMap.put("Com", commentState);
		defaultMap.put("com", commentState);
		defaultMap.put("trace", traceState);
		defaultMap.put("bind", bindState);
		// The null key holds functionState, the same state getDefaultState returns; isReservedTag
		// never counts this entry because it rejects a null tag first.
		defaultMap.put(null, functionState);
		
		// Inside a rule only condition, action and comment elements have states.
		ruleMap.put("condition", conditionState);
		ruleMap.put("body", conditionState);
		ruleMap.put("action", actionState);
		ruleMap.put("head", actionState);
		ruleMap.put("COMMENT", commentState);
		ruleMap.put("Comment", commentState);
		ruleMap.put("comment", commentState);
		ruleMap.put("COM", commentState);
		ruleMap.put("Com", commentState);
		ruleMap.put("com", commentState);
		
		// Condition and action children use this narrower map, which has no global, rule, include
		// or other top-level directives.
		conditionActionMap.put("query", queryState);
		conditionActionMap.put("fact", tripleState);
		conditionActionMap.put("atom", tripleState);
		conditionActionMap.put("triple", tripleState);
		conditionActionMap.put("triples", individualSubjectState);
		conditionActionMap.put("Individual", individualSubjectState);
		conditionActionMap.put("individual", individualSubjectState);
		conditionActionMap.put("entity", individualSubjectState);
		conditionActionMap.put("not", notState);
		conditionActionMap.put("exists", existsState);
		conditionActionMap.put("assert", assertState);
		conditionActionMap.put("retract", retractState);
		conditionActionMap.put("modify", modifyState);
		conditionActionMap.put("COMMENT", commentState);
		conditionActionMap.put("Comment", commentState);
		conditionActionMap.put("comment", commentState);
		conditionActionMap.put("COM", commentState);
		conditionActionMap.put("Com", commentState);
		conditionActionMap.put("com", commentState);
		conditionActionMap.put("bind", bindState);
		conditionActionMap.put(null, functionState);
		
		// The abbreviated syntax maps only predicate and comment under a subject or object, and
		// only object and comment under a predicate.
		individualMap.put("predicate", individualPredicateState);
		individualMap.put("COMMENT", commentState);
		individualMap.put("Comment", commentState);
		individualMap.put("comment", commentState);
		individualMap.put("COM", commentState);
		individualMap.put("Com", commentState);
		individualMap.put("com", commentState);
		
		individualPredicateMap.put("object", individualObjectState);
		individualPredicateMap.put("COMMENT", commentState);
		individualPredicateMap.put("Comment", commentState);
		individualPredicateMap.put("comment", commentState);
		individualPredicateMap.put("COM", commentState);
		individualPredicateMap.put("Com", commentState);
		individualPredicateMap.put("com", commentState);
		
		// The single null entry holds verbatimState.
		verbatimMap.put(null, verbatimState);
	}
	
	
	/**
	 * Constructor using a proxy for the SAX-style callback host
	 * @param parent must be real BaseCompiler, not just a parser
	 */
	public ParsingStates(BaseParser parent) throws BaseException
	{
		// The states report errors and look up functions through a BaseCompiler, so any other
		// parser gets a BaseException.
		if (parent instanceof BaseCompiler)
		{
			this.compiler = (BaseCompiler) parent;
			// clear runs here once; call it again before reusing this object for another parse.
			clear();
		}
		else
		{
			throw new BaseException("Parser", "Compiling a document requires a compiler, not just a parser.");
		}
	}
	
	
	/**
	 * Clear the parsing state of accumulated elements and get everything ready for a new parse.
	 */
	public void clear()
	{
		// Resets the per-element and per-document fields; the AbbrMap object is kept with only its
		// volatile maps cleared, and the state objects and tag maps are untouched.
		document = null;
		
		translate = null;
		
		global = null;
		
		include = null;
		
		excludeDirective = null;
		// excludeRules is cleared too, so setExcludeRules must be called after clear to take
		// effect.
		excludeRules = null;
		includeCurrentRule = true;
		
		rule = null;
		
		query = null;
		
		subquery = null;
		
		embeddedQuery = null;
		
		tripleContext = null;
		
		triple = null;
		
		individual = null;
		
		slot = null;
		
		function = null;
		
		param = null;
		
		content = null;
		
		rootMap = null;
		currentMap = null;
		
		abbrMap.clearVolatileMaps();
		
		// The relative roots are cleared as well, so setRootForRelativePath and
		// setUrlRootForRelativePath also belong after clear.
		rootForRelativePath = null;
		urlRootForRelativePath = null;
	}
	
	
	/**
	 * Get the default parsing state
	 * @return the default parsing state
	 */
	public ParsingState getDefaultState()
	{
		// Returns functionState, the same state stored under the null key of defaultMap and
		// conditionActionMap.
		return functionState;
	}
	
	
	/**
	 * Determine whether or not a tag is reserved
	 * @param tag is a universal tag
	 * @return true if the tag is reserved in BaseVISor
	 */
	public boolean isReservedTag (String tag)
	{
		// A tag is reserved when defaultMap lists it; null is refused first because the null key
		// exists.
		return (tag != null && defaultMap.get(tag) != null);
	}
	
	
	/**
	 * Get the map of abbreviated URIs
	 * @return the map of abbreviated URIs
	 */
	public AbbrMap getAbbreviations()
	{
		return abbrMap;
	}
	
	
	/**
	 * Add a local prefix.
	 * @param text the prefixed name
	 * @param uri the associated text
	 */
	public void addPrefix(String text, String uri)
	{
		// Local prefixes go into abbrMap, which verbatimState reads through
		// getCurrentPrefixToText.
		abbrMap.putLocalPrefix(text, uri);
	}
	
	
	/**
	 * Remove a local prefix
	 * @param text of the prefix
	 */
	public void removePrefix(String text)
	{
		abbrMap.removeLocalPrefix(text);
	}
	
	
	/**
	 * Get the parsed document
	 * @return the parsed document
	 */
	public ParsedDocument getParsedDocument()
	{
		return document;
	}
	
	
	/**
	 * Get the context of the current parse
	 * @return a depiction of the context
	 */
	public String getContext()
	{
		String context;
		// A rule's depiction wins over a query's; only a query gets the fallback "unnamed query",
		// and with neither open the result is null.
		if (rule != null)
		{
			context = rule.getDepiction();
		}
		else if (query != null)
		{
			context = query.getDepiction();
			if (context == null)
			{
				context = "unnamed query";
			}
		}
		else
		{
			context = null;
		}
		return context;
	}
	
	
	/**
	 * Set the artifacts of a parsed document
	 * @param document the new artifacts
	 */
	public void setParsedDocument(ParsedDocument document)
	{
		// null is ignored, so an existing document is never cleared here; a document set before
		// the root element is reused by documentState.
		if (document != null)
		{
			this.document = document;
		}
	}
	
	
	/**
	 * Set the exclusions to be applied to the imported rule bases
	 * @param excludeRules the exclusions
	 */
	public void setExcludeRules(ParsedExclude excludeRules)
	{
		this.excludeRules = excludeRules;
	}
	
	
	/**
	 * Get an appropriate context info message
	 * @return context info
	 */
	String rulebaseMsg()
	{
		// The leading space lets the result be appended to a message, giving " r1" for a rule
		// named r1 and an empty string with no rule.
		return rule != null ? (" " + rule.getRuleName()) : ("");
	}
	
	
	/**
	 * Get an appropriate context info message
	 * @return context info
	 */
	String queryMsg()
	{
		StringBuilder contextInfo = new StringBuilder();
		// Empty when no query is open; otherwise " in an unnamed query" or " in a query named "q""
		// for a query named q.
		if (query != null)
		{
			String queryName = query.getDepiction();
			if (queryName == null)
			{
				contextInfo.append(" in an unnamed query");
			}
			else
			{
				contextInfo.append(" in a query named \"");
				contextInfo.append(queryName).append('"');
			}
		}
		return contextInfo.toString();
	}
	
	
	/**
	 * Set the relative path root for accessing include documents
	 * @param root the relative path root for accessing include documents
	 */
	public void setRootForRelativePath(String root)
	{
		this.rootForRelativePath = root;
	}
	
	
	/**
	 * Set the relative URL root for accessing include documents
	 * @param root the relative URL root for accessing include documents
	 */
	public void setUrlRootForRelativePath(String root)
	{
		this.urlRootForRelativePath = root;
	}
	
	
	/** slot state */
	protected abstract class SlotState extends ParsingState
	{
		public SlotState()
		{
			// Slots share parameterAttributes with param and bind, and use verbatimMap as their
			// tag map.
			super(parameterAttributes, verbatimMap);
		}
		
		public abstract void startElement(String tag, Attributes attributes, ParsingState oldState);
		
		public void endElement(String tag)
		{
			if (slot != null)
			{
				// The slot gets its text and is attached to the open triple; with no triple it is
				// dropped.
				slot.setContent(content);
				if (triple != null)
				{
					triple.setSlot(slot);
				}
			}
			// Cleared in every case so text cannot leak into the next slot.
			content = null;
			slot = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			if (content == null)
			{
				content = new StringBuilder();
			}
			content.append(ch, start, length);
		}
	}
	
	
	/**
	 * Termination behavior for an action modification
	 *
	 */
	protected abstract class ModifyState extends ParsingState
	{
		public ModifyState()
		{
			// Assert, retract and modify take no attributes and use defaultMap for their children.
			super(none, defaultMap);
		}
		
		public abstract void startElement(String tag, Attributes attributes, ParsingState oldState);
		
		public void endElement(String tag)
		{
			// The finished change triple goes to the rule; without a rule it is dropped, and
			// triple is cleared either way.
			if (rule != null && triple != null)
			{
				rule.add(triple);
			}
			triple = null;
		}
		
		public void characters(	char[] ch, int start, int length)
		{
			// Do nothing.
		}
	}
}

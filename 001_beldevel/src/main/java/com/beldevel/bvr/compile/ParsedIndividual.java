package com.beldevel.bvr.compile;

import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.util.EmptyIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>
 * This is an abstract base class for parse tree elements that represent
 * individuals.
 * In other words, it generalizes ParsedObject and ParsedPredicate.
 * An individual is essentially a slot, where the position varies depending upon
 * the subclass (see subclasses)
 * </p>
 */
public abstract class ParsedIndividual extends ParsedSlot
	implements Iterable<ParsedTriple>
{
	// ------------------------------------------------- Instance Variables ---
	
	/** The parent of this individual is also an individual, if there is one.*/
	protected ParsedIndividual parent;
	
	/**
	 * A type that is used to keep track of the triple context where the
	 * triples goes. 
	 */
	protected TripleContext tripleType;
	
	/** 
	 * When this individual is part of a subquery, 'containingSubquery' is a
	 * reference to that subquery. Otherwise, this is null.
	 */
	protected ParsedSubquery containingSubquery = null;
	
	/** 
	 * The 'attrNameToValue' map is used to generate triples. 
	 * <br> It maps attribute name to an expression that specifies the object of
	 * each attribute. The tag name is keyed by null.
	 */
	protected Map<String, String> attrNameToValue = null;
	
	/**
	 * Although predicates and objects can have children, the children can
	 * only be predicates and objects. 
	 */
	protected List<ParsedIndividual> children = null;	
	
	/** 
	 * The primary job of an individual is to generate triples. The 'triples'
	 * instance variable stores the triples that represent an individual.
	 * For each tag, the number of triples is the number of attributes plus
	 * one -- the one comes from the tag name, which is treated like an
	 * attribute. The 'instantiateTriples' method generates these from the
	 * attrNameToValue table.
	 */
	protected List<ParsedTriple> triples = null;
	
	// ----------------------------------------------------- Constructor -----

	/**
	 * <p>
	 * This constructor generates an individual and initializes invariant
	 * instance variables that relate to individuals.
	 * </p>
	 * @param parser A reference to the parser
	 * @param name The tag of this element
	 * @param attributes The tag's attributes.
	 * @param parent The parent of this object in the parse tree
	 * @param tripleType The triple context of this individual. If it is not
	 *                  explicitly specified, it defaults to that of the
	 *                  parent.
	 * @param containingSubquery A reference to the containing subquery, if any
	 */
	public ParsedIndividual(BaseParser parser, String name, 
				Attributes attributes, ParsedIndividual parent, 
				TripleContext tripleType,
				ParsedSubquery containingSubquery)
	{
		// The individual starts in the object position; the clones that go into triples are moved
		// to subject or object position afterwards.
		super(parser, attributes,SlotPosition.OBJECT);
		this.parser = parser;
		this.parent = parent;
		this.containingSubquery = containingSubquery;
		// The triple context comes from the argument, or else from the parent. With neither, an
		// error is reported and MATCH is used so that construction can finish.
		if (tripleType != null) {
			this.tripleType = tripleType;
		}
		else if (parent != null) {
			this.tripleType = parent.tripleType;
		}
		else {
			error("Invalid use of the abbreviated syntax");
			this.tripleType = TripleContext.MATCH;
		}
		attrNameToValue = new HashMap<String,String>(); // Map attribute to 
			// value. The 'name' parameter is keyed by null
		
		// ----- Check the semantics of using an existential in a test -------
		if (var != null && var.isExistential()) {
			switch(this.tripleType) {
				case ASSERT:
					info("The existential " + var.getDisplayName() + 
					 " was used in an assertion. It was changed to " +
					 "non-existential.");
					var.existentialize(false);
					break;
				case RETRACT:
					info("The existential " + var.getDisplayName() + 
					 " was used in a retraction. It was changed to " +
					 "non-existential.");
					var.existentialize(false);
					break;
				
				default:
					break;
			}
		}
			
		// The tag name uses the null key, which HashMap permits once. This lets instantiateTriples
		// tell the tag entry apart from real attributes.
		attrNameToValue.put(null, name);
		int length = attributes.getLength();
		for (int i = 0;i < length; ++i) {
			String qName = attributes.getQName(i);
			// Parameter attributes and names that begin with "xml" (such as "xmlns" or "xml:lang")
			// get no entry, so they produce no triple.
			if (!ParsingStates.parameterAttributes.contains(qName)) {
				if (qName.startsWith("xml")) {// ignore these 
				}
				else {
					attrNameToValue.put(qName,attributes.getValue(i));
				}
			}
		}
	}
	
	/**
	 * <p>
	 * By routing this through an abstract method, that method can be 
	 * overridden by a ParseObject to give a different interpretation, 
	 * if there are no attributes.
	 * </p>
	 */
	@Override
	protected void specifyTypeWhenNoAttributes() {
		type = 0;
	}
	
	/**
	 * <p>
	 * The job of this method is to keep track of child elements that are
	 * individual.
	 * </p>
	 * @param individual A reference to a ParsedIndividual, which is a child
	 *                   of this one
	 */
	protected void add(ParsedIndividual individual) {
		// The child list is created on the first add. A null list means there are no children, and
		// addTriples checks for that.
		if (children == null) {
			children = new ArrayList<ParsedIndividual>();
		}
		children.add(individual);
	}
	
	// ------------------------------------------------------------ Methods --
	
	/**
	 * <p>
	 * This method is needed to implement entities declarations.
	 * The cloned object must not have any ablity to modify the stack to which
	 * it belongs. It should also keep its containing subquery.
	 * </p>
	 * @return A reference to an independent ParsedIndividual 
	 */
	public Object clone() {
		// A clone has no parent and no attribute map. instantiateTriples therefore leaves its
		// triples null, so a clone placed inside a triple iterates as empty and never builds
		// triples of its own.
		ParsedIndividual individual = (ParsedIndividual)super.clone();
		individual.parent = null;
		individual.containingSubquery = this.containingSubquery;
		individual.attrNameToValue = null;
		individual.triples = null;
		return individual;
	}
	
	@Override
	public void setContent(StringBuilder buffer) {
		super.setContent(buffer);
	}
	
	/**
	 * <p>
	 * This method allows an individual to determine the subject of its
	 * triple. Classes derived from ParsedIndividual should override this
	 * method.
	 * </p>
	 * <p>
	 * A ParsedObject that is not an ordinary object should override this method
	 * by returning its parent. A ParsedObject that is an
	 * ordinary object should override this method by returning its parent's
	 * parent. A ParsedPredicate should override this method by returning its
	 * parent.
	 * </p>
	 * @return A reference to an object in the parse tree that represents the
	 *         triple's subject
	 */
	public abstract ParsedIndividual getSubject();
	
	/**
	 * <p>
	 * This generates the triples of this individual, adds them to the
	 * triple context and then walks the children so that they add theirs.
	 * </p>
	 * @param states A reference to an instance of ParsingStates, which 
	 *               permits it to find the top of the production stack, where
	 *               the triples are collected. 
	 */
	public void addTriples(ParsingStates states) {
		// Triples are built once and reused on later calls. Children are then walked in insertion
		// order, so the walk is depth-first with the parent first.
		if (triples == null) {
			instantiateTriples();
		}
		if (triples != null) {
			for(ParsedTriple triple : triples) {
				tripleType.add(states, triple);
			}
		}
		if (children != null) {
			for(ParsedIndividual child : children) {
				child.addTriples(states);
			}
		}

	}

	/**
	 * <p>
	 * This method creates all of the triples of this individual. It has no
	 * effect once they exist, since they are retained to implement the
	 * 'equals' and 'hashCode' methods.
	 * </p>
	 */
	protected void instantiateTriples() {
		// ---------------------------------------------- Error Avoidance -----
		if (triples != null) {
			// Triples that already exist are kept, and a clone (null map) gets none.
			return;
		}
		else if (attrNameToValue != null) {
			triples = new ArrayList<ParsedTriple>(2);
		}
		else {
			return;
		}
		
		// ---------------- Construct Triples ---------------------------------		
		for (String attName : attrNameToValue.keySet()) {
			String attValue = attrNameToValue.get(attName);
			// -----------------------------------------------
			if (attName == null) {
				// The tag entry yields (subject, tag, this). A null subject means getSubject has
				// already reported the context, and no triple is made.
				ParsedSlot subject = getSubject();
				if (subject != null) {
					// "predicate" and "object" are refused as tag names in the abbreviated syntax.
					// The tag triple is skipped, but attribute triples are still built.
					if (attValue.equals("predicate")) {
						parser.error(
							"The abbreviated syntax does not permit \"" +
							"predicate\" as the name of a predicate. " +
							"Use the full syntax instead.");
						continue;
					}
					else if ( attValue.equals("object")) {
						parser.error(
						  "The abbreviated syntax does not permit \""+
						  "object\" as the name of a predicate. Use the " +
						  "full syntax instead.");
						continue;						
					}
					// --------- Create a subject-predicate-object triple ----
					ParsedSlot subjectEl = (ParsedSlot)subject.clone();
					subjectEl.setSlotPosition(SlotPosition.SUBJECT);
					ParsedSlot predicateEl = 
						new ParsedSlot(parser,attValue,1,
									SlotPosition.PREDICATE);
					// The new predicate slot takes the subject's starting line.
					predicateEl.startingLine = subjectEl.startingLine;
					// The object is a clone of this individual, so it carries no attributes and
					// adds no triples of its own.
					ParsedSlot objectEl = (ParsedSlot)this.clone();
					objectEl.setSlotPosition(SlotPosition.OBJECT);
					
					triples.add
						(new ParsedTriple
							(parser,subjectEl,predicateEl,objectEl,tripleType,
								containingSubquery));
				}
				else { // We silently ignore the element
				}
				// Once handled, the tag entry must not fall through to the attribute branch.
				continue;
			}
			// ----- Create a triple for the attribute ---------
			ParsedSlot subjectEl = (ParsedSlot)this.clone();
			subjectEl.setSlotPosition(SlotPosition.SUBJECT);
			ParsedSlot predicateEl = 
					new ParsedSlot(parser,attName, 1,
									SlotPosition.PREDICATE);
			predicateEl.startingLine = subjectEl.startingLine;
			ParsedSlot objectEl = new ParsedSlot(parser, attValue, 1,
							SlotPosition.OBJECT);
			objectEl.startingLine = subjectEl.startingLine;
							
			triples.add(new ParsedTriple(parser,
								subjectEl,predicateEl,objectEl,tripleType,
								containingSubquery));
		} // End of for loop that iterates through attributes
	}

	/**
	 * <p>
	 * This method permits an iterator that allows one ParsedIndividual to
	 * be compared against another.
	 * </p>
	 * @return An iterator across triples
	 */
	public Iterator<ParsedTriple> iterator() {
		// Triples are built lazily on first iteration. An individual with no attribute map yields
		// an empty iterator.
		if (triples == null) {
			instantiateTriples();
		}
		if (triples != null) {
			return triples.iterator();
		}
		else {
			return new EmptyIterator<ParsedTriple>();
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		// Triples are compared in order, pair by pair, and both sequences must end together, so a
		// differing count returns false.
		if (obj != null && obj instanceof ParsedIndividual) {
			Iterator<ParsedTriple> otherIterator = 
				((ParsedIndividual)obj).iterator();
			for (ParsedTriple triple : this) {
				if (otherIterator.hasNext()) {
					if (!triple.equals(otherIterator.next())) {
						return false;
					}
				}
				else { // Other iterator is exhausted before this one is
					return false;
				}
			}
			if (otherIterator.hasNext()) { // This iterator is exhausted and
										  // the other is not.
				return false;
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * <p>
	 * Two ParsedIndividuals have the same hashcode if they have the same
	 * triples, which is captured in their constituent ParsedTriple objects.
	 * </p>
	 * <p>
	 * The code in this method depends on the order of the triples,
	 * unlike a solely additive approach.
	 * </p>
	 * @return A hashcode for equality/hashtable placement purposes
	 */
	public int hashCode() {
		// The two mixes alternate, so the same triples in a different order hash differently. The
		// seed here is 0, against 2 for objects and 1 for predicates. With one triple of hash t,
		// the result is ~t.
		int h = 0;
		boolean isEven = false;
		for (ParsedTriple triple : this) {
			if (isEven) {
				h ^= (h << 11) ^ triple.hashCode() ^ (h >>> 7);
			}
			else {
				h ^= ~((h << 5) ^ (triple.hashCode()) ^ (h >>> 3));
			}
			isEven = !isEven;
		}
		return h;
	}
	
	@Override
	public void display(StringBuilder descBuffer, String indent) {
		descBuffer.append(indent).append("Individual").append('\n');
		String newIndent = indent + "  ";
		super.display(descBuffer,newIndent);
		// Only triples that already exist are listed, so display never triggers their
		// construction.
		if (triples != null && triples.size() > 0) {
			descBuffer.append(indent).append("List of equivalent triples:\n");
			for(ParsedTriple triple : this) {
				triple.display(descBuffer,newIndent);
			}
		}
	} 

} // End of ParsedIndividual

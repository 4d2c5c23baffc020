package com.beldevel.bvr.compile;

import org.xml.sax.Attributes;

/**
 * <p>
 * This is a parse tree element that represents a predicate.
 * </p>
 */
public class ParsedPredicate extends ParsedIndividual {
	
	// ----------------------------------------------------- Constructor -----

	/**
	 * <p>
	 * This constructor generates a predicate that is contained by an individual.
	 * </p>
	 * @param parser A reference to the parser
	 * @param name The tag of this element
	 * @param attributes The tag's attributes.
	 * @param parent The parent of this object in the parse tree
	 * @param containingSubquery A reference to the containing subquery, if any
	 *                           or null otherwise.
	 */
	public ParsedPredicate
			(BaseParser parser, String name, Attributes attributes, 
			 ParsedIndividual parent,
			 ParsedSubquery containingSubquery) 
	{
		// Passing a null triple context makes the predicate inherit its parent's context.
		super(parser,name,attributes,parent,null, containingSubquery);
	}
	
	// ------------------------------------------------------------ Methods --
	
	/**
	 * <p>
	 * This method is needed to implement entities declarations.
	 * The cloned objects must not have any ablity to modify the
	 * stack to which they belongs.
	 * </p>
	 * @return An independent clone of this ParsedPredicate, without a reference
	 *         to a communal stack.
	 */
	public Object clone() {
		return (ParsedPredicate) super.clone();
	}
	
	/**
	 * <p>
	 * This method allows a predicate to determine its subject and to return
	 * its parent.
	 * </p>
	 * @return A reference to the predicate's subject, if it is in a proper
	 *         context, null otherwise.
	 */
	public ParsedIndividual getSubject() {
		// A predicate's subject is always its direct parent. Without one, an error is reported and
		// the tag triple is omitted.
		if (parent != null) {
			return parent;
		}
		else {
			error("A predicate element is in an inappropriate " +
				  "context.");
			return null;
		}
	}
	
	/**
	 * <p>
	 * This method implements an equality operator.
	 * </p>
	 * @param obj An object to test for equality with this one.
	 * @return true When obj is an equivalent predicate.
	 */
	public boolean equals(Object obj) {
		// Only another ParsedPredicate can be equal, so an object with the same triples never is.
		if (obj != null && obj instanceof ParsedPredicate) {
			return super.equals(obj);
		}
		else {
			return false;
		}
	}
	
	/**
	 * <p>
	 * Two ParsedPredicates have the same hashcode if they have the same
	 * triples, which is captured in their constituent ParsedTriple objects.
	 * </p>
	 * <p>
	 * The code in this method depends on the order of the triples,
	 * unlike a solely additive approach.
	 * </p>
	 * @return A hashcode for equality/hashtable placement purposes
	 */
	public int hashCode() {
		// The seed is 1. An empty predicate hashes to 1, and one triple of hash t gives 1 ^ ~(32 ^
		// t).
		int h = 1;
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

	/**
	 * <p>
	 * This method generates a description of a predicate.
	 * </p>
	 * @param descBuffer Contains a description of this element.
	 * @param indent Intended indentation of this element
	 */
	public void display(StringBuilder descBuffer,String indent) {
		descBuffer.append(indent).append("Predicate").append('\n');
		super.display(descBuffer,indent + "  ");
	}
	
} // End of ParsedPredicate

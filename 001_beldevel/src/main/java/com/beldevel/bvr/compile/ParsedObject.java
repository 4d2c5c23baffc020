package com.beldevel.bvr.compile;

import org.xml.sax.Attributes;

/**
 * <p>
 * This is a parse tree element that represents an object.
 * </p>
 */
public class ParsedObject extends ParsedIndividual {
	// ------------------------------------------------- Instance Variables ---
	protected String tag; // Set once in constructor

	/**
	 * This is false if the object tag is not the 
	 * same as "object".
	 */
	protected boolean isOrdinaryObject = false;
	
	// ----------------------------------------------------- Constructor -----

	/**
	 * <p>
	 * This constructor generates an object.
	 * </p>
	 * @param parser A reference to the parser
	 * @param tag The tag of this element
	 * @param attributes The tag's attributes.
	 * @param parent The parent of this object in the parse tree
	 * @param containingSubquery A reference to the containing subquery, if any
	 *                           or null otherwise.
	 */
	public ParsedObject
			(BaseParser parser, String tag, Attributes attributes, 
			 ParsedIndividual parent,
			 ParsedSubquery containingSubquery) 
	{
		// Passing a null triple context makes the object inherit its parent's context.
		super(parser,tag,attributes,parent,null,containingSubquery);
		this.tag = tag;
		// Only the tag "object" marks an ordinary object, and that flag moves its subject up one
		// level in getSubject.
		isOrdinaryObject = tag.equals("object");
	}
	
	// ------------------------------------------------------------ Methods --
	
	/**
	 * <p>
	 * This method is needed to implement entities declarations.
	 * The cloned objects must not have any ablity to modify the
	 * stack to which they belongs.
	 * </p>
	 * @return An independent clone of this ParseObject, without a reference
	 *         to the parser's stack.
	 */
	public Object clone() {
		return (ParsedObject) super.clone();
	}
	
	/**
	 * <p>
	 * This method allows an object to determine its subject and to return
	 * it. The subject of an ordinary object is the object's parent's parent.
	 * In other cases, it is the object's parent.
	 * </p>
	 * @return A reference to the object's subject, if it is in a proper
	 *         context. Otherwie, this is null.
	 */
	public ParsedIndividual getSubject() {
		// A null subject here makes instantiateTriples skip the tag triple without a further
		// message.
		if (parent == null) {
			error("An object element is in an inappropriate context.");
			return null;
		}
		if (this.isOrdinaryObject) {
			// parent.parent can also be null, which again drops the tag triple, but with no error.
			return parent.parent;
		}
		else {
			return parent;
		}
	}
	
	/**
	 * <p>
	 * This method implements an equality operator.
	 * </p>
	 * @param obj An object to test for equality with this one.
	 * @return true When obj is an equivalent object
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ParsedObject) {
			// The tags are compared null-safely, then the ordinary flag, and then the triples in
			// order.
			if (tag != null) {if (!tag.equals(((ParsedObject)obj).tag)) {
					return false;
				}
			}
			else if (((ParsedObject)obj).tag != null) {
				return false;
			}
			
			if (isOrdinaryObject != ((ParsedObject)obj).isOrdinaryObject) {
				return false;
			}
			return super.equals(obj);
		}
		else {
			return false;
		}
	}
	
	/**
	 * <p>
	 * Two ParsedObjects have the same hashcode if they have the same
	 * triples, which is captured in their constituent ParsedTriple objects.
	 * </p>
	 * <p>
	 * The code in this method depends on the order of the triples,
	 * unlike a solely additive approach.
	 * </p>
	 * @return A hashcode for equality/hashtable placement purposes
	 */
	public int hashCode() {
		// A seed of 2 keeps an object from hashing like a predicate (seed 1) with the same
		// triples. An object with no triples hashes to 2.
		int h = 2;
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
	 * This method generates a description of an object.
	 * </p>
	 * @param descBuffer Contains a description of this element.
	 * @param indent Intended indentation of this element
	 */
	public void display(StringBuilder descBuffer,String indent) {
		descBuffer.append(indent).append("Object").append('\n');
		super.display(descBuffer,indent + "  ");
	}
} // End of ParsedObject

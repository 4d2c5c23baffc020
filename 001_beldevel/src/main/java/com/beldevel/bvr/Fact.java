package com.beldevel.bvr;

import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.SingleElement;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * One subject-predicate-object triple. If any slot is null or invalid, all three slots become
 * Thing.invalid, so a fact is either complete or wholly invalid.
 */
public class Fact extends SingleElement<Token,Token> implements Token 
{
	
	protected	final	static BaseLogger	log = new BaseLogger(Fact.class);

	// The three slots of the triple.
	
	protected	Thing	subject,
						predicate,
						object;

	/**
	 * Copies the slot references without checking them, so a copy of an invalid fact stays
	 * invalid.
	 */
	protected Fact (Fact from) 
	{ subject = from.subject; predicate = from.predicate; object = from.object; }

	/**
	 * Each slot is checked separately, so every bad slot gets its own log line before the fact is
	 * marked invalid.
	 */
	public Fact (Thing subject, Thing predicate, Thing object)
	{
		boolean	okay = true;
		if (subject == null)
			{ log.error("The subject of a fact is null."); okay = false; }
		else if (subject == Thing.invalid)
			{ log.error("The subject of a fact is invalid."); okay = false; }
		else this.subject = subject;
		if (predicate == null)
			{ log.error("A predicate of a fact is null."); okay = false; }
		else if (predicate == Thing.invalid)
			{ log.error("The predicate of a fact is invalid."); okay = false; }
		else this.predicate = predicate;
		if (object == null)
			{ log.error("An object of a fact is null."); okay = false; }
		else if (object == Thing.invalid)
			{ log.error("The object of a fact is invalid."); okay = false; }
		else this.object = object;
		// All three slots are set together so that isValid only needs to test the subject.
		if (!okay) this.subject = this.predicate = this.object = Thing.invalid;
	}

	/**
	 * Relies on the constructor setting all slots to invalid at once.
	 */
	public boolean isValid () { return subject != Thing.invalid; }


	/** isAsserted
	 * Always true for an entire fact.
	 */
	public boolean isAsserted () { return true; }


	/** getFact
	 * Returns this fact.
	 */
	public Fact getFact () { return this; }  

	/** getThing
	 * We aren't an atomic token so we return a null.
	 */
	public Thing getThing () { return null; }


	/**	getLeft and getRight
	 * Since we are a singleton element we have no children.
	 */
	public Token getLeft () { return null; }
	public Token getRight () { return null; }
	public int getDepth () { return 0; }  // Always zero since we don't have children


	/**
	 * values must hold at least three entries. Indices 0, 1 and 2 receive the subject, predicate
	 * and object.
	 */
	public void getValues (Thing[] values) { values[0] = subject; values[1] = predicate; values[2] = object; }
	

	public Thing getSubject () { return subject; }
	public Thing getPredicate () { return predicate; }
	public Thing getObject () { return object; }
	
	
	public Thing getSlot (SlotPosition slot) {
		
		// A null slot position yields null.
		return slot == null ? null :
			   slot == SlotPosition.SUBJECT ? subject :
			   slot == SlotPosition.PREDICATE ? predicate :
			   slot == SlotPosition.OBJECT? object : null;
	}


	public boolean slotEquals (SlotPosition slot1, Thing thing) {
	
		// slot1 must not be null: getSlot then returns null and this call throws
		// NullPointerException.
		return getSlot(slot1).equals(thing);
	}


	public boolean slotEquals (SlotPosition slot1, SlotPosition slot2) {

		// Return true if the contents of the two compared slots are equal.
		
		return getSlot(slot1).equals(getSlot(slot2));
	}


	/**	contains
	 * Return true if the given fact equals this fact.
	 */				
	public boolean contains (Fact fact) { return this.equals(fact); }

	
	/** equals
	 * Exercising the first clause is an optimization.
	 */
	public boolean equals (Object other) {
		
		if (this == other)
			return true;
		if (other == null || !(other instanceof Fact))
			return false;
		// Slots are compared by reference, so two facts are equal only when they hold the very
		// same Thing objects.
		return this.subject == ((Fact)other).subject &&
			   this.predicate == ((Fact)other).predicate &&
			   this.object == ((Fact)other).object;
	}


	/** equals
	 * Convenience 3-arg version
	 */
	public boolean equals (Thing subject, Thing predicate, Thing object) {
		
		return this.subject == subject &&
		   	   this.predicate == predicate &&
		   	   this.object == object;
	}


	/** hashCode
	 * Hashing for facts.
	 */
	public int hashCode () {
		
		// Must stay identical to the static hashCode(subject, predicate, object), so a lookup by
		// parts matches a stored fact.
		int result = subject.hashCode();
		result = result ^ ~(result << 11 ^ predicate.hashCode() ^ result >>> 5);
		return result ^ (result << 7 ^ object.hashCode() ^ result >>> 3);
	}
	

	/** hashCode
	 * Convenience version
	 */
	public static int hashCode (Thing subject, Thing predicate, Thing object) {
	
		// Same formula as the instance hashCode. A null argument throws NullPointerException.
		int result = subject.hashCode();
		result = result ^ ~(result << 11 ^ predicate.hashCode() ^ result >>> 5);
		return result ^ (result << 7 ^ object.hashCode() ^ result >>> 3);
	}
	
	
	/**
	 * Plain facts always report context 0.
	 */
	public short getContext () { return 0; }



	/**
	 * Writes a triple element with each slot on its own line, indented two spaces deeper than the
	 * element.
	 */
	public void documentDisplay (StringBuilder sb, String indent) {
		
		sb.append(indent).append("<triple>"); 

		String	nextIndent = "\n" + indent + "  ";
		sb.append(nextIndent); subject.documentDisplay(sb, "subject"); 
		sb.append(nextIndent); predicate.documentDisplay(sb, "predicate"); 
		sb.append(nextIndent); object.documentDisplay(sb, "object");
		sb.append('\n').append(indent).append("</triple>");
	}


	/**
	 * For example "[ s, p, o ]", using each slot's toString.
	 */
	public void display (StringBuilder sb, String indent) {
		
		sb.append(indent).append("[ ").append(subject).append(", ");
		sb.append(predicate).append(", ").append(object).append(" ]");
	}
	
	
	/**	toString
	 * Returns the same text as display with no indentation.
	 */
	public String toString () {
	
		StringBuilder	sb = new StringBuilder();
		display(sb, "");
		return sb.toString();
	}


	/**	Inner class
	 */
	public static class SortedFactIterator implements Iterator<Fact>, Iterable<Fact> {
	
		/**
		 * Only the first i entries are filled. When the source yields fewer than size facts, the
		 * tail stays null.
		 */
		private	Fact[]	factArray;								// Fact list in sorted order
		private	int	position = 0;	// The next fact to return  
	
	
		/** Constructor
		 * Extract up to size facts from the supplied source and return them sorted.
		 */
		public SortedFactIterator (Iterator<Fact> facts, int size, boolean ascending) {
		
			super(); 
			// size must not be negative. Facts beyond size are never read from the source.
			factArray = new Fact[size];
			int i = 0;
			while (facts.hasNext() && i < size)
				factArray[i++] = facts.next();			
			
			CompareFacts	c = new CompareFacts(ascending);
			// Only the filled prefix is sorted, so the comparator never sees the null tail.
			Arrays.sort(factArray, 0, i, c);
			// A failed comparison counts as "greater" and the sort still finishes. The only trace
			// is this log line.
			if (!c.success) log.error("Unable to sort the facts in " + (ascending ? "ascending" : "descending") + " order.");
			
	                // Skip over null entries so hasNext can simply check if the offset is into the array.
	
	                for (position = 0; position < factArray.length && factArray[position] == null; ++position)
	                        ;
		}

	
		/** hasNext
		 * Return true if there are more entries in the list.
		 */
		public boolean hasNext () { return position < factArray.length; }
	
		
		/** next
		 * Return the next entry in the list.
		 */
		public Fact next ()
		// Throws NoSuchElementException
		{		
			// Once the null tail is reached, position equals the length, so hasNext and this check
			// agree.
			if (position >= factArray.length) throw new NoSuchElementException();
			
			Fact fact = factArray[position];
			
	               // Skip over null entries
	            
	            for (++position; position < factArray.length && factArray[position] == null; ++position)
	                    ;
	            
	            return fact;
		}
	
			
		/** remove
		 * Not supported.
		 */
		public void remove () throws UnsupportedOperationException { throw new UnsupportedOperationException(); }
	
			
		/** iterator
		 * Allows the list to be used in a "for" loop (but "remove" is not supported).
		 */
		public Iterator<Fact> iterator () { return this; }

	}


	/** Inner class
	 * Inner class to compare facts for sorting.
	 */
	public static final class CompareFacts implements Comparator<Fact>, Serializable {
	
		private static final long serialVersionUID = 1L;
	    /**
	     * Set false by any failed comparison and never reset. Use a fresh instance for each sort.
	     */
	    public boolean	success = true;
	    private boolean ascending = true;

	    public CompareFacts (boolean ascending) { super(); this.ascending = ascending; }
		
	    public int compare (Fact fact1, Fact fact2) {
			
			try {
				
				// Orders facts by their display text, so the subject's text decides first. For
				// example, "[ a, z, z ]" sorts before "[ b, a, a ]".
				int compare = fact1.toString().compareTo(fact2.toString());
				return ascending ? compare : -compare;
				
			} catch (Exception exception) { success = false; return 1; }
	    }
	}
	
	
}  // EOF

package com.beldevel.bvr.vertex;

import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.thing.Thing;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold candidate fact expressions.
 *
 */
public class ExFacts {
	/** All candidate facts for this node. */
	private List<ExFact> facts;
	
	/**
	 * One shared empty set; the no-argument constructor is private so that this instance is the
	 * only empty one built here.
	 */
	public static final ExFacts empty = new ExFacts();
	
	/**
	 * Constructor.  Empty.
	 */
	private ExFacts() {
		this.facts = new ArrayList<ExFact>(0);
	}
	
	/**
	 * Constructor.  With a single initial candidate.
	 * @param fact First candidate to add.
	 */
	public ExFacts(ExFact fact) {
		this.facts = new ArrayList<ExFact>(1);
		
		this.facts.add(fact);
	}

	/**
	 * Constructor.
	 * @param facts Existing candidate facts
	 * @param oldLoc Location of the slot to constrain.
	 * @param value New constant value
	 */
	public ExFacts(ExFacts facts, SlotPosition oldLoc, Thing value) {
		// Each candidate is mapped one to one, so the size is unchanged.
		this.facts = new ArrayList<ExFact>(facts.facts.size());
		
		for (ExFact fact: facts.facts) {
			this.facts.add(new ExFact(fact, oldLoc, value));
		}
	}
	
	/**
	 * Constructor.
	 * @param facts Existing candidate facts
	 * @param oldLoc Location of the variables.
	 * @param newLoc New location of the variables.
	 */
	public ExFacts(ExFacts facts, SlotPosition oldLoc, SlotPosition newLoc) {
		this.facts = new ArrayList<ExFact>(facts.facts.size());
		
		for (ExFact fact: facts.facts) {
			this.facts.add(new ExFact(fact, oldLoc, newLoc));
		}
	}
	
	/**
	 * Constructor.  All left facts plus the right facts not already inferable from the left.
	 * @param leftFacts First set of candidate facts.
	 * @param rightFacts Second set of candidate facts.
	 */
	public ExFacts(ExFacts leftFacts, ExFacts rightFacts) {
		// Every left fact is kept, including repeats. A right fact is added only when no left fact
		// equals it; repeats within the right side are not checked against each other.
		this.facts = new ArrayList<ExFact>(leftFacts.facts.size() + rightFacts.facts.size());
		
		this.facts.addAll(leftFacts.facts);
		
		for (ExFact rightFact: rightFacts.facts) {
			if (!leftFacts.canInfer(rightFact)) {
				this.facts.add(rightFact);
			}
		}
	}
	
	/**
	 * Test if all of the other facts are covered by this set of facts.
	 * @param otherFacts
	 * @return True if every one of the other facts has a match in this set.
	 */
	public boolean canInfer(ExFacts otherFacts) {
		// An empty other set is always inferable.
		for (ExFact otherFact: otherFacts.facts) {
			if (!canInfer(otherFact)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Test if the given fact is accounted for by an effectively equivalent fact in this set of facts.
	 * @param otherFact
	 * @return True if there is a match.
	 */
	public boolean canInfer(ExFact otherFact) {
		// Linear search by equals; an empty set infers nothing.
		for (ExFact myFact: this.facts) {
			if (myFact.equals(otherFact)) {
				return true;
			}
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Convert to a set notation
		StringBuilder strings = new StringBuilder("{");
		// Gives a space-separated list, e.g. "{(a, b, c) (d, e, f)}". An empty set gives "{}".
		String blech = "";
		for (ExFact candidate: facts) {
			strings.append(blech).append(candidate.toString());
			blech = " ";
		}
		strings.append("}");
		return strings.toString();
	}
}

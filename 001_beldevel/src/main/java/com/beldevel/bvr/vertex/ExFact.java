package com.beldevel.bvr.vertex;

import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.thing.Thing;

/**
 * Expression fact is a candidate for a given fact.
 *
 */
public class ExFact {
	private ExEntity subject;
	private ExEntity predicate;
	private ExEntity object;
	
	/**
	 * Constructor.  Slots are unconstrained.
	 */
	public ExFact() {
		// Every slot starts unconstrained.
		this.subject = new ExNull();
		this.predicate = new ExNull();
		this.object = new ExNull();
	}

	/**
	 * Constructor.  Values determine how the slots are bound.
	 * @param subject Subject unknown or constrained to a constant value.
	 * @param predicate Predicate unknown or constrained to a constant value.
	 * @param object Object unknown or constrained to a constant value.
	 */
	public ExFact(ExEntity subject, ExEntity predicate, ExEntity object) {
		// A null slot becomes an ExNull, so equals and hashCode never meet null.
		if (subject == null) {
			this.subject = new ExNull();
		} else {
			this.subject = subject;
		}
		if (predicate == null) {
			this.predicate = new ExNull();
		} else {
			this.predicate = predicate;
		}
		if (object == null) {
			this.object = new ExNull();
		} else {
			this.object = object;
		}
	}

	/**
	 * Constructor.  Current values plus new constraint.
	 * @param expression Existing candidate fact.
	 * @param oldLoc Location of the slot to constrain.
	 * @param value The constant value to bind the slot to.
	 */
	public ExFact(ExFact expression, SlotPosition oldLoc, Thing value) {
		// The entity references are shared with the source fact. Only the chosen slot is replaced
		// by a new constrained entity.
		subject = expression.subject;
		predicate = expression.predicate;
		object = expression.object;
		
		switch(oldLoc) {
		case SUBJECT:
			subject = subject.constrain(value);
			break;
		case PREDICATE:
			predicate = predicate.constrain(value);
			break;
		case OBJECT:
			object = object.constrain(value);
			break;
		default:
		}
	}
	
	/**
	 * Constructor.  Current values plus moving slots constraints to new location.
	 * @param expression Existing candidate fact.
	 * @param oldLoc Location of the variables.
	 * @param newLoc New location of the variable.
	 */
	public ExFact(ExFact expression, SlotPosition oldLoc, SlotPosition newLoc) {
		// The entity at oldLoc is copied into newLoc, and oldLoc keeps it too. The same position
		// for both, or any other pair, leaves the fact unchanged.
		subject = expression.subject;
		predicate = expression.predicate;
		object = expression.object;
		
		switch(oldLoc) {
		case SUBJECT:
			switch(newLoc) {
			case PREDICATE:
				predicate = subject;
				break;
			case OBJECT:
				object = subject;
				break;
			default:
			}
			break;
		case PREDICATE:
			switch(newLoc) {
			case SUBJECT:
				subject = predicate;
				break;
			case OBJECT:
				object = predicate;
				break;
			default:
			}
			break;
		case OBJECT:
			switch(newLoc) {
			case SUBJECT:
				subject = object;
				break;
			case PREDICATE:
				predicate = object;
				break;
			default:
			}
			break;
		default:
		}
	}
	
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ExFact)) {
			return false;
		}
		ExFact that = (ExFact) obj;
		
		return (this.subject.equals(that.subject) && this.predicate.equals(that.predicate) && this.object.equals(that.object));
	}
	
	public int hashCode() {
		// XOR ignores slot order. For example, (A, B, C) and (B, A, C) hash alike, and equals
		// tells them apart.
		return this.subject.hashCode() ^ this.predicate.hashCode() ^ this.object.hashCode();
	}
	
	public String toString() {
		return "(" + this.subject + ", " + this.predicate + ", " + this.object + ")"; 
	}
}

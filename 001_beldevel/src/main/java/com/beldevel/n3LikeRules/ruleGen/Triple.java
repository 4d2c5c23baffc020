package com.beldevel.n3LikeRules.ruleGen;

/**
 * A BoxTurtle triple: a fact, or a pattern in the body or head of a rule.
 */
public class Triple {
	private Term subject;
	private Term predicate;
	private Term object;

	public Triple(Term subject, Term predicate, Term object) {
		this.subject = subject;
		this.predicate = predicate;
		this.object = object;
	}

	/**
	 * @param indent - the indentation of the element
	 * @return - the BVR triple element of this triple
	 */
	public String toBVR(String indent) {
		return toBVR(indent, "triple");
	}

	/**
	 * @param indent - the indentation of the element
	 * @param tag - the element name: triple, or assert in a rule head
	 * @return - the BVR element of this triple with its subject, predicate and object
	 */
	public String toBVR(String indent, String tag) {
		String inner = indent + BvrUtil.INDENT;
		StringBuilder sb = new StringBuilder();
		sb.append(indent).append('<').append(tag).append(">\n");
		sb.append(subject.toBVR(inner, "subject"));
		sb.append(predicate.toBVR(inner, "predicate"));
		sb.append(object.toBVR(inner, "object"));
		sb.append(indent).append("</").append(tag).append(">\n");
		return sb.toString();
	}
}

package com.beldevel.n3LikeRules.ruleGen;

import java.util.ArrayList;

/**
 * A BoxTurtle rule { body } => { head }: the triple patterns of the body are
 * matched, and those of the head are asserted.
 */
public class Rule {
	private ArrayList<Triple> body = new ArrayList<Triple>();
	private ArrayList<Triple> head = new ArrayList<Triple>();

	public void addBody(Triple triple) {
		body.add(triple);
	}

	public void addHead(Triple triple) {
		head.add(triple);
	}

	/**
	 * @return - the BVR rule element: the body patterns as triple elements in
	 * the body element, the head patterns as assert elements in the head element
	 */
	public String toBVR() {
		StringBuilder sb = new StringBuilder("<rule>\n");
		sb.append(BvrUtil.INDENT).append("<body>\n");
		for (Triple triple : body) {
			sb.append(triple.toBVR(BvrUtil.INDENT + BvrUtil.INDENT));
		}
		sb.append(BvrUtil.INDENT).append("</body>\n");
		sb.append(BvrUtil.INDENT).append("<head>\n");
		for (Triple triple : head) {
			sb.append(triple.toBVR(BvrUtil.INDENT + BvrUtil.INDENT, "assert"));
		}
		sb.append(BvrUtil.INDENT).append("</head>\n");
		sb.append("</rule>\n");
		return sb.toString();
	}
}

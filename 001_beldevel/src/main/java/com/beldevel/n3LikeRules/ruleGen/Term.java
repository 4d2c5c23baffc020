package com.beldevel.n3LikeRules.ruleGen;

import com.beldevel.bvr.thing.ThingFactory;

/**
 * A term of a BoxTurtle triple: a resource (full IRI or prefixed name),
 * a variable, or a literal with an optional datatype or language.
 */
public class Term {
	private static final int RESOURCE = 0;
	private static final int VARIABLE = 1;
	private static final int LITERAL = 2;

	private int kind;
	private String value;
	private String datatype;
	private String lang;

	private Term(int kind, String value, String datatype, String lang) {
		this.kind = kind;
		this.value = value;
		this.datatype = datatype;
		this.lang = lang;
	}

	/**
	 * @param name - a full IRI (without angle brackets) or a prefixed name
	 */
	public static Term resource(String name) {
		return new Term(RESOURCE, name, null, null);
	}

	/**
	 * @param name - the variable name without its '?'
	 */
	public static Term variable(String name) {
		return new Term(VARIABLE, name, null, null);
	}

	/**
	 * @param text - the lexical form
	 * @param datatype - a full IRI or prefixed name of the datatype, or null
	 * @param lang - the language tag, or null
	 */
	public static Term literal(String text, String datatype, String lang) {
		return new Term(LITERAL, text, datatype, lang);
	}

	/**
	 * @param indent - the indentation of the element
	 * @param tag - the slot: subject, predicate or object
	 * @return - the BVR slot element of this term
	 */
	public String toBVR(String indent, String tag) {
		StringBuilder sb = new StringBuilder(indent);
		sb.append('<').append(tag);
		switch (kind) {
		case RESOURCE:
			sb.append(" resource=\"").append(ThingFactory.escapeXML(value)).append("\"/>\n");
			break;
		case VARIABLE:
			sb.append(" variable=\"").append(ThingFactory.escapeXML(value)).append("\"/>\n");
			break;
		default:
			if (datatype != null) {
				sb.append(" datatype=\"").append(ThingFactory.escapeXML(datatype)).append('"');
			}
			if (lang != null) {
				sb.append(" xml:lang=\"").append(ThingFactory.escapeXML(lang)).append('"');
			}
			sb.append('>').append(ThingFactory.escapeXML(value));
			sb.append("</").append(tag).append(">\n");
			break;
		}
		return sb.toString();
	}
}

package com.beldevel.bvr.store;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Abbr;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.BlankAsset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.IdentifierRange;
import com.beldevel.bvr.thing.Language;
import com.beldevel.bvr.thing.NamedAsset;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.bvr.util.BaseLogger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/**
 * A fact base holds the facts (triples) asserted into and inferred by a
 * Rete network, each fact once. The facts are handed out in the fact
 * order of the base: in insertion order (RANDOM), or sorted ascending or
 * descending by their text.
 * <P>
 * The fact base writes its facts as text, as BaseVISor XML triples
 * and as the body of an RDF/XML document.
 */
public abstract class FactBase implements Iterable<Fact> {

	private static final BaseLogger log = new BaseLogger(FactBase.class);

	/** The order in which the facts are handed out. */
	protected SortOrder factOrder = SortOrder.RANDOM;

	/**
	 * Inserts a fact unless the fact base holds it already.
	 * @param fact the fact to insert
	 * @return true if the fact was already in the fact base (and nothing
	 * changed), false if it was inserted
	 */
	public abstract boolean insert(Fact fact);

	/**
	 * Removes a fact from the fact base.
	 * @param fact the fact to remove
	 * @return true if the fact was not in the fact base (and nothing
	 * changed), false if it was removed
	 */
	public abstract boolean remove(Fact fact);

	/**
	 * Queues a fact for insertion; the queued facts are inserted by
	 * the next call of synch().
	 * @param fact the fact to insert later
	 */
	public abstract void asynchronousInsert(Fact fact);

	/**
	 * Inserts the facts queued by asynchronousInsert.
	 */
	public abstract void synch();

	/**
	 * @return the number of facts in the fact base
	 */
	public abstract int size();

	/**
	 * @return the facts in a new array, in the fact order
	 */
	public abstract Fact[] getFacts();

	/**
	 * @return an iterator over the facts, in the fact order
	 */
	public abstract Iterator<Fact> iterator();

	/**
	 * @return the order in which the facts are handed out
	 */
	public SortOrder getFactOrder() {
		return factOrder;
	}

	/**
	 * Sets the order in which the facts are handed out.
	 * @param order the fact order
	 */
	public void setFactOrder(SortOrder order) {
		this.factOrder = order;
	}

	// ************************************************************************
	// * Output
	// ************************************************************************

	/**
	 * Displays the facts, one a line.
	 * @param sb the builder receiving the display
	 * @param indent the indentation of each line
	 */
	public void display(StringBuilder sb, String indent) {
		for (Fact fact : getFacts()) {
			fact.display(sb, indent);
			sb.append('\n');
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		display(sb, "");
		return sb.toString();
	}

	/**
	 * Writes the facts as text, one a line, with the prefixed names of the
	 * resources expanded to full URIs.
	 * @param names the prefixes to expand
	 * @return the text of the facts
	 */
	public String toExpanded(AbbrMap names) {
		StringBuilder sb = new StringBuilder();
		for (Fact fact : getFacts()) {
			sb.append("[ ").append(expand(fact.getSubject(), names));
			sb.append(", ").append(expand(fact.getPredicate(), names));
			sb.append(", ").append(expand(fact.getObject(), names));
			sb.append(" ]\n");
		}
		return sb.toString();
	}

	private static String expand(Thing thing, AbbrMap names) {
		if (thing instanceof NamedAsset)
			return names.expand(thing.toString());
		return thing.toString();
	}

	/**
	 * Writes the facts as a BaseVISor document of triples, declaring the
	 * global prefixes on the root element.
	 * @param names the prefixes in use
	 * @return the XML document
	 */
	public String toXML(AbbrMap names) {
		StringBuilder sb = new StringBuilder();
		sb.append("<BaseVISor\n");
		names.displayGlobalDeclarations(sb, "  ");
		sb.append(">\n");
		for (Fact fact : getFacts()) {
			fact.documentDisplay(sb, "  ");
			sb.append('\n');
		}
		sb.append("</BaseVISor>");
		return sb.toString();
	}

	/**
	 * Writes the facts as RDF/XML descriptions, the facts of a subject
	 * grouped in one rdf:Description. The result goes inside an rdf:RDF
	 * element that declares the global prefixes of <code>names</code>
	 * (among them rdf). Facts with a literal or blank predicate or a
	 * literal subject cannot be written in RDF/XML and are left out.
	 * @param names the prefixes declared on the enclosing rdf:RDF element
	 * @param factory the factory giving the full URIs of the resources
	 * @return the rdf:Description elements
	 */
	public String toRDF(AbbrMap names, ThingFactory factory) {
		Map<Thing, List<Fact>> bySubject = new LinkedHashMap<Thing, List<Fact>>();
		for (Fact fact : getFacts()) {
			List<Fact> facts = bySubject.get(fact.getSubject());
			if (facts == null) {
				facts = new ArrayList<Fact>();
				bySubject.put(fact.getSubject(), facts);
			}
			facts.add(fact);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Thing, List<Fact>> entry : bySubject.entrySet()) {
			if (!isNode(entry.getKey()))
				continue;
			StringBuilder properties = new StringBuilder();
			for (Fact fact : entry.getValue())
				appendProperty(properties, fact, names, factory);
			if (properties.length() == 0)
				continue;
			appendDescriptionStart(sb, entry.getKey(), factory);
			sb.append(properties);
			sb.append("  </rdf:Description>\n");
		}
		return sb.toString();
	}

	/**
	 * Writes the facts as RDF/XML descriptions, one rdf:Description a fact,
	 * in a single pass without grouping. The result goes inside an rdf:RDF
	 * element as for toRDF.
	 * @param names the prefixes declared on the enclosing rdf:RDF element
	 * @param factory the factory giving the full URIs of the resources
	 * @return the rdf:Description elements
	 */
	public String toRDFFast(AbbrMap names, ThingFactory factory) {
		StringBuilder sb = new StringBuilder();
		StringBuilder property = new StringBuilder();
		for (Fact fact : this) {
			if (!isNode(fact.getSubject()))
				continue;
			property.setLength(0);
			appendProperty(property, fact, names, factory);
			if (property.length() == 0)
				continue;
			appendDescriptionStart(sb, fact.getSubject(), factory);
			sb.append(property);
			sb.append("  </rdf:Description>\n");
		}
		return sb.toString();
	}

	/** A subject can be written in RDF/XML if it is a resource. */
	private static boolean isNode(Thing thing) {
		return thing instanceof NamedAsset || thing instanceof BlankAsset;
	}

	private static void appendDescriptionStart(StringBuilder sb, Thing subject, ThingFactory factory) {
		sb.append("  <rdf:Description");
		appendNode(sb, "about", (Asset)subject, factory);
		sb.append(">\n");
	}

	/** Appends rdf:about/rdf:resource or rdf:nodeID for a resource. */
	private static void appendNode(StringBuilder sb, String attribute, Asset asset, ThingFactory factory) {
		if (asset instanceof BlankAsset) {
			sb.append(" rdf:nodeID=\"blank");
			sb.append(IdentifierRange.getBlankSequenceNumber(asset.getIdentifier())).append('"');
		}
		else {
			sb.append(" rdf:").append(attribute).append("=\"");
			sb.append(ThingFactory.escapeXML(factory.getFullString(asset))).append('"');
		}
	}

	/**
	 * Appends the property element of a fact, or nothing if the
	 * predicate cannot be written as an XML element name.
	 */
	private static void appendProperty(StringBuilder sb, Fact fact, AbbrMap names, ThingFactory factory) {
		if (!(fact.getPredicate() instanceof NamedAsset)) {
			log.warn("The fact " + fact + " has no resource as predicate and cannot be written in RDF/XML.");
			return;
		}
		String uri = factory.getFullString(fact.getPredicate());
		int split = localNameStart(uri);
		if (split >= uri.length()) {
			log.warn("The predicate " + uri + " cannot be written as an XML element name.");
			return;
		}
		String namespace = uri.substring(0, split);
		String local = uri.substring(split);
		String prefix = names.getAbbreviation(namespace);
		String tag;
		String declaration = "";
		if (prefix != null && prefix.length() > 0 && uri.equals(names.expand(prefix + ":" + local))) {
			tag = prefix + ":" + local;
		}
		else {
			tag = "ns:" + local;
			declaration = " xmlns:ns=\"" + ThingFactory.escapeXML(namespace) + "\"";
		}
		sb.append("    <").append(tag).append(declaration);
		Thing object = fact.getObject();
		if (object instanceof Asset) {
			appendNode(sb, "resource", (Asset)object, factory);
			sb.append("/>\n");
			return;
		}
		Data data = object.toData();
		String text = object.toString();
		if (data != null && data.getType() == ThingType.PLAIN) {
			String language = Language.extractLangFromPlain(text);
			if (language != null) {
				text = text.substring(0, text.lastIndexOf('@'));
				sb.append(" xml:lang=\"").append(language).append('"');
			}
		}
		else if (data != null && data.getType().isXSD()) {
			sb.append(" rdf:datatype=\"").append(Abbr.xsdName).append(data.getType()).append('"');
		}
		sb.append('>').append(ThingFactory.escapeXML(text));
		sb.append("</").append(tag).append(">\n");
	}

	/**
	 * Finds where the local name of a URI starts: the longest tail that is
	 * an XML name without a colon.
	 * @return the start of the local name, or the length of the URI if
	 * there is none
	 */
	private static int localNameStart(String uri) {
		int start = uri.length();
		while (start > 0) {
			char c = uri.charAt(start - 1);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')
				start--;
			else
				break;
		}
		while (start < uri.length()) {
			char c = uri.charAt(start);
			if (Character.isLetter(c) || c == '_')
				break;
			start++;
		}
		return start;
	}
}

package com.beldevel.n3LikeRules.ruleGen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed BoxTurtle document: its prefix declarations, its facts and its rules,
 * each in the order of the document.
 */
public class RuleDoc {
	private Map<String, String> prefixMap = new LinkedHashMap<String, String>();
	private ArrayList<Triple> triples = new ArrayList<Triple>();
	private ArrayList<Rule> rules = new ArrayList<Rule>();

	/**
	 * Declare a prefix; a later declaration of the same prefix replaces the earlier one.
	 * @param prefix - the prefix without its colon ("" for the empty prefix)
	 * @param namespace - the IRI the prefix stands for
	 */
	public void addPrefix(String prefix, String namespace) {
		prefixMap.put(prefix, namespace);
	}

	public void addTriple(Triple triple) {
		triples.add(triple);
	}

	public void addRule(Rule rule) {
		rules.add(rule);
	}

	/**
	 * @return - a map from the declared prefixes to their namespaces
	 */
	public Map<String, String> getPrefixMap() {
		return prefixMap;
	}

	/**
	 * @return - the facts of the document
	 */
	public ArrayList<Triple> getTriples() {
		return triples;
	}

	/**
	 * @return - the rules of the document
	 */
	public ArrayList<Rule> getRules() {
		return rules;
	}
}

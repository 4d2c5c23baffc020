/*
 * Holds a fixed set of OWL 2 syntax names and answers membership checks. Matching is exact and
 * case-sensitive, so "owl2" and "OWL2" are supported while "Owl2" is not.
 */
package com.beldevel.bvr;

import java.util.HashSet;
import java.util.Set;

public class SupportedOwl2Syntices {

	private final static Set<String> supportedSyntaxes;
	
	static {
		supportedSyntaxes = new HashSet<String>();
		supportedSyntaxes.add("owl2RdfXml");
		supportedSyntaxes.add("owl2OwlXml");
		supportedSyntaxes.add("owl2Func");
		supportedSyntaxes.add("owl2turtle");
		supportedSyntaxes.add("owl2");
		supportedSyntaxes.add("OWL2");
	}
	
	public static boolean isSupported(String text) { return supportedSyntaxes.contains(text); }
	
}

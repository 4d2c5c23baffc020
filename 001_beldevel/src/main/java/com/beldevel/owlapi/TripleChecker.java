/*
 * Classifies IRI strings against fixed sets of OWL, RDF Schema and RDF vocabulary names, and
 * answers two narrower questions about names and triples. Each check method tests a namespace
 * prefix, strips it by a length constant from VisConstants and looks the local name up in the
 * matching set, returning 0, 1 or 2. useAsPredicate looks only at the character after the last
 * '#', and isAxiom matches rdf:type triples whose subject is a listed annotation IRI. The lookup
 * sets are static and filled once when the class loads, so every instance shares them.
 */
package com.beldevel.owlapi;

import com.beldevel.bvr.thing.ThingFactory;

import java.util.HashSet;
import java.util.Set;

public class TripleChecker {

	private ThingFactory tf;

	/**
	 * Local names only, without the namespace; the stripped part of an IRI must match an entry
	 * exactly, case included.
	 */
	static Set<String> owlVolcabulary = new HashSet<String>();
	static {
		owlVolcabulary.add("AllDifferent");
		owlVolcabulary.add("AllDisjointClasses");
		owlVolcabulary.add("AllDisjointProperties");
		owlVolcabulary.add("Annotation");
		owlVolcabulary.add("AnnotationProperty");
		owlVolcabulary.add("AntisymmetricProperty");
		owlVolcabulary.add("AsymmetricProperty");
		owlVolcabulary.add("Axiom");
		owlVolcabulary.add("Class");
		owlVolcabulary.add("DataRange");
		owlVolcabulary.add("DataRestriction");
		owlVolcabulary.add("Datatype");
		owlVolcabulary.add("DatatypeProperty");
		owlVolcabulary.add("DeprecatedClass");
		owlVolcabulary.add("DeprecatedProperty");
		owlVolcabulary.add("FunctionalDataProperty");
		owlVolcabulary.add("FunctionalObjectProperty");
		owlVolcabulary.add("FunctionalProperty");
		owlVolcabulary.add("Individual");
		owlVolcabulary.add("InverseFunctionalProperty");
		owlVolcabulary.add("IrreflexiveProperty");
		owlVolcabulary.add("NamedIndividual");
		owlVolcabulary.add("NegativeDataPropertyAssertion");
		owlVolcabulary.add("NegativeObjectPropertyAssertion");
		owlVolcabulary.add("NegativePropertyAssertion");
		owlVolcabulary.add("Nothing");
		owlVolcabulary.add("ObjectProperty");
		owlVolcabulary.add("ObjectRestriction");
		owlVolcabulary.add("Ontology");
		owlVolcabulary.add("OntologyProperty");
		owlVolcabulary.add("ReflexiveProperty");
		owlVolcabulary.add("Restriction");
		owlVolcabulary.add("SelfRestriction");
		owlVolcabulary.add("SymmetricProperty");
		owlVolcabulary.add("Thing");
		owlVolcabulary.add("TransitiveProperty");
		owlVolcabulary.add("allValuesFrom");
		owlVolcabulary.add("annotatedProperty");
		owlVolcabulary.add("annotatedSource");
		owlVolcabulary.add("annotatedTarget");
		owlVolcabulary.add("assertionProperty");
		owlVolcabulary.add("backwardCompatibleWith");
		owlVolcabulary.add("bottomDataProperty");
		owlVolcabulary.add("bottomObjectProperty");
		owlVolcabulary.add("cardinality");
		owlVolcabulary.add("complementOf");
		owlVolcabulary.add("dataPropertyDomain");
		owlVolcabulary.add("dataPropertyRange");
		owlVolcabulary.add("datatypeComplementOf");
		owlVolcabulary.add("declaredAs");
		owlVolcabulary.add("deprecated");
		owlVolcabulary.add("differentFrom");
		owlVolcabulary.add("disjointDataProperties");
		owlVolcabulary.add("disjointObjectProperties");
		owlVolcabulary.add("disjointUnionOf");
		owlVolcabulary.add("disjointWith");
		owlVolcabulary.add("distinctMembers");
		owlVolcabulary.add("equivalentClass");
		owlVolcabulary.add("equivalentDataProperty");
		owlVolcabulary.add("equivalentObjectProperty");
		owlVolcabulary.add("equivalentProperty");
		owlVolcabulary.add("equvialentClass");
		owlVolcabulary.add("hasKey");
		owlVolcabulary.add("hasSelf");
		owlVolcabulary.add("hasValue");
		owlVolcabulary.add("imports");
		owlVolcabulary.add("incompatibleWith");
		owlVolcabulary.add("intersectionOf");
		owlVolcabulary.add("inverseObjectPropertyExpression");
		owlVolcabulary.add("inverseOf");
		owlVolcabulary.add("maxCardinality");
		owlVolcabulary.add("maxQualifiedCardinality");
		owlVolcabulary.add("members");
		owlVolcabulary.add("minCardinality");
		owlVolcabulary.add("minQualifiedCardinality");
		owlVolcabulary.add("object");
		owlVolcabulary.add("objectPropertyDomain");
		owlVolcabulary.add("objectPropertyRange");
		owlVolcabulary.add("onClass");
		owlVolcabulary.add("onDataRange");
		owlVolcabulary.add("onDataType");
		owlVolcabulary.add("onDatatype");
		owlVolcabulary.add("onProperties");
		owlVolcabulary.add("onProperty");
		owlVolcabulary.add("oneOf");
		owlVolcabulary.add("predicate");
		owlVolcabulary.add("priorVersion");
		owlVolcabulary.add("propertyChain");
		owlVolcabulary.add("propertyChainAxiom");
		owlVolcabulary.add("propertyDisjoinWith");
		owlVolcabulary.add("propertyDisjointWith");
		owlVolcabulary.add("qualifiedCardinality");
		owlVolcabulary.add("sameAs");
		owlVolcabulary.add("someValuesFrom");
		owlVolcabulary.add("sourceIndividual");
		owlVolcabulary.add("subClassOf");
		owlVolcabulary.add("subDataPropertyOf");
		owlVolcabulary.add("subObjectPropertyOf");
		owlVolcabulary.add("subject");
		owlVolcabulary.add("targetIndividual");
		owlVolcabulary.add("targetValue");
		owlVolcabulary.add("topDataProperty");
		owlVolcabulary.add("topObjectProperty");
		owlVolcabulary.add("unionOf");
		owlVolcabulary.add("versionIRI");
		owlVolcabulary.add("versionInfo");
		owlVolcabulary.add("withRestrictions");
	}

	/**
	 * RDF Schema and RDF local names; membership properties such as rdf:_1 are not listed because
	 * checkRdfVocab recognises them by pattern.
	 */
	static Set<String> rdfsVolcabulary = new HashSet<String>();
	static Set<String> rdfVolcabulary = new HashSet<String>();
	static {
		rdfsVolcabulary.add("Class");
		rdfsVolcabulary.add("Container");
		rdfsVolcabulary.add("ContainerMembershipProperty");
		rdfsVolcabulary.add("Datatype");
		rdfsVolcabulary.add("Literal");
		rdfsVolcabulary.add("Resource");
		rdfsVolcabulary.add("comment");
		rdfsVolcabulary.add("domain");
		rdfsVolcabulary.add("isDefinedBy");
		rdfsVolcabulary.add("label");
		rdfsVolcabulary.add("member");
		rdfsVolcabulary.add("range");
		rdfsVolcabulary.add("seeAlso");
		rdfsVolcabulary.add("subClassOf");
		rdfsVolcabulary.add("subPropertyOf");
		
		rdfVolcabulary.add("Alt");
		rdfVolcabulary.add("Bag");
		rdfVolcabulary.add("Class");
		rdfVolcabulary.add("List");
		rdfVolcabulary.add("PlainLiteral");
		rdfVolcabulary.add("Property");
		rdfVolcabulary.add("Seq");
		rdfVolcabulary.add("Statement");
		rdfVolcabulary.add("XMLLiteral");
		rdfVolcabulary.add("first");
		rdfVolcabulary.add("nil");
		rdfVolcabulary.add("object");
		rdfVolcabulary.add("predicate");
		rdfVolcabulary.add("rest");
		rdfVolcabulary.add("subject");
		rdfVolcabulary.add("type");
		rdfVolcabulary.add("value");
	}
	
	/**
	 * Full IRIs, unlike the vocabulary sets; isAxiom tests subjects against apTripleSubj.
	 */
	static Set<String> apTripleSubj = new HashSet<String>();
	static Set<String> apTripleObj = new HashSet<String>(); 	
	static {
		apTripleSubj.add("http://www.w3.org/2000/01/rdf-schema#comment");
		apTripleSubj.add("http://www.w3.org/2000/01/rdf-schema#isDefinedBy");
		apTripleSubj.add("http://www.w3.org/2000/01/rdf-schema#seeAlso");
		apTripleSubj.add("http://www.w3.org/2002/07/owl#priorVersion");
		apTripleSubj.add("http://www.w3.org/2002/07/owl#incompatibleWith");
		apTripleSubj.add("http://www.w3.org/2000/01/rdf-schema#label");
		apTripleSubj.add("http://www.w3.org/2002/07/owl#versionInfo");
		apTripleSubj.add("http://www.w3.org/2002/07/owl#deprecated");
		apTripleSubj.add("http://www.w3.org/2002/07/owl#AnnotationProperty");
		apTripleSubj.add("http://www.w3.org/2002/07/owl#backwardCompatibleWith");
	
		apTripleObj.add("http://www.w3.org/2000/01/rdf-schema#comment");
		apTripleObj.add("http://www.w3.org/2000/01/rdf-schema#isDefinedBy");
		apTripleObj.add("http://www.w3.org/2000/01/rdf-schema#seeAlso");
		apTripleObj.add("http://www.w3.org/2002/07/owl#priorVersion");
		apTripleObj.add("http://www.w3.org/2002/07/owl#incompatibleWith");
		apTripleObj.add("http://www.w3.org/2000/01/rdf-schema#label");
		apTripleObj.add("http://www.w3.org/2002/07/owl#versionInfo");
		apTripleObj.add("http://www.w3.org/2002/07/owl#deprecated");
		apTripleObj.add("http://www.w3.org/2002/07/owl#AnnotationProperty");
		apTripleObj.add("http://www.w3.org/2002/07/owl#backwardCompatibleWith");
	}
	

	/**
	 * Package-private, so only classes in this package can create a checker.
	 */
	TripleChecker(ThingFactory tf) {

		this.tf = tf;
	}

	// 0: known OWL vocabulary, 1: other name in the OWL namespace, 2: not in the OWL namespace
	int checkOwlVocab(String range) {
		// The substring relies on OWL_PREFIX_LEN equalling the length of this namespace string; an
		// IRI that is exactly the namespace gets 1. For example owl:sameAs gives 0, owl:Foo gives
		// 1 and any RDF Schema IRI gives 2.
		if (range.startsWith("http://www.w3.org/2002/07/owl#")) {
			if (range.length() > VisConstants.OWL_PREFIX_LEN &&
					owlVolcabulary.contains(range.substring(VisConstants.OWL_PREFIX_LEN)))
				return 0;
			else
				return 1;
		} else
			return 2;
	}

	
	// 0: known RDFS vocabulary, 1: other name in the RDFS namespace, 2: not in the RDFS namespace
	int checkRdfsVocab(String range) {
		// Same scheme with RDFS_PREFIX_LEN: rdfs:label gives 0, rdfs:foo gives 1 and an OWL IRI
		// gives 2.
		if (range.startsWith("http://www.w3.org/2000/01/rdf-schema#")) {
			if (range.length() > VisConstants.RDFS_PREFIX_LEN &&
					rdfsVolcabulary.contains(range.substring(VisConstants.RDFS_PREFIX_LEN)))
				return 0;
			else
				return 1;
		} else
			return 2;
	}

	// 0: known RDF vocabulary or a membership property rdf:_n, 1: other name in the RDF namespace,
	// 2: not in the RDF namespace
	int checkRdfVocab(String range) {
		if (range.startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns#")) {
			// Listed names are matched first, so rdf:type gives 0 before the membership test runs.
			if (range.length() > VisConstants.RDF_PREFIX_LEN && rdfVolcabulary.contains(range.substring(VisConstants.RDF_PREFIX_LEN)))
				return 0;
			// A membership property needs at least one character after the first local character,
			// so rdf:_ alone falls through to 1.
			if (range.length() > VisConstants.RDF_PREFIX_LEN +1) {
				// Every character after the first local one must be a digit, else 1; then the
				// first must be '_'. So rdf:_12 gives 0, while rdf:_1a and rdf:x12 give 1.
				for (int i = VisConstants.RDF_PREFIX_LEN +1; i < range.length(); i++) {
					if (range.charAt(i) < '0' || range.charAt(i) > '9')
						return 1;
				}
				if (range.charAt(VisConstants.RDF_PREFIX_LEN) == '_')
					return 0;
				return 1;
			}
			return 1;
		} else
			return 2;
	}
	
	// only names whose local part starts with a lowercase letter are used as predicates
	boolean useAsPredicate(String p) {
		// lastIndexOf gives -1 when there is no '#', so after the increment the test reads the
		// first character; an empty string or one ending in '#' has no character at that index,
		// and charAt throws StringIndexOutOfBoundsException.
		int index = p.lastIndexOf("#");
		index++;
		// Only lowercase a to z count, so owl:sameAs passes and owl:Thing fails; the nil exclusion
		// compares the whole string p.
		if (p.charAt(index) >= 'a' && p.charAt(index) <= 'z') {
			//"nil" should not be used as predicate.
			if ("nil".equals(p))
				return false;
			else
				return true;
		} else
			return false;
	}

	// true for triples typing an annotation property as owl:AnnotationProperty
	boolean isAxiom(String s, String p, String o) {

		// Checks run predicate, subject, object and return false at the first miss: (rdfs:label,
		// rdf:type, owl:AnnotationProperty) is true, while an unlisted subject or owl:Class as
		// object gives false.
		if (!"http://www.w3.org/1999/02/22-rdf-syntax-ns#type".equals(p))
			return false;
		if (!apTripleSubj.contains(s))
			return false;
		if ("http://www.w3.org/2002/07/owl#AnnotationProperty".equals(o))
			return true;
		return false;
	}
}

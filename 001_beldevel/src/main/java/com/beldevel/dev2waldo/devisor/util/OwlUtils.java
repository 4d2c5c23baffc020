/*
 * Reads an XML ontology file and returns the default namespace declared on its root element, with
 * any trailing '#' removed. It returns null when there is no such namespace or when anything
 * fails. A shared XPath is set up once in the static block, and the one method parses the file
 * with a namespace-aware builder before running the query against it.
 */
package com.beldevel.dev2waldo.devisor.util;

import java.io.FileReader;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Utilities when working with OWL files
 *
 */
public class OwlUtils {

	private static final Logger logger = LoggerFactory.getLogger(OwlUtils.class);

	/**
	 * Selects the namespace node on the root element whose name is empty, which is the default
	 * xmlns declaration.
	 */
	private static final String OWL_XMLNS_QUERY = "/*/namespace::*[name()='']";
	private static XPath xpath = XPathFactory.newInstance().newXPath();

	static {
		// Resolves the rdf prefix, matched case-insensitively, and returns null for every other
		// prefix; the reverse lookups throw.
		xpath.setNamespaceContext(new NamespaceContext() {

			public Iterator getPrefixes(String namespaceURI) {
				throw new UnsupportedOperationException();
			}

			public String getPrefix(String namespaceURI) {
				throw new UnsupportedOperationException();
			}

			public String getNamespaceURI(String prefix) {
				if ("rdf".equalsIgnoreCase(prefix)) {
					return "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
				}
				return null;
			}

		});

	}

	public static String getNamespaces(String ontPath) {
		try {
			InputSource input = new InputSource(new FileReader(ontPath));
			// Parse without resolving external entities or DTDs
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(input);
			// For example, a root declaring xmlns="abc#" yields "abc", while a blank value or a
			// root with no default declaration yields null.
			Node n = (Node) xpath.evaluate(OWL_XMLNS_QUERY, doc, XPathConstants.NODE);
			if (n == null) {
				return null;
			}
			String ns = n.getNodeValue();
			if (!StringUtils.isNotBlank(ns)) {
				return null;
			}
			return StringUtils.removeEnd(ns.trim(), "#");

		} catch (Exception e) {
			// Parse, I/O and XPath failures are all logged and returned as null, so callers cannot
			// tell a failure from an absent namespace.
			logger.error("Error occurred while trying to find a namespace in an ontology file.", e);
			return null;
		}
	}


}

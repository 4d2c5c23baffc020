package com.beldevel;

import java.net.URI;

import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * An interface for anything wishing to process the individual RDF triples of
 * an Ontology as it is being parsed.  Also provides a few configuration methods
 * so the caller can configure it before the parse starts.
 *
 * @see #parseCompleted()
 */
public interface TripleHandler{
  
  /**
   * Handles a literal typing triple.
   *
   * @param pred the node whose value is to be typed
   * @param type the string denoting the type the literal was asserted to have
   */
  void handleLiteralTypeTriple(String pred, String type);

  /**
   * Handles a standard triple whose nodes are all given in URI form.
   *
   * @param s the subject of the triple
   * @param p the predicate of the triple
   * @param o the object of the triple
   */
  void handleTriple(URI s, URI p, URI o);

  /**
   * Handles the data property triple, subject -> predicate -> value,
   * together with the data type of the value.
   *
   * @param s         the subject of the triple
   * @param p         the predicate of the triple
   * @param value     the value as a string of the data property
   * @param datatype  the data type of the value as a string
   */
  void handleTriple(URI s, URI p, String value, String datatype);

  /**
   * Sets the manager this TripleHandler works with.
   */
  void setOWLOntologyManager(OWLOntologyManager manager);

  /**
   * Returns the manager this TripleHandler works with.
   */
  OWLOntologyManager getOWLOntologyManager();
  
  /**
   * Called before the parse occurs so the implementing class can do any prep work.
   */
  void init();

  /**
   * Called once the parse is completed.
   */
  void parseCompleted();
}

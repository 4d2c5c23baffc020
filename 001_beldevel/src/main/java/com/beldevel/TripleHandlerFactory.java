package com.beldevel;

import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * A factory which allows a {@link com.beldevel.TripleHandler} to be created.
 */
public interface TripleHandlerFactory{
  /**
   * Creates a newly instantiated {@link TripleHandler}.
   *
   * @return a newly created TripleHandler
   */
  TripleHandler createTripleHandler();

  /**
   * Provides an OWLOntologyManager for the TripleHandlers this factory creates.
   *
   * @param manager the manager for the triplehandlers
   */
  void setOWLOntologyManager(OWLOntologyManager manager);
}

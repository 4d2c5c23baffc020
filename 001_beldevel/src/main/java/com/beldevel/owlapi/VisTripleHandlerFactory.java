/*
 * Builds VisTripleHandler instances that all share the rete network, datatype handler and
 * encountered-ontology set given at construction. Each createTripleHandler call reads the Strict
 * and ConstructLiteralBlanks settings afresh and passes whatever ontology manager was last set.
 * setOWLOntologyManager must therefore come first, or handlers receive null.
 */
package com.beldevel.owlapi;

import com.beldevel.TripleHandler;
import com.beldevel.TripleHandlerFactory;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.ThingFactory;

import java.util.HashSet;

import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * A Factory to create Triple Handlers - which in turn will be used to create parsers
 */
public class VisTripleHandlerFactory implements TripleHandlerFactory
{
	private ReteNet rete;
    private ThingFactory tf;
    private OWLOntologyManager ontManager;
    
    private VisOwl2DatatypeHandler dtHandler;
    private Configuration config;
    /**
     * The factory keeps the caller's set and hands that same reference to every handler it
     * creates.
     */
    private HashSet<String> encounteredOntologies;
    
    public VisTripleHandlerFactory(ReteNet rete, ThingFactory tf, VisOwl2DatatypeHandler dtHandler, 
    		HashSet<String> encounteredOntologies, Configuration config)
    {
        this.rete = rete;
        this.tf = tf;
        this.dtHandler = dtHandler;
        this.config = config;
        this.encounteredOntologies = encounteredOntologies;
    }

    public TripleHandler createTripleHandler()
    {
        // The ConstructLiteralBlanks setting is what fills the caseInsens parameter of the
        // handler.
        final boolean caseInsens = config.getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks);
        final boolean isStrict = config.getBooleanValue(Configuration.Parameter.Strict);
        VisTripleHandler h = new VisTripleHandler(rete, dtHandler, caseInsens, isStrict);
        h.setOWLOntologyManager(ontManager);
        h.setKnownImports(encounteredOntologies);
        return h;
    }
    
    public void setOWLOntologyManager(OWLOntologyManager owlManager){
    	this.ontManager = owlManager;
    }
    
    public VisOwl2DatatypeHandler getOwl2DatatypeMgr(){
    	return dtHandler;
    }
}

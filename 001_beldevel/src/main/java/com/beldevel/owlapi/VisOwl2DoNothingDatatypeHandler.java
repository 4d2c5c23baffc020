/*
 * Satisfies VisOwl2DatatypeHandler with no behavior, so it can be passed wherever a datatype
 * handler is required while datatype tracking is off: every record and notification method ignores
 * its arguments, the checks report 0, getHasErr reports false and typed literals produce no Thing.
 */
package com.beldevel.owlapi;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

/**
 * Datatype handler for OWL that does nothing
 */
public class VisOwl2DoNothingDatatypeHandler implements VisOwl2DatatypeHandler
{
    public VisOwl2DoNothingDatatypeHandler()
    {
    }

	public boolean getHasErr() {
		return false;
	}
	
	public void displayInternalStructures(){
		
	}

	public Thing createThingForTypedLiteral(String encodedStr, String dataTypeURI) {
		// Callers get null here, so code using this handler must cope with no Thing being built.
		return null;
	}

	public void recordDataType(Thing dataTypeKey) {
	}

	public void recordDataProperties(Thing dataProperty) {
	}
 	
	public void recordRange(Thing property, Thing type)
			throws VisTripleHandlerException {
	}

	public void recordEquivalentDataType(Thing keyDatatype, Thing baseDataType) {
	}

	public void recordFirst(Thing datatype, Thing listItem) {
	}

	public void recordRest(Thing datatype, Thing listItem)
			throws VisTripleHandlerException {
	}

	public void recordIntersection(Thing datatype, Thing intersectList) {
	}

	public int checkReteDataLiteral(ReteNet rete, boolean isFacet)
			throws BaseException {
		return 0;
	}

	/**
	 * Like releaseLocalResources below, this is not declared by VisOwl2DatatypeHandler, so it is
	 * reachable only through this class type.
	 */
	public int checkStoreDataLiteral(boolean isFace) throws BaseException {
		return 0;
	}

	public void allParsingCompleted(ReteNet rete) {
	}

	public void parseCompletedProcessing() {
	}

	public void releaseLocalResources() {
	}

	@Override
	public void recordUnknownDataTypeInTriple(Thing candidateDataType,
			Thing subject, String predicate, String sourceOntology) {
	}

	@Override
	public void recordDataType(Thing dataTypekey, String dataTypeURI) {
	}
}

package com.beldevel.owlapi;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

/**
 * Collects datatype facts from parsed triples through the record methods.
 * VisOwl2DoNothingDatatypeHandler ignores every one of them.
 */
public interface VisOwl2DatatypeHandler {
	//Creates the Thing for a typed literal from its encoded string and datatype URI.
	public Thing createThingForTypedLiteral(String encodedStr, String dataTypeURI);
	
	public int checkReteDataLiteral(ReteNet rete, boolean isFace) throws BaseException;
	
	public boolean getHasErr();
	//Used to tell when we're done processing everything
	public void allParsingCompleted(ReteNet rete);
	
	//For debugging display the structures we are maintaining...
	public void displayInternalStructures();
	
	public void recordDataType(Thing key);
	public void recordDataType(Thing key, String dataTypeURI);
	public void recordDataProperties(Thing dataProperty);
	/**
	 * Implementations may refuse a range by throwing, which stops the triple being handled.
	 */
	public void recordRange(Thing dataType, Thing dataRange) throws VisTripleHandlerException;
	//EquivalentDataType is for restrictions only.
	public void recordEquivalentDataType(Thing keyDatatype, Thing baseDataType);
	public void recordFirst(Thing datatype, Thing listItem);
	/**
	 * Like recordRange, this may throw when a list cell cannot be accepted.
	 */
	public void recordRest(Thing datatype, Thing listItem) throws VisTripleHandlerException ;
	public void recordIntersection(Thing datatype, Thing intersectList);
	public void recordUnknownDataTypeInTriple(Thing candidateDataType, Thing subject, String predicate, String sourceOntology);
	public void parseCompletedProcessing();
}

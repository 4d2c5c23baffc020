/*
 * Checks and resolves OWL 2 data ranges while an RDF ontology is parsed, then validates
 * data-property literals held in a Rete network. Parse callbacks fill shared maps with datatypes,
 * data properties, their ranges, rdf:first/rdf:rest list links and intersectionOf lists. Finished
 * lists are collapsed into datatype lists, and those lists are intersected into DataType objects
 * in repeated passes until no more resolve. parseCompletedProcessing must run before
 * allParsingCompleted, which also asserts literals whose datatype was unknown at parse time and
 * then clears the parse-only maps. checkReteDataLiteral later queries the network per data
 * property and counts literals that fall outside the resolved range.
 */
package com.beldevel.owlapi;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.owlapi.datatypes.AnyUriTypeIntersectionImpl;
import com.beldevel.owlapi.datatypes.BoolTypeIntersectionImpl;
import com.beldevel.owlapi.datatypes.DataType;
import com.beldevel.owlapi.datatypes.DatetimeTypeIntersection;
import com.beldevel.owlapi.datatypes.DatetimeTypeIntersectionImpl;
import com.beldevel.owlapi.datatypes.EmptyIntersectionImpl;
import com.beldevel.owlapi.datatypes.NumTypeIntersection;
import com.beldevel.owlapi.datatypes.NumTypeIntersectionImpl;
import com.beldevel.owlapi.datatypes.PlainLitIntersectionImpl;
import com.beldevel.owlapi.datatypes.RdfsLiteralTypeIntersectionImpl;
import com.beldevel.owlapi.datatypes.StrTypeIntersection;
import com.beldevel.owlapi.datatypes.StrTypeIntersectionImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the datatype callbacks of VisOwl2DatatypeHandler. All state is held in per-instance
 * maps except dtStrtoDt and owl2DataType, which are static and refilled by init on every
 * construction with things from that instance's ThingFactory.
 */
public class VisOwl2DefaultDatatypeHandler implements VisOwl2DatatypeHandler {
	
	//mapping from datatype things of builtin types to the datatypes defined in
	//datatypes package
	private static HashMap<Thing, DataType> dtStrtoDt = new HashMap<Thing, DataType>();
	
	//Tracks the data types being defined
	private HashSet<Thing> dataTypes = new HashSet<Thing>();
	
	//List of datatype properties found in the axioms
	private HashSet<Thing> dataProperties = new HashSet<Thing>();
	
	//Tracks the data type of each datatype property defined in the axioms
	//thing identified by the datatype property and the associated value is the 
	//thing which corresponds to a data type defined in the axioms
	private HashMap<Thing, Thing> dataPropertyRanges = new HashMap<Thing, Thing>();
	/**
	 * Reverse of dataPropertyRanges for user-defined range datatypes only; a put for a datatype
	 * already present overwrites it, so one property is kept per datatype.
	 * processDataIntersectionList uses it to give a resolved intersection to the property whose
	 * range it is.
	 */
	private HashMap<Thing, Thing> dataPropertyRangesRev = new HashMap<Thing, Thing>();
	
	//derived from dataPropertyRanges 
	//key = datatypeproperty 
	//value = DataType (see datatypes in this package)
	private HashMap<Thing, DataType> mappedDataPropertyRanges = new HashMap<Thing, DataType>();
	
	//collected values found in the axioms
	
	//Tracks the list vertex from which an intersection list begins with the 
	//corresponding value being the associated intersection data type
	private HashMap<Thing, Thing> intersectionsRev = new HashMap<Thing, Thing>();
	
	//Tracks data types with intersection list with corresponding value being 
	//the associated list vertex from which the intersection list begins
	private HashMap<Thing, Thing> intersections = new HashMap<Thing, Thing>();
	
	//mapping from the list element vertex to its first element represent (collected from rdf:first triples)
	private HashMap<Thing, Thing> firstElems = new HashMap<Thing, Thing>();
	/**
	 * Maps the object of each s rdf:rest o triple (except rdf:nil) back to s, so collapseList can
	 * walk a list from its last vertex to its head.
	 */
	private HashMap<Thing, Thing> nextElemRev = new HashMap<Thing, Thing>();
	
	//Last vertices of lists (s rdf:rest rdf:nil) which have not been collapsed yet
	private ArrayList<Thing> listsToCollapse = new ArrayList<Thing>();
	
	//  key = list vertex of a intersection datatype
	//  value = a list of data types that must be intersected and assigned to the 
	//          intersection data type associated with this key
	private HashMap<Thing, List<Thing>> dataTypelists = new HashMap<Thing, List<Thing>>();
		
	//  key = a datatype thing
	//  value = DataType object that represents the meaning of the above datatype
	private HashMap<Thing, DataType> resolvedDtNameToDt = new HashMap<Thing, DataType>();
	
	//holds identifiers for the owl2 datatypes
	private static HashSet<Thing> owl2DataType = new HashSet<Thing>();
	
	//encountered triples whose literal has a not yet known data type
	//where the key is the data type. the value is the list of pending facts with their literal
	private HashMap<String, List<PreFactWithLit>> factsWithUnkownDataTypes = new HashMap<String, List<PreFactWithLit>>();
	
	//If construct blank node triples for data-literal pairs
	private boolean constructBlankLit;
	/**
	 * Receives every warning, error and debug dump; the no-argument constructor leaves it unset.
	 */
	private BaseLogger logger;
	
	/**
	 * Set on invalid or conflicting datatype definitions and failed literal conversions; nothing
	 * here resets it, and getHasErr exposes it.
	 */
	private boolean hasErr = false;
	
	/**
	 * The no-argument constructor leaves tf and abbrMap null and skips init, so the handler is
	 * usable only when built with the four-argument constructor.
	 */
	private ThingFactory tf = null;
	private AbbrMap abbrMap = null;

	//property things of interest
	private Thing nilThing;
	/**
	 * Things for the IRIs of interest, built once in init so that later equals checks compare
	 * against things from the same factory.
	 */
	private Thing owlEquivClassThing;
	private Thing owlEquivPropThing;
	private Thing owlSameAs;
	private Thing rdf8Type;

	public VisOwl2DefaultDatatypeHandler() {
	}

	/**
	 * init depends on tf, so the assignments must come before it.
	 */
	public VisOwl2DefaultDatatypeHandler(ThingFactory tf,
			AbbrMap abbrMap,
			boolean constructBlankLit,
			BaseLogger logger) {
		this.tf = tf;
		this.abbrMap = abbrMap;
		this.constructBlankLit = constructBlankLit;
		this.logger = logger;
		init();
	}
	
	/**
	 * Returns the number of out-of-range literals found, or 1 at most when stopAtFirst is set and
	 * the first problem returns at once.
	 */
	public int checkReteDataLiteral(ReteNet net, boolean stopAtFirst) throws BaseException{
		if (net==null){
			throw new BaseException(null, "Invalid Parameter : Rete is null");
		}
		return checkDataLiteral(net, stopAtFirst);
	}
	
	/**
	 * Each fact (x1 dp x2) in the network is tested against the DataType of dp.
	 * expandEquivalentDataTypes runs first so that datatypes declared equivalent in the network
	 * are found in resolvedDtNameToDt.
	 */
	private int checkDataLiteral(ReteNet net, boolean stopAtFirst) throws BaseException {
		//Iterate over the data property array and validate that the 
		//the datatype properties associated with the first element of the rows 
		//have a value consistent with the range defined by the data type 
		//that is mapped to it.
		expandEquivalentDataTypes(net);
		Var x1 = new Var("x1");
		Var x2 = new Var("x2");
		int errCnt = 0;
		
		for (Thing dp : dataProperties) {
			Clause[] cl1 = new Clause[1];
			cl1[0] = new Atom(x1, dp, x2);
			Var[] dv1 = new Var[2];
			dv1[0] = x1;
			dv1[1] = x2;
			// One-atom query with both positions returned, so tv[0] is the subject and tv[1] the
			// literal in each row.
			TopQuery q = new TopQuery("dp", cl1,dv1);
			
			Iterable<Thing[]> iter =  q.evaluate(net);
			if (iter==null)
				continue;
			// Ranges with a builtin type were moved into mappedDataPropertyRanges by
			// parseCompletedProcessing. Other ranges are looked up by their datatype thing, and a
			// property whose range never resolved is skipped without being counted.
			DataType dt = (DataType) mappedDataPropertyRanges.get(dp);
			if (dt==null){
				Thing dom = (Thing) dataPropertyRanges.get(dp);
				dt = resolvedDtNameToDt.get(dom);
				if (dt==null)
					continue;
			}
				
			// Each failing row adds 1 to errCnt and logs one message. For example, two bad rows
			// with stopAtFirst false give 2, and with it true the method returns 1 on the first.
			for (Thing[] tv :iter) {
				//base type 0: empty data type
				if (dt.getBaseType() == 0) {
					errCnt++;
					logger.error(errMsgliteral(dp, tv[0], tv[1]));
					if (stopAtFirst)
						return errCnt;
					continue;
				}
				
				//base type 7: rdfs:Literal accepts any data value
				if (dt.getBaseType() == 7) {
					// A non-Data object under an rdfs:Literal range is not accepted here; it falls
					// through to the switch below.
					if (tv[1] instanceof Data) {
						continue;
					}
				}

				// The literal's own XSD type picks the check. The numeric, string and plain kinds
				// ask the DataType whether the lexical form is in range, while double, float,
				// dateTime, anyURI and boolean only compare the range's id or base type.
				switch (tv[1].getType()) {
					case BYTE :
					case UNSIGNEDBYTE :
					case SHORT :
					case UNSIGNEDSHORT :
					case INT :
					case UNSIGNEDINT :
					case INTEGER :
					case POSITIVEINTEGER :
					case NEGATIVEINTEGER :
					case NONNEGATIVEINTEGER:
					case NONPOSITIVEINTEGER:
					case LONG:	
					case UNSIGNEDLONG : 	
					case DECIMAL :
							if (
									!dt.containsVal(tv[1].toString(), (short)316)
									) {
								errCnt++;
								logger.error(errMsgliteral(dp, tv[0], tv[1]));
								if (stopAtFirst)
									return errCnt;
							}
							break;
					case STRING : 
							if (
									!dt.containsVal(tv[1].toString(), (short)513)
									) {
								logger.error(errMsgliteral(dp, tv[0], tv[1]));
								errCnt++;
								if (stopAtFirst)
									return errCnt;
							}
							break;
					case PLAIN : 
							if (
									!dt.containsVal(tv[1].toString(), (short)1537)
									) {
								logger.error(errMsgliteral(dp, tv[0], tv[1]));
								errCnt++;
								if (stopAtFirst)
									return errCnt;
							}
							break;
					case DOUBLE : 
							// Double and float literals pass only when the range has exactly the
							// matching id, not merely the same base type.
							if (
									dt.getId() != 357
									) {
								errCnt++;
								logger.error(errMsgliteral(dp, tv[0], tv[1]));
								if (stopAtFirst)
									return errCnt;
							}
							break;
					case FLOAT : 
							if (
									dt.getId() != 356
									) {
								errCnt++;
								logger.error(errMsgliteral(dp, tv[0], tv[1]));
								if (stopAtFirst)
									return errCnt;
							}
							break;
					case DATETIME:
							boolean inValid = false;
							// A dateTime literal needs a range of base type 4. A literal without a
							// time zone is also rejected when the range has the id the comment
							// below names.
							if (dt.getBaseType() != 4)
								inValid = true;
							else{
								//1026: dateTimeStamp requires a time zone
								if (!tv[1].toDateTime().hasTimeZone() &&
										dt.getId() == 1026
										)
									inValid = true;
							}
							if (inValid) {
								errCnt++;
								logger.error(errMsgliteral(dp, tv[0], tv[1]));
								if (stopAtFirst)
									return errCnt;
							}
							break;
					case ANYURI:
							if (dt.getBaseType() != 5) {
								errCnt++;
								logger.error(errMsgliteral(dp, tv[0], tv[1]));
								if (stopAtFirst)
									return errCnt;
							}
							break;
					case BOOLEAN:
							if (dt.getBaseType() != 3) {
								errCnt++;
								logger.error(errMsgliteral(dp, tv[0], tv[1]));
								if (stopAtFirst)
									return errCnt;
							}
							break;
					// Any other literal kind is counted as an error.
					default:
						errCnt++;
						logger.error("unexpected data type " + " during runtime literal checks " + tv[1]);
						if (stopAtFirst)
							return errCnt;
				}
				
			}
		}
		return errCnt;
	}
	
	//check all equivalent datatypes to datatypes in our kb and use those kb datatypes
	//first do dt1  owl:equivalentClass dt.   then do dt owl:equivalentClass dt1
	private void expandEquivalentDataTypes(ReteNet net) throws BaseException{
		// Two passes, one for dt2 owl:equivalentClass x and one for x owl:equivalentClass dt2.
		// Each maps every x found to dt2's DataType. Results go into a separate map and are merged
		// after both loops, because adding to resolvedDtNameToDt while iterating its keySet would
		// throw ConcurrentModificationException. Only direct equivalents are followed: for A ≡ B ≡
		// C with only A resolved, B is added but C is not.
		Var v2 =  new Var("x2");
		HashMap<Thing, DataType> expandedDtMap = new HashMap<Thing, DataType>();

		for (Thing dt2 : resolvedDtNameToDt.keySet()) {
			DataType vt = resolvedDtNameToDt.get(dt2);
			Atom clause1 = new Atom(dt2, owlEquivClassThing, v2);
			Clause[] cl1 = new Clause[1];
			cl1[0] = clause1;
			Var[] v1 = new Var[1];
			v1[0] = v2;
			TopQuery tq = new TopQuery("equivDataTypes", cl1, v1);
			Iterable<Thing[]> results = (Iterable<Thing[]>) tq.evaluate(net);
			if (results==null)
				continue;
			for (Thing[] tv : results) {
				expandedDtMap.put(tv[0], vt);
			}
		}

		for (Thing dt2 : resolvedDtNameToDt.keySet()) {
			DataType vt = resolvedDtNameToDt.get(dt2);
			Atom clause1 = new Atom(v2, owlEquivClassThing, dt2);
			Clause[] cl1 = new Clause[1];
			cl1[0] = clause1;
			Var[] v1 = new Var[1];
			v1[0] = v2;
			TopQuery tq = new TopQuery("equivDataTypes", cl1, v1);
			Iterable<Thing[]> results = (Iterable<Thing[]>) tq.evaluate(net);
			if (results==null)
				continue;
			for (Thing[] tv : results) {
				expandedDtMap.put(tv[0], vt);
			}
		}
		
		resolvedDtNameToDt.putAll(expandedDtMap);
		dumpResolvedDataTypes();
	}
	
	/**
	 * Same two-pass pattern as expandEquivalentDataTypes, collecting properties into a separate
	 * set before merging into dataProperties.
	 */
	private void expandEquivalentDataProperties(ReteNet net) {
		Var v2 =  new Var("x2");
		HashSet<Thing> expandedDpSet = new HashSet<Thing>();
		
		for (Thing dp : dataProperties) {
			Atom clause1 =  new Atom(dp, owlEquivPropThing, v2);
			Clause[] cl1 = new Clause[1];
			cl1[0] = clause1;
			Var[] v1 = new Var[1];
			v1[0] = v2;
			TopQuery tq = new TopQuery("equivDataProperties", cl1, v1);
			Iterable<Thing[]> results = (Iterable<Thing[]>) tq.evaluate(net);
			for (Thing[] tv : results) {
				expandedDpSet.add(tv[0]);
			}
		}

		for (Thing dp : dataProperties) {
			Atom clause1 = new  Atom(v2, owlEquivClassThing, dp);
			Clause[] cl1 = new Clause[1];
			cl1[0] = clause1;
			Var[] v1 = new Var[1];
			v1[0] = v2;
			TopQuery tq = new TopQuery("equivDataProperties", cl1, v1);
			Iterable<Thing[]> results = (Iterable<Thing[]>) tq.evaluate(net);
			for (Thing[] tv : results) {
				expandedDpSet.add(tv[0]);
			}
		}
		dataProperties.addAll(expandedDpSet);
		dumpDataProperties();
	}

	/**
	 * Builds the message with subject, property and value in triple order, each expanded through
	 * abbrMap.
	 */
	private String errMsgliteral(Thing dp, Thing dd, Thing value) {
		return " Value out of range for data property in fact ["+abbrMap.expand(dd.toString()) + " "+abbrMap.expand(dp.toString())+" "+abbrMap.expand(value.toString()) + "]";
	}

	/**
	 * A null thing is ignored. A thing rejected by validDataTypeString is logged and sets hasErr
	 * instead of being recorded.
	 */
	public void recordDataType(Thing dtThing, String datetypeString) {
		if (dtThing!= null) {
			if (validDataTypeString(dtThing, datetypeString))
				dataTypes.add(dtThing);
			else {
				logger.warn("Invalid datatype " + abbrMap.expand(dtThing.toString()));
				hasErr = true;
			}
		}
	}
	
	/**
	 * Records without the namespace check of the two-argument form.
	 */
	public void recordDataType(Thing dtThing){
		dataTypes.add(dtThing);
	}

	public void recordDataProperties(Thing dp) {
		// owl:sameAs is never tracked as a data property.
		if (!owlSameAs.equals(dp))
			dataProperties.add(dp);
	}

	/**
	 * The first range recorded for a property wins. A later, different range is warned about and
	 * dropped, while recording the same range again is a harmless overwrite.
	 */
	public void recordRange(Thing dpt, Thing dt) throws VisTripleHandlerException {
		Thing oldDt = dataPropertyRanges.get(dpt);
		if (oldDt != null && !oldDt.equals(dt)) {
			logger.warn( "Dataproperty already has a range to "+abbrMap.expand(dt.toString()));
			return;
		}
		dataPropertyRanges.put(dpt, dt);
		//only add if a user defined data type
		if (!owl2DataType.contains(dt))
			dataPropertyRangesRev.put(dt, dpt);
	}

	/**
	 * Acts only when at least one side is a known datatype. If dt2 heads an intersection list and
	 * dt1 does not, dt1 is linked to the same list. When exactly one side is builtin, the other
	 * side resolves to the builtin's DataType. For example, ex:MyInt ≡ xsd:int gives
	 * resolvedDtNameToDt[ex:MyInt] = the int type. Two builtins that differ set hasErr.
	 */
	public void recordEquivalentDataType(Thing dt1, Thing dt2) {
		if (dt1.equals(dt2))
			return ;
		if (dataTypes.contains(dt1) || dataTypes.contains(dt2)) {
			Thing tmpList = intersections.get(dt2);
			if (tmpList != null) {
				if (intersections.get(dt1)!=null){
					logger.warn(abbrMap.expand(dt1.toString())+" represents already represents an intersection");
				} else {
					intersections.put(dt1, tmpList);
					intersectionsRev.put(tmpList, dt1);	
				}
			}
			if (owl2DataType.contains(dt1)&&owl2DataType.contains(dt2)){
				hasErr = true;
				return;
			}else
				if (owl2DataType.contains(dt1))
					resolvedDtNameToDt.put(dt2, dtStrtoDt.get(dt1));
				else
					if (owl2DataType.contains(dt2))
						resolvedDtNameToDt.put(dt1, dtStrtoDt.get(dt2));
		}
	}

	
	/**
	 * A later rdf:first for the same subject replaces the earlier element.
	 */
	public void recordFirst(Thing subjectThing, Thing objectThing) {
		firstElems.put(subjectThing, objectThing);	
	}
	
	/**
	 * An rdf:rest to rdf:nil marks the last vertex of a list, so the whole list is collapsed now.
	 * Any other rest link is stored in reverse for that walk.
	 */
	public void recordRest(Thing subjectThing, Thing objectThing) throws VisTripleHandlerException {
		if (nilThing.equals(objectThing)){
			collapseList(subjectThing);
		}else
			nextElemRev.put(objectThing,subjectThing);
	}
	
	/**
	 * Facts are grouped by datatype string and held, in arrival order, until allParsingCompleted
	 * can interpret their lexical values.
	 */
	public void recordUnknownDataTypeInTriple(Thing s, Thing p, String datatype, String value) {
		if (s==null||p==null||datatype==null||value==null){
			logger.warn("Invalid Parameter[ "+s+", "+p+", "+datatype+", "+value+" ]");
			return;
		}
		List<PreFactWithLit> pfs =factsWithUnkownDataTypes.get(datatype); 
		if (pfs==null){
			pfs = new ArrayList<PreFactWithLit>();
			factsWithUnkownDataTypes.put(datatype, pfs);
		}
		pfs.add(new PreFactWithLit(s, p, value));
	}
	
	/**
	 * Ignored unless dtt is already a recorded datatype, so the intersectionOf triple only counts
	 * after the datatype itself has been recorded.
	 */
	public void recordIntersection(Thing dtt, Thing listBegin) {
		if (dataTypes.contains(dtt)) {
			intersectionsRev.put(listBegin, dtt);
			intersections.put(dtt, listBegin);
		}
	}

	/**
	 * Ranges of things never recorded as data properties are discarded, and the ranges that remain
	 * are added to dataTypes. Ranges whose datatype is in dtStrtoDt are then moved into
	 * mappedDataPropertyRanges. Removals are collected first and applied after each loop to avoid
	 * modifying the map during iteration. Intersections are resolved with reporting off, since
	 * undefined parts may still be defined later.
	 */
	public void parseCompletedProcessing() {
		retryCollapsingLists();
		displayInternalStructures();
		
		HashSet<Thing> useless = new HashSet<Thing>();
		//drop ranges of things that are not data properties
		for (Thing t: dataPropertyRanges.keySet()){
			if (!dataProperties.contains(t))
				useless.add(t);
			else{
				if (dataPropertyRanges.get(t)!=null)
					dataTypes.add(dataPropertyRanges.get(t));
			}
		}
		for (Thing t: useless)
			dataPropertyRanges.remove(t);
		useless.clear();
		
		for (Thing dpt : dataPropertyRanges.keySet()) {
			Thing dt = dataPropertyRanges.get(dpt);
			DataType tmptpDt = dtStrtoDt.get(dt);
			if (tmptpDt != null){
				mappedDataPropertyRanges.put(dpt, tmptpDt);
				useless.add(dpt);
			}
		}
		for (Thing t: useless)
			dataPropertyRanges.remove(t);
		useless.clear();
		
		processDataIntersectionList(false);
		dumpMappedDataPropertyRanges();
		dumpResolvedDataTypes();
	}
	
	/**
	 * Resolves intersections a last time with unresolved ones reported, asserts the pending typed
	 * facts into the network, and then clears the parse-only maps. resolvedDtNameToDt,
	 * mappedDataPropertyRanges, dataProperties and dataPropertyRanges are kept for
	 * checkDataLiteral.
	 */
	public void allParsingCompleted(ReteNet net){
		processDataIntersectionList(true);
		processFactsWithUnknownDataType(net);
		releaseResources();
	}
	
	/**
	 * Calls collapseList with bailOut true, so it neither recurses back here nor re-queues a list
	 * that is still incomplete. A list is removed once it collapses or throws, and one that is
	 * still missing an rdf:first element stays for a later retry.
	 */
	private void retryCollapsingLists(){
		ArrayList<Thing> transientArray = new ArrayList<Thing>();
		for (Thing objL : listsToCollapse) {
			try {
				if (collapseList(objL, true))
					transientArray.add(objL);
			} catch (VisTripleHandlerException e) {
				logger.warn("Failed to process list ending in " + objL);
				transientArray.add(objL);
			}
		}
		listsToCollapse.removeAll(transientArray);
	}
	
	private void releaseResources(){
		// Clears only parse-time bookkeeping; the resolved maps used by checkDataLiteral survive.
		intersections.clear();
		intersectionsRev.clear();
		dataTypelists.clear();
		dataTypes.clear();
		dataPropertyRangesRev.clear();
		firstElems.clear();
		nextElemRev.clear();
		factsWithUnkownDataTypes.clear();
		listsToCollapse.clear();
	}

	public void releaseLocalResources() {

	}

	private void collapseList(Thing objL) throws VisTripleHandlerException {
		collapseList(objL, false);
	}
	
	/**
	 * With bailOut false, pending lists are retried first and an incomplete list is queued in
	 * listsToCollapse; with it true, neither happens. For example, with a rest b, b rest c and c
	 * rest nil, the walk from c visits c, b, a and inserts each first element at the front, giving
	 * [first(a), first(b), first(c)] and leaving tmpThing at the head a. Consumed first and rest
	 * entries are removed only after the whole walk has succeeded.
	 */
	private boolean collapseList(Thing objL, boolean bailOut) throws VisTripleHandlerException {
		if (!bailOut)
			retryCollapsingLists();
		
		LinkedList <Thing> tempList = new LinkedList<Thing>();
		Thing tmpThing = null;
		Thing nextThing = objL;
		if (objL==null) 
			throw new VisTripleHandlerException("null in subject");

		HashSet<Thing> nilObjSubjects = new HashSet<Thing>(); 
		HashSet<Thing> firstAssoSubjects = new HashSet<Thing>();
		
		//walk the list backwards from its last vertex to its first one
		while (nextThing!=null){
			tmpThing =nextThing;
			nextThing = nextElemRev.get(nextThing);
		
			Thing objF = firstElems.get(tmpThing);
			// A vertex with no rdf:first yet means the list is incomplete. Nothing has been
			// removed so far, so it can be retried once the triple arrives.
			if (objF==null){
				if (!bailOut)
					listsToCollapse.add(objL);
				return false;
			}
			tempList.add(0, objF);
			nilObjSubjects.add(tmpThing);
			firstAssoSubjects.add(tmpThing);
		}
	
		for (Thing t: firstAssoSubjects)
			firstElems.remove(t);
		
		for (Thing t: nilObjSubjects)
			nextElemRev.remove(t);
		
		
		//associate owl_intersection 
		Thing intersectionList = intersectionsRev.get(tmpThing);
		if (intersectionsRev.containsKey(tmpThing) && dataTypes.contains(intersectionList)){
			for (Thing s: tempList)
				dataTypes.add(s);
			dataTypelists.put(tmpThing ,tempList);
		}
		return true;
	}
	
	
	/**
	 * Resolves each collected intersection list to one DataType by folding its members left to
	 * right. Members are looked up in dtStrtoDt, then in resolvedDtNameToDt. A list with an
	 * unresolved member is skipped and retried on the next pass. Passes repeat while a pass
	 * resolved something and lists remain, so dependencies are resolved in any order. For example,
	 * if D1 = int ∩ D2 and D2 = integer ∩ rdfs:Literal, and D1 is visited first, D1 fails, D2
	 * resolves, and the next pass resolves D1.
	 */
	private void processDataIntersectionList(boolean reportUndefined) {
		DataType tempIResult = null;
		boolean undefinedDatatype = true;
		boolean moreProcessingHint = false; 
		Set<Thing> tmpRmArray = new HashSet<Thing>(); 
		do {
			moreProcessingHint = false;
			for (Map.Entry<Thing, List<Thing>> entry : dataTypelists.entrySet()) {
				Thing vertex = entry.getKey();
				List<Thing> tmpList = entry.getValue();
				tempIResult = null;
				undefinedDatatype = false;
				for (Thing d : tmpList) {
					if (null == tempIResult) {
						tempIResult = dtStrtoDt.get(d);
						if (tempIResult == null) {
							tempIResult = resolvedDtNameToDt.get(d);	
						}
						if (tempIResult!=null)
							continue;
						undefinedDatatype = true;
						break;
					} else {
						DataType dt = dtStrtoDt.get(d);
						if (dt == null) {
							dt = resolvedDtNameToDt.get(d);
						}
						if (dt!=null){
							//base type 7 (rdfs:Literal) does not restrict the intersection
							if (dt.getBaseType()== 7)
								continue;
							if (tempIResult.getBaseType()== 7){
								tempIResult = dt;
								continue;
							}
							// Members of different base types share no values, so the result
							// becomes the empty type, and later members of other kinds keep it
							// empty through this same check.
							if (dt.getBaseType()!=tempIResult.getBaseType()){
								tempIResult = EmptyIntersectionImpl.emptySetType;
								continue;
							}
							switch (dt.getBaseType()) {
								case 1 :
									tempIResult = ((NumTypeIntersectionImpl)dt)
											.intersect((NumTypeIntersection) tempIResult);
									// A numeric or string intersection result with the id checked
									// here is treated as empty and replaced by the shared
									// empty-set type.
									if (tempIResult.getId() == 256)
										tempIResult = EmptyIntersectionImpl.emptySetType;
									break;
								case 2 :
									tempIResult = ((StrTypeIntersectionImpl)dt)
											.intersect((StrTypeIntersection) tempIResult);
									if (tempIResult.getId() == 512)
										tempIResult = EmptyIntersectionImpl.emptySetType;
									break;
								// For base types 3, 5 and 6 the result is the single shared type
								// of that kind, so intersecting two of them changes nothing.
								case 3 :
									tempIResult = BoolTypeIntersectionImpl.boolType;
									break;
								case 4 :
									tempIResult = ((DatetimeTypeIntersectionImpl)dt)
											.intersect((DatetimeTypeIntersection) tempIResult);
									break;
								case 5 :
									tempIResult = AnyUriTypeIntersectionImpl.anyUriType;
									break;
								case 6 :
									tempIResult = PlainLitIntersectionImpl.plainLitType;
									break;
								default :
									tempIResult = null;
									logger.warn("unexpected data type " + " " + dt.getBaseType());
							}
							
						} else {
							undefinedDatatype = true;
							break;
						}
					}
				}
				if (!undefinedDatatype && tempIResult != null) {
					moreProcessingHint = true;
					Thing nPair = intersectionsRev.get(vertex);
					// An intersection list whose head has no datatype is logged and its entry kept
					// in dataTypelists.
					if (nPair == null) {
						logger.info("Data interesection list not associated with data type");
						continue;
					} else{
						// The datatype that owns this list now resolves to the result. If some
						// property has it as its range, that property gets the result directly.
						resolvedDtNameToDt.put(nPair, tempIResult);
						if (tempIResult.getId()== 1)
							logger.warn("Intersection result in empty set");
						if (dataPropertyRangesRev.get(nPair)!=null)
							mappedDataPropertyRanges.put(dataPropertyRangesRev.get(nPair), tempIResult);
					}
					tmpRmArray.add(vertex);
				}
			}
			for (Thing k : tmpRmArray) {
				dataTypelists.remove(k);
			}
			tmpRmArray.clear();
		} while (moreProcessingHint && !dataTypelists.isEmpty());
		
		// Whatever is left after the last pass depends on an undefined datatype or on a cycle. The
		// head is reported through its datatype when one is known, and hasErr is set.
		if (reportUndefined&&!dataTypelists.isEmpty()){
			//There are intersection list the list of data types that could not be
			//resolve because some of the data type depends on an undefined data type 
			//or a cycle exist in the specification of the data types that make up the 
			//intersection items of the lists
			
			String msg = null;
			for (Thing undefinedVertex : dataTypelists.keySet()) {
				Thing anInstersection = intersectionsRev.get(undefinedVertex);
				if (anInstersection==null) {
					msg = "Data type depends on undefined data type ";
					msg += abbrMap.expand(undefinedVertex.toString());
				} else {
					msg = "Data type depends on undefined data type ";
					msg += abbrMap.expand(anInstersection.toString());
				}
				logger.warn(msg);
				hasErr = true;
			}
		}
	}
	
	/**
	 * Turns each deferred (s, p, lexical) entry into a typed literal fact once its datatype
	 * resolves. An unresolved IRI in the XSD, RDF, RDFS or OWL namespace is an error that ends the
	 * method, leaving later datatypes unprocessed. Any other unresolved IRI is treated as
	 * xsd:string with a warning.
	 */
	private void processFactsWithUnknownDataType(ReteNet net) {
		DataType dt = null;
		//for each known data type check the list of associated facts to add 
		//them to the fact base
		for (String dtstr : factsWithUnkownDataTypes.keySet()) {
			Thing thingDt = tf.constructAsset(dtstr); 
			dt = resolvedDtNameToDt.get(thingDt);
			
			//Interpretation of the rdf value based on the datatype definition
			//is not possible.  Default to string type unless the data type
			//is resolve to be a non datatype thing. For non datatype thing
			//an error is produced.
			if (dt == null) {
				if (dtstr.startsWith("http://www.w3.org/2001/XMLSchema#") ||
						dtstr.startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns#") ||
						dtstr.startsWith("http://www.w3.org/2000/01/rdf-schema#") ||
						dtstr.startsWith("http://www.w3.org/2002/07/owl#")){
					logger.error("Invalid or unsupported use of datatype " + dtstr);
					hasErr = true;
					return;
				}
				logger.warn("Invalid or unsupported use of datatype " + dtstr + " Assumed to be string type");
				dt = StrTypeIntersectionImpl.stringType;		
			}
			
			// An empty datatype can hold no value, so none of its facts can be asserted.
			if (isEmptySet(dt.getId())) {
				logger.error("Value not contained in datatype " +  dtstr);
				hasErr = true;
				return;
			}

			String tmpDataTypeStr = getURIForDataType(dt);
		    if (tmpDataTypeStr==null) {
				logger.error("Invalid datatype" +  dt.getName()+" with id "+dt.getId());
				hasErr = true;
				return;					
		    }
			
			//each entry represents a triple with unknown type but whose
			// type has now been determined
			List<PreFactWithLit> proofHelperList = factsWithUnkownDataTypes.get(dtstr);			
			// Plain-literal datatypes build plain data values and skip the range check and the
			// optional rdf:type fact of the typed branch.
			if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral".equals(tmpDataTypeStr)){
				for (PreFactWithLit prf : proofHelperList) {
					Data lit = tf.constructPlain(prf.litVal);
					addToFactBase(new Fact(prf.s,prf.p,lit), net);
				}
					
			}else {
				for (PreFactWithLit prf : proofHelperList) {
					Data lit = tf.constructData(tmpDataTypeStr, prf.litVal);
					// The first value outside the datatype stops the whole method. Facts already
					// asserted in this loop remain in the network.
					if (dt.containsVal(prf.litVal, dt.getId()))
						;
					else {
						logger.error("Value not contained in datatype value: "+prf.litVal +" datatype: " +  dt.getName());
						hasErr = true;
						return;
					}
					

					addToFactBase(new Fact(prf.s,prf.p, lit), net);
					// When enabled, also asserts literal rdf:type datatypeThing, using the
					// datatype as written in the data rather than the resolved builtin.
					if (constructBlankLit) {
						Fact blankLit = new Fact(lit, rdf8Type, thingDt);
						addToFactBase(blankLit, net);
					}
				}
			}
			proofHelperList.clear();
		}
	}
	
	private void addToFactBase(Fact fact, ReteNet net){
		net.assertFact(fact);
	}
	
	/**
	 * Check if the given datatype id denotes an empty set.
	 */
	private boolean isEmptySet(short id) {

		if (id == EmptyIntersectionImpl.emptySetType.getId())
			return true;
		if (id == 256)
			return true;
		if (id == 512)
			return true;
		if (id == 1024)
			return true;
		return false;

	}
	
	/**
	 * Picks the IRI a typed literal is built with. Numeric types not marked as builtin-derived
	 * fall back to xsd:decimal. Base types 6 and 7 both become rdf:PlainLiteral, base type 0
	 * (empty) gives null, and every other base type is the XSD namespace plus the type's name.
	 */
	private String getURIForDataType(DataType dt) {
		String tmpDataTypeStr = null;
		switch (dt.getBaseType()) {
		case 1 :
			if (((NumTypeIntersectionImpl) dt).isBuiltInDerived() ||
					((NumTypeIntersection) dt).isBuiltInDerived())
				tmpDataTypeStr = "http://www.w3.org/2001/XMLSchema#" + dt.getName();
			else
				tmpDataTypeStr = "http://www.w3.org/2001/XMLSchema#" + NumTypeIntersectionImpl.decimalType.getName();
				
				break;
		case 2 :
			tmpDataTypeStr = "http://www.w3.org/2001/XMLSchema#" + dt.getName();
			break;
		case 4 :
			tmpDataTypeStr = "http://www.w3.org/2001/XMLSchema#" + dt.getName();
			break;
		case 6 :
		case 7 :
			tmpDataTypeStr = "http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral";
			break;
		case 0 :
			tmpDataTypeStr = null;
			break;
		default :
			tmpDataTypeStr = "http://www.w3.org/2001/XMLSchema#" + dt.getName();
		}
		return tmpDataTypeStr;
	}
	
	/**
	 * Returns null when the type IRI is unknown, Thing.invalid when the type is empty, the value
	 * is outside it or no IRI applies, and otherwise a data thing. resolvedDtNameToDt is consulted
	 * before dtStrtoDt, so a user alias of a builtin resolves through the alias.
	 */
	public Thing createThingForTypedLiteral(String typeUri, String lit) {
		Thing tmpDtT = tf.constructAsset(typeUri);
		DataType tmpDt = resolvedDtNameToDt.get(tmpDtT);
		if (tmpDt == null)
			tmpDt = dtStrtoDt.get(tmpDtT);
		if (null == tmpDt) {
			return null;
		}
		short dataTypeId = tmpDt.getId();
		if (isEmptySet(dataTypeId))
			return Thing.invalid;
			
		if (tmpDt.containsVal(lit, dataTypeId))
			;
		else {
			return Thing.invalid;
		}

		String tmpDataTypeStr = getURIForDataType(tmpDt);
		if (tmpDataTypeStr == null) {
			logger.error("Invalid datatype" + tmpDt.getName() + " with id " + tmpDt.getId());
			return Thing.invalid;
		}
		Thing lt;
		// Plain literals are built with a null datatype string rather than the rdf:PlainLiteral
		// IRI.
		if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral".equals(tmpDataTypeStr))
			lt = tf.constructData(null, lit); 
		else
			lt = tf.constructData(tmpDataTypeStr, lit);
		return lt;
	}



	/**
	 * Builtins in owl2DataType pass. Any other IRI in the XSD, RDF, RDFS or OWL namespaces is
	 * rejected, so xsd:foo gives false. IRIs outside those namespaces, such as user datatypes,
	 * pass.
	 */
	private boolean validDataTypeString(Thing dataTypeThing, String dataTypeStr) {
		if (owl2DataType.contains(dataTypeThing))
			return true;
		
		if (dataTypeStr.startsWith("http://www.w3.org/2001/XMLSchema#") ||
				dataTypeStr.startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns#") ||
				dataTypeStr.startsWith("http://www.w3.org/2000/01/rdf-schema#") ||
				dataTypeStr.startsWith("http://www.w3.org/2002/07/owl#"))
			return false;
		return true;
	}

	public boolean getHasErr() {
		return hasErr;
	}

/*
 * for debugging
 */
	 void dumpDataTypes() {
		logger.debug("\n\n=====dataTypes=======" + dataTypes.size());
		logger.debug(dataTypes.toString());
	}

	 void dumpDataPropertyRanges() {
		logger.debug("\n\n=====dataPropertyRanges=======" + dataPropertyRanges.size());
		for (Thing dp : dataPropertyRanges.keySet()) {
			logger.debug(abbrMap.expand(dp.toString())+" => "+dataPropertyRanges.get(dp));
		}
	}

	 void dumpDataProperties() {
		logger.debug("\n\n=====dataProperties=======" + dataProperties.size());
		logger.debug(dataProperties.toString());
	}
	
	 void dumpMappedDataPropertyRanges() {
		logger.debug("\n\n=====mapped datatRanges=======" + mappedDataPropertyRanges.size());
		for (Thing dp : mappedDataPropertyRanges.keySet()) {
			logger.debug(dp+" => "+mappedDataPropertyRanges.get(dp));
		}
	}

	 void dumpDataTypeList() {
		logger.debug("\n\n=====data list =======" + dataTypelists.size());
		for (Map.Entry<Thing, List<Thing>> entry : dataTypelists.entrySet()) {
			logger.debug(entry.getKey() + " : " + entry.getValue());
		}
	}
	 void dumpIntersection() {
		logger.debug("\n\n=====intersectionRev data type=======" + intersectionsRev.size());
		logger.debug(intersectionsRev.toString());
		logger.debug("\n\n=====intersection data type=======" + intersections.size());
		logger.debug(intersections.toString());
	}

	 void dumpResolvedDataTypes() {
		logger.debug("\n\n=====resolved datatypes (resolvedDtNameToDt)=======" + resolvedDtNameToDt.size());
		logger.debug(resolvedDtNameToDt.toString());
	}
	void dumpFactsWithUnknownDataTypes() {
		logger.debug("\n\n=====unknow datatypes with facts (factsWithUnknownDataTypes)=======" + factsWithUnkownDataTypes.size());
		for (String key :factsWithUnkownDataTypes.keySet()) {
			logger.debug(key);
			for (PreFactWithLit h :factsWithUnkownDataTypes.get(key)){
              logger.debug("[ "+h.s+", "+h.p+", "+h.litVal+" ]");
			}
		}
		logger.debug(resolvedDtNameToDt.toString());
	}


	 void dumpListsToCollapse() {
		logger.debug("\n\n=====list not yet collapased (s rdf:rest rdf:nil) array of s=======" + listsToCollapse.size());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < listsToCollapse.size(); i++) {
			// Because i % 8 == 0 also holds at i = 0, the first line carries one element and later
			// lines eight each; the final call prints the leftover.
			sb.append(listsToCollapse.get(i) + " ");
			if (i % 8 == 0) {
				logger.debug("\t" + sb.toString());
				sb = new StringBuilder();
			}
		}
		logger.debug("\t" + sb.toString());

	}

	public void displayInternalStructures() {
		dumpDataTypes();
		dumpDataProperties();
		dumpDataPropertyRanges();
		dumpMappedDataPropertyRanges();
		dumpIntersection();
		dumpDataTypeList();
		dumpFactsWithUnknownDataTypes();
		dumpListsToCollapse();
	}
	
	/**
	 * Logs every internal structure and always returns null.
	 */
	public String display(){
		displayInternalStructures();
		return null;
	}
	
	private void init(){
		//pre-load some of the XML Schema data types
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#base64Binary"), NumTypeIntersectionImpl.base64BinaryType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#string"), StrTypeIntersectionImpl.stringType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#normalizedString"), StrTypeIntersectionImpl.normalizedStringType);				
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#token"), StrTypeIntersectionImpl.tokenType);		
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#language"), StrTypeIntersectionImpl.languageType);		
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#Name"), StrTypeIntersectionImpl.nameType);		
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#NCNAME"), StrTypeIntersectionImpl.ncNameType);		
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#NMTOKEN"), StrTypeIntersectionImpl.nmTokenType);		
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#long"), NumTypeIntersectionImpl.longType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#short"), NumTypeIntersectionImpl.shortType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#byte"), NumTypeIntersectionImpl.byteType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#unsignedLong"), NumTypeIntersectionImpl.uLongType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#unsignedInt"), NumTypeIntersectionImpl.uIntType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#unsignedShort"), NumTypeIntersectionImpl.uShortType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#unsignedByte"), NumTypeIntersectionImpl.uByteType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#int"), NumTypeIntersectionImpl.intType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#integer"), NumTypeIntersectionImpl.integerType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#decimal"), NumTypeIntersectionImpl.decimalType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#negativeInteger"), NumTypeIntersectionImpl.negIntegerType);		
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#nonNegativeInteger"), NumTypeIntersectionImpl.nonNegIntegerType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#nonPositiveInteger"), NumTypeIntersectionImpl.nonPosIntegerType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#positiveInteger"), NumTypeIntersectionImpl.posIntegerType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#hexBinary"), NumTypeIntersectionImpl.hexBinaryType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#base64Binary"), NumTypeIntersectionImpl.base64BinaryType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#float"), NumTypeIntersectionImpl.floatType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#double"), NumTypeIntersectionImpl.doubleType);

		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#dateTime"), DatetimeTypeIntersectionImpl.dateTimeType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2001/XMLSchema#dateTimeStamp"), DatetimeTypeIntersectionImpl.dateTimeStampType);
		
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral"), PlainLitIntersectionImpl.plainLitType);
		dtStrtoDt.put(tf.constructAsset("http://www.w3.org/2000/01/rdf-schema#Literal"), RdfsLiteralTypeIntersectionImpl.litrealType);

		// Builtin datatypes: recordRange, recordEquivalentDataType and validDataTypeString use it
		// to tell them apart from user datatypes. A member here need not have an entry in
		// dtStrtoDt.
		owl2DataType.add(tf.constructAsset("http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2000/01/rdf-schema#Literal"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#decimal"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#integer"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#nonNegativeInteger"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#nonPositiveInteger"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#positiveInteger"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#negativeInteger"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#long"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#int"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#short"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#byte"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#unsignedLong"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#unsignedInt"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#unsignedShort"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#unsignedByte"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#float"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#double"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#string"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#normalizedString"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#token"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#language"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#Name"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#NCNAME"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#NMTOKEN"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#boolean"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#dateTime"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2001/XMLSchema#dateTimeStamp"));
		owl2DataType.add(tf.constructAsset("http://www.w3.org/2000/01/rdf-schema#Literal"));
		
		nilThing = tf.constructAsset("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil");
		owlEquivClassThing = tf.constructAsset("http://www.w3.org/2002/07/owl#equivalentClass");
		owlEquivPropThing = tf.constructAsset("http://www.w3.org/2002/07/owl#equivalentProperty");
		owlSameAs = tf.constructAsset("http://www.w3.org/2002/07/owl#sameAs");
		rdf8Type = tf.constructAsset("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
	}
	
	
	/**
	 * Holds a triple's subject, predicate and raw lexical value until its datatype can be resolved
	 * in processFactsWithUnknownDataType.
	 */
	private static class PreFactWithLit {
		Thing s;
		Thing p;
		String litVal;		
		PreFactWithLit(Thing s, Thing p, String litVal){
			this.s = s;
			this.p = p;
			this.litVal = litVal;
		}
	}
}

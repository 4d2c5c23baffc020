/*
 * Separates a batch of RDF statements into ordinary statements and list cells built from
 * rdf:first, rdf:rest and rdf:type rdf:List triples, grouping each cell under its shared subject.
 * Each cell is also indexed by the object of its rest statement. Chains are then walked backwards
 * from every cell whose rest points at rdf:nil, linking predecessors with setNext and recording
 * each head in lists. Malformed structure is logged at level 6 rather than rejected. Last, each
 * ordinary statement whose object is a list node is registered as a referee of that node's cell.
 */
package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class Triples
{
	/**
	 * Statements that describe no list structure, kept in input order.
	 */
	private final ArrayList statements = new ArrayList();
	/**
	 * Head cells of the lists found by walking back from rdf:nil.
	 */
	private final ArrayList lists = new ArrayList();
	
	/**
	 * One cell per list node resource, holding the first, rest and type statements that share that
	 * subject.
	 */
	private final HashMap cellsByCommon = new HashMap();
	/**
	 * Maps a resource to every cell whose rest statement has it as object; two entries for one
	 * resource mean two nodes share a tail.
	 */
	private final HashMap cellsByNext = new HashMap();
	
	/**
	 * Cells already visited by followBackwards, so a shared tail or a cycle is walked only once.
	 */
	private final HashSet followed = new HashSet();
	
	public Triples(ArrayList triples)
	{
		// Null or empty input leaves both result lists empty.
		if (triples == null || triples.size() == 0)
			return;

		World world = ((Statement)triples.get(0)).predicate().space().world();

		Iterator statementIter = triples.iterator();

		while (statementIter.hasNext())
		{
			Statement statement = (Statement)statementIter.next();

			Resource subject = statement.subject();
			Resource predicate = statement.predicate();
			Resource object = statement.object();

			// Predicates are compared by reference, so only the very Resource instances held by
			// the world match.
			if (predicate == world.rdf8first)
			{
				Cons cell = (Cons)cellsByCommon.get(subject);
				
				if (cell == null)
				{
					cell = new Cons();
					cellsByCommon.put(subject, cell);
				}
				
				// A second rdf:first is logged, and the later statement replaces the earlier one.
				if (cell.first != null)
				{
					world.log(6, subject, "Improperly defined list: More than one item in one element.");
				}

				cell.first = statement;
			}
			else if (predicate == world.rdf8rest)
			{
				Cons cell = (Cons)cellsByCommon.get(subject);
				
				if (cell == null)
				{
					cell = new Cons();
					cellsByCommon.put(subject, cell);
				}
				
				if (cell.rest != null)
				{
					world.log(6, subject, "Improperly defined list: More than one next list after one element.");
				}

				cell.rest = statement;

				// Index by the rest target so a walk can step from a node to the cells that point
				// at it.
				ArrayList previous = (ArrayList)cellsByNext.get(object);
				
				if (previous == null)
				{
					previous = new ArrayList(1);
					cellsByNext.put(object, previous);
					previous.add(cell);
				}
				else
				{
					previous.add(cell);
				}
			}
			else if (predicate == world.rdf8type && object == world.rdf8List)
			{
				Cons cell = (Cons)cellsByCommon.get(subject);
				
				if (cell == null)
				{
					cell = new Cons();
					cellsByCommon.put(subject, cell);
				}
				
				cell.type = statement;
			}
			else
			{
				statements.add(statement);
			}
		}
		
		// Every cell needs both an item and a next link; a cell created only from an rdf:type
		// rdf:List triple fails both checks.
		Iterator commonsIter = cellsByCommon.keySet().iterator();
		
		while (commonsIter.hasNext())
		{
			Resource common = (Resource)commonsIter.next();
			
			Cons cell = (Cons)cellsByCommon.get(common);
			
			if (cell.first == null)
			{
				world.log(6, common, "Improperly defined list: No item in one element.");
			}

			if (cell.rest == null)
			{
				world.log(6, common, "Improperly defined list: No next list after one element.");
			}
		}

		// Only chains ending in rdf:nil are walked; cells in a cycle or in a chain ending
		// elsewhere never reach lists and are reported below as not part of a list.
		ArrayList ends = (ArrayList)cellsByNext.get(world.rdf8nil);
		
		if (ends != null)
		{
			Iterator endIter = ends.iterator();
			
			while (endIter.hasNext())
			{
				Cons end = (Cons)endIter.next();
				
				followBackwards(end);
			}
		}
			
		HashSet used = new HashSet();
		
		Iterator listIter = lists.iterator();
		
		while (listIter.hasNext())
		{
			Cons list = (Cons)listIter.next();
			
			// Marks every cell reachable through next() from each head.
			while (list != null)
			{
				used.add(list);
				
				list = (Cons)list.next();
			}
		}
		
		Iterator commonIter = cellsByCommon.keySet().iterator();
		
		while (commonIter.hasNext())
		{
			Resource common = (Resource)commonIter.next();
			
			if (world == null)
			{
				world = common.space().world();
			}
			
			Cons cell = (Cons)cellsByCommon.get(common);
			
			if (!used.contains(cell))
			{
				world.log(6, common, "Improperly defined list: An element is not part of a list.");
			}
		}
		
		Iterator nonListIter = statements.iterator();
		
		while (nonListIter.hasNext())
		{
			Statement statement = (Statement)nonListIter.next();
			
			Resource object = statement.object();
			
			// For example, for a statement x p _:l where _:l has a cell, the statement is recorded
			// as referring to that list.
			Cons list = (Cons)cellsByCommon.get(object);
			
			if (list != null)
			{
				list.addReferee(statement);
			}
		}
	}
	
	public ArrayList getNonListStatements()
	{
		return statements;
	}
	
	public ArrayList getLists()
	{
		return lists;
	}
	
	private void followBackwards(Cons cell)
	{
		// HashSet.add returns false when the cell is already present, which ends the recursion.
		if (!followed.add(cell))
			return;
		
		Resource subject = cell.rest.subject();
		
		ArrayList previous = (ArrayList)cellsByNext.get(subject);
		
		// No rest statement points at this cell's subject, so the cell is a list head.
		if (previous == null)
		{
			lists.add(cell);
		}
		else
		{
			Iterator iter = previous.iterator();
			
			while (iter.hasNext())
			{
				Cons pred = (Cons)iter.next();
				
				// With two predecessors, both are linked to this cell, and each is followed back
				// to its own head.
				if (followed.contains(pred))
					continue;
				
				pred.setNext(cell);
				
				followBackwards(pred);
			}
		}
	}
}

/*
 * Collects the member types of a union derivation: names in the memberTypes attribute are resolved
 * at construction, then the focus of each nested simpleType child is added as parsing reaches it,
 * in that order.
 */
package com.beldevel.krdf;

import com.beldevel.kxsd.WhiteSpaceFacet;

import java.util.ArrayList;

public class UnionState extends SchemaState
{
	private ArrayList members = new ArrayList();
	
	public static UnionState create(Attrs attrs)
	{
		return new UnionState(attrs);
	}
	
	public UnionState(Attrs attrs)
	{
		// World and ontology come from the first property's namespace; with no properties, neither
		// is set.
		World world = null;
		Namespace ontology = null;
		
		PropValue[] propValues = attrs.properties();
		
		for (int i = 0; i < propValues.length; i++)
		{
			Namespace space = propValues[i].space();
			
			if (world == null)
			{
				world = space.world();
				ontology = world.getCurrentOntology();
			}
			
			// Only attributes in the XML Schema namespace or a special one are read; others are
			// skipped.
			if (space != world.xsd && space.isSpecial() == false)
				continue;
				
			String name = propValues[i].name();
			
			if (name.equals("memberTypes"))
			{
				// The value is split on whitespace, so "a b" gives two tokens, each resolved and
				// appended in order.
				String[] tokens = WhiteSpaceFacet.white.split(propValues[i].value());
				
				for (int j = 0; j < tokens.length; j++)
				{
					members.add(ontology.resolve(tokens[j], true));
				}
			}
		}
	}
	
	@Override
	public State transition(Namespace namespace, String localName, Attrs attrs)
	{
		SchemaState state = null;
		
		World world = namespace.world();
		
		// Every child is counted, recognized or not, so an annotation passes without a log only as
		// the first child.
		childIndex++;
		
		if (namespace == world.xsd)
		{
			if (localName.equals("annotation"))
			{
				state = CommentState.create(attrs);

				if (childIndex != 1)
				{
					world.log(9, state, "Misplaced annotation in a union derivation.");
				}
				
				return state;
			}
			else if (localName.equals("simpleType"))
			{
				state = SimpleState.create(attrs, world);
				
				members.add(state.getFocus());
				
				return state;
			}
		}
		
		AnyState any = AnyState.create(namespace, localName, attrs);

		world.log(9, any, "Unrecognized child element of a union derivation.");

		return any;
	}

	public ArrayList members()
	{
		return members;
	}
}

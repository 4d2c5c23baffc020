package com.beldevel.bvr.vertex;

import com.beldevel.bvr.util.Feature;

/**
 * Return the key that the RETE uses to hash query network vertexes.
 */
public class VertexFeature implements Feature<Vertex,Vertex>
{
	@Override
	public boolean sameFeature(Vertex first, Vertex second)
	{
		// Feature and key are both the vertex itself, so both checks reduce to sameAs and both
		// codes to keyCode.
		return first.sameAs(second);
	}

	@Override
	public boolean sameKey(Vertex first, Vertex second)
	{
		// The arguments are passed in reverse order.
		return second.sameAs(first);
	}

	@Override
	public int featureCode(Vertex vertex)
	{
		return vertex.keyCode();
	}

	@Override
	public int keyCode(Vertex vertex)
	{
		return vertex.keyCode();
	}

	@Override
	public String toString()
	{
		return "VertexFeature";
	}
}

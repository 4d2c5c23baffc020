/*
 * Builds a printable tree of the intermediate graph from its root. The constructor walks
 * childVertices depth-first and creates one VertexInfo per distinct vertex, reusing it when the
 * vertex is reached again, so a shared vertex is expanded once. toString renders the tree on first
 * use and caches the string; later occurrences of a shared vertex are marked as already shown. A
 * null root gives a fixed placeholder text.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DisplayVertices
{
	protected RootVertex root;
	private VertexInfo rootInfo;
	protected List<VertexInfo> vertexInfos = new ArrayList<VertexInfo>();

	private String displayString;

	public DisplayVertices(RootVertex root)
	{
		if (root == null)
			return;

		this.root = root;
		rootInfo = new VertexInfo(root);
		vertexInfos.add(rootInfo);
		rootInfo.constructChildInfos();
	}

	@Override
	public String toString()
	{
		if (displayString != null)
			return displayString;
		if (rootInfo == null)
			return "Null Intermediate Graph";
		StringBuilder sb = new StringBuilder();
		rootInfo.display(sb, "", true);
		displayString = sb.toString();
		return displayString;
	}

	public class VertexInfo
	{
		private Vertex vertex;
		private VertexInfo[] childInfos;
		private boolean shown = false;
		private String type;

		public VertexInfo(Vertex vertex)
		{
			this.vertex = vertex;
			// Takes the short type from the class name by removing the package prefix and the
			// trailing Vertex, so BindVertex becomes Bind. This relies on the class being in this
			// package and its name ending in Vertex.
			String name = vertex.getClass().toString().substring("class com.beldevel.bvr.vertex.".length());
			type = name.substring(0, name.length() - "Vertex".length());
		}

		void constructChildInfos()
		{
			int i = 0;
			List<Vertex> childList = vertex.childVertices;
			if (childList == null)
				childInfos = new VertexInfo[0];
			else
			{
				childInfos = new VertexInfo[childList.size()];
				for (Vertex childAtom : childList)
				{	// First find existing instances.
					// Linear search over every info created so far, so building the tree grows
					// quadratically with the vertex count.
					for (VertexInfo vi : vertexInfos)
						if (vi.vertex == childAtom)
						{
							childInfos[i] = vi;
							break;
						}
					if (childInfos[i] == null)
					{	// Didn't find one, so add it.
						VertexInfo vi = new VertexInfo(childAtom);
						vertexInfos.add(vi);
						childInfos[i] = vi;
						vi.constructChildInfos();	// Don't perform for previous instances, or we can get stuck in loops.
					}
					i++;
				}
			}
		}

		void display(StringBuilder sb, String prefix, boolean last)
		{
			sb.append(prefix).append(type).append(' ');

			sb.append(root.identify(vertex));

			vertex.display(sb, " (");
			if (vertex.scope != null)
			{
				EntityScope<VarVertex> scope = vertex.scope;
				EntityName[] names = new EntityName[scope.getNames().size()];
				scope.getNames().toArray(names);
				// Names are sorted so the output order does not depend on the scope's internal
				// order.
				Arrays.sort(names);
				for (EntityName name : names)
				{
					sb.append(' ').append(name).append(" -> [");
					scope.find(name).display(sb, " ");
					sb.append(']');
				}
			}
			sb.append(')');

			if (shown)
				sb.append(" [already shown above]\n");
			else
			{
				sb.append('\n');
				// A last child gets a blank indent and the others get ": ", which draws a guide
				// down to the later siblings.
				String dependentPrefix = (last) ? (prefix + "  ") : (prefix + ": ");
				for (int i = 0; i < childInfos.length; i++)
					childInfos[i].display(sb, dependentPrefix, i == childInfos.length - 1);
			}

			// Set after the first rendering, so each shared vertex's subtree appears only once in
			// the output.
			shown = true;
		}
	}
}

package com.beldevel.bvr.vertex;

import com.beldevel.bvr.util.Clump;
import com.beldevel.bvr.util.HashMultiset;
import com.beldevel.bvr.util.Level;
import com.beldevel.bvr.util.Visitor;

import java.util.Iterator;

/** Responsible for query and rule form optimizations.
 *
 */
public class Optimizer {
	private RootVertex root;
	private Level level;
	private boolean keepSuperfluous;
	private boolean optimized = false;
	
	protected boolean redundancy = false;
	
	/** Constructor.
	 * 
	 * @param root the root of the query or rule form.
	 * @param level the optimization level used to control the handling of
	 *        redundant vertices.
	 * @param keepSuperfluous if true do not remove superfluous vertices from
	 *        the tree rooted at root.
	 */
	public Optimizer(final RootVertex root, final Level level,
	                 final boolean keepSuperfluous)
	{
		this.root = root;
		this.level = level;
		this.keepSuperfluous = keepSuperfluous;
	}
	
	/** Performs optimizations on rooted tree.
	 * 
	 * The optimizations consist of the removal of redundant and superfluous
	 * vertices.
	 */
	public void optimize() {
		// Paths are built over the whole tree before any vertex is compared, merged or moved.
		root.constructPaths();
		eliminateRedundantVertices();
		if (!keepSuperfluous) {
			eliminateSuperfluousVertices();
		}
		optimized = true;
	}
	
	/** Eliminates all redundant vertices from the tree.
	 * 
	 * Redundant vertices are ones with the same left and right parent vertices,
	 * the same type and the same (display) value. More redundant vertices than
	 * just these may be removed depending on the optimization level used at
	 * construction time.
	 */
	private void eliminateRedundantVertices() {
		// Once optimize has finished, later calls leave the tree alone.
		if (optimized) return;
		// At level NONE the tree is not scanned, and redundancy is reported as true without
		// checking.
		if (level == Level.NONE) {
			redundancy = true;
			return;
		}
		
		final boolean lowLevel = (level.compareTo(Level.LOW) <= 0);
		final boolean mediumLevel = (level.compareTo(Level.MEDIUM) <= 0);
		// LOW and lower levels run one pass. Higher levels repeat up to vertexCount passes, for
		// example up to 5 passes when five identifiers have been handed out, and stop after the
		// first pass that merges nothing.
		int pass = (lowLevel) ? 1 : root.vertexCount;
		for (int i = 0; i < pass; ++i) {
			class RemoveRedundantVertices implements Visitor<Vertex> {
				public boolean done = true;
				public HashMultiset<Vertex,Vertex> vertices =
					new HashMultiset<Vertex,Vertex>(new VertexFeature());
				
				public boolean visit(final Vertex vertex) {
					Clump<Vertex,Vertex> matches = vertices.getMatches(vertex);
					if (matches != null) {
						redundancy = true;
						// Only the first match is considered.
						Iterator<Vertex> iterator = matches.iterator();
						if (iterator.hasNext()) {
							Vertex x = iterator.next();
							// At MEDIUM and lower levels a rule vertex is never merged into, and
							// traversal continues below the current vertex.
							if (mediumLevel && x instanceof RuleVertex) {
								return true;
							}
							// A vertex that matches itself is not merged, and its subtree is not
							// visited again.
							if (x == vertex) return false;
							
							// The children move to the first match, and returning false keeps the
							// traversal out of the emptied vertex. Clearing done asks for another
							// pass.
							vertex.transferChildren(x);
							done = false;
						}
						return false;
					}
					vertices.add(vertex);
					return true;
				}
			}
			final RemoveRedundantVertices removal = new RemoveRedundantVertices();
			// This is reset on every pass, so the final value reflects only the last pass that
			// ran.
			redundancy = false;
			root.traverse(removal);
			if (removal.done) return;
		}
	}
	
	/** Does the tree have redundant vertices?
	 * 
	 * Redundant vertices are ones with the same left and right parent vertices,
	 * the same type and the same (display) value. More redundant vertices than
	 * just these may be removed depending on the optimization level.
	 * 
	 * @return true if and only if the tree has redundant vertices.
	 */
	public boolean hasRedundantVertices() {
		if (!optimized) {
			optimize();
		}
		return redundancy;
	}
	
	/** Eliminate superfluous vertices. 
	 * 
	 * Superfluous vertices are unnecessary vertices with a left parent and no
	 * right parent. Their children are transferred to their left parent.
	 */
	private void eliminateSuperfluousVertices() {
		if (optimized) return;
		
		class RemoveSuperfluousVertices implements Visitor<Vertex> {
			public boolean visit(final Vertex vertex) {
				// Only an unnecessary vertex with a left parent and no right parent is removed.
				// Its children go to the left parent.
				if (!vertex.isNecessary) {
					Vertex parent1 = vertex.getLeftParent();
					Vertex parent2 = vertex.getRightParent();
					if (parent1 != null && parent2 == null) {
						vertex.transferChildren(parent1);
						return false;
					}
				}
				return true;
			}
		}
		root.traverse(new RemoveSuperfluousVertices());
	}
	
	/** Does the tree have superfluous vertices?
	 * 
	 * Superfluous vertices are unnecessary vertices with a left parent and no
	 * right parent.
	 * 
	 * @return true if and only if the tree has superfluous vertices.
	 */
	public boolean hasSuperfluousVertices() {
		// This does not call optimize, so it reports on the tree as it currently stands.
		class HasSuperfluousVertices implements Visitor<Vertex> {
			public boolean superfluous = false;
			
			public boolean visit(final Vertex vertex) {
				if (!vertex.isNecessary) {
					Vertex parent1 = vertex.getLeftParent();
					Vertex parent2 = vertex.getRightParent();
					if (parent1 != null && parent2 == null) {
						superfluous = true;
						return false;
					}
				}
				return true;
			}
		}
		HasSuperfluousVertices vertices = new HasSuperfluousVertices();
		root.traverse(vertices);
		return vertices.superfluous;
	}
}

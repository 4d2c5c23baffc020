package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.rete.NullNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.ReteVar;
import com.beldevel.bvr.util.Entity;
import com.beldevel.bvr.util.EntityName;

/**
 * A vertex representing a variable appearing within a query.  It either represents
 * a binding in the input to a query or a calculated value to be appended to the
 * output.  This is a non-root vertex.
 */
public class VarVertex extends ParmVertex implements Entity
{
	/**
	 * Name of this variable. May represent a binding, a calculation, or both. The presence of
	 * the same variable name in multiple triples leads to a better connected query graph.
	 */
	private EntityName name;

	/**
	 * Parent variable vertex for composite variables (e.g., tranversal from a subject to one
	 * of its predicate property values for later collection as some other variable's value).
	 */
	private VarVertex baseVar;

	/**
	 * Step from parent variable to this variable.
	 */
	private Step step;

	/**
	 * How many times the step is repeated in a composite transition.
	 */
	private int count = 1;

	/**
	 * Whether this variable is allowed to have no value.
	 */
	private boolean isExistential;

	/**
	 * Chain of traversals yielding this variable from a bound or calculated value.
	 */
	private String path = null;

	/**
	 * The explicit constructor creates an instance to be located in a query engine
	 * but not attached to other vertices except as a child of its baseVertex.
	 * @param base The parent vertex for this new hierarchical variable.
	 * @param leg How the current transition occurs.
	 */
	public VarVertex(VarVertex base, Step leg)
	{
		// A derived variable shares its base's name and existential flag, and its step count stays
		// at 1.
		name = base.getName();
		baseVar = base;
		step = leg;
		isExistential = base.isExistential();
	}

	/**
	 * The explicit constructor creates an instance to be located in a query engine
	 * but not attached to other vertices except as a child of its parentVertices.
	 * @param base The parent vertex for this new hierarchical variable.
	 * @param leg How the current transition occurs.
	 * @param repeats How many times to repeat the current step.
	 */
	public VarVertex(VarVertex base, Step leg, int repeats)
	{
		name = base.getName();
		baseVar = base;
		step = leg;
		// repeats is not checked. With 0, the path equals the base variable's path.
		count = repeats;
		isExistential = base.isExistential();
	}

	/**
	 * The explicit constructor creates an instance to be located in a query engine
	 * but not attached to other vertices except as the child of a triple vertex.
	 * @param varPath The full local name of this variable including its context.
	 * @param leg Whether the traversal used to locate this variable begins with a
	 *            subject, predicate, or object.
	 * @param optional Whether the variable is allowed to have no value. This condition
	 *                 arises from an OPTIONAL within a the current query containing
	 *                 the parent triple.
	 */
	public VarVertex(EntityName varPath, Step leg, boolean optional)
	{
		name = varPath;
		// Without a base variable, the path is just this step's code.
		baseVar = null;
		step = leg;
		isExistential = optional;
	}

	/**
	 * Provides the environment or thread-local name of the variable for storing
	 * and retriving the current value. Within variable vertices, this name represents
	 * the full context for a value.
	 * @return The abbreviated, context limited name of this variable.
	 */
	@Override
	public EntityName getName()
	{
		return name;
	}

	@Override
	public EntityName getEntityName()
	{
		return name;
	}

	public boolean isExistential()
	{
		return isExistential;
	}

	/**
	 * Generate the local path of this variable within its association with a triple.
	 * @return The path of this variable consisting of the base variable's path followed
	 *         by the repeated step codes.
	 */
	public String getPath()
	{
		// The path is computed once and cached, including each base variable's path. For example,
		// base path "S" with step OBJECT and a count of 2 gives "SOO".
		if (path != null)
		{
			return path;
		}
		else if (baseVar == null)
		{
			path = step.code;
		}
		else
		{
			StringBuilder buffer = new StringBuilder(baseVar.getPath());
			for (int i=0; i<count; i++)
			{
				buffer.append(step.code);
			}
			path = buffer.toString();
		}
		return path;
	}

	@Override
	public Expression getExpression(ReteNet net)
	{
		// The expression is keyed by the path, not the name.
		return (ReteVar.constructVar(getPath()));
	}

	/**
	 * Generates the variable node by creating an instance of NullNode.
	 * @param net The Rete net in which this node will be found.
	 * @return The new node.
	 */
	@Override
	public ReteNode generateNode(ReteNet net)
	{
		if (node != null)
		{
			return node;
		}
		// The null node is created without children and cached.
		node = new NullNode(net,null);
		return node;
	}

	/**
	 * Compares the paths and existential flags of both variable vertices.
	 * @param other The vertex to compare to this one.
	 * @return The logical and of the component comparisons.
	 */
	@Override
	public boolean sameAs(Vertex other)
	{
		if (this == other)
		{
			return true;
		}
		if ((other == null) || !(other instanceof VarVertex))
		{
			return false;
		}
		VarVertex rhs = (VarVertex) other;
		// getPath fills the cached field that the comparison below reads.
		if (path == null)
		{
			getPath();
		}
		if (rhs.path == null)
		{
			rhs.getPath();
		}
		// Names are not compared, so variables with the same path and flag are merged even if
		// their names differ.
		if (!path.equals(rhs.path) || (isExistential != rhs.isExistential))
		{
			return false;
		}
		return true;
	}

	/**
	 * Generates a key code for this instance based on the variable's appearance in
	 * the query graph.
	 * @return The hash code from the full path and the existential status.
	 */
	@Override
	public int keyCode()
	{
		if (path == null)
		{
			getPath();
		}
		// Uses the same path and flag as sameAs, so merged variables share a code. The extra
		// mixing for existential variables separates them from required ones with the same path.
		int myHash = path.hashCode();
		if (isExistential)
		{
			myHash = myHash ^ ((myHash << 11) ^ (myHash >>> 5));
		}
		return myHash;
	}

	/**
	 * Writes a representation of this variable to the buffer after the given prefix.
	 * @param buffer A <code>StringBuilder</code> object receiving the text.
	 * @param prefix String to be prepended to the emitted text.
	 */
	@Override
	public void display(final StringBuilder buffer, final String prefix)
	{
		buffer.append(prefix).append("Variable ").append(name);
	}

	/**
	 * A convenience enumeration for transversal of subjects, predicates, and objects.
	 */
	public static enum Step
	{
		/**
		 * Paths are plain concatenations of these codes compared as strings, so codes must stay
		 * distinct to keep paths distinct.
		 */
		BOUND("B"),
		SUBJECT("S"),
		PREDICATE("P"),
		OBJECT("O"),
		LEFT("L"),
		RIGHT("R");

		/**
		 * Path names can be abbreviated to avoid excessive string memory use.
		 */
		public String code;

		/**
		 * Constructor enforced by the compiler.
		 * @param shortCode A lighterweight name to use for this step.
		 */
		private Step(String shortCode)
		{
			code = shortCode;
		}
	}
}

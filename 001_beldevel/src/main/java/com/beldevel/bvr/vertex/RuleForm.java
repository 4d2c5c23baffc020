package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Clause;
import com.beldevel.bvr.function.AssertFunction;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.ModifyFunction;
import com.beldevel.bvr.function.RetractFunction;

/** This class holds the clauses of a rule.
 * 
 * The rule form does not contain variable bindings and hence can be
 * reused with other instances of the same rule. 
 */
public class RuleForm {
	private String name;
	private Clause[] query;
	private Clause[] action;
	
	public static final Function assertFunction = new AssertFunction();
	public static final Function retractFunction = new RetractFunction();
	public static final Function modifyFunction = new ModifyFunction();
	
	/**
	 * @param name the name of the rule.
	 * @param query the clauses of the queryForm of the rule.
	 * @param action the clauses of the actionForm of the rule.
	 */
	public RuleForm(String name, Clause[] query, Clause[] action) {
		// A null name becomes "unnamed", which toString leaves out. A rule that is actually named
		// "unnamed" prints the same way.
		this.name = (name == null) ? "unnamed" : name;
		// Null arrays become empty ones, so the getters never return null. The arrays are returned
		// without copying.
		this.query = (query == null) ? new Clause[0] : query;
		this.action = (action == null) ? new Clause[0] : action;
	}
	
	/**
	 * @param name the name of the rule.
	 * @param query the clauses of the queryForm of the rule.
	 */
	public RuleForm(String name, Clause[] query) {
		this(name, query, null);
	}
	
	/** Returns the name of the rule.
	 * 
	 * @return the name of the rule.
	 */
	public String getName() {
		return name;
	}
	
	/** Returns the query of the rule.
	 * 
	 * The query consists of the logical AND of the clauses. The rule is selected
	 * when the clauses are satisfied simultaneously.
	 * 
	 * @return the query of the rule.
	 */
	public Clause[] getQuery() {
		return query;
	}
	
	/** Returns the actions of the rule.
	 * 
	 * @return the actions of the rule.
	 */
	public Clause[] getAction() {
		return action;
	}
	
	/**
	 * Creates a human-readable form of a rule.
	 *
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("Rule");
		if (!name.equals("unnamed")) builder.append(" (").append(name).append(')');
		builder.append('\n');
		for (Clause clause : query) {
			builder.append("    ").append(clause);
			// A newline is added only if the clause text did not already end with one.
			if (builder.charAt(builder.length() - 1) != '\n') builder.append('\n');
		}
		builder.append("  =>\n");
		for (Clause clause : action) {
			builder.append("    ").append(clause);
			if (builder.charAt(builder.length() - 1) != '\n') builder.append('\n');
		}
		// The trailing newline is dropped. With no actions, the output ends in "  =>".
		return builder.substring(0, builder.length() - 1);
	}
	
}

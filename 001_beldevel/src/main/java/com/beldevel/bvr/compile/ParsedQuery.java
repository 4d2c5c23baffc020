package com.beldevel.bvr.compile;

import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.ScopeVisitor;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.Vertex;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * <p>
 * This class represents the structure of a query.
 * </p>
 */
public class ParsedQuery extends ParsedElement{
	// ----------------------------------------------- Instance Variables -----

	/** This specifies the query's name */
	protected String name = null;
	
	/** 
	 * These clauses are the components of the query's body. They include
	 * tests and subqueries.
	 */
	protected List<ParsedClause> clauses = new ArrayList<ParsedClause>();
	
	/** 
	 * This is the query's scope. It contains information about variables 
	 * that are used in the query. The variables of this scope are
	 * compiled for use by a query.
	 */
	protected EntityScope<ParsedVar> scope = 
		new EntityScope<ParsedVar>();
	
	/**
	 * <p>
	 * This member specifies the sort order of the query.
	 * </p>
	 */
	protected SortOrder order = SortOrder.RANDOM;
	
	// ------------------------------------------------ Constructor -----------

	/**
	 * <p>
	 * This constructor creates a query
	 * </p>
	 * @param parser A reference to the parser
	 * @param attributes The set of attributes for the query.
	 */
	public ParsedQuery(BaseParser parser, Attributes attributes) {
		super(parser);
		// A missing order attribute is left for SortOrder.parseSortOrder to interpret.
		this.name = AttrName.NAME.getValue(attributes);
		this.order = SortOrder.parseSortOrder(AttrName.ORDER.getValue(attributes));
	}
	
	// -------------------------------------------------------- Methods -------
	
	/**
	 * <p>
	 * The cloned object must not have any ablity to modify the stack to which
	 * it belongs.
	 * </p>
	 * @return A reference to an independent ParsedQuery
	 */
	public Object clone() {
		// The clone starts with an empty scope and its own copy of each clause. The scope is
		// refilled when finishQuery runs on the clone.
		ParsedQuery query = (ParsedQuery)super.clone();
		query.order = this.order;
		query.scope = new EntityScope<ParsedVar>();
		query.clauses = new ArrayList<ParsedClause>(clauses.size());
		for (ParsedClause clause : clauses) {
			query.clauses.add((ParsedClause)clause.clone());
		}
		return query;
	}

	/**
	 * <p>
	 * This method returns the query's name as its depiction.
	 * </p>
	 * @return The name of this query, or an empty string
	 */
	public String getDepiction() {
		return (name != null)? name: "";
	}
	
	/**
	 * <p>
	 * This permits other objects to access the query's order.
	 * </p>
	 * @return The query's sort order
	 */
	public SortOrder getOrder() { return order; }
	
	/**
	 * <p>
	 * This method accepts triples and adds them to the query's clauses
	 * </p>
	 * @param triple A reference to the accepted triple that is a statement in the query
	 */
	public void add(ParsedTriple triple) {
		clauses.add(triple);
	}
	
	/**
	 * <p>
	 * This method accepts subqueries and adds them to the query's
	 * clauses
	 * </p>
	 * @param subquery A reference to the subquery that is accepted.
	 */
	public void add(ParsedSubquery subquery) {
		clauses.add(subquery);
	}
	
	/**
	 * <p>
	 * This method adds function call.
	 * </p>
	 * @param call A function call to the list of statements.
	 */
	public void add(ParsedCall call) {
		clauses.add(call);
	}

	/**
	 * <p>
	 * This method permits a Query to add variables to a scope for the 
	 * purpose of compiling a query. A positive index is first assigned
	 * as this query's position; each clause then adds its variables.
	 * </p>
	 * @param scope The query's scope
	 * @param index The next index number to be used.
	 * @return The next index value.
	 */
	public int addVarsToScope(EntityScope<ParsedVar> scope, int index) {
		// Only a positive index assigns this query a position. From finishQuery (index 1), the
		// query takes 1 and its clauses numbering continues from 2.
		if (index > 0) { position = index++;}
		for (ParsedClause clause : clauses) {
			index = clause.addVarsToScope(scope,index);
		}
		return index;
	}
	
	/**
	 * <p>
	 * This method performs query manipulations to facilitate compiling.
	 * Specifically, 
	 * </p>
	 * <p>1. It moves subqueries to the end of the query.
	 * </p>
	 * <p>2. It fixes the definitions of variables.
	 * </p>
	 * <p>3. It checks for parallel variables and checks each variable.
	 * </p>
	 */
	public void finishQuery() {
		// ----------------------------- Compactify subqueries to the end ------
		List<ParsedClause> tempList = new ArrayList<ParsedClause>();
		// This is a stable partition: [t1, s1, t2, s2] becomes [t1, t2, s1, s2]. It must precede
		// addVarsToScope so that numbering follows the final order.
		for(ParsedClause clause: this.clauses) {
			if (!(clause instanceof ParsedSubquery)) {
				tempList.add(clause);
			}
		}
		for(ParsedClause clause: this.clauses) {
			if (clause instanceof ParsedSubquery) {
				tempList.add(clause);
			}
		}
		this.clauses = tempList;
		
		// ----------------------------- Come Up with Variable Definitions -----
		addVarsToScope(scope,1);
		// Each variable is linked to the scope entry found under its name. If none is found, a bug
		// is reported and the variable becomes its own definition, so later checks still have one.
		scope.traverse(new ScopeVisitor<ParsedVar>(){
			public boolean visit
				(ParsedVar var, EntityScope<ParsedVar> scope)
			{
				ParsedVar definition = scope.find(var.getVarName());
				if (definition == null) {
					bug("The variable " + var.getVarName() + " was " +
						"inconsistently scoped.");
					var.setDefinition(var);
				}
				else {
					var.setDefinition(definition);
				}
				return true;
			}
		});
		
		// ---------- Check for parallel variables -----------------------------
		checkForParallelVariables(scope);
		
		// ------------------------------------- Check Parsed Variables --------
		for (ParsedVar var : scope) { var.check(true); }
	}
	
	/**
	 * <p>
	 * This compiles a query.
	 * </p>
	 * @return A compiled query
	 */
	public QueryForm compileQuery() {
		if (scope == null) {
			bug("A variable scope is null.");
			return null;
		}
		// Clauses compile in list order, so after finishQuery the subqueries compile last.
		Clause[] clauses = new Clause[this.clauses.size()];
		int index = 0;
		for (ParsedClause clause : this.clauses) {
			clauses[index++] = clause.compile(scope);
		}
		List<Var> varList = new ArrayList<Var>();
		// Anonymous variables are left out of the query's variable array, and the rest keep the
		// scope's sorted order.
		for(ParsedVar var : scope.getSortedEntities()) {
			if (!var.isAnonymous()) {
				varList.add((Var)var.getExpression());
			}
		}
		Var[] vars = new Var[varList.size()];
		varList.toArray(vars);
		return new QueryForm(name,clauses,vars,order);
	}

	/**
	 * <p>
	 * This traverses a query, visiting the query itself before visiting
	 * its clauses.
	 * </p>
	 * @param visitor A querying object that performs operations on each element
	 *                of the parse tree.
	 */
	public void traverse(Visitor<ParsedElement> visitor) {
		// The walk visits the query first, then each clause.
		visitor.visit(this);
		for(ParsedClause clause : clauses) {
			clause.traverse(visitor);
		}
	}
	
	/**
	 * <p>
	 * A ParsedQuery does not implement RETE. This is defined for completeness
	 * and returns a null vertex.
	 * </p>
	 * @param parentVertex A reference to some vertex in the rete network.
	 * @return A new vertex
	 */
	public Vertex constructIntermediateGraph(Vertex parentVertex) {
		bug("Compiling a query within a rete network.");
		return new NullVertex();
	}
	
	/**
	 * <p>
	 * This generates an XML depiction of the query.
	 * </p>
	 * @param descBuffer Contains a description of this element.
	 * @param indent Intended indentation of this element
	 */
	public void displayXML(StringBuilder descBuffer,String indent) {
		descBuffer.append(indent).append("<bvr:query");
		if (name != null) { descBuffer.append(" name=\"").append(name).append("\"");}
		if (order != null) {descBuffer.append(" order=\"").append(order).append("\"");}
		descBuffer.append(">\n");
		// XML nesting adds one space per level, while display adds two.
		String newIndent = " " + indent; // additional spaces between elements
		for(ParsedClause clause: clauses) {
			clause.displayXML(descBuffer,newIndent);
		}
		descBuffer.append(indent).append("</bvr:query>\n");
	}
	
	/**
	 * <p>
	 * This generates a description of this query.
	 * </p>
	 * @param descBuffer Contains a description of this element.
	 * @param indent Intended indentation of this element
	 */
	public void display(StringBuilder descBuffer,String indent) {
		// ----------------- Summary Line ----------------------
		descBuffer.append(indent).append("Query");
		if (name != null) {descBuffer.append(' ').append(name);}
		order.display(descBuffer, indent);
		descBuffer.append('\n');
		String newIndent = "  " + indent; // indent levels by two spaces
		for(ParsedClause clause: clauses) {
			clause.display(descBuffer,newIndent);
		}
	}
	
} // End of ParsedQuery

package com.beldevel.bvr.query;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.HashSet;
import java.util.Map;

/**
 * A Subquery represents a list of Clause's in a Query or Subquery.
 * <p>The value returned for a subquery call is a boolean, indicating whether the subquery
 * was satisfied.
 * The query calling the subquery is responsible for binding those variables whose values might be needed.
 */
public class Subquery implements Clause {
    private static final BaseLogger log = new BaseLogger(Subquery.class);
    
    /**
     * Set once by the constructor and never reassigned; replaceVars builds a new Subquery instead
     * of changing this one.
     */
    protected Clause[] clauses;
    protected boolean isPositive;

    /**
     * If the clauses contain atoms, a sub-strategy is made containing emit instructions to pass
     * the atom's non-bound variables' values to the Call that calls the subquery 
     */
    protected QueryStrategy subqueryStrategy;
    /**
     * Rebuilt on each constructCall: it holds the variables with no sequence number in the calling
     * strategy, to be emitted by subqueryStrategy.
     */
    protected HashSet<Var> subqueryVars;

    //**** Constructors *********************************************
    /**
     * A constructor for use in the parser's semantic action
     * @param theClauses Clause []  the list of clauses
     * @param thePositive boolean  whether or not the subquery is positive (true means evaluate on facts true)
     */
    public Subquery(Clause [] theClauses, boolean thePositive) {
        clauses = theClauses;
        isPositive = thePositive;
    }

    //**** Semantic check to assure no variable reuse *****************

    /**
     * Checks to see that variables do not appear in different subqueries of a Query.
     * 
     * @param clauses a collection of clauses 
     * @return boolean  true if none of the variables appears in two subqueries
     */
    private boolean varReuseCheck(Clause [] clauses) throws QueryEvalException {
        // make a list of the clauses that are subqueries and traverse their variables
        HashSet<EntityName> usedVars = new HashSet<EntityName>();

        boolean ret = true;
        for (Clause cl: clauses) {
            if (cl instanceof Subquery) {
                // gather up all the variables used
                VarNameVisitor vnv = new VarNameVisitor();
                cl.queryEvalTraversal(vnv);
                HashSet<EntityName> varNames = vnv.getVarNames();

                // see if any of the variables used already appear in clauses examined previously 
                for (EntityName varName : varNames) {
                    // The error is logged and thrown on the first shared name, so at most one name
                    // is reported.
                    if (usedVars.contains(varName)) {
                        String s = QueryEvalMessages.MSG_IMPROPER_VAR_USE + " Variable " + varName + " appears in another clause.";
                        log.error(s);
                        throw new QueryEvalException(s);
                    } else {
                        usedVars.add(varName);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Traverses the clauses of this Subquery to visit the variables.
     * 
     * @see com.beldevel.bvr.Clause#queryEvalTraversal(com.beldevel.bvr.util.Visitor)
     */
    public void queryEvalTraversal(Visitor<EntityName> newVisitor) {
        for (Clause clause : clauses) {
            clause.queryEvalTraversal(newVisitor);
        }
    }

    /**
     * Returns the expressions in this subquery.
     * 
     * @return Clause[]  the subquery's clauses
     */
    public Clause[] getClauses() {
        // Shallow copy: callers cannot reorder this array, but the Clause objects are shared.
        return clauses.clone();
    }

    /**
     * Returns true if this subquery is positive, i.e. it should succeed when there is at least
     * one satisfying token, and false if it should succeed when there are no satisfying tokens.
     * 
     * @return boolean  this subquery's 'positive' value
     */
    public boolean isPositive() {
        return isPositive;
    }
    
    /**
     * Returns the ClausePriority indicating how favorable this clause is as the next clause to add
     * to the optimized query plan, given the current state of variables' assignments.
     */
    public ClausePriority getPriority(Binding bnd) {
        // One clause with a free variable is enough to rank the whole subquery FREE.
        if (hasFreeVariables(bnd)) {
            return ClausePriority.FREE;    // To be added to plan but only as last resort
        }

        // The goal is to make the number of BOUNDSUB subqueries as large as possible
        // and to execute them prior to the calling query's (otherwise itself top ranked) clause ATOM1
        return ClausePriority.BOUNDSUB;
    }

    /**
     * Returns true iff this subquery cannot be fully resolved to a Token given only those bindings
     * associated with a specified query plan (perhaps in preparation for adding this subquery as the
     * next clause).
     * 
     * @param bnd the binding to consider
     * @return boolean  true if query variables that have free variables exist
     */
    public boolean hasFreeVariables(Binding bnd) {
        for (Clause clause: clauses) {
            if (clause.hasFreeVariables(bnd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for a subquery.
     * 
     * @see com.beldevel.bvr.Clause#mapVariableNames(java.util.Map)
     */
    public void mapVariableNames(Map<EntityName, Expression> mapper) {
        // no impact for a subquery
    }

    /**
     * Replaces variables by constants.
     * 
     * @see com.beldevel.bvr.Clause#replaceVars(com.beldevel.bvr.Substitution)
     */
    public Clause replaceVars(Substitution substitution) {
        // The copy keeps isPositive but has no strategy or subqueryVars until constructCall is run
        // on it.
        Clause [] romp = new Clause[clauses.length];
        for (int i = 0; i < clauses.length; i++) {
            romp[i] = clauses[i].replaceVars(substitution);
        }
        
        return new Subquery(romp, isPositive);
    }

    /**
     * Constructs a subquery call for returning the success value for this subquery
     * 
     * @see com.beldevel.bvr.Clause#constructCall(com.beldevel.bvr.query.QueryStrategy, java.util.Map)
     */
    public SubqueryCall constructCall(final QueryStrategy querystrat, final Map<Var,Integer> varToSeq) {
        return constructCall(querystrat, varToSeq, true);
    }

    /**
     * Constructs a subquery call for returning the success value for this subquery
     * @param querystrat the strategy of the calling query
     * @param varToSeq the map of variable objects to sequence numbers
     * @param doVarReuseCheck true if checking is needed that a variable is ever used in two different subqueries
     * @return SubqueryCall  a reference to the constructed subquery call
     */
    public SubqueryCall constructCall(final QueryStrategy querystrat, final Map<Var,Integer> varToSeq, boolean doVarReuseCheck) {
        // Traverse the clauses, replacing each mapped variable by its value (as a wrapper) and
        // noting what variables appear that are not mapped.
        Substitution substitution =
            new Substitution() {
                  // Variables with a sequence number become Wrappers reading the caller's value.
                  // Others stay as Vars and are recorded for emitting.
                  public Expression replacement(Var var) {
                      Integer i =  varToSeq.get(var);
                      if (i == null) {               // unbound value, save in list to emit
                          subqueryVars.add(var);
                          return var;
                      } else {
                          return new Wrapper(querystrat, i);
                      }
                  }
            };
    
            Clause [] romp = new Clause[clauses.length];
            // Must run before the replaceVars loop, because the substitution adds to this field
            // while it runs. A set keeps each variable once, however often it occurs.
            subqueryVars = new HashSet<Var>();
    
            for (int i = 0; i < clauses.length; i++) {
                romp[i] = clauses[i].replaceVars(substitution);
            }
    
            //**** varReuseCheck assures no variable is used in two different subqueries.
            //**** That is, there is no variable sharing between subqueries of a query
            if (doVarReuseCheck && varReuseCheck(romp) == false) {
                throw (new QueryEvalException(QueryEvalMessages.MSG_IMPROPER_VAR_USE));
            }
    
            // Build the strategy for the subquery, so that it knows what variables to emit for,
            // The strategy's getValue method is used within a Subquery object.
    
            // Only atoms result in non-empty subquery input (those with non-wrapper vars);
            // If there are none, and all results are positive, then the
            // only thing that will be printed is the number of tuples satisfying the subquery.
    
            // Discover whether any atoms appear among the immediate clauses
            boolean hasAtom = atomAmongstClauses();
            // Only atoms produce values to pass out. Without an atom, nothing is emitted and
            // defineActions reports 0.
            Consequent post; 
            if (hasAtom) {
                post = new Consequent() {
                    // Reads the fields subqueryVars and subqueryStrategy when it runs, not when it
                    // is created. Returns the number of emit instructions added, one per unbound
                    // variable, then a single end.
                    public int defineActions() {
                        for (Var var : subqueryVars) {
                            subqueryStrategy.addEmit(var);
                        }
                        subqueryStrategy.addEnd();
                        return subqueryVars.size();
                    }
                };
            } else {
                post = new Consequent() {
                    public int defineActions() {
                        return 0;
                    }
                };
            }
            //**** If there are atoms, a sub-strategy is made containing emit instructions to pass
            //**** bindings out and a single end instruction
            subqueryStrategy = new QueryStrategy((String)null, romp, querystrat.getReteNet(), true, post, null);
            return new SubqueryCall(querystrat, subqueryStrategy, isPositive, (!hasAtom), this, varToSeq);
    }

    /**
     * Returns true iff an Atom appears amongst a subquery's clauses (used to negotiate subquery behavior)
     * @return boolean  true if at least one atom is among this query's immediate clauses
     */
    private boolean atomAmongstClauses() {
        // Stops at the first Atom, so clauses after it are not type-checked. Before it, anything
        // other than Subquery or Call throws.
        boolean hasAtom = false;
        for (Clause cl: clauses) {
            if (cl instanceof Atom) {
                hasAtom = true;
                break;
            } else if (cl instanceof Subquery || cl instanceof Call) {
                // nothing at the moment
            } else {
                throw(new QueryEvalException("Query evaluation : unexpected subquery clauses " + cl.getClass().getName()));
            }
        }
        return hasAtom;
    }

    // *********************************************************************************************
    // Methods for use in analyzing performance                       *
    // *********************************************************************************************

    /**
     * Writes an English-like description of this Subquery to StringBuilder.
     * 
     * @param sb the StringBuilder to use
     * @param ind String  the indentation level
     */
    public void display(StringBuilder sb, String ind) {
        sb.append(ind);
        // A negated subquery prints as "not exists". Each nested level is indented two more
        // spaces.
        if (!isPositive) {
            sb.append("not ");
        }
        sb.append("exists\n");

        String newInd = "  " + ind;
        for (int i = 0; i < clauses.length; i++)
            clauses[i].display(sb, newInd);
    }

    //**** Inner visitor class to visit variables in a collection of clauses
    static class VarNameVisitor implements Visitor<EntityName> {
        /**
         * A set, so each name is recorded once per visitor; one visitor is used per subquery
         * clause.
         */
        private HashSet<EntityName> varNames = new HashSet<EntityName>();

        public boolean visit(EntityName varName) {
            varNames.add(varName);
            return true;
        }

        HashSet<EntityName> getVarNames() {
            return varNames;
        }
    }

}

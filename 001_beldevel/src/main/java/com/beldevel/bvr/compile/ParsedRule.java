/*
 * Holds one rule while an XML parser builds it, then checks the rule and turns it into runtime
 * forms. The parser calls startCondition or startAction to switch state, and each add overload
 * appends a clause to the condition or action list for the current state. finishRule works on the
 * complete lists, so it belongs after the last clause is added. It numbers variables in nested
 * scopes, links each use to its defining occurrence, adds gensym bindings for action variables
 * that never got a value, and records what embedded queries and tracing need. compileRule then
 * builds a RuleForm, and constructIntermediateGraph builds a vertex graph of joined condition
 * triples, a RuleVertex and the chained action clauses.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.Clause;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.ScopeVisitor;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.DistinctVertex;
import com.beldevel.bvr.vertex.JoinVertex;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.RuleForm;
import com.beldevel.bvr.vertex.RuleVertex;
import com.beldevel.bvr.vertex.SideVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class ParsedRule extends ParsedElement{

	/**
	 * Section the parser is currently in; in BEGIN no section has started, so every add overload
	 * reports an incoming clause as misplaced.
	 */
	public enum RuleState
	{
		BEGIN, CONDITION, ACTION
	}
	private String name = null;
	private List<ParsedClause> condition = new ArrayList<ParsedClause>();
	/**
	 * Top scope of the rule's variables, filled by finishRule through addVarsToScope; actionScope
	 * is created as its child.
	 */
	private EntityScope<ParsedVar> ruleScope = new EntityScope<ParsedVar>();
	/**
	 * Counter value where the action starts, set by addVarsToScope; finishRule treats a variable
	 * whose position is below it as lying in the condition.
	 */
	protected int actionPosition = 0;
	private List<ParsedClause> action = new ArrayList<ParsedClause>();
	/**
	 * Child of ruleScope that holds the action's variables, created by addVarsToScope; the
	 * visitors in finishRule compare against it by identity to tell action variables from
	 * condition ones.
	 */
	protected EntityScope<ParsedVar> actionScope = null;

	private RuleState state = RuleState.BEGIN;
	private boolean hasCondition = false;
	private boolean hasAction = false;
	private int salience = 0;
	/**
	 * Set when the salience attribute parses as an integer; display uses this flag, not a nonzero
	 * value, to decide whether to print the salience.
	 */
	private boolean hasSalience = false;
	/**
	 * When true, constructIntermediateGraph hands traceVariables and the formatted action text to
	 * the RuleVertex; otherwise it passes nulls.
	 */
	private boolean traceRuleFirings = false;
	/**
	 * Sorted names of condition variables that are their own definition, filled at the end of
	 * finishRule and null before it.
	 */
	protected SortedSet<EntityName> traceVariables = null;

	/**
	 * Whole-name match for names that already contain the word rule, in any case, as a separate
	 * word, so getRuleName does not prefix them again: "My Rule" and "RULE 7" match, while "Rules"
	 * does not, because the trailing group needs a space after the word.
	 */
	private final static Pattern rulePattern
	= Pattern.compile("(.+\\s)?[Rr][Uu][Ll][Ee](\\s.+)?");

	/**
	 * Fragments that formatAction looks for in a clause's toString text: MARKER and MARKER2 come
	 * just before a variable name, and the TRIPLE strings are labels removed when an assert triple
	 * is rewritten in compact form.
	 */
	private static String MARKER = "\n  variable ";
	private static int MARKERLEN = MARKER.length();
	private static String MARKER2 = " == variable ";
	private static int MARKER2LEN = MARKER2.length();
	private static String TRIPLEMARKER = "Triple of type assert";
	private static String TRIPLESUBJ = "subject == ";
	private static String TRIPLEPRED = "predicate == ";
	private static String TRIPLEOBJ = "object == ";
	private static String TRIPLESUBJC = "subject == Constant";
	private static String TRIPLEPREDC = "predicate == Constant";
	private static String TRIPLEOBJC = "object == Constant";

	/**
	 * Reads the name and the optional salience attribute; a salience that is not an integer is
	 * reported and leaves salience 0 with hasSalience still false.
	 */
	public ParsedRule( BaseParser parser, Attributes attrs ){
		super( parser);
		name = AttrName.NAME.getValue(attrs);

		String salStr = AttrName.SALIENCE.getValue(attrs);
		if( salStr != null ){
			try{
				salience = Integer.parseInt( salStr );
				hasSalience = true;					
			} catch( Exception e ){
				error("The salience must be an integer, not " + salStr );
				salience = 0;
			}
		}
	}

	/**
	 * Gives the copy its own lists of cloned clauses so the two rules do not share clause objects;
	 * the scopes, trace set and flags stay as super.clone left them.
	 */
	@Override
	public Object clone(){
		ParsedRule obj = (ParsedRule )super.clone();
		obj.condition = new ArrayList<ParsedClause>( condition.size() );
		for(ParsedClause clause : condition ){
			ParsedClause clonedClause = (ParsedClause )clause.clone();
			obj.condition.add(clonedClause);
		}
		obj.action = new ArrayList<ParsedClause>( action.size() );
		for(ParsedClause clause : action ){
			ParsedClause clonedClause = (ParsedClause )clause.clone();
			obj.action.add(clonedClause);
		}
		return obj;
	}

	@Override
	public String getDepiction(){
		String depiction = "";
		if( name != null ){
			depiction = name;
		}		
		return depiction;
	}

	public int getSalience(){
		return salience;
	}
	public boolean hasSalience(){
		return hasSalience;
	}
	public void setTracingState( final boolean enable ){
		traceRuleFirings = enable;
	}
	public boolean getTracingState(){
		return traceRuleFirings;
	}
	/**
	 * Appends the triple to the section the parser is in; a null triple is reported as a bug and
	 * not added, and one that arrives before any section has started is reported as an error.
	 */
	public void add( final ParsedTriple triple ){
		switch( state ){
		case CONDITION:
			if( triple == null ){
				bug( "Condition null triple in " + getRuleName());
				break;
			}
			condition.add( triple );
			break;
		case ACTION:
			if( triple == null ){
				bug( "Action null triple in " + getRuleName());
				break;
			}
			action.add( triple );
			break;
		default:
			error( "The rule has a clause outside the condition and action." );
			break;
		}
	}
	/**
	 * Same routing as for triples, without a null check.
	 */
	public void add( final ParsedEmbedded embedded ){
		switch( state ){
		case CONDITION:
			condition.add( embedded );
			break;
		case ACTION:
			action.add( embedded );
			break;
		default:
			error( "The rule has a query outside the condition and action." );
			break;
		}
	}
	public void add( final ParsedSubquery subquery ){
		hasSalience = true;
		switch( state ){
		case CONDITION:
			condition.add( subquery );
			break;
		case ACTION:
			action.add( subquery );
			break;
		default:
			error( "The rule has a subquery outside the condition and action." );
			break;
		}
	}


	/**
	 * Routes a function call like a triple, with the same null check and the same error for a call
	 * outside both sections.
	 */
	public void add( final ParsedCall call ){
		switch( state ){
		case CONDITION:
			if( call == null ){
				bug( "Condition null function call in " + getRuleName());
				break;
			}
			condition.add( call );
			break;
		case ACTION:
			if( call == null ){
				bug( "Action null function call in " + getRuleName());
				break;
			}
			action.add( call );
			break;
		default:
			error( "The rule has a function call outside the condition and action." );
			break;
		}
	}
	/**
	 * A repeated condition section is reported but not refused: the state still switches, so its
	 * clauses join the existing condition list.
	 */
	public void startCondition(){
		if( hasCondition ){
			error( "The rule has more than one condition (condition)." );
		}
		hasCondition = true;
		state = RuleState.CONDITION;
	}
	/**
	 * Same for the action; calling this also ends the condition, since later clauses go to the
	 * action list.
	 */
	public void startAction(){
		if( hasAction ){
			error( "The rule has more than one action." );
		}
		hasAction = true;
		state = RuleState.ACTION;
	}
	/**
	 * Runs its passes over the scope tree in order: section checks, numbering, definition linking,
	 * symbol generation, verification, per-variable checks, embedded-query variable sets and trace
	 * variables. Each pass relies on the definitions set by the passes before it.
	 */
	public void finishRule(){
		if( hasCondition && condition.isEmpty()){
			info( "The condition of the rule is empty.");
		}
		if( hasAction && action.isEmpty()){
			info( "The action of the rule is empty.");
		}
		// A rule needs both sections, and each missing combination gets its own message.
		if( hasCondition ){
			if( !hasAction ){
				error( "The rule has no action.");
			}
		} else if( hasAction ){
			error( "The rule has no condition.");
		} else {
			error( "The rule has neither a condition nor an action.");
		}

		//assign the variables to entity scope,
		//establishing the initial position numbers.
		addVarsToScope( ruleScope, 1 );
		// Occurrences that need a generated symbol; they become gensym bindings only after the
		// traversal, and the list is also checked when a later occurrence of the same name turns
		// out to be bound.
		final List<ParsedVar> generated = new ArrayList<ParsedVar>();

		// Links each variable occurrence to its definition. The code treats found == var as the
		// first occurrence of the name in its scope chain, and any other found as an earlier
		// occurrence this one should point to.
		class RuleVisitor implements ScopeVisitor<ParsedVar>{

			public boolean visit( final ParsedVar var,
					final EntityScope<ParsedVar> scope ){
				final EntityName name = var.getEntityName();
				final String functionName = var.getFunctionName();
				final int position = var.getPosition();
				final ParsedVar found = scope.find( name );
				final ParsedTriple triple = var.getTriple();
				// A first occurrence defines itself when bound or matched. Used as a function
				// parameter or in an assert, retract or modify, it is an error in the condition
				// and gets a generated symbol in the action; anything else is an error.
				if( found == var ){
					if( var.isBound()){
						var.setDefinition( var );
					} else if( functionName != null ){
						// Example: with actionPosition 5, a parameter at position 3 sits in the
						// condition and is reported, while one at 7 is queued for a symbol.
						if( position < actionPosition ){
							error( "The variable " + name +
									" was used as a parameter of the function " +
									functionName + " without previously" +
							" being given a value in the " + getRuleName() );
							// Pointing the variable at itself after the error gives it a
							// definition, so the verification pass does not also report it as a
							// bug.
							var.setDefinition( var );
						} else {
							// The notice is skipped for names whose getGeneratedName is nonzero
							// and for names starting with gensym.
							if( name.getGeneratedName() == 0 &&
									!name.toString().startsWith( "gensym" )){
								info( "The variable " + name +
										" was used as a parameter of the function " +
										functionName + " without previously" +
								" being given a value in the " +
								getRuleName() + " so a symbol is generated for it." );
							}
							generated.add( var );
						}
					} else if( triple != null ){
						switch( triple.getType()){
						case MATCH:
							var.setDefinition( var );
							break;
						case ASSERT:
						case RETRACT:
						case MODIFY:
							if( position < actionPosition ){
								error( "The variable " + name +
										" was used for asserting or retracting" +
										" a fact without previously being given" +
										" a value in the " + getRuleName());
								var.setDefinition( var );
							} else {
								if( !name.toString().startsWith( "gensym" )){
									info( "The variable " + name + 
											" was used for asserting or retracting" +
											" a fact without previously being given" +
											" a value in the " + getRuleName() +
									" so a symbol is generated for it." );
								}
								generated.add( var );							
							}
							break;
						default:
							error( "The variable " + name +
									" is not being used properly in the " +
									getRuleName());
							var.setDefinition( var );
							break;

						}
					} else {
						error( "The variable " + name +
								" is not being used properly in the " +
								getRuleName());
						var.setDefinition( var );						
					}
				} else if( found != var ){
					// A later occurrence that binds again conflicts with a first occurrence queued
					// for a symbol. Otherwise either both bind, so the value is given twice, or
					// the first was used unbound. In both cases this occurrence points to the
					// first.
					if( var.isBound()){ //check for already bound
						if( generated.contains(var)){
							error( "A symbol was generated for " + name + 
									" and it was later bound to a value in the "
									+ getRuleName() );
						} else {
							if( found.isBound()){
								error( "The variable " + name +
										" was was given a value twice" +
										" in the " + getRuleName());
								var.setDefinition( found );
							} else {
								error( "The variable " + name +
										" was used before it was given a" +
										" value in the " + getRuleName());
								var.setDefinition( found );
							}
						}
					} else {
						// An unbound later occurrence reads its value from the first occurrence.
						var.setDefinition( found );						
					}
				}
				return true;
			}
		}
		ruleScope.traverse( new RuleVisitor());

		// Each queued occurrence becomes the target of a new gensym binding built by
		// generateSymbol.
		for( ParsedVar vbl : generated ){
			generateSymbol( vbl );
		}
		// Fills in any definition still missing from the scope lookup, and reports a bug when
		// there is none or when the stored definition differs from the scope's entry.
		class VerificationVisitor implements ScopeVisitor<ParsedVar>{

			public boolean visit( final ParsedVar var,
					final EntityScope<ParsedVar> scope ){
				final ParsedVar d1, d2;
				d1 = var.getDefinition();
				final EntityName name = var.getEntityName();
				d2 = scope.find( name );

				if( d1 == null ){
					if( d2 == null ){
						bug( "There is no definition in " +
								getRuleName() + " for variable " + name );
					} else {
						var.setDefinition( d2 );
					}
				}else if( d2 != null && d1 != d2 ){
					bug( "The variable " + name +
							" has two definitions in the " + getRuleName());
				}
				return true;
			}
		}
		ruleScope.traverse( new VerificationVisitor());


		checkForParallelVariables( ruleScope );

		// inCondition flips to false on reaching actionScope and never back, so this depends on
		// the traversal giving all condition variables before the action's.
		class CheckVisitor implements ScopeVisitor<ParsedVar>{
			boolean inCondition = true;
			public boolean visit( final ParsedVar var,
					final EntityScope<ParsedVar> scope ){
				if( scope == actionScope ){
					inCondition = false;
				}
				var.check( inCondition );
				return true;
			}
		}
		ruleScope.traverse( new CheckVisitor());

		int condSize = condition.size();
		int actionSize = action.size();

		// For each embedded query in the condition, its span runs from its own position up to the
		// next clause's position. before gets names used inside the span but defined earlier, and
		// inside gets names defined in the span and used after it. Example: query at 4 and next
		// clause at 7; a name used at 5 and defined at 2 goes to before, and one used at 9 and
		// defined at 6 goes to inside.
		for( int i  = 0; i < condSize; i++ ){
			final ParsedClause clause = condition.get( i );
			if( clause instanceof ParsedEmbedded ){
				final ParsedEmbedded eq = (ParsedEmbedded)clause;
				final Set<EntityName> before = new HashSet<EntityName>();
				final Set<EntityName> inside = new HashSet<EntityName>();
				int pos = eq.getPosition();
				final int last;
				// The span ends at the next condition clause, else at the first action clause,
				// else at a bound above any position.
				if( i < condSize - 1 ){
					last = condition.get( i + 1).getPosition();
				} else if( actionSize > 0 ){
					last = action.get( 0 ).getPosition();
				} else {
					last = 2000000000;
				}

				for( ParsedVar var : ruleScope ){
					int vpos = var.getPosition();
					if( vpos >= last ){
						int dpos = var.getDefinition().getPosition();
						if( dpos >= pos && dpos < last ){
							// Only a positive query may pass a name it defines to later clauses;
							// for a negated one the later use is reported instead.
							if( eq.isPositive()){
								inside.add( var.getEntityName());
							} else {
								error( "The " + var.getDisplayName() +
										" occurs first in a negated subquery and is used again." +
								" This is not meaningful." );
							}
						}

					} else if( vpos >= pos ){
						if( var.getDefinition().getPosition() < pos ){
							before.add( var.getEntityName());
						}
					}
				}
				eq.setVariables( before, inside );
			}
		}
		// Embedded queries in the action get the same sets, with the span ending at the next
		// action clause and no negation check.
		for( int i  = 0; i < actionSize; i++ ){
			final ParsedClause clause = action.get( i );

			if( clause instanceof ParsedEmbedded ){
				// A query at the end of the action is dropped; this is the final iteration, so
				// actionSize going stale after the removal has no effect.
				if( i == actionSize - 1 ){
					info( "The action of the " + getRuleName()
							+ " ends with an embedded query.  " +
					"This can have no effect so it will be ignored." );
					action.remove( actionSize - 1 );
				} else {
					final ParsedEmbedded eq = (ParsedEmbedded)clause;
					final Set<EntityName> before = new HashSet<EntityName>();
					final Set<EntityName> inside = new HashSet<EntityName>();
					int pos = eq.getPosition();
					final int last;
					last = action.get( i + 1 ).getPosition();

					for( ParsedVar var : ruleScope ){
						int vpos = var.getPosition();
						if( vpos >= last ){
							int dpos = var.getDefinition().getPosition();
							if( dpos >= pos && dpos < last ){
								inside.add( var.getEntityName());
							}
						} else if( vpos >= pos ){
							if( var.getDefinition().getPosition() < pos ){
								before.add( var.getEntityName());
							}
						}
					}
					eq.setVariables( before, inside );
				}
			}
		}

		traceVariables = new TreeSet<EntityName>();

		// Collects every condition variable that is its own definition, that is, the occurrence
		// that gave the name its value; action variables are passed over by returning false for
		// actionScope.
		class TraceVisitor implements ScopeVisitor<ParsedVar>{

			public boolean visit(final ParsedVar var, 
					final EntityScope<ParsedVar> scope){
				if( scope == actionScope ){
					return false;
				}
				if( var.getDefinition() == var ){
					traceVariables.add( var.getEntityName());
				}
				return true;
			}
		}
		ruleScope.traverse( new TraceVisitor());
	}

	/**
	 * Creates a binding of a fresh variable with the same name to a gensym call, makes the
	 * original occurrence and its scope point to that variable, and inserts the binding into the
	 * action.
	 */
	protected void generateSymbol( final ParsedVar var ){
		final ParsedBind bind = new ParsedBind( parser, null, false, null );			
		final ParsedParam param = new ParsedParam( parser, var.getEntityName(), bind );
		param.startingLine = var.startingLine;
		final ParsedVar newVar = param.getVar();
		newVar.setDefinition( newVar );
		var.setDefinition( newVar );
		var.getScope().redefine( var, newVar );
		final ParsedCall fcall = new ParsedCall( parser, "gensym",
				null, false, null );
		fcall.startingLine = var.startingLine;
		bind.add( param );
		bind.add( fcall );

		bind.finishBind();
		final int pos = var.getPosition();
		// The binding goes before the first action clause whose position is not above the
		// variable's, and it and its parts take that clause's position. Example: clauses at 5, 6
		// and 8 with a variable at 7 give index 0 and position 5. The loop breaks right after the
		// insert, so the changed list is not iterated again.
		int index = 0;
		for( ParsedClause clause : action ){
			int clausePos = clause.getPosition();
			if( pos < clausePos ){
				++index;
				continue;
			}
			action.add( index, bind );
			bind.setPosition( clausePos );
			fcall.setPosition( clausePos );
			newVar.setPosition( clausePos );
			param.setPosition( clausePos );
			break;
		}
	}


	/**
	 * True from startAction on, unless startCondition is called afterwards.
	 */
	public boolean isParsingRuleAction(){
		return state == RuleState.ACTION;
	}
	/**
	 * Gathers every variable reachable from the clauses into one flat scope and compiles each
	 * clause against it, condition first, each in list order.
	 */
	public RuleForm compileRule(){
		final List<ParsedVar> varList = new ArrayList<ParsedVar>();
		final Visitor<ParsedElement> collector 
		= new Visitor<ParsedElement>(){

			public boolean visit( ParsedElement parsedElement ){
				if( parsedElement instanceof ParsedVar ){
					varList.add(( ParsedVar)parsedElement );
				}
				return true;
			}
		};
		for( ParsedClause clause : condition ){
			clause.traverse( collector );
		}
		for( ParsedClause clause : action ){
			clause.traverse( collector );
		}
		final EntityScope varScope = new EntityScope();
		for( ParsedVar vbl : varList ){
			varScope.add( vbl );
		}
		Clause[] cond = new Clause[condition.size()];
		int index = 0;
		for( ParsedClause clause : condition ){
			cond[index++] = (Clause )clause.compile( varScope );
		}
		Clause[] act = new Clause[action.size()];
		index = 0;
		for( ParsedClause clause : action ){
			act[index++] = (Clause )clause.compile( varScope );
		}
		RuleForm rule = new RuleForm( name, cond, act );
		return rule;
	}	

	@Override
	public void traverse( final Visitor<ParsedElement> v ){
		v.visit( this );
		for( ParsedClause cond :condition ){
			cond.traverse( v );
		}
		for( ParsedClause act : action ){
			act.traverse( v );			
		}
	}


	@Override
	public int addVarsToScope(EntityScope<ParsedVar> scope, int actionPosition ) {
		if( actionPosition > 0 ){
			position = actionPosition++;
		}
		for( ParsedClause cond : condition ){
			int result = cond.addVarsToScope( scope, actionPosition );
			actionPosition = result;
		}
		this.actionPosition = actionPosition;
		actionScope = new EntityScope<ParsedVar>( scope );
		for( ParsedClause act : action ){
			int result = act.addVarsToScope( actionScope, actionPosition );
			actionPosition = result;			
		}	
		return actionPosition;
	}

	@Override
	public Vertex constructIntermediateGraph( Vertex activationVertex ){
		Vertex currentVertex = null;
		int position = 0;
		Set<EntityName> existentialVariables = new HashSet<EntityName>();
		for(ParsedClause clause : condition ){
			++position;
			if( clause instanceof ParsedTriple ){
				final ParsedTriple tclause = (ParsedTriple )clause;
				// One entry per SlotPosition, indexed by ordinal, so the array size must match the
				// number of slot positions; an entry may be null, which eliminateDuplicates skips.
				ParsedVar[] vars = new ParsedVar[3];
				for( SlotPosition pos : SlotPosition.values()){
					final ParsedVar var = tclause.getSlot( pos ).getVar();
					vars[pos.ordinal()] = var;
				}

				// Each triple gets its own vertex from the activation vertex, deduplicated against
				// just its own clause (range position-1 to position).
				final Vertex vertex = clause.constructIntermediateGraph( activationVertex );
				final Vertex fixed
				= eliminateDuplicates( vars, vertex, (position - 1), position,
						existentialVariables );
				if( currentVertex == null ){
					currentVertex = fixed;
				} else {
					// The running result and the new triple become the two sides of a join, which
					// is then deduplicated over all clauses so far (range 0 to position).
					SideVertex top = new SideVertex( 3, currentVertex );
					SideVertex bottom = new SideVertex( 4, fixed );
					currentVertex = new JoinVertex( top, bottom );
					currentVertex = eliminateDuplicates( vars, currentVertex, 0, position,
							existentialVariables );
				}
			} else {
				// Other clause kinds wrap the running vertex, or the activation vertex when
				// nothing has been built yet.
				currentVertex = clause.constructIntermediateGraph( currentVertex==null?(Vertex )activationVertex:currentVertex );
			}
		}
		// With an empty condition the rule hangs directly off the activation vertex.
		final Vertex beta =
			currentVertex = ( currentVertex==null?(Vertex )activationVertex:currentVertex );
		if( traceRuleFirings ){
			final RuleVertex rvertex = new RuleVertex( name, beta, salience, traceVariables,
				formatAction());
			currentVertex = (Vertex )rvertex;
		} else {
			currentVertex = (Vertex )new RuleVertex( name, beta, salience, null, null );			
		}
		for(ParsedClause clause : action ){
			currentVertex = clause.constructIntermediateGraph( currentVertex );
		}

		// Falls back to a NullVertex if an action clause returned null.
		if( currentVertex != null ){
			return currentVertex;
		} else {
			return (Vertex )new NullVertex();
		}
	}

	/**
	 * When containedInClauses finds the triple's existential variables in the given clause range,
	 * their names join existentialVariables, which is shared across the whole graph build. The
	 * vertex is then wrapped in a DistinctVertex over the paths of its remaining variables.
	 * Example: vertex variables x, y and z with y existential give a DistinctVertex on the paths
	 * of x and z.
	 */
	private Vertex eliminateDuplicates( ParsedVar[] vars,Vertex vertex,
			int from, int to,Set<EntityName> existentialVariables ){
		Set<EntityName> set = null;
		for( ParsedVar var : vars ){
			if( var == null ){
				continue;
			}
			if( var.isExistential() ){
				boolean found = var.containedInClauses( condition, from, to );

				if( found ){
					if( set == null ){
						set = new HashSet<EntityName>( vertex.getVariableNames());
					}
					existentialVariables.add( var.getVarName());
				}
			}
		}
		if( set != null ){
			set.removeAll( existentialVariables );
			String[] pathNames = new String[set.size()];
			int index = 0;
			for( EntityName name : set ){
				pathNames[index++] = vertex.getVariable( name ).getPath();
			}
			vertex = new DistinctVertex( pathNames, vertex );
		}		
		return vertex;
	}

	@Override
	public void display(final StringBuilder buf, final String indent ){
		buf.append(indent).append( "The " ).append( getRuleName());
		if( hasSalience ){
			buf.append(" salience=" ).append( salience );
		}
		if( traceRuleFirings ){
			buf.append(" with tracing enabled" );
		}
		buf.append( '\n' );
		final String nextIndent = "  " + indent;
		for( ParsedClause clause : condition ){
			clause.display( buf, nextIndent );
		}
		buf.append(indent).append( "=>\n" );
		for( ParsedClause clause : action ){
			clause.display( buf, nextIndent );
		}
	}

	/**
	 * Example: null gives "unnamed rule", "check" gives "rule check", and "Rule 7" is returned as
	 * it is.
	 */
	public String getRuleName() {
		if( name == null ){
			return "unnamed rule";
		} else {
			if( rulePattern.matcher( name ).matches()){
				return name;
			} else {
				return "rule " + name;				
			}
		}
	}
	@Override
	public void displayXML(final StringBuilder buf, final String indent ){
		buf.append(indent).append("<bvr:rule" );
		if( name != null && name.length() > 0 ){
			buf.append(" name=\"" ).append( name ).append('"');
		}
		if( salience != 0 ){
			buf.append(" salience=\"" ).append( salience ).append('"');						
		}
		if( traceRuleFirings ){
			buf.append(" trace=\"true\"" );			
		}
		buf.append(">\n" );

		final String nextIndent = " " + indent;
		final String nextNext = " " + nextIndent;

		buf.append(nextIndent).append("<bvr:condition>\n");
		for( ParsedClause clause : condition ){
			clause.displayXML( buf, nextNext );
		}
		buf.append(nextIndent).append("</bvr:condition>\n");
		buf.append(nextIndent).append("<bvr:action>\n");
		for( ParsedClause clause : action ){
			clause.displayXML( buf, nextNext );
		}
		buf.append(nextIndent).append("</bvr:action>\n");
		buf.append(indent).append("</bvr:rule>\n");
	}

	/**
	 * Builds a compact listing of the action for tracing, one clause per line between brackets.
	 */
	private String formatAction(){
		final StringBuilder buf = new StringBuilder( "\nAction:\n[" );
		for( ParsedClause clause : action ){
			final StringBuilder tmp = new StringBuilder();
			String line = clause.toString();
			// Each match of MARKER, or else MARKER2, keeps the text up to the end of the variable
			// name after it and drops the rest of that line. Example: "a\n  variable x (set)\nb"
			// becomes "a\n  variable x b", which is later printed as one line.
			while( line != null && line.length() > 0 ){
				int len = MARKERLEN;
				int index = line.indexOf(MARKER );
				if( index < 0 ){
					index = line.indexOf(MARKER2 );
					len = MARKER2LEN;
				}
				if( index < 0 ){
					tmp.append( line );
					line = null;
				} else {
					final int start = index + len;
					final int end = line.indexOf(" ", start );
					tmp.append( line.substring( 0, end ));
					tmp.append( ' ' );
					index = line.indexOf("\n", end );
					if( index >= 0 ){
						line = line.substring(index + 1 );
					} else {
						line = line.substring( end );
					}
				}
			}
			final String tmpStr;
			// For an assert triple the marker becomes "assert (". The Constant labels are removed
			// before the shorter labels, so no stray Constant word is left, and runs of whitespace
			// shrink to one space.
			if( tmp.indexOf(TRIPLEMARKER ) >= 0 ){
				tmp.append(" )" );
				tmpStr = tmp.toString().replace(TRIPLEMARKER, "assert (" )
				.replace(TRIPLESUBJC, "" ).replace(TRIPLEPREDC, "" )
				.replace(TRIPLEOBJC, "" ).replace(TRIPLESUBJ, "" )
				.replace(TRIPLEPRED, "" ).replace(TRIPLEOBJ, "" )
				.replaceAll( "\\s\\s+", " " );
			} else {			
				tmpStr = tmp.toString();
			}
			if( tmpStr != null ){
				// Remaining newlines become spaces so each clause stays on one line.
				buf.append(tmpStr.replace("\n", " " ));
			}
			buf.append( "\n" );
		}
		buf.append( "]" );
		return buf.toString();
	}

	/**
	 * An Attributes with no entries: getLength is 0, every name, type and value lookup returns
	 * null, and getIndex returns 0.
	 */
	static protected class DbgFuncAttr implements Attributes{

		public int getIndex( final String qName ){
			return 0;
		}

		public int getIndex( final String uri, final String localName ){
			return 0;
		}

		public int getLength(){
			return 0;
		}

		public String getLocalName( final int index ){
			return null;
		}

		public String getQName( final int index ){
			return null;
		}

		public String getType( final int index ){
			return null;
		}

		public String getType( final String qName ){
			return null;
		}

		public String getType( final String uri, final String localName ){
			return null;
		}

		public String getURI( final int index ){
			return null;
		}

		public String getValue( final int index ){
			return null;
		}

		public String getValue( final String qName ){
			return null;
		}

		public String getValue( final String uri, final String localName ){
			return null;
		}
	}
}

/*
 * Maps the parser's current ParsingState to a triple context and sends each parsed triple to the
 * container that context belongs to in ParsingStates. getContext compares the state by identity
 * with each state field of ParsingStates. Each constant's add then hands the triple to the open
 * subquery, query, rule, function or document, and does nothing when that target is null. simplify
 * collapses every context to MATCH except FUNCTION, ASSERT, RETRACT and MODIFY, which return
 * themselves.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.util.BaseLogger;

public enum TripleContext {
	MATCH("match") {
		@Override
		public TripleContext simplify() {
			return MATCH;
		}

		@Override
		public void add(ParsingStates ps, ParsedTriple triple) {
			if (ps.subquery != null) {
				ps.subquery.add(triple);
			} else if (ps.query != null) {
				ps.query.add(triple);
			} else if (ps.rule != null) {
				ps.rule.add(triple);
			} else if (ps.document != null) {
				ps.document.add(triple);
			}
			
		}
	},
	DOCUMENT("document") {
		@Override
		public TripleContext simplify() {
			return MATCH;
		}

		@Override
		public void add(ParsingStates ps, ParsedTriple triple) {
			// DOCUMENT adds only to the document, even while a rule or query is open.
			if (ps.document != null) {
				ps.document.add(triple);
			}
			
		}
	},
	CONDITION("condition")  {
		@Override
		public TripleContext simplify() {
			return MATCH;
		}
		@Override
		public void add(ParsingStates ps, ParsedTriple triple) {
			// CONDITION and ACTION both add to the same rule, so the triple itself must carry any
			// distinction between them.
			if (ps.rule != null) {
				ps.rule.add(triple) ;
			}
			
		}
	},
	ACTION("action")  {
		@Override
		public TripleContext simplify() {
			return MATCH;
		}
		@Override
		public void add(ParsingStates ps, ParsedTriple triple) {
			if (ps.rule != null) {
				ps.rule.add(triple) ;
			}
			
		}

	},
	QUERY("query")  {
		@Override
		public TripleContext simplify() {
			return MATCH;
		}
		@Override
		public void add(ParsingStates ps, ParsedTriple triple) {
			if (ps.query != null) {
				ps.query.add(triple) ;
			}
			
		}

	},
	
	FUNCTION("function")  {
		@Override
		public TripleContext simplify() {
			return FUNCTION;
		}
		@Override
		public void add(ParsingStates ps, ParsedTriple triple) {
			if (ps.function != null) {
				ps.function.add(triple) ;
			}
			
		}

	},

	NEGATION("negation")  {
		@Override
		public TripleContext simplify() {
			return MATCH;
		}
		@Override
		public void add(ParsingStates ps, ParsedTriple triple) {
			// NEGATION and EXISTENTIAL both target the subquery, and a triple arriving with no
			// open subquery is dropped.
			if (ps.subquery != null) {
				ps.subquery.add(triple) ;
			}
			
		}

	},
	EXISTENTIAL("existential")  {
		@Override
		public TripleContext simplify() {
			return MATCH;
		}
		@Override
		public void add(ParsingStates ps, ParsedTriple triple) {
			if (ps.subquery != null) {
				ps.subquery.add(triple) ;
			}
			
		}
		

	},
	ASSERT("assert")  {
		@Override
		public TripleContext simplify() {
			return ASSERT;
		}
		@Override
		public void  add(ParsingStates ps, ParsedTriple triple) {
			if (ps.rule != null) {
				// A triple of the wrong type is reported through log.bug but is still added to the
				// rule.
				if (triple.getType() != ASSERT) {
					log.bug("Attempt to assert a triple that is not an assertion triple.");
				}
				ps.rule.add(triple) ;
			}
				
		}
		

	},
	RETRACT("retract")  {
		@Override
		public TripleContext simplify() {
			return RETRACT;
		}
		@Override
		public void add(ParsingStates ps, ParsedTriple triple) {
			if (ps.rule != null) {
				if (triple.getType() != RETRACT) {
					log.bug("Attempt to retract a triple that is not a retraction triple.");
				}
				ps.rule.add(triple) ;
			}
			
		}
		

		
	},
	MODIFY("modify")  {
		@Override
		public TripleContext simplify() {
			return MODIFY;
		}
		@Override
		public void add(ParsingStates ps, ParsedTriple triple) {
			if (ps.rule != null) {
				if (triple.getType() != MODIFY) {
					log.bug("Attempt to modify a triple that is not a modification triple.");
				}
				ps.rule.add(triple) ;
			}
		}
		
	}
	;
	
	/**
	 * toString returns this lowercase label, such as "assert", rather than the constant name.
	 */
	String name;
	protected static final BaseLogger log =  new BaseLogger(TripleContext.class);
	TripleContext(String name) {
		this.name = name;
	}
	
	abstract public TripleContext simplify();
	
	abstract public void add(ParsingStates ps, ParsedTriple triple);
	
	/**
	 * States are compared by identity in a fixed order, and the first match wins. An unrecognised
	 * state returns null, so callers must check the result before calling add or simplify.
	 */
	public static TripleContext getContext(ParsingStates ps, ParsingState state) {
		if (state == ps.documentState) {
			return DOCUMENT;
		}
		if (state == ps.conditionState) {
			return CONDITION;
		}
		if (state == ps.actionState) {
			return ACTION;
		}
		if (state == ps.queryState) {
			return QUERY;
		}
		if (state == ps.notState) {
			return NEGATION;
		}
		if (state == ps.existsState) {
			return EXISTENTIAL;
		}
		if (state == ps.assertState) {
			return ASSERT;
		}
		if (state == ps.retractState) {
			return RETRACT;
		}
		if (state == ps.modifyState) {
			return MODIFY;
		}
		if (state == ps.functionState) {
			return FUNCTION;
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}

	
}

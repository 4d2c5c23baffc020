package com.beldevel.bvr.query;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Clump;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Top level query, a.k.a user query.
 *
 * Chains are tested bottom-up, and rows are produced at the top.
 * Results are list of Thing[] arrays.
 *
 */
public class TopQuery {

  private static final BaseLogger log = new BaseLogger(TopQuery.class);
  
  public static final String UNNAMED_QUERY_NAME = "unnamed";

  // name of the query
  protected String queryName;
  // query clauses
  protected Clause[] clauses;

  // all variables in the query
  // all variables ordered by first appearance
  protected Var[] varsInQuery = null;
  // variables to return to the user, result arrays are in this order
  // it might be equal to "all vars" or a subset
  protected Var[] topLevelVars = null;
  // which of the variables appearing in the query are top-level variables
  protected boolean[] isTopLevelVar;
  // names of top-level variables
  protected HashSet<String> nameOfTopLevelVars = new HashSet<String>();

  // scheduled strategy for the query
  protected QueryStrategy strategy = null;

  // query returns binding (or not, which is indicated by all boolean values)
  protected boolean returnsBinding;

  // If it contains existential variables at top-level
  protected boolean[] hasTopLevelExistentialVar;
  // Store the original clauses and varsInQuery
  protected Clause[] origClauses;
  protected Var[] origVarsInQuery;

  // If the query needs to be rewritten.
  // Rewrite queries that contains existential variables at top-level into positive subqueries.
  protected boolean doRewrite = false;
  // If the result (not binding) needs to be filtered because of positive subquery (if-then):
  protected boolean filterResult = false;

  // Only allow not-null-atom as the trigger of the rewriting for now
  protected ArrayList<Var> topLevelAtomVarNoRW = new ArrayList<Var>();

  // Internal variables which replace the existential variables at top-level which are in atoms without conditions
  // This "list" of variables might grow for a query with multiple atoms which have a top-level var and no condition.
  // Here is an example:
  // query qA, ((??a ( common.Between common.A common.B other.text string)) ((??b ( common.Between common.B common.C other.text string)) ((??c ( common.Between common.C common.A other.text string)) nil)))
  // is translated into the following:
  // ((<__<#0>> ( common.Between common.A common.B other.text string) nil) (<__<#1>> ( common.Between common.B common.C other.text string) nil) (<__<#2>> ( common.Between common.C common.A other.text string) nil))
  // and then into the following:
  // (<__<#0>> <__<#1>> <__<#2>>)
  // Finally reduced to a boolean query with the above clause and variables, which will be evaluated with ConstantFactBase.
  protected ArrayList<Var> extVarReplacements = new ArrayList<Var>();

  // internal var name prefix and suffix
  private static final String GENVAR_PREFIX = "__<";
  /**
   * Internal names are prefix, counter, suffix: the first is "__<0>" and the next "__<1>". The
   * counter is static, so numbering continues across all queries.
   */
  private static final String GENVAR_END = ">";
  // internal var id counter
  private static int genVarCount = 0;

  /** Detection of existential queries */

  private boolean isTrivialExistentialQuery;
  // SLOT position array indicating the type of the slots in the trivial ext query
  // <0: None
  // 1:  SLOTFIXED
  // 2:  SLOTEXT
  // 3:  SLOTBND
  private int[] slotInTrivialExtQuery = {-1, -1, -1};
  /**
   * Slot kinds stored in slotInTrivialExtQuery, where -1 means not yet classified.
   */
  private final static int SLOTFIXED = 1;
  private final static int SLOTEXT = 2;
  private final static int SLOTBND = 3;
  
  /**
   * Constructor.
   *
   * @param name query name, if null then UNNAMED_QUERY_NAME
   * @param clauses query clauses
   * @param varsInQuery variables of the whole query.
   * @param sortOrder sort order of the query.
   */
  public TopQuery( String name, Clause[] clauses, Var[] varsInQuery, SortOrder sortOrder ){
    queryName = (name == null) ? UNNAMED_QUERY_NAME : name;
    this.clauses = clauses;
    // A null list is treated as no variables, so every evaluation passes the strategy rows through
    // unselected.
    this.varsInQuery = varsInQuery != null ? varsInQuery : new Var[0];
    // Only ordered queries get a comparator. RANDOM leaves it null, and results come back in
    // evaluation order.
    if (sortOrder != SortOrder.RANDOM ){
      resultComparator = new ResultComparator( sortOrder );
    }
    // Must run first. It fills isTopLevelVar, hasTopLevelExistentialVar, topLevelAtomVarNoRW and
    // doRewrite, which the counting below and rewriteQuery read.
    setTopLevelAndExtVars(); 
    // <1> check pre-condition: if query can be optimized for trivially row queries. */
    isTrivialExistentialQuery = detectTrivialExistentialQuery(); // If it is a trivial existential query, it returns true and also sets the SLOT types in slotInTrivialExtQuery
    // <2> post condition: if rhs results should be accumulated.
    returnsBinding = checkReturnsBinding();
    if (!returnsBinding){
      log.info("Query " + queryName + " does not return any binding.");
    }

    // count top level variables to return to the user
    int nToplevelVars = 0;
    for (int i = 0; i < isTopLevelVar.length; i++){
      if (isTopLevelVar[i]){ ++nToplevelVars; }
    }

    // set the variables to return to the user.
    topLevelVars = new Var[nToplevelVars];
    // topLevelVars is fixed here, before rewriteQuery appends replacement variables, so those
    // internal variables are never returned to the user.
    int resultIndex = 0;
    for (int i = 0; i < isTopLevelVar.length; i++){
      if (isTopLevelVar[i]){
        topLevelVars[resultIndex++] = this.varsInQuery[i];
      }
    }
    // <3> pre-requiste: check if the query needs to be rewritten.
    if(doRewrite) {
      displayClausesAndVars("Query before rewite");
      // Rewriting replaces clauses and may lengthen varsInQuery. isTopLevelVar keeps its original
      // length, so the appended columns are skipped when results are selected.
      rewriteQuery();
      displayClausesAndVars("Query after rewite");
    }
  }

  public TopQuery( String name, Clause[] clauses, Var[] varsInQuery ){
    this( name, clauses, varsInQuery, SortOrder.RANDOM );
  }

  /**
   * Detect the possibility of optimizing the current existential query.
   * However it does not mean it is a trivial existential query.
   *
   * @return if it is a trivial existential query.
   */
  // This is doing the query recognition and marking.
  protected boolean detectTrivialExistentialQuery() {
    // Needs exactly one atom whose slots hold a fixed value, a bound variable and an existential
    // variable. With three slots and all three kinds required, each kind occurs once.
    // slotInTrivialExtQuery is filled even when the answer is false.
    if (clauses.length != 1){
      return false;
    }
    if (!(clauses[0] instanceof Atom)){
      return false;
    }
    Atom atom = (Atom)clauses[0];

    // check boolean vars
    boolean hasExtVar = false;
    boolean hasBndVar = false;
    boolean hasExpression = false;
    // subject
    if (atom.getSlot(SlotPosition.SUBJECT) instanceof Var){
      if (((Var)atom.getSlot(SlotPosition.SUBJECT)).isExistential()){
        hasExtVar = true;
        slotInTrivialExtQuery[0] = SLOTEXT;
      } else {
        hasBndVar = true;
        slotInTrivialExtQuery[0] = SLOTBND;
      }
    } else {
      hasExpression = true;
      slotInTrivialExtQuery[0] = SLOTFIXED;
    }
    // predicate
    if (atom.getSlot(SlotPosition.PREDICATE) instanceof Var){
      if (((Var)atom.getSlot(SlotPosition.PREDICATE)).isExistential()){
        hasExtVar = true;
        slotInTrivialExtQuery[1] = SLOTEXT;
      } else {
        hasBndVar = true;
        slotInTrivialExtQuery[1] = SLOTBND;
      }
    } else {
      hasExpression = true;
      slotInTrivialExtQuery[1] = SLOTFIXED;
    }
    // object
    if (atom.getSlot(SlotPosition.OBJECT) instanceof Var){
      if (((Var)atom.getSlot(SlotPosition.OBJECT)).isExistential()){
        hasExtVar = true;
        slotInTrivialExtQuery[2] = SLOTEXT;
      } else {
        hasBndVar = true;
        slotInTrivialExtQuery[2] = SLOTBND;
      }
    } else {
      hasExpression = true;
      slotInTrivialExtQuery[2] = SLOTFIXED;
    }
    if (hasBndVar && hasExtVar && hasExpression){
      return true;
    } else {
      return false;
    }
  }
  /**
   * Sets isTopLevelVar for all query variables.
   */
  protected void setTopLevelAndExtVars() {
    // allocate array for variables to return, initialized to false
    if ( clauses == null ){
      isTopLevelVar = new boolean[0];
    }
    isTopLevelVar = new boolean[varsInQuery.length];
    for (int i = 0; i < varsInQuery.length; i++){
      isTopLevelVar[i] = false;
    }

    // mark all top-level variables to return to the user.
    if (clauses != null){
      // mark top-level extential variables in a clause
      this.hasTopLevelExistentialVar = new boolean[clauses.length];
      for (int i = 0; i < clauses.length; i++){
        Clause clause = clauses[i];
        hasTopLevelExistentialVar[i] = false;
        // Only Atom clauses are scanned, so variables that occur only in other clauses stay
        // non-top-level.
        if (clause instanceof Atom){
          // mark existential vars
          indicateTopLevelVar(((Atom)clause).getSlot(SlotPosition.SUBJECT), i);
          indicateTopLevelVar(((Atom)clause).getSlot(SlotPosition.PREDICATE), i);
          indicateTopLevelVar(((Atom)clause).getSlot(SlotPosition.OBJECT), i);
          // 1. no existential vars
          // 2. atom only
          if (!hasTopLevelExistentialVar[i]){
            // Add not nil condition, so indicate the currently implicit condition
            if (((Atom)clause).getSlot(SlotPosition.SUBJECT) instanceof Var)
              topLevelAtomVarNoRW.add(((Var) ((Atom)clause).getSlot(SlotPosition.SUBJECT)));
            if (((Atom)clause).getSlot(SlotPosition.PREDICATE) instanceof Var)
              topLevelAtomVarNoRW.add(((Var) ((Atom)clause).getSlot(SlotPosition.PREDICATE)));
            if (((Atom)clause).getSlot(SlotPosition.OBJECT) instanceof Var)
              topLevelAtomVarNoRW.add(((Var) ((Atom)clause).getSlot(SlotPosition.OBJECT)));
          } else {
            // <3> Need rewriting (subqueries) basing on the existence of top-level ext-variables
            doRewrite = true;
          }
        } // endof atom
      }
    }
  }

  /**
   * Mark variables that appear in expr as top-level variables.
   * Store result in isTopLevelVar.
   */
  protected void indicateTopLevelVar(Expression expr, int clauseIndex){
    // Matching is by name. An existential variable marks its clause instead and is never returned.
    if (expr instanceof Var){
      // fill Existential Array
      if (((Var)expr).isExistential()) {
        hasTopLevelExistentialVar[clauseIndex] = true;
        return;
      }
      for (int i = 0; i < varsInQuery.length; i++){
        if (varsInQuery[i].getName().equals(((Var)expr).getName())){
          isTopLevelVar[i] = true;
          nameOfTopLevelVars.add(varsInQuery[i].getName());
          return;
        }
      }
    }
  }

  /**
   * @return true if v is a top-level variable.
   */
  public boolean varIsTopLevel(Var v){
    // Lookup is by name, so any Var with the same name counts as top-level.
    return nameOfTopLevelVars.contains(v.getName());
  }

  /**
   * @return true if varName is top-level.
   */
  public boolean varIsTopLevel(String varName){
    return nameOfTopLevelVars.contains(varName);
  }

  /**
   * @return the query name, or UNNAMED_QUERY_NAME if no name given.
   */
  public String getName(){
    return queryName;
  }

  /**
   * @return names of variables to return to the user.
   */
  public String[] getResultNames(){
    if (topLevelVars == null){
      return new String[0];
    }
    String[] rslt = new String[topLevelVars.length];
    for (int i = 0; i < topLevelVars.length; i++){
      rslt[i] = topLevelVars[i].getName();
    }
    return rslt;
  }

  /**
   * @return all variables names in the query, in the same order as varsInQuery
   */
  public String[] getAllResultNames(){
    if (varsInQuery == null){
      return new String[0];
    }
    String[] rslt = new String[varsInQuery.length];
    for (int i = 0; i < varsInQuery.length; i++){
      rslt[i] = varsInQuery[i].getName();
    }
    return rslt;
  }

  /**
   * Run query using the query fact base of the given net.
   *
   * @param reteNet
   */
  public Collection<Thing[]> evaluate(ReteNet reteNet) {
    return evaluate(reteNet.getQueryFactBase( null ), reteNet);
  }

  /**
   * Run query, accumulating the (varsInQuery -> Thing) map.
   *
   * @param queryFactBase queryFactBase work on which factbase
   * @param reteNet
   * @return Collection<Thing[]> each Thing[] corresponds to topLevelVars.
   */
  public Collection<Thing[]> evaluate(QueryFactBase queryFactBase, ReteNet reteNet){
    // The trivial form skips the strategy and answers directly from the facts matching the fixed
    // slot.
    if (isTrivialExistentialQuery){
      Collection<Thing[]> trivialResult = evaluateTrivialExtQuery(queryFactBase);
      if ( resultComparator == null ){
        return trivialResult;
      }
      List<Thing[]> sortedList = new ArrayList<Thing[]>( trivialResult );
      // The trivial rows are already distinct, so sorting a list keeps all of them.
      Collections.sort( sortedList, resultComparator );
      return sortedList;
    }
    // work on the query with a trivial strategy.
    if ( strategy == null ){
      Consequent consequent;
      // If it accumulates binding results
      if (returnsBinding){
        // Every variable in varsInQuery is emitted, replacements included, so strategy rows line
        // up with varsInQuery by index. selectTopLevelResults relies on that alignment.
        consequent = new Consequent(){
            public int defineActions(){
              for( Var var : TopQuery.this.varsInQuery ) {
            	TopQuery.this.strategy.addEmit( var );
              }
              TopQuery.this.strategy.addEnd();
              return TopQuery.this.varsInQuery.length;
            }			
          };
      } else {
        consequent = new Consequent(){
            public int defineActions(){
              TopQuery.this.strategy.addEnd();
              return 0;
            }			
          };
      }
      // Built once on the first evaluate and reused afterwards, so a reteNet passed on later calls
      // does not change the strategy.
      strategy = new QueryStrategy( queryName, clauses, reteNet, false, consequent, this);
    }

    Collection<Thing[]> result = selectTopLevelResults( strategy.evaluate( queryFactBase , false) );

    // Needed only after an atom lost its existential variables to replacements: dropping those
    // columns can leave repeated rows.
    if (filterResult) { // For doRewrite (has top-level existential var)
      result = filterResults(result);
    }
    if ( resultComparator == null ){
      return result;
    }
    // The TreeSet also collapses rows that compare equal, that is, rows whose elements have the
    // same string forms.
    Collection<Thing[]> resultList = new TreeSet<Thing[]>( resultComparator );
    resultList.addAll( result );
    return resultList;
  }

  /**
   * Evaluate trivial exsitential query.
   *
   * @param queryFactBase
   */
  private Collection<Thing[]> evaluateTrivialExtQuery(QueryFactBase queryFactBase) {
    if (!returnsBinding){ // By now there is only one atom, so the result is either true or false as non-existential query.
      return new ArrayList<Thing[]>();
    }
    // Extract the fixed value
    SlotPosition fixedSP = null;
    if (slotInTrivialExtQuery[0] == SLOTFIXED){
      fixedSP = SlotPosition.SUBJECT;
    } else if (slotInTrivialExtQuery[1] == SLOTFIXED){
      fixedSP = SlotPosition.PREDICATE;
    } else if (slotInTrivialExtQuery[2] == SLOTFIXED){
      fixedSP = SlotPosition.OBJECT;
    }
    if (fixedSP == null){
      log.bug("Failed to evalute trivial existential query because there is no fixed slot.");
      throw new RuntimeException();
    }

    // The existential slot stays unconstrained; only the fixed slot narrows the facts.
    Clump factsClump = queryFactBase.getMatches(fixedSP, ((Atom)clauses[0]).getSlot(fixedSP));
    if (factsClump.size() == 0){
      return new ArrayList<Thing[]>();
    }

    Iterator iter = factsClump.iterator();
    // Extract non-fixed value
    SlotPosition bndSP = null;
    if (slotInTrivialExtQuery[0] == SLOTBND){
      bndSP = SlotPosition.SUBJECT;
    } 
    if (slotInTrivialExtQuery[1] == SLOTBND){
      bndSP = SlotPosition.PREDICATE;
    }
    if (slotInTrivialExtQuery[2] == SLOTBND){
      bndSP = SlotPosition.OBJECT;
    }

    if (bndSP == null || bndSP == fixedSP){
      log.error("Trivial existential query is not correctly marked ");
      throw new RuntimeException();
    }

    Object tempResult = null;
    ArrayList<Thing[]> finalResult = new ArrayList<Thing[]>();
    // 2. Gather the results into a Set
    HashSet<Thing> bndResults = new HashSet<Thing>();
    // The set collapses facts that share the bound value, so each distinct value gives one
    // single-column row. Row order follows HashSet iteration.
    while (iter.hasNext()){
      bndResults.add((Thing)(((Fact) iter.next()).getSlot(bndSP)));
    }
    // 3. Fill in finalResult
    for (Thing thing : bndResults) {
      finalResult.add(new Thing[] {thing});
    }

    // 4. Filter the final result
    // no filter
    return finalResult;
  }

  /**
   * Select the top-level variables from the result rows over varsInQuery.
   *
   * @param originResults Collection<Thing[]> each Thing[] corresponds to varsInQuery.
   * @return Collection<Thing[]> each Thing[] corresponds to topLevelVars.
   */
  private Collection<Thing[]> selectTopLevelResults(Collection<Thing[]> originResults){
    // A query without variables yields boolean rows, which are passed through unchanged.
    if ( varsInQuery.length == 0 ){
      return originResults;
    }
    Collection<Thing[]> result = new ArrayList<Thing[]>();

    for (Thing[] inputRow : originResults){
      Thing[] outputRow = new Thing[topLevelVars.length];
      int resultIndex = 0;
      for (int i = 0; i < isTopLevelVar.length; i++){
        if (isTopLevelVar[i]) {
          outputRow[resultIndex++] = inputRow[i];
        }
      }
      // When no variable is top-level, every output row is empty and dropped, so the result is
      // empty.
      if (outputRow.length > 0)
        result.add(outputRow);
    }
    return result;
  }

  /**
   * Remove the duplicated results.
   * Make sure each result is unique.
   * 
   * @param originResults Collection<Thing[]> each Thing[] corresponds to topLevelVars.
   * 
   * @return Collection<Thing[]> each Thing[] corresponds to topLevelVars.
   */
  private Collection<Thing[]> filterResults(Collection<Thing[]> originResults) {
    Collection<Thing[]> filteredResult = new ArrayList<Thing[]>();

    HashSet<String> resultSet = new HashSet<String>();
    for (Thing[] inputRow : originResults) {
      // The key joins identifiers, each followed by an underscore: identifiers a and b give
      // "a_b_". The first row with a given key is kept, and input order is preserved.
      StringBuilder inputRowKey = new StringBuilder();
      for (int i = 0; i < inputRow.length; i++){
        inputRowKey.append(inputRow[i].getIdentifier());
        inputRowKey.append("_");
      }
      String inputRowKeyStr = inputRowKey.toString();
      if (resultSet.contains(inputRowKeyStr))
        continue;
      filteredResult.add(inputRow);
      resultSet.add(inputRowKeyStr);
    }
    return filteredResult;
  }

  /**
   * Rewrite atoms with top-level existential variables into positive subqueries,
   * or into atoms whose existential variables are replaced by internal variables.
   */
  private void rewriteQuery(){
    // no work to be done for trivial query
    if (isTrivialExistentialQuery){
      return;
    }

    // Store the original version
    this.origClauses = new Clause[this.clauses.length];
    for (int i = 0; i < this.clauses.length; i++){
      this.origClauses[i] = this.clauses[i];
    }
    this.origVarsInQuery = new Var[this.varsInQuery.length];
    for (int i = 0; i < this.varsInQuery.length; i++){
      this.origVarsInQuery[i] = this.varsInQuery[i];
    }

    // Start to rewrite the query
    Clause[] newClauses = new Clause[this.clauses.length];
    for (int i = 0; i < this.clauses.length; i++){
      newClauses[i] = this.clauses[i];
      if (hasTopLevelExistentialVar[i]) { // with tl-EV(s)
        // An atom becomes a subquery only when each of its non-existential variables also occurs
        // in an atom without existential variables, which supplies the bindings. Otherwise it
        // becomes a plain atom with internal variables, and results are deduplicated.
        if (checkRewriteConditon((Atom)this.clauses[i])) {
          // if there are possible bindings for its non-existential vars, convert it to subquery
          newClauses[i] = toSubquery((Atom)this.clauses[i]);
        } else {
          // if not, we do not have any binding.
          // we only need to check its existence: boolean query
          // and replace its tl-EV(s) by other variables.
          newClauses[i] = toAtomNoExtVar((Atom)this.clauses[i]);
          // ** we also need to filter the results.
          // e.g., the following query will have the result as ((s7, p7, o8), (s7, p7, o9))
          // because the second element of the second atom is bounded to o8 and o9.
          // if (????b ( keystone.Association s7 p7 ??s)) ((s7 p7 o8) (s7 p7 o9))
          // However there is no reference to whether SuBject of the second atom.
          // Therefore we need to filter the results
          // and the filter would be ((s7, p7, o8))
          filterResult = true;
        }
      }
    }
    this.clauses = newClauses;

    // Adjust varsInQuery
    // only add the internal variables to the end
    int extVarRemCount = extVarReplacements.size();
    if (extVarRemCount > 0) {
      Var[] newVarsInQuery = new Var[varsInQuery.length + extVarRemCount];
      // copy all
      for (int i = 0; i < varsInQuery.length; i++) {
        newVarsInQuery[i] = varsInQuery[i];
      }
      for (int i = varsInQuery.length; i < varsInQuery.length + extVarRemCount; i++) {
        newVarsInQuery[i] = extVarReplacements.get(i - varsInQuery.length);
      }
      this.varsInQuery = newVarsInQuery;
    }
  }

  /**
   * Check if the atom can be converted to subquery.
   * The condition for rewriting is there are top-level variables for its slots.
   *
   * - Has non-existential var at top-level: subquery (varaiable) types
   *   1. atom contains var
   *   2. atom contains no var
   * - Has no non-existential var at top-level
   *   3. atom contains var
   *   4. atom contains no var
   * Rewriting condition: conditions above: only 1 & 2 but not 3 nor 4
   * Note: it is possible that there are no bindings for other variables, so that checking existence of
   * this atom is necessary. For this case, atom with only existential variables as its slots is enough
   */
  private boolean checkRewriteConditon(Atom atom) {
    // 1. check if elements are within top-level veriables which has values for this clause(atom)
    Var v;
    // Any non-existential variable not anchored by an atom without existential variables rules out
    // the subquery form.
    if (atom.getSlot(SlotPosition.SUBJECT) instanceof Var){
      v = (Var)atom.getSlot(SlotPosition.SUBJECT);
      // not binding variable and not "topLevelAtomVarNoRW"
      if (!v.isExistential() && !this.topLevelAtomVarNoRW.contains(v))
        return false;
    }
    if (atom.getSlot(SlotPosition.PREDICATE) instanceof Var){
      v = (Var)atom.getSlot(SlotPosition.PREDICATE);
      // not binding variable and not "topLevelAtomVarNoRW"
      if (!v.isExistential() && !this.topLevelAtomVarNoRW.contains(v))
        return false;
    }
    if (atom.getSlot(SlotPosition.OBJECT) instanceof Var){
      v = (Var)atom.getSlot(SlotPosition.OBJECT);
      // not binding variable and not "topLevelAtomVarNoRW"
      if (!v.isExistential() && !this.topLevelAtomVarNoRW.contains(v))
        return false;
    }
    return true;
  }

  /**
   * Convert the passed atom into a subquery which only test the existence of this
   * atom.
   */
  private Subquery toSubquery(Atom atom) {
    Expression sub = atom.getSlot(SlotPosition.SUBJECT);
    Expression pred = atom.getSlot(SlotPosition.PREDICATE);
    Expression obj = atom.getSlot(SlotPosition.OBJECT);

    Atom origAtom;
    
    origAtom = new Atom(sub, pred, obj);

    Clause[] clauses = new Clause[] {origAtom};
    
    return new Subquery(clauses, true);
  }

  /**
   *
   * Convert the passed atom into another atom without top-level existential variables.
   * Each existential variable slot is replaced by a newly generated internal variable.
   * So if at least one atom can be matched, the boolean query will be true
   *
   * NOTE: Filtering in necessary because situations like following:
   * if (????d ( keystone.Association s1 p1 s2)) ((s1 p1 o1) (s1 p1 o2) (s1 p1 o3) (s1 p1 o4))
   * [??s1, ??p1, ??o1]
   * [??s1, ??p1, ??s2, ??d]
   */
  private Atom toAtomNoExtVar(Atom atom) {

    Expression sub = atom.getSlot(SlotPosition.SUBJECT);
    Expression s, p, o;
    Var subNoExtVar;
    // Each existential slot gets its own new variable. Each new variable is also recorded so it
    // can be appended to varsInQuery.
    if (sub instanceof Var && ((Var)sub).isExistential()){
      subNoExtVar = genNewVar();
      this.extVarReplacements.add(subNoExtVar);
      s = subNoExtVar;
    } else {
      s = sub;
    }

    Expression pred = atom.getSlot(SlotPosition.PREDICATE);
    Var predNoExtVar;
    if (pred instanceof Var && ((Var)pred).isExistential()){
      predNoExtVar = genNewVar();
      this.extVarReplacements.add(predNoExtVar);
      p = predNoExtVar;
    } else {
      p = pred;
    }

    Expression obj = atom.getSlot(SlotPosition.OBJECT);
    Var objNoExtVar;
    if (obj instanceof Var && ((Var)obj).isExistential()){
      objNoExtVar = genNewVar();
      this.extVarReplacements.add(objNoExtVar);
      o = objNoExtVar;
    } else {
      o = obj;
    }

    return new Atom(s, p, o);
  }

  /**
   *
   * Generate a new var with the internal prefix and suffix
   */
  private Var genNewVar(){
    // Avoid name colliding: add GENVAR_PREFIX and GENVAR_END
    return new Var(GENVAR_PREFIX + genVarCount++ + GENVAR_END);
  }

  public void display(StringBuilder b, String indent){
    b.append( indent ).append( "Query" );
    if (queryName != null )
      b.append(' ').append(queryName);
    if (resultComparator != null){
      resultComparator.order.display(b, indent);
    }
    if ( strategy == null ){
      b.append(" with no query strategy");
      return;
    }
    b.append( strategy.toString() );
  }

  @Override
  public String toString(){
    StringBuilder sb = new StringBuilder();
    this.display(sb, "");
    return sb.toString();
  }

  /**
   * True as soon as any atom slot holds a non-existential variable. Clauses other than atoms never
   * count, and a null clause array gives false.
   */
  private boolean checkReturnsBinding(){
    boolean result = false;
    if (clauses != null){
      for (Clause clause : clauses){
        if (clause instanceof Atom){
          Atom atom = (Atom)clause;
          Expression s = atom.getSlot(SlotPosition.SUBJECT);
          if (s instanceof Var && !((Var)s).isExistential())
            return true;
          s = atom.getSlot(SlotPosition.PREDICATE);
          if (s instanceof Var && !((Var)s).isExistential())
            return true;
          s = atom.getSlot(SlotPosition.OBJECT);
          if (s instanceof Var && !((Var)s).isExistential())
            return true;
        }
      }
    }
    return result;
  }
  
  /** [DEBUG METHOD] */
  private void displayClausesAndVars(String title){
    if (title != null){
      log.debug(title);
    }
    log.debug("Clauses:");
    for (Clause clause : this.clauses){
      log.debug("\t" + clause);
    }
    log.debug("Variables:");
    for (Var var : this.varsInQuery){
      log.debug("\t" + var);
    }
  }
  
  /** Sorting query results */

  /**
   * Results of the user query (which is a Collection of Thing[] arrays,
   * where each Thing[] arrays corresponds to topLevelVars)
   * can be ordered as specified in the query.
   */
  protected ResultComparator resultComparator = null;

  /**
   * Compares result rows element by element using their string forms.
   */
  public static class ResultComparator implements Comparator<Thing[]>, Serializable {
    private static final long serialVersionUID = 1L;
    public SortOrder order;
    /**
     * Ascending by default; DESCENDING swaps the two signs.
     */
    public int lessThan = -1;
    public int greaterThan = 1;
    public ResultComparator(SortOrder order){
      this.order = order;
      if ( order == SortOrder.DESCENDING ){
        lessThan = 1;
        greaterThan = -1;
      }
    }
    public int compare(Thing[] o1, Thing[] o2){
      // A null row or null element sorts first in ascending order.
      if ( o1 == null ){ return lessThan; }
      if ( o2 == null ){ return greaterThan; }
      for( int i = 0; i < o1.length; i++ ) {
    	if( o1[i] == null ) {
    	  return lessThan;
    	} else if( o2[i] == null ) {
    	  return greaterThan;
    	}
    	// Elements compare by string form, so "10" sorts before "9". The walk runs over the first
    	// row's length.
    	int cmp = o1[i].toString().compareTo( o2[i].toString() );
    	if( cmp < 0 ) {
    	  return lessThan;
    	} else if( cmp > 0 ) {
    	  return greaterThan;
    	}
      }
      return 0;
    }
  }
}

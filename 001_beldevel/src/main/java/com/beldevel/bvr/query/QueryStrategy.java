package com.beldevel.bvr.query;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Clump;
import com.beldevel.bvr.util.FactSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Defines the steps in a query evaluation (a <em>query strategy</em>).
 * The steps are enumerated in a sequence and implemented internally as an
 * array of integers, providing a compact representation.
 */
public class QueryStrategy
{
  private static final BaseLogger log = new BaseLogger(QueryStrategy.class);

    // These are the fields in every query strategy

  /**
   * Query name, if any.
   */
  private String name = null;

  /**
   * Clauses from which this strategy was derived.
   */
  private Clause[] clauses = null;

  /**
   * Task: Undefined. This marks a step that has not been compiled yet.
   */
  public static final int UNDEFINED = 0;

  /**
   * Task: Iterate over everything in the fact base.
   */
  public static final int ALL = 1;

  /**
   * Task: Initialize iteration over everything in the fact base
   * with a particular value in the specified slot.
   */
  public static final int ITERATION = 2;

  /**
   * Task: Compare the value in the specified slot with
   * the value of a given expression.
   * Compare calls must be preceded by an Iteration call.
   */
  public static final int COMPARE = 3;

  /**
   * Task: Check whether the fact given by the three values in
   * consecutive expressions is in the fact base.
   */
  public static final int CHECK = 4;

  /**
   * Task: Bind a given slot.
   * Bind calls must be preceded by an Iteration or a Compare call.
   */
  public static final int BIND = 5;

  /**
   * Task: Evaluate the function.
   * The result of the evaluation is stored in the following step,
   * which is a Bind.
   */
  public static final int CALL = 6;

  /**
   * Task: Evaluate a subquery. If it succeeds, then evaluates the next task
   * (which could be the next clause or a query evaluation step ending)
   */
  public static final int SUB = 7;

  /**
   * Task: Find the set of values defined by the corresponding expressions and
   * add it to the query results.
   */
  public static final int EMIT = 8;

  /**
   * Task: Add a fact represented by the given values in expressions.
   */
  public static final int ASSERT = 9;

  /**
   * Task: check resource asset.
   * Continue to the next task only if the value of the expression is an asset.
   * Otherwise go back to the previous iteration task.
   */
  public static final int RESOURCE = 10;

  /**
   * Task: Close off a query evaluation normally (that is,
   * after the last consequent step).
   * If more answers are desired, then the pointer to taskIndex is reset
   * to the last previous ITERATION or ALL task.
   * @see #END
   */
  public static final int CLOSE = 11;

  /**
   * Task: Record an answer like Emit. Used to terminate a strategy.
   * @see #CLOSE
   */
  public static final int END = 12;

  private String[] taskTypeName = {"UNDEFINED", "ALL", "ITERATION", "COMPARE", "CHECK", "BIND", "CALL", "SUB", "EMIT", "ASSERT", "RESOURCE", "CLOSE", "END"};

    // These are optimization fields

  /**
   * Compiler for the current query. This is non-null only until
   * the consequences of the query have been added.
   */
  private OptimizeQuery optimizer = null;

    // This is used during execution

    /**
     * Number of expressions returned in each answer.
     */
  private int resultSize = -1;

    // The following define execution state

  /**
   * Encoded strategy steps: the task type in the low four bits, the slot
   * position in the next four bits and the index of the previous iteration
   * task in the remaining bits.
   */
  private int[] tasks;

  /**
   * Next strategy step to be executed (0 the first time).
   * Evaluation ends when this becomes negative.
   */
  private int taskIndex;

  /**
   * Reference to the fact base last searched by this query.
   * This is set by evaluate.
   */
  protected WeakReference<QueryFactBase> factBaseRef = null;

  /**
   * Facts inferred by this query strategy.
   * This is null, except during evaluation.
   */
  private FactSet factSet = null;

  private Consequent consequent = null;

  private TopQuery topQuery;

  private Object[] iterators;

  private Expression[] expressions;

  /**
   * If true, then stop as soon as the first
   * solution is found.
   */
  private boolean stopAtFirstAnswer = false;

  /**
   * Collection of results. This is returned from evaluate.
   */
  private Collection<Thing[]> answers = null;

  /**
   * Rule engine which contains the rules set.
   */
  private ReteNet rete;

    /**
     * Constructor.
     */
  public QueryStrategy (String name, Clause[] clauses,
                               ReteNet rete, boolean stopAtFirstAnswer,
                               Consequent consequent, TopQuery topQuery)
  {
    this.name = name;
    this.clauses = clauses;
    this.rete = rete;
    this.stopAtFirstAnswer = stopAtFirstAnswer;
    this.consequent = consequent;
    this.topQuery = topQuery;

    // Initial number of steps: four per clause plus one
    int largestIndex = 4 * clauses.length + 1;

    // Example: 3 clauses give 13 slots. The three arrays always keep the same length.
    tasks = new int[largestIndex];

        iterators = new Object[largestIndex];
        expressions = new Expression[largestIndex];
        taskIndex = 0;
  }


  private void ensureCapacity()
  {
    if (taskIndex >= tasks.length)
    {
      // Doubles the arrays. The constructor makes at least one slot, so the new size is never 0.
      setCapacity(2 * tasks.length);
    }
  }

  private void setCapacity (int size)
  {
    int[] newTasks = new int[size];
    int end = Math.min(tasks.length, size);
        System.arraycopy(tasks, 0, newTasks, 0, end);
        tasks = newTasks;

        Object[] newObjects = new Object[size];
        System.arraycopy(iterators, 0, newObjects, 0, end);
        iterators = newObjects;

        Expression[] newExpressions = new Expression[size];
        System.arraycopy(expressions, 0, newExpressions, 0, end);
        expressions = newExpressions;
  }

  public int addAll()
  {
    if (taskIndex >= tasks.length)
    {
      ensureCapacity();
    }

    // The previous iteration index is kept in bits 8 and up. With none it is -1, so the word is 1
    // | (-1 << 8) = -255. The arithmetic shift -255 >> 8 yields -1 again, which ends evaluation
    // when a later step falls back. Bits 4 to 7 stay zero, so the position decodes as SUBJECT.
    tasks[taskIndex] = QueryStrategy.ALL | (getPreviousIterationTask() << 8);
        taskIndex++;
    return taskIndex-1;
  }

  public int addIteration(SlotPosition pos, Thing expression)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    // Example: an Iteration on OBJECT (ordinal 2) whose nearest earlier Iteration or ALL is at
    // index 3 encodes as 2 | (2 << 4) | (3 << 8) = 802. Decoding gives 802 & 15 = 2, 802 & 240 =
    // 32 and 802 >> 8 = 3.
    tasks[taskIndex] = QueryStrategy.ITERATION | (pos.ordinal()<<4) | (getPreviousIterationTask()<<8);
    expressions[taskIndex] = expression;
      taskIndex++;
    return taskIndex - 1;
  }

    public int addIteration(SlotPosition pos, int sequenceId)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.ITERATION | (pos.ordinal()<<4) | (getPreviousIterationTask()<<8);
    // A Wrapper on its own index is refused. It is logged and replaced by Thing.invalid, which
    // also makes equals fail for this strategy.
    if (taskIndex == sequenceId)
    {
      log.bug("Self-recursive thing wrapper");
        expressions[taskIndex] = Thing.invalid;
    }
    else
    {
      Wrapper expression = new Wrapper(this, sequenceId);
        expressions[taskIndex] = expression;
    }
      taskIndex++;
    return taskIndex - 1;
  }

  public int addCompare(SlotPosition position, Thing expression)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.COMPARE | (position.ordinal()<<4) | (getPreviousIterationTask()<<8);
    expressions[taskIndex] = expression;
      taskIndex++;
    return taskIndex - 1;
  }

  public int addCompare(SlotPosition position, int sequenceId)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.COMPARE | (position.ordinal()<<4) | (getPreviousIterationTask()<<8);
    if (taskIndex == sequenceId)
    {
      log.bug("Self-recursive thing wrapper");
        expressions[taskIndex] = Thing.invalid;
    }
    else
    {
      Wrapper expression = new Wrapper(this, sequenceId);
        expressions[taskIndex] = expression;
    }
      taskIndex++;
      return taskIndex - 1;
  }

  public int addResourceCheck(int sequenceId)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.RESOURCE | (getPreviousIterationTask()<<8);
    if (taskIndex == sequenceId)
    {
      log.bug("Self-recursive thing wrapper");
        expressions[taskIndex] = Thing.invalid;
    }
    else
    {
      Wrapper expression = new Wrapper(this, sequenceId);
        expressions[taskIndex] = expression;
    }
      taskIndex++;
      return taskIndex - 1;
  }

  public int addCheck(Thing expression)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.CHECK | (getPreviousIterationTask()<<8);
    expressions[taskIndex] = expression;
      taskIndex++;
    return taskIndex-1;
  }

  public int addCheck(int sequenceId)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.CHECK | (getPreviousIterationTask()<<8);
    if (taskIndex == sequenceId)
    {
      log.bug("Self-recursive thing wrapper");
        expressions[taskIndex] = Thing.invalid;
    }
    else
    {
      Wrapper expression = new Wrapper(this, sequenceId);
        expressions[taskIndex] = expression;
    }
      taskIndex++;
      return taskIndex - 1;
  }

  public int addAssert(Thing expression)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.ASSERT | (getPreviousIterationTask()<<8);
    expressions[taskIndex] = expression;
      taskIndex++;
      return taskIndex - 1;
  }

  public int addAssert(int sequenceId)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.ASSERT | (getPreviousIterationTask()<<8);
    if (taskIndex == sequenceId)
    {
      log.bug("Self-recursive thing wrapper");
      expressions[taskIndex] = Thing.invalid;
    }
    else
    {
      Wrapper expression = new Wrapper(this, sequenceId);
      expressions[taskIndex] = expression;
    }

      taskIndex++;
    return taskIndex - 1;
  }

  public int addBind(SlotPosition position)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.BIND | (position.ordinal()<<4) | (getPreviousIterationTask()<<8);
      taskIndex++;
    return taskIndex-1;
  }

  /**
   * Construct a Bind task preceded by a Call to the function so that the
   * result is bound in the following step. If closeQuery is true, the Call
   * uses the subject position and a null result fails the step; otherwise
   * the object position is used.
   */
    public int addCall(Call expression, final Map<Var, Integer> sequences, boolean closeQuery)
  {
    // Two steps are added, so room for both is needed
    if (taskIndex+1 >= tasks.length) {
        // A Call adds two steps, so room for both is made up front.
        setCapacity(2 * tasks.length);
    }

      Substitution rebinder = new Substitution()
        {
            public Expression replacement (Var var)
            {
                Integer seq = sequences.get(var);
              if (seq == null)
                return var;
              else
                return new Wrapper(QueryStrategy.this, seq);
            }
        };


      SlotPosition pos = closeQuery ? SlotPosition.SUBJECT : SlotPosition.OBJECT;
      int previousIteration = getPreviousIterationTask();

      // The position bits carry closeQuery to execution. The Bind gets no position bits and shares
      // the Call's previous iteration.
      tasks[taskIndex] = QueryStrategy.CALL | (pos.ordinal()<<4) | (previousIteration<<8);
      expressions[taskIndex] = (Expression)expression.replaceVars(rebinder);

    taskIndex++;
      tasks[taskIndex] = QueryStrategy.BIND | (previousIteration<<8);
    taskIndex++;
    // Returns the Bind index, which is where the Call result is held at run time.
    return taskIndex-1;
  }

    public int addSubquery(Subquery subquery, Map<Var, Integer> sequences)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

      int previousIteration = getPreviousIterationTask();

    tasks[taskIndex] = QueryStrategy.SUB | (previousIteration<<8);

      Expression subExpression = subquery.constructCall(this, sequences);
    expressions[taskIndex] = subExpression;

      taskIndex++;
    return taskIndex-1;
  }

  /**
   * Add an Emit which refers to the given task sequence.
   * @param taskSequenceId task sequence where the body of the Emit task is to be found, or a
   *            negative value if there is none.
   */
  public int addEmit(int taskSequenceId)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.EMIT | (getPreviousIterationTask()<<8);

    if (taskSequenceId < 0) {
        expressions[taskIndex] = Thing.invalid;
    }
    else if (taskIndex == taskSequenceId)
    {
      log.bug("Self-recursive thing wrapper");
        expressions[taskIndex] = Thing.invalid;
    }
    else
    {
      Wrapper expression = new Wrapper(this, taskSequenceId);
        expressions[taskIndex] = expression;
    }

      taskIndex++;
    return taskIndex - 1;
  }

  /**
   * Add an Emit which uses the variable that defines the body.
   */
  public int addEmit(Var var)
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    // Consequences have already been added, so the step gets only an invalid expression.
    if (optimizer == null) {
      log.bug("Attempt to modify an optimized query");
        expressions[taskIndex] = Thing.invalid;
    }
    else {

      int taskSequenceId = optimizer.getSeq(var);

        tasks[taskIndex] = QueryStrategy.EMIT | (getPreviousIterationTask()<<8);

      if (taskSequenceId < 0)
      {
        // A variable with no sequence is reported only if it is top-level in topQuery. Either way
        // the Emit holds Thing.invalid.
        if ((topQuery != null) && topQuery.varIsTopLevel(var))
        {
        String msg = "The variable " + var.getName() + " does not occur";
          if (name == null)
          log.error(msg + " in an unnamed query.");
          else
          log.error(msg + " in a query named " + name);
        }
          expressions[taskIndex] = Thing.invalid;
      }
      else if (taskIndex == taskSequenceId)
      {
      log.bug("Self-recursive thing wrapper");
          expressions[taskIndex] = Thing.invalid;
      }
      else
      {
      Wrapper expression = new Wrapper(this, taskSequenceId);
          expressions[taskIndex] = expression;
      }
    }

      taskIndex++;
    return taskIndex-1;
  }

  /**
   * Add an End. When executed it records an answer like Emit.
   * @see #addClose
   * @see #addEmit
   */
  public int addEnd()
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

      tasks[taskIndex] = QueryStrategy.END | (getPreviousIterationTask()<<8);

      taskIndex++;
    return taskIndex-1;
  }

  /**
   * Add a Close. When executed, evaluation resumes with the last previous
   * ITERATION or ALL task, or stops if only the first answer is wanted.
   * @see #addEnd
   */
  public int addClose()
  {
    if (taskIndex >= tasks.length) {
        ensureCapacity();
    }

    tasks[taskIndex] = QueryStrategy.CLOSE | (getPreviousIterationTask()<<8);

      taskIndex++;
    return taskIndex-1;
  }

  /**
   * Set the thing for the specified binding. This call modifies the query.
   */
  public void setBinding (int sequenceId, Expression val)
  {
    expressions[sequenceId] = val;
  }

  /**
   * Get the specified binding.
   */
  public Expression getBinding (int sequenceId)
  {
    // Indexes past taskIndex return null.
    if (sequenceId <= taskIndex) {
        return expressions[sequenceId];
    }
    else {
      return null;
    }
  }

  /**
   * Get the host rule engine.
   */
  ReteNet getReteNet()
  {
    return rete;
  }

    /**
     * Evaluate the query. In this method, the results of the query
     * are stored in this object (as the answers field), but the
     * fact set is passed as the argument factSet.
     *
     */
   public void evaluate (QueryFactBase factBase, FactSet factSet)
  {
    // factSet is set only for the duration of this call, so Assert steps record facts only then.
    this.factSet = factSet;
    evaluate(factBase, false);
    this.factSet = null;
  }


    /**
     * Evaluates this query on the specified fact base. Cycles through the
     * steps of the query strategy until completion (that is, until either
     * everything has been checked and no more answers are possible, or
     * until the first answer is found when only one is wanted).
     *
     * <p>
     * This looks for all possible answers rather than just one, unless
     * only the first answer is wanted. The taskIndex is reset at the start
     * of every evaluation.
     * @exception QueryEvalException Query evaluation error.
     */
  public Collection<Thing[]> evaluate (QueryFactBase factBase, boolean preventDuplicates)
  {
    if (factBase == null)
    {
      log.error ("Attempt to evaluate a query on a null fact base.");
      return new ArrayList<Thing[]>(0);
    }
    else
    {
      // A weak reference does not keep the fact base reachable.
      factBaseRef = new WeakReference<QueryFactBase>(factBase);
    }

        // A single answer needs no deduplication.
        if (stopAtFirstAnswer) {
        preventDuplicates = false;
    }

    // Only an uncompiled strategy gets an optimizer. Later evaluations reuse the compiled steps.
    if ((tasks[0] & 15) == UNDEFINED)
    {
      optimizer = new OptimizeQuery(this, clauses, factBase);
    }

    answers = null;
    taskIndex = 0;
    Token matchEntry = null;
    // Iterator state from an earlier evaluation must not carry over into this one.
    Arrays.fill(iterators, null);

    do {
      int itask = tasks[taskIndex];

      SlotPosition pos = SlotPosition.SUBJECT;
      // This decoding relies on PREDICATE and OBJECT having ordinals 1 and 2, matching the ordinal
      // << 4 written by the add methods. Every other value decodes as SUBJECT.
      switch (itask & 240) {
      case 16 :
    pos = SlotPosition.PREDICATE;
    break;
      case 32 :
    pos = SlotPosition.OBJECT;
    break;
      default :
    pos = SlotPosition.SUBJECT;
    break;
      }

      switch (itask & 15) {

      // Slots never written hold 0, which is UNDEFINED. Reaching one therefore compiles the next
      // clause into this slot onward. taskIndex is both the write cursor of the add methods and
      // the execution cursor.
      case UNDEFINED :
      // Compile the next clause (or the consequences) and continue from here
      int startIndex = taskIndex;
      boolean moreClauses = true;
      if (optimizer == null)
      {
        // Compilation has already finished, so the branch is ended with a Close and answers carry
        // no values.
        addClose();
        resultSize = 0;
        consequent = null;
      }
      else if (optimizer.isComplete())
      {
        addConsequences();
      }
      else
      {
        try
        {
          moreClauses = optimizer.findAndCompileBestClause();
        }
        catch (QueryEvalException e)
        {
          String msg = "A query could not be evaluated due to: ";
          if (name != null) {
            msg = "The query " + name + " could not be evaluated due to: ";
          }
          String fullMsg = msg + e.getMessage();
          // The error is logged and rethrown with the query name when there is one.
          log.error(fullMsg);
          throw new QueryEvalException(fullMsg);
        }
      }
      // Resume at the first newly compiled step. If no further clause could be compiled,
      // evaluation stops.
      taskIndex = moreClauses ? startIndex : -1;
      break;

      case ALL :
      case ITERATION :
    Iterator mit = (Iterator)iterators[taskIndex];
    if (mit == null)
    {
      if ((itask & 15) == ALL)
      {
        iterators[taskIndex] = mit = factBase.tokenIterator();
      }
      else
      {
        Clump validMatches = factBase.getMatches(pos,expressions[taskIndex]);
        if (validMatches == null)
        {
          // There are no candidates for the current value, so fall back without storing an
          // iterator; the next visit calls getMatches again.
          taskIndex = (itask>>8);
          break;
        }
        else
        {
          iterators[taskIndex] = mit = validMatches.iterator();
        }
      }
    }
    if (mit.hasNext())
    {
      // matchEntry is the single current token. Bind and Compare read whichever Iteration or ALL
      // advanced it last.
      matchEntry = (Token)mit.next();
      taskIndex++;
    }
    else
    {
      // Clearing the slot makes the iterator be rebuilt from the current bindings when an outer
      // iteration brings evaluation back to this step.
      iterators[taskIndex] = null;
      taskIndex = (itask>>8);
    }
    break;

      case CALL :
      Call ce = (Call)expressions[taskIndex];
      ce.setRete(rete);
      Thing answer = ce.getValue((Binding) null);
        // The result goes into the following Bind slot, and += 2 skips that Bind instead of
        // executing it. Wrappers on the Bind index therefore read the function value. With the
        // SUBJECT position (closeQuery) a null result falls back; otherwise the null is kept and
        // evaluation goes on.
        expressions[taskIndex+1] = answer;
      if ((answer == null) && (pos == SlotPosition.SUBJECT))
      {
        taskIndex = (itask >> 8);
      }
      else
      {
        taskIndex += 2;
      }
      break;

      case SUB :
      if (expressions[taskIndex] instanceof SubqueryCall)
      {
      SubqueryCall subqueryCall = (SubqueryCall)expressions[taskIndex];
      subqueryCall = subqueryCall.reconstructSubQueryCall(this);
      expressions[taskIndex] = subqueryCall;
        if (subqueryCall.eval(factBase) == true) {
                    taskIndex++;
                }
                else {
                    taskIndex = (itask>>8);
                }
      }
      else
      {
        throw new QueryEvalException("Internal Error: expecting expression to be a subquery call");
      }
      break;

      case EMIT :
      case END :
      // The first answer reached adds the consequences, which sets resultSize. Later answers and
      // later evaluations reuse that size.
      if (optimizer != null) {
        addConsequences();
      }
      if (answers == null)
      {
        if (stopAtFirstAnswer) {
          answers = new ArrayList<Thing[]>(1);
        }
        else {
          answers = new ArrayList<Thing[]>();
        }
      }
      // An answer takes resultSize consecutive expressions starting at this step. Null expressions
      // leave null entries.
      Thing[] answerslot = new Thing[resultSize];
      int i;
      for (i=0; i<resultSize; i++)
      {
        if (expressions[taskIndex + i] != null)
        {
          answerslot[i] = expressions[taskIndex + i].getValue();
        }
      }
      answers.add(answerslot);
        if (stopAtFirstAnswer) {
                taskIndex = -1;
        }
        else {
          // After recording, fall back to the previous Iteration or ALL for more answers. If there
          // is none, the -1 ends the loop.
          taskIndex = (itask>>8);
        }
            break;

      case CHECK :
      // Check and Assert read three consecutive expressions (subject, predicate, object) starting
      // here and then jump past all three. The two steps after one must hold the predicate and the
      // object.
      Thing subjectx = expressions[taskIndex].getValue();
      Thing predicatex = expressions[taskIndex+1].getValue();
      Thing objectx = expressions[taskIndex+2].getValue();
      boolean success = factBase.contains(subjectx, predicatex, objectx);
      if (success)
      {
        taskIndex += 3;
      }
      else
      {
        taskIndex = (itask>>8);
      }
      break;

      case BIND :
    //Now store thing wrapper which can be used for comparisons and
    //binding later
    expressions[taskIndex] = (matchEntry != null) ? matchEntry.getSlot(pos) : null;
      taskIndex++;
      break;

      case COMPARE :
      Thing mentryExpression = expressions[taskIndex].getValue();
      if ((matchEntry != null) && matchEntry.slotEquals(pos, mentryExpression))
      {
    taskIndex++;
      }
      else
      {
        taskIndex = (itask>>8);
      }
      break;

      case CLOSE :
      if (optimizer != null) {
              addConsequences();
      }
          if (stopAtFirstAnswer) {
              taskIndex = -1;
          }
          else {
          taskIndex = (itask>>8);
          }
      break;

      case ASSERT :
      Thing subjecty = expressions[taskIndex].getValue();
      Thing predicatey = expressions[taskIndex + 1].getValue();
      Thing objecty = expressions[taskIndex + 2].getValue();
      // add fact (subjecty, predicatey, objecty) to the list of new facts to be added
      // first check if the fact is already in the fact base
      boolean existing = factBase.contains(subjecty, predicatey, objecty);
      if (!existing)
      {
        // if the fact is not in the fact base, record it in the fact set
        if (factSet != null)
        {
          Fact newFact = new Fact(subjecty, predicatey, objecty);
          factSet.add(newFact);
        }
      }
      // Assert never falls back. It records only facts absent from the fact base, and only while a
      // fact set was passed to evaluate.
      taskIndex += 3;
      break;

      case RESOURCE :
      Thing quantThing = expressions[taskIndex].getValue();
      if (quantThing.toAsset() != null)
      {
        taskIndex += 1;
      }
      else
      {
        taskIndex = (itask>>8);
      }
      break;

      default :
                    log.bug("Unrecognized query strategy task: " + (itask & 15));
      }
    } while (taskIndex >= 0);

    if (answers == null)
    {
      // Without any answer the consequences may never have been reached. Compile the remaining
      // clauses from the first UNDEFINED slot (or from tasks.length if there is none) so they are
      // added anyway. An empty list is returned either way.
      if ((optimizer !=null) && (topQuery != null))
      {
        // Finish compiling the query from the first undefined task,
        // so that its consequences are added
        taskIndex = 0;
        int len = tasks.length;
        while ((taskIndex < len) && ((tasks[taskIndex] & 15) != UNDEFINED))
        {
          taskIndex++;
        }
        try
        {
          boolean moreClauses = true;
          while (!optimizer.isComplete() && moreClauses)
          {
            moreClauses = optimizer.findAndCompileBestClause();
          }
          addConsequences();
        }
        catch (QueryEvalException e)
        {
        }
      }
      return new ArrayList<Thing[]>(0);
    }
    else if (preventDuplicates) {
      Collection<Thing[]> unique = new ArrayList<Thing[]>();
      HashSet<List<Thing>> seen = new HashSet<List<Thing>>();
      for (Thing[] a : answers) {
        // Arrays.asList compares element by element, so answers with equal values collapse and the
        // first of each keeps its place.
        if (seen.add(Arrays.asList(a))) {
          unique.add(a);
        }
      }
      return unique;
    }
    else {
      return answers;
    }
  }

  /**
   * Actually add consequences (so that any consequence can be scheduled
   * to be executed later).
   */
  private void addConsequences() {
    if (optimizer != null) {
      // defineActions gives the number of values per answer. Without a consequent the strategy
      // ends with a Close and answers are empty. Clearing optimizer makes this happen once only,
      // and later addEmit(Var) calls are refused.
      if (consequent != null) {
        resultSize = consequent.defineActions();
        consequent = null;
      }
      else {
        addClose();
        resultSize = 0;
      }
      optimizer =  null;
    }
  }

  /**
   * Get the sequence index value of the previous ITERATION or ALL task before
   * the current task (given by taskIndex).
   * Evaluation goes back to this value when a step fails or an answer is recorded.
   * This value is -1 if the current task is before
   * any ITERATION or ALL task, in which case evaluation ends.
   */
  private int getPreviousIterationTask()
  {
    // This searches back from the write position, so each new step stores the nearest Iteration or
    // ALL written before it.
    int retval = taskIndex-1;
    while ((retval >= 0)
     && ((tasks[retval] & 15) != ITERATION)
     && ((tasks[retval] & 15) != ALL))
    {
      retval--;
    }
    return (retval < 0) ? -1 : retval;
  }

  /**
   * Eliminate any unneeded tasks at the end, that is, after the last Emit, End or Close,
   * and if there is none, end the strategy with an End step.
   * This should be done when comparing two query strategies.
   */
  private void normalize()
  {
      // Example: [ALL, BIND, EMIT, EMIT, 0, 0] is cut to 4 steps, just after the run of Emits, and
      // [ALL, CLOSE, 0] is cut to 2. A strategy with no Emit, End or Close gets an End appended.
      boolean isEmit = false;
      int resetAt = -1;
      int seq = 0;
      for (seq=0; seq<tasks.length; seq++) {
          int itask = tasks[seq] & 15;
          if (isEmit) {
              if (itask == EMIT) {
                  resetAt = seq;
              }
              else {
                  break;
              }
          }
          else {
              if (itask == EMIT) {
                  isEmit = true;
                  resetAt = seq;
              }
              else if ((itask == END) || (itask == CLOSE)) {
                  resetAt = seq;
                  break;
              }
          }
      }

      if (isEmit) {
          if (resetAt == (tasks.length-1)) {
              // Don't change this query strategy, it is fine
              return;
          }
          else {
              // Giving setCapacity a smaller size truncates all three arrays together.
              setCapacity(resetAt+1);
          }
      }
      else if (resetAt == -1) {
          // add a proper end
          setCapacity(tasks.length + 1);
          tasks[tasks.length - 1] = QueryStrategy.END | (getPreviousIterationTask() << 8);
      }
      else if (resetAt == (tasks.length - 1)) {
          // Don't change this query strategy, it is fine
      }
      else {
          setCapacity(resetAt+1);
      }
  }

  public boolean equals (Object thing) {
    if ((thing == null) || !(thing instanceof QueryStrategy)) {
      return false;
    }

    QueryStrategy that = (QueryStrategy)thing;

    // Both strategies are normalized here, which may shrink or extend their arrays.
    this.normalize();
    that.normalize();

        if (this.stopAtFirstAnswer != that.stopAtFirstAnswer) {
            return false;
        }

    if (this.tasks.length != that.tasks.length) {
      return false;
    }

    int i;
    for (i=0; i<this.tasks.length; i++)
    {
      // Whole encoded words are compared, so type, position and previous iteration index must all
      // match.
      if (this.tasks[i] != that.tasks[i]) {
        return false;
      }
      int itask = this.tasks[i] & 15;

      switch (itask)
      {
        case ITERATION:
        case COMPARE:
        case CHECK:
        case EMIT:
          Expression thisExpression = this.expressions[i];
          Expression thatExpression = that.expressions[i];
          // A step holding Thing.invalid never compares equal. Wrappers compare by referenced
          // index and other expressions by equals. Expressions of Bind, Call, Sub, Assert and
          // Resource steps are not compared.
          if (thisExpression == Thing.invalid || thatExpression == Thing.invalid)
          {
            return false;
          }
          else if (thisExpression instanceof Wrapper)
          {
            if (thatExpression instanceof Wrapper)
            {
              if (((Wrapper)thisExpression).getIndex() != ((Wrapper)thatExpression).getIndex())
              {
                return false;
              }
            }
            else
            {
              return false;
            }
          }
          else if (!thisExpression.equals(thatExpression))
          {
            return false;
          }
          break;
        default:
          break;
      }
    }
        return true;
    }

    public int hashCode()
    {
    this.normalize();
      int c0 = stopAtFirstAnswer ? -1 : 1;
    // Follows equals: it hashes the same normalized array and words, and Wrappers by index. c0 is
    // 1 or -1 according to stopAtFirstAnswer.
    int h = c0 ^ ~((c0 << 11) ^ tasks.length ^ (c0 >>> 5));
      boolean shift7 = true;
    int i;
    for (i=0; i<this.tasks.length; i++)
    {
      // Two mixing formulas alternate, so the order of the steps affects the hash.
      if (shift7) {
        h ^= ((h << 7) ^ tasks[i]) ^ (h >>> 3);
      }
      else {
        h ^= ~((h << 11) ^ tasks[i] ^ (h >>> 5));
      }
      shift7 = !shift7;

      int itask = tasks[i] & 15;
      int hexp;

        switch (itask)
        {
        case ITERATION:
        case COMPARE:
        case CHECK:
        case EMIT:
          Expression expression = expressions[i];
          if (expression instanceof Wrapper)
        {
          hexp = ((Wrapper)expression).getIndex();
        }
        else
        {
          hexp = expression.hashCode();
        }

        if (shift7) {
          h ^= ((h << 7) ^ hexp) ^ (h >>> 3);
        }
        else {
          h ^= ~((h << 11) ^ hexp ^ (h >>> 5));
        }
        shift7 = !shift7;

            default:
        break;
        }


    }
    return h;
    }


  public String toString () {
    StringBuilder sbuf = new StringBuilder("Query strategy");
    // Only the first slot is checked to decide whether the strategy is compiled.
    if ((tasks[0] & 15) == UNDEFINED) {
      sbuf.append(" is undefined");
    }
    else {
      if (name != null) {
        sbuf.append(' ').append(name);
      }
      int i;
      for (i=0; i<this.tasks.length; i++)
      {
    sbuf.append("\n  ");
        int itask = tasks[i];
        SlotPosition pos = SlotPosition.SUBJECT;
        switch (itask & 240) {
        case 16 :
      pos = SlotPosition.PREDICATE;
      break;
        case 32 :
      pos = SlotPosition.OBJECT;
      break;
        default :
      pos = SlotPosition.SUBJECT;
      break;
        }

        Expression expression = expressions[i];
    int index = -1;
    if (expression instanceof Wrapper)
    {
      index = ((Wrapper)expression).getIndex();
    }

        switch (itask & 15)
        {
        case ALL:
      sbuf.append("All(");
      break;
        case ITERATION:
            sbuf.append("Iteration(").append(pos).append(", ");
      if (index >= 0)
      {
        sbuf.append(index);
      }
      else
      {
      sbuf.append(expression);
      }
      break;
        case COMPARE:
            sbuf.append("Compare(").append(pos).append(", ");
      if (index >= 0)
      {
        sbuf.append(index);
      }
      else
      {
      sbuf.append(expression);
      }
      break;
        case BIND:
            sbuf.append("Bind(").append(pos);
      break;
        case CALL:
      sbuf.append("Call(");
      Function fn = ((Call)expressions[i]).getFunction();
      if (fn != null) {
        sbuf.append(fn.getName());
      }
      else {
        sbuf.append("eval");
      }
      break;
        case CHECK:
            sbuf.append("Check(");
      if (index >= 0)
      {
        sbuf.append(index);
      }
      else
      {
      sbuf.append(expression);
      }
      break;
        case EMIT:
            // An Emit whose body is not a Wrapper shows -1.
            sbuf.append("Emit(").append(index);
      break;
        case END:
            sbuf.append("End(");
      break;
        case CLOSE:
            sbuf.append("Close(");
      break;
        case ASSERT:
            sbuf.append("Assert(");
      if (index >= 0)
      {
        sbuf.append(index);
      }
      else
      {
      sbuf.append(expression);
      }
      break;
        case SUB:
      sbuf.append("Subquery(").append(expressions[i]).append('\n');
      break;
        case RESOURCE:
            sbuf.append("ResourceCheck(");
      if (index >= 0)
      {
        sbuf.append(index);
      }
      else
      {
      sbuf.append(expression);
      }
      break;

        default:
            sbuf.append("Unknown(");
      }
      sbuf.append(')');
        }
    }
    return sbuf.toString();
  }

  /**
   * Evaluate a subquery during context switch or query evaluation.
   * (this is recursive in the handling of subquery calls)
   *
   * @param workingMemory current memory for fact propagation
   * @param consistent  passed to evaluate; if true, duplicate answers are removed
   * @param answerValenceSign    result needs to be true if answerValenceSign = true otherwise this is false
   * @param onlyExistenceOfSolution evaluate only if a solution exists (sufficient test!). If this is true,
   * the result is determined from the calls and subqueries of the strategy.
   */
  private boolean evaluateSubQuery(QueryFactBase workingMemory,
                                boolean consistent,
                                boolean answerValenceSign,
                                boolean onlyExistenceOfSolution)
  {
      // Evaluating first fills in Call results and subquery results before the scan below reads
      // them.
      Collection<Thing[]> answers = evaluate(workingMemory, consistent);

      if (onlyExistenceOfSolution) {
          // quick test: only Call and Subquery tasks may occur before the end of the strategy;
          // a solution exists if every call produced a value and every subquery succeeded

          boolean endOfQuery = false;
          boolean foundSolution = true;

          for (int i = 0; i < tasks.length; i++)
          {
              // The Bind after a Call holds the Call's result, which is already checked at the
              // Call.
              if ((i > 0) && ((tasks[i - 1] & 15) == CALL))
              {
                  // the Bind step following a Call is not checked
                  continue;
              }
              switch(tasks[i] & 15)
              {
                  case UNDEFINED :
                  case CLOSE:
                  case END:
                      endOfQuery = true;
                      break;
                  case CALL:
                      if (expressions[i+1] == null)
                      {
                          foundSolution = false;
                          endOfQuery = true;
                      }
                      break;
                  case SUB:
                      if (expressions[i] instanceof SubqueryCall) {
                          SubqueryCall subCall = (SubqueryCall) expressions[i];
                          boolean bresult = true;
                          // A subquery with no recorded result counts as failed.
                          if (subCall.getQueryBooleanResult() == null) {
                              bresult = false;
                          }
                          else {
                              bresult = subCall.getQueryBooleanResult();
                          }
                          if (!bresult) {
                              foundSolution = false;
                              endOfQuery = true;
                          }
                      }
                      else {
                          throw new QueryEvalException("Internal Error: expecting a subquery call as first element of expressions/task");
                      }
                      break;
                  default:
                      // Any step other than Call, Sub or a terminator makes this quick test
                      // inapplicable. Only codes 1 to 12 are given a name in the message.
                      throw new QueryEvalException("Unallowed task type : " +
                              (tasks[i] & 15) + " " +
                              (((tasks[i] & 15) > 0) && ((tasks[i] & 15) < taskTypeName.length) ? taskTypeName[(tasks[i] & 15)] : ""));
              }
              if (endOfQuery) break;
          }
          // A false answerValenceSign inverts the outcome.
          if (answerValenceSign)
              return foundSolution;
          return !foundSolution;
      }

      // no quick test, check result
      if (answers != null && answers.size() > 0) {
          // some solutions
          return answerValenceSign;
      }
      else if (answers != null) {
          // no solutions
          return !answerValenceSign;
      }
      throw new QueryEvalException("Internal error: query result is null");
  }

    /**
     * Evaluate a subquery during context switch or query evaluation.
     * (this is recursive in the handling of subquery calls)
     *
     * @param workingMemory    current memory for fact propagation
     * @param answerValenceSign result needs to be true if answerValenceSign = true otherwise this is false
     * @param onlyExistenceOfSolution evaluate only if a solution exists (sufficient test!). If this is true,
     * the result is determined from the calls and subqueries of the strategy.
     */
    public boolean evalSubQuery(QueryFactBase workingMemory, boolean answerValenceSign,
            boolean onlyExistenceOfSolution) {

      // An empty clause array is rejected.
      if (clauses == null || clauses.length <= 0) {
          throw new QueryEvalException("Inernal Error - evaluating subquery with null clause");
      }

        boolean isConjunction = true;

        // This is the fast path: every clause must be an Atom whose three slots are Things or
        // Wrappers, so each can be looked up directly with contains.
        for (Clause aClause : clauses) {
            if (!(aClause instanceof Atom)) {
                isConjunction = false;
                break;
            }
            else {
                Atom atom = (Atom)aClause;
                for (SlotPosition pos : SlotPosition.values()) {
                    if (!(atom.getSlot(pos) instanceof Wrapper) &&
                        !(atom.getSlot(pos) instanceof Thing)) {
                        // a slot that is neither a value nor a bound reference
                        // cannot be looked up directly
                        isConjunction = false;
                        break;
                    }
                }
                if (!isConjunction) {
                    break;
                }
            }
        }
        if (isConjunction) {
            // iterate over all clauses and look them up in the fact base as facts
            Atom atom = (Atom)clauses[0];
            // Once foundEval is false, && skips any further lookups.
            boolean foundEval = workingMemory.contains(atom.getSlot(SlotPosition.SUBJECT).getValue(),
                    atom.getSlot(SlotPosition.PREDICATE).getValue(),
                    atom.getSlot(SlotPosition.OBJECT).getValue());
            if (answerValenceSign && !foundEval) {
                return false;
            }
            for (int i = 1; i < clauses.length; i++) {
                atom = (Atom)clauses[i];
                foundEval = foundEval && workingMemory.contains(atom.getSlot(SlotPosition.SUBJECT).getValue(),
                        atom.getSlot(SlotPosition.PREDICATE).getValue(),
                        atom.getSlot(SlotPosition.OBJECT).getValue());
                if (answerValenceSign && !foundEval) {
                    return false;
                }
            }
            if (answerValenceSign) {
                return true; // every clause was found
            }
            // In the negative case this is true when at least one clause is absent. Example: first
            // clause found, second missing gives foundEval false, so the result is true. The
            // positive case returns false at the first missing clause.
            return !foundEval; // answerValenceSign is false here
        }

        // Answers are not deduplicated here.
        return evaluateSubQuery(workingMemory, false, answerValenceSign, onlyExistenceOfSolution);
    }

}

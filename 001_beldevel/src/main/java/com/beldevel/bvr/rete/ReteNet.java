package com.beldevel.bvr.rete;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Observer;
import com.beldevel.bvr.Registration;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.SimpleQuery;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.store.PlainFactBase;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.ArrayQueue;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Level;
import com.beldevel.bvr.util.Multiset;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the fact base, a queue of pending facts and unfacts, the agenda and observer registrations.
 * Asserting or retracting only queues a token; the rules see it when run feeds the queue to the
 * root node.
 */
public class ReteNet {
	
	private static final BaseLogger log = new BaseLogger(ReteNet.class);
	
	protected String name = "";
	protected ThingFactory thingFactory;
	protected FactBase factBase;
	protected List<Registration> registrations = null;
	/**
	 * Bitwise OR of every registration's mask, kept current by computeMask, so observe can skip
	 * building an event when no observer wants that bit.
	 */
	protected int mask = 0;
	protected Agenda agenda = null;
	protected RootNode root = null;
	/**
	 * Filled by assertFact and retractFact, drained only inside run; tokens wait here until the
	 * next run.
	 */
	protected ArrayQueue<Token> pendingFacts = new ArrayQueue<Token>();
	protected boolean stackPendingFacts = false;
	protected boolean haltSignal = false;
	/**
	 * Cleared at the start of run and set again only when run completes normally, so a halted run
	 * or one that throws leaves the network unable to run again. A rule that calls run from inside
	 * a run also gets an exception.
	 */
	protected boolean restartable = true;
	protected PrintWriter reporter = null;
	/**
	 * for sorted fact base
	 */
	protected SortOrder factOrder = SortOrder.RANDOM;
	protected Map<String, QueryFactBase> factBases = null;
	protected Map<String, Map<String, String>> names2CustomParametersMap = null;
	protected Thing owlSameAs = null;
	protected Thing owlDifferentFrom = null;
	protected Level validationLevel = Level.LOW;

	protected ReteNet() {
	}

	/**
	 * Constructs a rule-based inference engine (a Rete network).
	 */
	public ReteNet(ThingFactory thingFactory) {
		this(thingFactory, false, false, null, null);
	}

	/**
	 * Constructs a rule-based inference engine (a Rete network).
	 * 
	 * @param reporter The place to maintain validation information
	 */
	public ReteNet(ThingFactory thingFactory, PrintWriter reporter) {
		this(thingFactory, false, false, reporter, null);
	}

	/**
	 * Constructs a rule-based inference engine (a Rete network).
	 *
	 * @param useQueryFactBase     A flag to build a query fact base
	 * @param stackPendingFacts    A flag to stack (LIFO) pending facts instead of queuing (FIFO)
	 * @param reporter             The place to report errors
	 * @param order                The sort order of the query facts
	 */
	public ReteNet(ThingFactory thingFactory, boolean useQueryFactBase,
			boolean stackPendingFacts, PrintWriter reporter, SortOrder order) {
		this.thingFactory = thingFactory;
		this.stackPendingFacts = stackPendingFacts;
		this.factOrder = order != null ? order : SortOrder.RANDOM;
		if (useQueryFactBase) {
			factBase = new QueryFactBase(null, order);
		} else {
			factBase = new PlainFactBase(null, order);
		}
		// Without a reporter, halt messages and validation errors go to System.out.
		if (reporter != null)
			this.reporter = reporter;
		else
			this.reporter = new PrintWriter(System.out);
	}
	
	public ThingFactory getThingFactory() {
		return thingFactory;
	}
	
	/**
	 * The place to send report info to.
	 * @return
	 */
	public PrintWriter getReporter() {
		return reporter;
	}
	
	public AbbrMap getAbbreviations() {
		return thingFactory.getAbbreviations();
	}

	/**
	 * Registers a fact base by name. A null fact base removes the registration.
	 * 
	 * @param factBaseName       The name of the fact base
	 * @param factBase           The fact base to register
	 */
	public void registerFactBase(String factBaseName, QueryFactBase factBase) {
		if (factBaseName == null) return;
		if (factBase == null) {
			if (this.factBases != null)
				this.factBases.remove(factBaseName);
		}
		else {
			if (this.factBases == null)
				this.factBases = new HashMap<String, QueryFactBase>();
			this.factBases.put(factBaseName, factBase);
		}
	}
	
	/**
	 * A helper method to set the root node and agenda for the network.
	 * 
	 * @param root          The network root
	 * @param salient       True for a priority queue salient agenda, false for FIFO
	 */
	public void setRoot(RootNode root, boolean salient) {
		// Only the first call takes effect; later calls keep the existing root and agenda, so the
		// agenda type cannot be switched afterwards.
		if (this.root == null) {
			this.root = root;
			if (salient)
				this.agenda = new SalientAgenda(this);
			else
				this.agenda = new FIFOAgenda(this);
		}
	}
	
	public RootNode getRoot() {
		return this.root;
	}

	/**
	 * Sets the name of the rule network. Null is interpreted as an empty string.
	 * 
	 * @param newName        The name of the network or the empty string if it is null
	 */
	public void setName(String newName) {
		this.name = newName == null ? "" : newName;
	}
	
	/**
	 * Gets the name of the rule network. If a network was constructed with a null name, meaning nobody 
	 * called the set name method, this returns an empty string (never a null string).
	 * 
	 * @return
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the level of validation of facts asserted into the plain FactBase or QueryFactBase.
	 * The default is `Level.LOW`.
	 * 
	 * @param validationLevel
	 */
	public void setValidationLevel(Level validationLevel) {
		if (validationLevel == null)
			this.validationLevel = Level.LOW;
		else
			this.validationLevel = validationLevel;
	}

	/**
	 * Sets the map of names to custom parameter maps.
	 */
	public void setCustomParameterMap(Map<String, Map<String, String>> names2CustomParametersMap) {
		this.names2CustomParametersMap = names2CustomParametersMap;
	}

	/**
	 * A helper function to interpret the strings NONE, LOW and HIGH, converting them to the corresponding
	 * Level enum. If the input string is null or invalid, then it defaults to Level.LOW.
	 * 
	 * @param validationLevel
	 */
	public void setValidationLevel(String validationLevel) {
		// Both a null argument and a null result from Level.levelOf end up as LOW, so the field is
		// never null.
		if (validationLevel == null)
			this.validationLevel = null;
		else
			this.validationLevel = Level.levelOf(validationLevel);
		if (this.validationLevel == null)
			this.validationLevel = Level.LOW;
	}
	
	/**
	 * Asserts a Fact into the knowledge base.
	 * 
	 * @param things  Array with three elements - subject, predicate and object
	 * @return
	 */
	public Fact assertFact(Thing[] things) {
		Fact result = new Fact(things[0], things[1], things[2]);
		assertFact(result);
		return result;
	}

	/**
	 * Asserts a Fact into the knowledge base.
	 * 
	 * @param subject
	 * @param predicate
	 * @param object
	 * @return
	 */
	public Fact assertFact(Thing subject, Thing predicate, Thing object) {
		Fact result = new Fact(subject, predicate, object);
		assertFact(result);
		return result;
	}
	
	/**
	 * Applies only when both subject and object are literal data. sameAs between unequal literal
	 * values, or differentFrom between equal ones, halts the run. The two predicates are built on
	 * first use and matched with ==, so a predicate matches only if it is the very instance the
	 * factory returned for that IRI.
	 */
	private void checkSameLiteralSubjObj(Thing subject, Thing predicate, Thing object) {
		if (subject.toData() == null || object.toData() == null)
			return;
		if (this.owlSameAs == null) {
			this.owlSameAs = thingFactory.constructAsset("http://www.w3.org/2002/07/owl#sameAs");
			this.owlDifferentFrom = thingFactory.constructAsset("http://www.w3.org/2002/07/owl#differentFrom");
		}
		if (predicate == this.owlSameAs) {
			boolean ok = Data.isLitValSameAs((Data)subject, (Data)object);
			// haltWithMsg only sets the halt flag; the caller still asserts the fact, and run
			// stops at its next loop check.
			if (!ok)
				haltWithMsg("INCONSISTENCY: dt-eq violation! "+subject+" is not "+object+"\n Inference engine halted, and inference is incomplete");
		}
		else if (predicate == this.owlDifferentFrom) {
			boolean same = Data.isLitValSameAs((Data)subject, (Data)object);
			if (same)
				haltWithMsg("INCONSISTENCY: dt-diff violation! "+subject+" is the same as "+object+"\n Inference engine halted, and inference is incomplete");
		}
	}

	/**
	 * Asserts a fact into the knowledge base.
	 * 
	 * @param fact
	 */
	public void assertFact(Fact fact) {
		// Enum compareTo follows declaration order: validation runs at LOW and at any level
		// declared after it, and a level declared before LOW skips these checks.
		if (validationLevel.compareTo(Level.LOW) >= 0) {
			boolean ok = true;
			Thing thing = fact.getSubject();
			if (thing == null || thing == Thing.invalid) {
				log.error("Attempt to assert a fact with a null or invalid subject: "+fact);
				ok = false;
			}
			else if (thing != thingFactory.get(thing)) {
				log.error("Attempt to assert a fact with a subject that was created by a different factory: "+fact);
				ok = false;
			}
			thing = fact.getPredicate();
			if (thing == null || thing == Thing.invalid) {
				log.error("Attempt to assert a fact with a null or invalid predicate: "+fact);
				ok = false;
			}
			else if (thing != thingFactory.get(thing)) {
				log.error("Attempt to assert a fact with a predicate that was created by a different factory: "+fact);
				ok = false;
			}
			thing = fact.getObject();
			if (thing == null || thing == Thing.invalid) {
				log.error("Attempt to assert a fact with a null or invalid object: "+fact);
				ok = false;
			}
			else if (thing != thingFactory.get(thing)) {
				log.error("Attempt to assert a fact with an object that was created by a different factory: "+fact);
				ok = false;
			}
			// All three slots are checked before this return so every problem is logged; the
			// rejected fact is not inserted or queued, and the caller still gets it back from the
			// other overloads.
			if (!ok)
				return;
		}
		if (fact.getSubject().toData() != null)
			checkSameLiteralSubjObj(fact.getSubject(), fact.getPredicate(), fact.getObject());
		// Observers get events 16 and 64 and the fact is queued only when insert returns false;
		// any other result leaves the network unchanged.
		if (fact != null && fact.isValid() && !this.factBase.insert(fact)) {
			observe(16, fact);
			observe(64, fact);
			pendingFacts.offer(fact);
		}
	}

	/**
	 * Asserts a Fact into the knowledge base.
	 * 
	 * @param context The context of inference or assertion containing info for this assertion
	 * @param things  Array with three elements - subject, predicate and object
	 * @return
	 */
	public Fact assertFact(Token context, Thing[] things) {
		if (things[0].toData() != null)
			checkSameLiteralSubjObj(things[0], things[1], things[2]);
		Fact result = new Fact(things[0], things[1], things[2]);
		assertFact(result);
		return result;
	}

	/**
	 * Activates the rule instance.
	 * 
	 * @param activation  The rule activation to put on the agenda
	 */
	protected void activate(Activation activation) {
		agenda.activate(activation);
	}

	/**
	 * Deactivates the rule instance.
	 * 
	 * @param activation  The rule activation to take off the agenda
	 */
	protected int deactivate(Activation activation) {
		return agenda.deactivate(activation);
	}

	/**
	 * Retracts a Fact from the knowledge base.
	 * 
	 * @param things  Array with three elements - subject, predicate and object
	 * @return
	 */
	public Fact retractFact(Thing[] things) {
		// Three elements retract one fact, two elements retract every object of that subject and
		// predicate; any other length returns null.
		Fact result = null;
		if (things.length == 3)
			result = retractFact(new Fact(things[0], things[1], things[2]));
		else if (things.length == 2)
			result = retractFacts(things[0], things[1]);
		return result;
	}
	
	/**
	 * Retract a Fact from the knowledge base.
	 * 
	 * @param subject 
	 * @param predicate 
	 * @param object 
	 * @return
	 */
	public Fact retractFact(Thing subject, Thing predicate, Thing object) {
		return retractFact(new Fact(subject, predicate, object));
	}
	

	/**
	 * Retracts facts from the knowledge base where the predicate has multiple objects
	 * 
	 * @param subject 
	 * @param predicate 
	 * @return
	 */
	public Fact retractFacts(Thing subject, Thing predicate) {
		// Leaving the object null makes the query enumerate every matching object. The method
		// returns only what the last retraction in the loop returned, which is null if that one
		// removed nothing, even when earlier ones did.
		Atom atom = new Atom(subject, predicate, null);
		SimpleQuery clause = new SimpleQuery(null, atom, SlotPosition.OBJECT);
		Thing[] results = clause.evaluate(this);
		if (results == null)
			return null;
		Fact result = null;
		for (Thing object : results) {
			result = retractFact(subject, predicate, object);
		}
		return result;
	}
	
	/**
	 * Retracts the Fact from the fact base and asserts an Unfact into the rete network.
	 * 
	 * @param fact    The fact to retract
	 */
	public Fact retractFact(Fact fact) {
		// Mirrors assertFact: only when remove returns false, observers get the fact with event 32
		// and the Unfact with event 128, and the Unfact is queued to undo the fact's matches in
		// the network.
		if (fact != null && fact.isValid() && !this.factBase.remove(fact)) {
			observe(32, fact);
			Unfact unfact = new Unfact(fact);
			observe(128, unfact);
			pendingFacts.offer(unfact);
			return fact;
		}
		return null;
	}

	/**
	 * Gets the fact base
	 * 
	 * @return
	 */
	public FactBase getFactBase() {
		return this.factBase;
	}

	/**
	 * Gets the sorted fact base
	 * 
	 * @param factBaseName    The name of a registered fact base or null for default factBase
	 * @return
	 */
	public QueryFactBase getQueryFactBase(String factBaseName) {
		// A named lookup never falls back to the default fact base; it returns null when that name
		// is not registered.
		if (factBaseName != null) {
			return this.factBases == null ? null : this.factBases.get(factBaseName);
		}
		// A default fact base of another kind is replaced here by a QueryFactBase, so later
		// inserts, removals and getFactBase calls use the new instance.
		if (this.factBase instanceof QueryFactBase)
			return (QueryFactBase)this.factBase;
		else if (this.factBase instanceof PlainFactBase) {
			QueryFactBase orderedFactBase = new QueryFactBase((PlainFactBase)this.factBase);
			this.factBase = orderedFactBase;
			return orderedFactBase;
		}
		else {
			// Any other kind is copied fact by fact into a new QueryFactBase that uses factOrder.
			QueryFactBase orderedFactBase = new QueryFactBase(null, this.factOrder);
			for (Fact fact : this.factBase) {
				orderedFactBase.insert(fact);
			}
			this.factBase = orderedFactBase;
			return orderedFactBase;
		}
	}

	/**
	 * Gets the asserted and inferred facts in an array.
	 * @return
	 */
	public Fact[] getFacts() {
		return this.factBase.getFacts();
	}
	
	/**
	 * Gets both asserted and inferred facts in the network in order.
	 * @return
	 */
	public Fact[] getFacts(SortOrder order) {
		Fact[] facts = this.factBase.getFacts();
		if (order == SortOrder.RANDOM)
			return facts;
		// Sorts the array from getFacts in place. Every order other than RANDOM and ASCENDING,
		// including null, sorts descending.
		Arrays.sort(facts, new Fact.CompareFacts(order == SortOrder.ASCENDING));
		return facts;
	}

	/**
	 * Gets both asserted and inferred fact count in the network.
	 * @return
	 */
	public int getFactCount() {
		return this.factBase.size();
	}

	/**
	 * Runs the rules until there are no more.
	 * 
	 * @throws BaseException
	 */
	public void run() throws BaseException {
		if (!this.restartable)
			throw new BaseException("Rete Network", "The Rete network could not be restarted.");
		this.haltSignal = false;
		this.restartable = false;
		// Event 512 marks the start of a run. The finally block sends 1024 even when the run halts
		// or throws.
		observe(512, this);
		try {
			// A network with no root has nothing to run; it returns at once and can still be run
			// again.
			if (this.root == null) {
				this.restartable = true;
				return;
			}
			while (true) {
				// a halted run leaves the network not restartable
				if (haltSignal)
					return;
				// Pending tokens are always propagated before the next activation fires, so a rule
				// never fires while earlier assertions are still unmatched. The loop ends only
				// when the queue is empty and the agenda has nothing to fire.
				if (pendingFacts.isEmpty()) {
					if (agenda.fireNext() == null)
						break;
				} else {
					// With stackPendingFacts the newest token goes first (LIFO); otherwise the
					// oldest goes first (FIFO).
					Token pendingFact = this.stackPendingFacts ? pendingFacts.pollTail() : pendingFacts.poll();
					if (pendingFact != null) {
						this.root.operate(pendingFact);
						// At HIGH each token is checked right after it propagates, which costs a
						// full network traversal per retraction.
						if (this.validationLevel == Level.HIGH)
							ReteValidator.validate(this, pendingFact, this.reporter);
					}
				}
			}
		}
		finally { observe(1024, this); }
		this.restartable = true;
	}

	/**
	 * Runs the rules until there are no more, overriding the normal validation setting
	 * for just this run. After the run the old validation level is restored.
	 * 
	 * @param validationLevel    The level to validate to while running
	 * @throws BaseException
	 */
	public void run(String validationLevel) throws BaseException {
		Level oldValidationLevel = this.validationLevel;
		setValidationLevel(validationLevel);
		run();
		this.validationLevel = oldValidationLevel;
	}

	/**
	 * Halts the network.
	 */
	public void halt() {
		this.haltSignal = true;
	}

	/**
	 * Reports msg and halts the network.
	 */
	public void haltWithMsg(String msg) {
		if (this.reporter != null)
			this.reporter.println(msg);
		log.info(msg);
		this.haltSignal = true;
	}
	
	/**
	 * Registers to get notified of rule network events. All an Observer wants to do in this method
	 * is set local variables, and it should return fast.
	 * 
	 * @param eventMask
	 * @param observer
	 * @return lifetime Registration
	 */
	public Registration register(int eventMask, Observer observer) {
		// A zero mask or a null observer registers nothing and returns null, so cancel must accept
		// a null registration.
		if (eventMask == 0 || observer == null)
			return null;
		Registration reg = new Registration(eventMask, observer);
		if (this.registrations == null)
			this.registrations = new ArrayList<Registration>(1);
		this.registrations.add(reg);
		computeMask();
		return reg;
	}
	
	/**
	 * Cancels registration by registration token
	 * 
	 * @param registration
	 */
	public void cancel(Registration registration) {
		if (this.registrations != null) {
			this.registrations.remove(registration);
			computeMask();
		}
	}
	
	/**
	 * Helper method to compute combined mask of all registered observers.
	 */
	private void computeMask() {
		int bitField = 0;
		if (this.registrations != null)
			for (Registration reg : this.registrations) {
				bitField |= reg.getMask();
			}
		this.mask = bitField;
	}
	
	/**
	 * For internal use - signals an event in the inference engine.
	 * 
	 * @param eventMask    The mask describing the event
	 * @param thing        An object the describes the event
	 */
	public void observe(int eventMask, Object thing) {
		// The mask is nonzero only when registrations holds at least one entry, so the loop below
		// never sees a null list.
		if ((this.mask & eventMask) != 0) {
			ReteEvent info = new ReteEvent(eventMask, thing);
			// One ReteEvent is shared by all interested observers; each registration gets only
			// events in its own bits.
			for (Registration reg : this.registrations) {
				if ((reg.getMask() & eventMask) != 0)
					reg.observe(info);
			}
		}
	}
	
	/**
	 * No metrics are kept. The counters below return -1 to mean not tracked, and the recording
	 * hooks do nothing.
	 */
	public void clearMetrics() {
		return; // Zero metrics are supported 
	}
	

	public void record(Token token, Multiset<Token, Token> map) {
		return; // Zero metrics are supported
	}
	
	/**
	 * Gets the number of rule's fired since last run.
	 * @return
	 */
	public int getRuleFiringCount() {
		return -1; // Zero metrics are supported
	}

	/**
	 * Gets the map of names to custom parameter maps.
	 * @return
	 */
	public Map<String, Map<String, String>> getCustomParametersMap() {
		return this.names2CustomParametersMap;
	}

	/**
	 * Gets the number of asserted facts since the Rete network was constructed; or since metrics were last cleared.
	 * In theory, the fact base might assert duplicate facts which are silently ignored - this counts those.
	 * This can be different from the fact base size, because it's possible to have retracted facts from the fact base.
	 * @return
	 */
	public int getAssertedFactCount() {
		return -1; // Zero metrics are supported
	}

	/**
	 * Gets the number of inferred facts since the Rete network was constructed; or since metrics were last cleared.
	 * In theory, the assert may be for a duplicate fact which is silently ignored - this counts those.
	 * @return
	 */
	public int getInferredFactCount() {
		return -1; // Zero metrics are supported
	}

	/**
	 * Gets the maximum token size (antecedents) to get to a fact.
	 * @return
	 */
	public int getMaxInferenceDepth() {
		return -1; // Zero metrics are supported
	}

	/**
	 * Gets the average inference depth, weighted by each inference count.
	 * @return
	 */
	public double getAvgInferenceDepth() {
		return -1.0; // Zero metrics are supported
	}

	/**
	 * Gets the number of tokens in the network (in left and right memory joins and elsewhere)
	 * @return
	 */
	public int getTokenCount() {
		return -1; // Zero metrics are supported
	}

	/**
	 * Gets the average number of tokens in the network per fact base fact
	 * @return
	 */
	public double getTokensPerFact() {
		return -1.0; // Zero metrics are supported
	}

	/**
	 * Gets the average number of rule instantiations in the network per fact base fact
	 * @return
	 */
	public double getRulesPerFact() {
		return -1.0; // Zero metrics are supported
	}

	/**
	 * Gets the tracked average number of duplicate fact assertions (ignored).
	 * @return
	 */
	public double getAvgFactsPerAssertion() {
		return -1.0; // Zero metrics are supported
	}

	/**
	 * Gets the flag that indicates if the network was stopped from execution.
	 * 
	 * @return
	 */
	public boolean getHaltSignal() {
		// Stays true after a halted run; run cannot reset it because a halted network throws
		// before the flag is cleared.
		return this.haltSignal;
	}

	// ************************************************************************
	// * Java developer facilities
	// ************************************************************************

	/**
	 * For developers. Dumps the rete structure to a string.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Rete network");
		// name is never null because setName replaces null with the empty string.
		if (this.name.length() > 0)
			buffer.append(" ").append(this.name);
		if (this.stackPendingFacts)
			buffer.append(" with stacked pending facts");
		if (this.root != null)
			this.root.display(buffer, "  ");
		else
			buffer.append("  Empty\n");
		buffer.append("Fact base\n");
		this.factBase.display(buffer, "  ");
		return buffer.toString();
	}

	/**
	 * For knowledge engineers. Dumps the rete structure to a string.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toDisplay() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Rete network");
		if (this.name.length() > 0)
			buffer.append(" ").append(this.name);
		if (this.stackPendingFacts)
			buffer.append(" with stacked pending facts");
		buffer.append('\n');
		// Unlike toString, this walks the network through DisplayRete rather than the nodes' own
		// display methods.
		DisplayRete displayTrace = new DisplayRete(this);
		displayTrace.display(buffer, "  ");
		buffer.append("Fact base\n");
		this.factBase.display(buffer, "  ");
		buffer.append("\nEnd of Rete network");
		return buffer.toString();
	}

}

package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;

import java.util.PriorityQueue;

/**
 * The queue head is the activation ranked first by Activation.compareSalience. PriorityQueue gives
 * no order among equal-ranked entries.
 */
public class SalientAgenda extends PriorityQueue<Activation> implements Agenda {

  private static final long serialVersionUID = -7102525027226005959L;

  /**
   * Transient, so a deserialized agenda has a null rete until one is set again.
   */
  private transient ReteNet rete;

  /**
   * The constructor for a SalientAgenda sets it up with correct ordering.
   *
   * @param rete sets the link to the rete.
   */

  public SalientAgenda(ReteNet rete) {
    // 8 is only the initial capacity; the queue grows as needed.
    super(8, Activation.compareSalience);
    this.rete = rete;
  }

  
  /**
   * Activate is used by the rule node when the rule is activated. This
   * means it is placed on the agenda. After this there is an observer
   * call to alert the engine.
   *
   * @param a the rule activation which is being placed on the agenda
   */

  public void activate(Activation a) {
		offer(a);
    rete.observe(4, a);
  }

  /**
   * Deactivate is used to remove every occurrence of the activation from
   * the agenda, notifying the observer for each one removed.
   *
   * @param a the activation to remove
   * @return the number of occurrences removed
   */

  public int deactivate( Activation a) {
    int result = 0;
    // Each remove call drops one element equal to a, so the loop clears duplicates and observes
    // each removal. Every call scans the whole queue.
    while (remove(a)) {
      rete.observe(8, a);
      result++;
    }
    return result;
  }

  /** FireNext is used by the Rete engine to run the first rule activation
   * on the agenda: it takes the highest priority activation, fires it and,
   * if firing reports so, notifies the observer of its deactivation.
   *
   * @return the activation that was fired, or null if the agenda is empty.
   */

  public Activation fireNext() throws BaseException {
    // get the rule activation or return null if you hit a null
    Activation a = poll();
    // An empty agenda returns null and nothing is observed.
    if (a == null) return null;
    // if you found a valid one then fire it
    if (a.fire()) rete.observe(8, a);
    return a;
  }
}

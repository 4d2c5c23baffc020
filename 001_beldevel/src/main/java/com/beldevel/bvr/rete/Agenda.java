package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;

import java.util.Iterator;

/**
 * An ordered collection of activations that automatically fire.
 */
public interface Agenda extends Iterable<Activation> {
  
  /** 
   * Activates an agenda item.
   * @param act the request to activate the agenda item.
   */
  public void activate(Activation act);
  
  /**
   * Deactivates an agenda item, if it is active.
   * @param act the agenda item that will no longer be considered
   *   for firing.
   * @return the result of the deactivation
   */
  public int deactivate(Activation act);
  
  /**
   * Fires the next non-empty activation.
   * @return the Activation that it fired, null if all were tried
   * @throws BaseException if there is an error during the firing
   */
  public Activation fireNext() throws BaseException;
  
  /**
   * Gets whether this agenda is empty
   * @return <code>true</code> if it is empty, <code>false</code> if not
   */
  public boolean isEmpty();
  
  /**
   * Gets an iteration over the activations still on the agenda.
   */
  public Iterator<Activation> iterator();

}

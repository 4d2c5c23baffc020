package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;

import java.util.Comparator;

/**
 * A switch that gets tripped, and marks something as having
 * happened.  When it gets fired,
 * some stuff other than just showing up in an agenda 
 * happens.
 */
public interface Activation {
  

  /**
   * A comparator for sorting Activations in decrementing order of salience.
   * 
   */
  public static final Comparator<Activation> compareSalience =
    new Comparator<Activation>() {
      @Override
      public int compare(Activation a1, Activation a2) {
        // The result is positive when a2 has the higher salience, so higher salience sorts first.
        // For example, saliences 3 and 5 give 5 - 3 = 2, which puts the 5 ahead.
        return (a2.getSalience() - a1.getSalience());
      }
    };  
  
  /**
   * Get whether this switch will still do anything.
   * @return <code>true</code> if it will still do something,
   * <code>false</code> if not
   */
  boolean isActive();
  
  /**
   * Gets the salience of an activation so that you don't have
   * to know what the implementing class does to calculate
   * salience.
   * @return the salience
   */
  public int getSalience();
  
  /**
   * Do whatever this switch does when it gets tripped.
   * @return <code>true</code> if tripped, <code>false</code> if
   * it was no longer active.
   * @throws BaseException if there is an exception firing
   */
  boolean fire() throws BaseException;
  
  /**
   * A description of this algebraic object.
   * @param buf where to put the result
   * @param indent to display each line with at the beginning
   */
  public void display(StringBuilder buf, String indent);

}

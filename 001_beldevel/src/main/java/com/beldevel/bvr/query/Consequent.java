package com.beldevel.bvr.query;

/** This interface defines a method for returning the state of the actions
for this consequent. It is implemented by calls that are parsed as 
a consequent.
*/

public interface Consequent {

    /** Returns the actions defined for this consequent. */
    public int defineActions();
}

package com.beldevel.bvr;

/**
 * Binds free variables to expressions.
 */
public interface Binding {

    /**
     * Returns the expression to which the given variable is bound.
     * 
     * @param v A variable.
     * @return the expression to which the given variable is bound.
     */
    public Expression getBinding(Var v);
}

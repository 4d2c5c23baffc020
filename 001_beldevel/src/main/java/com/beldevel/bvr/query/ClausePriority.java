package com.beldevel.bvr.query;

/** 
The types of execution priorities that may be assigned to clauses in a query. Not all clause types support all
priority values.

@see Clause
@see Embedded
*/

public enum ClausePriority {
    /** Do not allow queue to wait for variable bindings. */
    BIND,
    /** Variables are all bound, and can be evaluated cheaply. */
    BOUND,
    /** Bound and can be called. */
    CALL,
    /** All three positions bound. */
    ATOM0,
    /** Bound before variable substitution. Can be evaluated, but not cheaply. */
    BOUNDSUB,
    /** Two positions bound. */
    ATOM1,
    /** One position bound. */
    ATOM2,
    /** No positions bound. */
    ATOM3,
    /** Waits until new variable bindings are available. */
    EXIST,
    /** An unbound query clause, only as a last resort. */
    FREE;  

    /** Returns true for the priorities of bound clauses. */
    public boolean isBound() {
        // BIND is treated as bound even though it is declared first. EXIST and FREE are neither
        // bound nor atomic.
        return this == ClausePriority.BOUND || this == ClausePriority.CALL ||
            this == ClausePriority.BIND || this == ClausePriority.BOUNDSUB;
    }
        
    /** Returns true for the priorities of atomic clauses. */
    public boolean isAtomic() {
        return this == ClausePriority.ATOM0 || this == ClausePriority.ATOM1 ||
            this == ClausePriority.ATOM2 || this == ClausePriority.ATOM3;
    }

    /** Map the number of positions bound to a priority. The most bound positions has the highest priority. */
    public static ClausePriority atomPriority(int cnt) {
        // Counts outside 0..3 fall through to ATOM3, the same result as no bound positions.
        switch (cnt) {
        case 0:
            return ClausePriority.ATOM3;
        case 1:
            return ClausePriority.ATOM2;
        case 2:
            return ClausePriority.ATOM1;
        case 3:
            return ClausePriority.ATOM0;
        }
        return ClausePriority.ATOM3;
    }
}

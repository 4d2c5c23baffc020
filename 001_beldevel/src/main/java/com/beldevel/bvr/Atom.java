package com.beldevel.bvr;

import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * The primary content of a triple.
 */
public class Atom implements Clause {

    /**
     * The subject.
     */
    protected Expression subject;

    /**
     * The predicate.
     */
    protected Expression predicate;

    /**
     * The object.
     */
    protected Expression object;

    /**
     * Constructs an atom.
     * 
     * @param subj The subject.
     * @param pred The predicate.
     * @param obj The object.
     */
    public Atom(Expression subj, Expression pred, Expression obj) {
        // assumes that subj, pred, and obj aren't null.
        subject = subj;
        predicate = pred;
        object = obj;
    }

    /**
     * Copy constructor.
     * 
     * @param atom The atom to copy.
     */
    public Atom(Atom atom) {
        this(atom.subject, atom.predicate, atom.object);
    }

    /**
     * Copies the three slot references into tmp[0], tmp[1] and tmp[2], so tmp needs a length of at
     * least 3. The array receives the atom's own expressions, not copies.
     */
    public void getSlots(Expression[] tmp) {
        tmp[0] = this.subject; // save space by returning internal pointers
        tmp[1] = this.predicate; // !!! danger this assumes flat structure of expressions !
        tmp[2] = this.object;
    }

    /**
     * Returns the subject, predicate, or object of this atom.
     * 
     * @param pos Indicates subject, predicate, or object.
     * @return The subject, predicate, or object of this atom.
     */
    public Expression getSlot(SlotPosition pos) {
        // Switching on a null pos throws NullPointerException before any case is tried.
        switch (pos) {
        case SUBJECT:
            return this.subject;
        case PREDICATE:
            return this.predicate;
        case OBJECT:
            return this.object;
        }

        return null; // shouldn't get here
    }

    /**
     * Maps variable names to operands.
     * 
     * @param allVars The mapping between variable names and their references.
     * @see com.beldevel.bvr.Clause#mapVariableNames(java.util.Map)
     */
    public void mapVariableNames(Map<EntityName, Expression> allVars) {
        this.subject.mapVariableNames(allVars);
        this.predicate.mapVariableNames(allVars);
        this.object.mapVariableNames(allVars);
    }

    /**
     * Finds the variables mentioned in this atom.
     * 
     * @param V A collector for the variable names mentioned by this atom.
     */
    public void queryEvalTraversal(Visitor<EntityName> V) {
        // Only slots that are directly a Var are reported. Variables nested inside other
        // expressions are not visited here.
        if (this.subject instanceof Var) {
            V.visit(((Var) this.subject).getEntityName());
        }

        if (this.predicate instanceof Var) {
            V.visit(((Var) this.predicate).getEntityName());
        }

        if (this.object instanceof Var) {
            V.visit(((Var) this.object).getEntityName());
        }
    }

    /**
     * 
     * @see com.beldevel.bvr.Clause#getPriority(com.beldevel.bvr.Binding)
     */
    public ClausePriority getPriority(Binding bind) {
        // n counts the slots bound under bind, from 0 to 3, and a null slot counts as unbound. For
        // example, a bound subject and object with a free predicate gives atomPriority(2).
        int n = 0;

        if ((this.subject != null) && (this.subject.getPriority(bind).isBound())) {
            n++;
        }

        if ((this.predicate != null) && (this.predicate.getPriority(bind).isBound())) {
            n++;
        }

        if ((this.object != null) && (this.object.getPriority(bind).isBound())) {
            n++;
        }

        return ClausePriority.atomPriority(n);
    }

    /**
     * 
     * @see com.beldevel.bvr.Clause#hasFreeVariables(com.beldevel.bvr.Binding)
     */
    public boolean hasFreeVariables(Binding bind) {
        // There are no null checks here, unlike getPriority, so all three slots must be non-null
        // as the constructor assumes.
        if (this.subject.getPriority(bind) == ClausePriority.FREE) {
            return true;
        }

        if (this.predicate.getPriority(bind) == ClausePriority.FREE) {
            return true;
        }

        if (this.object.getPriority(bind) == ClausePriority.FREE) {
            return true;
        }

        return false;
    }

    /**
     * 
     * @see com.beldevel.bvr.Clause#replaceVars(com.beldevel.bvr.Substitution)
     */
    public Clause replaceVars(Substitution S) {
        // Builds a new atom and leaves this one unchanged. Each slot's replaceVars result must be
        // an Expression, or the cast throws ClassCastException.
        return new Atom((Expression) this.subject.replaceVars(S),
                (Expression) this.predicate.replaceVars(S), (Expression) this.object.replaceVars(S));
    }

    /**
     * 
     * @see com.beldevel.bvr.Clause#display(java.lang.StringBuilder, java.lang.String)
     */
    public void display(StringBuilder sb, String indent) {
        // Output has the form "{ s, p, o }" plus a newline, using each slot's toString.
        sb.append(indent).append("{ ").append(this.subject).append(", ");
        sb.append(this.predicate).append(", ").append(this.object).append(" }\n");
    }

    /**
     * 
     * @return String representation of this atom for debugging purposes.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        display(sb, "");
        return sb.toString();
    }

}

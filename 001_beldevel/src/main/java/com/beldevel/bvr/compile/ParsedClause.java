/*
 * Abstract base for parsed elements that compile into a Clause within a variable scope; clone only
 * narrows the type of the inherited copy.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.Clause;
import com.beldevel.bvr.util.EntityScope;

public abstract class ParsedClause extends ParsedElement {
    public ParsedClause (BaseParser parser) {
        super(parser);
    }

    public Object clone () {
        return (ParsedClause)super.clone();
    }

    public abstract Clause compile(EntityScope<ParsedVar> parent);
}

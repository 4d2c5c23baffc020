/*
 * Builds a restriction datatype lazily. instantiate, called at the start of each other method,
 * resolves the base type and turns the parser's facet states into prepared Facets. Facets that
 * fail are logged and dropped. The rest are sorted into patterns, enumerations, one whiteSpace
 * mode and all remaining facets. parse tests a lexical form against the patterns and then hands it
 * to the base type. check requires the base type's check, every remaining facet, and one matching
 * enumeration; with an unknown base, parse yields an invalid value and check fails.
 */
package com.beldevel.kxsd;

import com.beldevel.krdf.FacetState;
import com.beldevel.krdf.Log;
import com.beldevel.krdf.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * A datatype derived by restriction: the values of the base type that
 * satisfy the constraining facets.
 */
public class RestrictionType extends DataType {

    private Resource baseResource = null;
    private DataType base = null;

    // the facet states read by the parser, and the facets made of them
    private List facetStates = null;
    private List<Facet> facets = new ArrayList<Facet>();
    private List<Facet> patterns = new ArrayList<Facet>();
    private List<Facet> enumerations = new ArrayList<Facet>();
    /**
     * -1 until a valid whiteSpace facet is read. Since -1 is below every mode, whiteSpace() then
     * falls back to the base's mode.
     */
    private int whiteSpace = -1;

    private boolean instantiated = false;

    public RestrictionType(Schema schema,Resource resource,Resource baseResource,boolean[] finalSet,ArrayList facetStates) {

        super(schema,resource,finalSet);
        this.baseResource = baseResource;
        this.facetStates = facetStates;
    }

    // resolves the base type and interprets the facets against it
    public void instantiate() {

        if ( this.instantiated )
            return;
        // The flag is set before the work, so a repeated or re-entrant call returns at once and no
        // facet is added twice. A base that fails to resolve is never retried.
        this.instantiated = true;

        this.base = typeOf(this.baseResource);

        if ( this.base == null ) {

            this.schema.log(Log.XSD,this.resource,"The base type " + this.baseResource + " of a restriction is not a known datatype.");
            return;
        }

        // The base must be ready before this type's facets are prepared against it.
        this.base.instantiate();

        if ( this.facetStates == null )
            return;

        for ( int i = 0 ; i < this.facetStates.size() ; i++ ) {

            FacetState state = (FacetState)this.facetStates.get(i);

            if ( state.code() < 0 ) {

                this.schema.log(Log.XSD,this.resource,"An unknown facet of a restriction.");
                continue;
            }

            // whiteSpace has its own class, whose prepare checks the mode against the base type
            // instead of parsing a value.
            Facet facet = state.code() == Facet.WHITE_SPACE ?
                new WhiteSpaceFacet(state.value()) :
                new Facet(state.code(),state.value());

            String problem = facet.prepare(this.base);

            if ( problem != null ) {

                this.schema.log(Log.XSD,this.resource,problem);
                // A rejected facet is left out entirely, so the type behaves as if that facet had
                // not been declared.
                continue;
            }

            if ( facet.code == Facet.PATTERN )
                this.patterns.add(facet);
            else if ( facet.code == Facet.ENUMERATION )
                this.enumerations.add(facet);
            else if ( facet.code == Facet.WHITE_SPACE )
                this.whiteSpace = ((WhiteSpaceFacet)facet).mode();
            else
                this.facets.add(facet);
        }
    }

    public void check() {

        instantiate();

        if ( this.base != null && this.base.finalSet[RESTRICTION] )
            this.schema.log(Log.XSD,this.resource,"The base type " + this.base + " may not be restricted.");
    }

    public Resource primitive() {

        instantiate();

        return this.base == null ? this.schema.xsdResource("invalid") : this.base.primitive();
    }

    public int whiteSpace() {

        instantiate();

        if ( this.base == null )
            return WhiteSpaceFacet.PRESERVE;

        // The stronger mode wins. Example: own replace (1) against base collapse (2) gives
        // collapse, so a restriction never weakens its base.
        return Math.max(this.whiteSpace,this.base.whiteSpace());
    }

    // the lexical form must match one of the patterns, and be a form of the base type
    protected DataValue parse(Resource objectResource,String lexical) {

        instantiate();

        if ( this.base == null )
            return new InvalidValue("The base type of " + this + " is not known.");

        if ( ! this.patterns.isEmpty() ) {

            boolean matched = false;

            // Patterns are alternatives: matching any one of them is enough.
            for ( Facet pattern : this.patterns )
                if ( pattern.matches(lexical) )
                    matched = true;

            if ( ! matched )
                return new InvalidValue("\"" + lexical + "\" does not match the pattern of " + this + ".");
        }

        // A base that is itself a restriction applies its own patterns the same way before
        // parsing.
        return this.base.parse(objectResource,lexical);
    }

    // the value must be a value of the base type, satisfy each facet, and be one of the enumerations
    public boolean check(DataValue value,boolean log) {

        if ( ! super.check(value,log) )
            return false;

        instantiate();

        // A restriction base checks its own facets here, so inherited bounds hold even when this
        // type adds none.
        if ( this.base == null || ! this.base.check(value,log) )
            return false;

        for ( Facet facet : this.facets ) {

            if ( ! facet.accepts(value) ) {

                if ( log )
                    this.schema.log(Log.XSD,this.resource,"The value " + value + " fails the facet " + facet + " of " + this + ".");
                return false;
            }
        }

        // Enumerations are alternatives: the value passes on the first equal one. Only an empty
        // list skips this test.
        if ( ! this.enumerations.isEmpty() ) {

            for ( Facet enumeration : this.enumerations )
                if ( enumeration.accepts(value) )
                    return true;

            if ( log )
                this.schema.log(Log.XSD,this.resource,"The value " + value + " is not one of the enumerated values of " + this + ".");
            return false;
        }

        return true;
    }
}

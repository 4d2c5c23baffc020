package com.beldevel.bvr.rete;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

/**
 * The SmallReteVar encapsulates the ability to access tokens or thing
 * values by bit-wise path. The binary path is captured in an integer value.
 * <P>
 * In the integer representation both the 0-th and 1-th bits represent
 * what portion of the triple is represented. The path bits above them
 * give the left (0) or right (1) steps through the token tree, and the
 * most significant set bit marks the start of the path.
 * <P>
 *
 */

public class SmallReteVar extends ReteVar {

    /** this is the value encoding the relevant path */
    
    private int path = 0;

    /** The constructor is for manual construction of a smallReteVar from the
     * internal path value.
     * 
     * @param path the integer encoding of the variable
     */
    
    public SmallReteVar(int path) {
        // The encoding is stored as given with no check.
        this.path = path;
    }

    /** The constructor is for automated construction of a smallReteVar from
     * a path string.
     *
     * @param path the String representation of the path; used by compilers
     */

    public SmallReteVar(String path) {
        try {
            // Any failure, including a null string, leaves path 0. getValue then takes no steps
            // and returns the subject of the token itself.
            this.path = ReteVar.convertPathString(path);
        }
        catch (Exception ex) {
            // an unparsable path falls back to the empty encoding
            this.path = 0;
        }
    }

    /**
     * Extend is used when a path is augmented with left (L) and right (R)
     * elements to represent more detailed subparts of the triple record.
     * It is performed by finding the MSB portion of the integer
     * representation and then encoding the bits starting at that location.
     * In the case that length will extend beyond 30 bits we perform a
     * translation to LargeReteVar and then extend there.
     *
     * @param s is the string to append on the extension
     * @return the best ReteVar representation for this requested path value.
     */
    
    public ReteVar extend(String s) {
        // check to see if the extension will exceed size of internal rep.
        int pathSize = 30 - Integer.numberOfLeadingZeros(path);
        // For a highest set bit at position p, pathSize is p-1. The limit keeps the new marker at
        // bit 31 or below. Longer paths move to LargeReteVar.
        if (pathSize + s.length() > 30) {
            // put it into internal language encoding and use large rete var
            StringBuilder pathRep = new StringBuilder();
            ReteVar.convertIntToPath(path, pathRep);
            pathRep.append(s);
            return new LargeReteVar (pathRep.toString());
        }
        // In this case extend the encoded path we have here:
        int npath = path;
        // first lay down the extension bits ignoring the left bit value
        for (int i=0; i < s.length(); i++) {
            switch (s.charAt(i)) {
                case 'L' : // make this digit 0
                    // The first extension bit lands on the old marker bit, which is set, so 'L'
                    // must clear it. For example, 6 (marker at bit 2, low bits 2) extended by "R"
                    // keeps bit 2 and gains marker bit 3, giving 14.
                    npath = npath & (~(1 << (i+pathSize+1)));
                    break;
                case 'R' : // make this digit 1 so...
                    npath = npath | (1 << (i+pathSize+1));
                    break;
                // Other characters leave their bit as it is but still count toward the length and
                // the marker position.
                default :
                    // other characters are ignored
                    break;
            }
        }
        // here then set the left bit to 1 using our shift.
        npath = npath | (1 << (pathSize+1+s.length()));
        return new SmallReteVar(npath);
    }

    /**
     * This returns a String representation of the extension.
     * It needs to be translated from the encoded value we keep.
     *
     * @return a canonical string representation for this path.
     */
    
    public String getPath() {
        StringBuilder output = new StringBuilder();
        ReteVar.convertIntToPath(path, output);
        return output.toString();
    }

    /**
     * Result is the result given the internal encoded path value.
     * All the work is done by Feature into which it gets delegated.
     *
     * @param t is the current token
     * @return the result given the internal encoding path
     */

    public Thing getValue(Token t) {
        // A null token, or a missing subtree along the path, gives null.
        return SmallTokenFeature.find(t, path);
    }

    /**
     * For a SmallReteVar there is no need for a queryEvalTraversal since
     * this is a hard-coded access to a record.
     */

    public void queryEvalTraversal(Visitor<EntityName> v) {
    }
}

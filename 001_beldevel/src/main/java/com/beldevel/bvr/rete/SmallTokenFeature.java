package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Feature;

/**
 * A SmallTokenFeature locates a key and a value within tokens using
 * integer encoded paths.
 * <P>
 * Because the binary path is contained in an integer value
 * both the 0-th and 1-th bits represent what portion of the
 * triple is represented. The bits above them give the left (0)
 * or right (1) steps through the token tree, and the most
 * significant set bit marks the start of the path.
 * <P>
 *
 */

public class SmallTokenFeature implements Feature<Token, Token> {

    /** this is the value encoding the relevant key path */
    
    private int keyPath;

    /** this is the value encoding the relevant value path */
    
    private int valuePath;

    /** The constructor converts the left/right path strings into int reps
     *
     * @param kp is the left/right decodable key pathway
     * @param vp is the left/right decodable value pathway
     * @throws BaseException if the path representation is bad
     */
    
    public SmallTokenFeature(String kp, String vp)
        throws BaseException {
        // A bad path throws here, unlike SmallReteVar, which falls back to 0.
        this.keyPath = ReteVar.convertPathString(kp);
        this.valuePath = ReteVar.convertPathString(vp);
    }

    /** this static function navigates a token along an encoded path:
     * it does the bit twiddling of the left/right paths.
     *
     * @param t is the token being navigated
     * @param desired is the desired navigation in an integer
     * @return the value or thing being sought
     */
    
    static Thing find(Token t, int desired) {
        // sameFeature and sameKey treat a null result as a match.
        if (t == null) return null;
        // find the most significant bit
        int msb = Integer.SIZE - Integer.numberOfLeadingZeros(desired);
        // msb counts from 1, so bit msb-1 is the marker and steps run from bit msb-2 down to bit
        // 2. For 14 (binary 1110), msb is 4: one step at bit 2 goes right, then low bits 2 select
        // the object. Values 0 to 3 take no steps.
        for(int i=msb-2; i >= 2; --i ) {
            // check the bits going down until the data bit is reached
            if ((desired & (1 << i)) == 0) t = t.getLeft();
            else t = t.getRight(); // if bit is set to 1 then go right
            // A missing subtree ends navigation with null instead of an exception.
            if (t == null) return null;
        }
        // the two lowest bits select the part of the triple
        switch( (desired & 3) ) {
            // Masking with 3 means one of the four cases always matches, so the default is never
            // reached.
            case 0: return t.getSubject();
            case 1: return t.getPredicate();
            case 2: return t.getObject();
            case 3: return t.getThing();
            default: return null;
        }
    }

    /** checks whether the value path yields the same thing for two tokens.
     *
     * @param t1 is the first token being checked for equality in navigation
     * @param t2 is the other token being checked for equality in navigation
     * @return true if the navigation yields the same thing for both paths
     */
    
    public boolean sameFeature(Token t1, Token t2) {
        Thing v1 = find(t1, valuePath);
        Thing v2 = find(t2, valuePath);
        // if they are both valid then check for equality
        if (v1 != null && v2 != null) {
            // Only two found values that differ make a mismatch; a missing value on either side
            // passes.
            if (!v1.equals(v2)) return false;
        }
        // if either is missing they count as matching
        return true;
    }

    /** 
     * checks whether the key path of t2 yields the same thing as the
     * value path of t1.
     *
     * @param t1 is the token navigated by the value path
     * @param t2 is the token navigated by the key path
     * @return true if the navigation yields the same thing for both paths
     */
    
    public boolean sameKey(Token t1, Token t2) {
        // find the key
        Thing v1 = find(t2, keyPath);
        // find the value
        Thing v2 = find(t1, valuePath);
        // if they are both valid then check for equality
        if (v1 != null && v2 != null) {
            // The key path reads t2 and the value path reads t1, so swapping the arguments changes
            // the result.
            if (!v1.equals(v2)) return false;
        }
        // if either is missing they count as matching
        return true;
    }

    /** computes a hash code from the thing found along the value path.
     * A missing value gives 7479858.
     *
     * @param t is the token being navigated
     * @return an integer hash code for the thing found
     */
    
    public int featureCode(Token t) {
        Thing v = find(t, valuePath);
        // keyCode returns the same constant for a missing value, so missing keys and missing
        // values hash alike.
        if (v == null) return 7479858;
        // This is the same formula as keyCode, so a key and a value that find equal things give
        // equal codes and one side can be looked up by the other.
        return 7479858 ^ (~((7479858 << 11) ^ v.hashCode() ^ (7479858 >>> 5)));
    }

    /** computes a hash code from the thing found along the key path.
     * A missing value gives 7479858.
     *
     * @param t is the token being navigated
     * @return an integer hash code for the thing found
     */
    
    public int keyCode(Token t) {
        Thing v = find(t, keyPath);
        if (v == null) return 7479858;
        return 7479858 ^ (~((7479858 << 11) ^ v.hashCode() ^ (7479858 >>> 5)));
    }
    
    /** equals compares the key and value paths */
    
    public boolean equals(Object o) {
        if (this == o) return true;
        else if (o == null || !(o instanceof SmallTokenFeature)) return false;
        SmallTokenFeature f = (SmallTokenFeature) o;
        // Equal only when both encodings match; hashCode uses only these two fields.
        return keyPath == f.keyPath && valuePath == f.valuePath;
    }

    /** hashCode combines the key and value paths */
    
    public int hashCode() {
        return keyPath ^ ((valuePath << 11) ^ (valuePath >>> 5));
    }

    /** toString shows the value path and the key path */
    
    public String toString() {
        // The value path is shown before the key path, the reverse of the constructor argument
        // order.
        StringBuilder sb = new StringBuilder("Feature( ");
        ReteVar.convertIntToPath(valuePath, sb);
        sb.append("; ");
        ReteVar.convertIntToPath(keyPath, sb);
        sb.append(" )");
        return sb.toString();
    }
}

package com.beldevel.bvr.rete;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Feature;

import java.util.BitSet;

/**
 * Implements a feature which is based on a path through rete network
 */
public class NestedFeature implements Feature<Token, Token> {

    private BitSet valuePath = null;
    private BitSet keyPath = null;


    /**
     * Construct the feature and keys based on the respective paths
     * @param keyPath The path to follow to get the key. May also be null
     * @param valuePath The path to follow to get the value. May also be null
     */
    public NestedFeature(BitSet keyPath, BitSet valuePath) {
        // The highest set bit of a path is a terminator marking its length, not a step. A path of
        // length 0 or 1 has no steps and is stored as null, meaning the token itself. For example,
        // bits 0 and 2 set give length 3 and the steps right, then left.
        this.keyPath = keyPath;
        if (this.keyPath != null && this.keyPath.length() <= 1) {
            this.keyPath = null;
        }
        this.valuePath = valuePath;
        if (this.valuePath != null && this.valuePath.length() <= 1) {
            this.valuePath = null;
        }
    }


    /**
     * Follows the indicated path to find what is needed
     * @param t One of the two tokens on which the test is being performed.
     * @param path The path taken in evaluating the test
     * @return The feature object to be tested
     */
    private Token find(Token t, BitSet path) {
        // A null path returns the token unchanged.
        if (path == null) {
            return t;
        }
        for (int i = 0, len = path.length() - 1; i < len; i++) {
            // A branch missing partway ends the walk with null, which never matches and hashes to
            // 0.
            if (t == null) {
                return null;
            }
            if (path.get(i)) {
                t = t.getRight();
            } else {
                t = t.getLeft();
            }
        }
        return t;
    }

    @Override
    public boolean sameFeature(Token lhs, Token rhs) {
        lhs = find(lhs, valuePath);
        rhs = find(rhs, valuePath);
        return lhs != null && rhs != null && lhs.equals(rhs);
    }

    @Override
    public boolean sameKey(Token lhs, Token rhs) {
        // rhs follows the key path and lhs the value path, matching keyCode and featureCode, so
        // the argument order matters.
        rhs = find(rhs, keyPath);
        lhs = find(lhs, valuePath);
        return lhs != null && rhs != null && lhs.equals(rhs);
    }

    @Override
    public int featureCode(Token t) {
        t = find(t, valuePath);
        return t == null ? 0 : t.hashCode();
    }

    @Override
    public int keyCode(Token t) {
        t = find(t, keyPath);
        return t == null ? 0 : t.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder name = new StringBuilder("Nested feature( ");
        if (valuePath != null) {
            // Steps are printed without the terminator; the example path above prints RL.
            for (int i=0; i<valuePath.length() - 1; i++) {
                name.append(valuePath.get(i) ? 'R' : 'L');
            }
        }

        name.append("; ");
        if (keyPath != null) {
            for (int i=0; i<keyPath.length() - 1; i++) {
                name.append(keyPath.get(i) ? 'R' : 'L');
            }
        }

        name.append(" )");
        return name.toString();
    }
}

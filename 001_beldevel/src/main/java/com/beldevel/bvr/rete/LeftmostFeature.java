/*
 * Compares tokens by the token reached after descending a fixed number of left branches, for use
 * as a join feature. The sign of numberOfLevels picks the side: a positive count descends the
 * feature side, and a negative count descends the key side by its magnitude, while the other side
 * is compared as given. Hash codes follow the same descent, so tokens that compare equal also hash
 * alike. A token that runs out of left branches becomes null, which never matches and hashes to 0.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Feature;

/**
 * <p>Implements a feature which is based on left branches on a feature token</p>
 */
public class LeftmostFeature implements Feature<Token, Token> {

    /**
     * Positive descends on the feature side, negative on the key side, and zero descends on
     * neither.
     */
    private int numberOfLevels = 0;


    public LeftmostFeature(int numberOfLevels) {
        this.numberOfLevels = numberOfLevels;
    }

    @Override
    public boolean sameFeature(Token lhs, Token rhs) {
        if (numberOfLevels > 0) {
            int count = 0;
            while (count < numberOfLevels && lhs != null) {
                count++;
                lhs = lhs.getLeft();
            }
            count = 0;
            while (count < numberOfLevels && rhs != null) {
                count++;
                rhs = rhs.getLeft();
            }
        }
        // Example: with 2 levels, two tokens match when the left child of each one's left child is
        // the same token X.
        return lhs != null && rhs != null && lhs.equals(rhs);
    }

    @Override
    public boolean sameKey(Token lhs, Token rhs) {
        // lhs is the feature side and rhs the key side, so only one of them is descended, in step
        // with featureCode for lhs and keyCode for rhs.
        if (numberOfLevels > 0) {
            int count = 0;
            while (count < numberOfLevels && lhs != null) {
                count++;
                lhs = lhs.getLeft();
            }
        }
        else {
            int count = 0;
            while (count < -numberOfLevels && rhs != null) {
                count++;
                rhs = rhs.getLeft();
            }
        }
        return lhs != null && rhs != null && lhs.equals(rhs);
    }

    @Override
    public int featureCode(Token t) {
        if (numberOfLevels > 0) {
            int count = 0;
            while (count < numberOfLevels && t != null) {
                count ++;
                t = t.getLeft();
            }
        }
        return t == null ? 0 : t.hashCode();
    }

    @Override
    public int keyCode(Token t) {
        if (numberOfLevels < 0) {
            int count = 0;
            while (count < -numberOfLevels && t != null) {
                count ++;
                t = t.getLeft();
            }
        }
        return t == null ? 0 : t.hashCode();
    }

    @Override
    public String toString() {
        // Positive counts fill the first slot with one L per level, and negative counts fill the
        // second, so -2 prints "Nested feature( ; LL )".
        StringBuilder name = new StringBuilder("Nested feature( ");
        if (numberOfLevels > 0) {
            for (int i=0; i<numberOfLevels; i++) {
                name.append('L');
            }

        }

        name.append("; ");
        if (numberOfLevels < 0) {
            for (int i=0; i<-numberOfLevels; i++) {
                name.append('L');
            }
        }

        name.append(" )");
        return name.toString();
    }

}

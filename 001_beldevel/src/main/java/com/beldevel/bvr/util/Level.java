package com.beldevel.bvr.util;

/**
 * A level indicates one of four levels of interpretation:
 * NONE, LOW, MEDIUM, or HIGH.
 */
public enum Level {
    NONE, LOW, MEDIUM, HIGH;

    /**
     * Creates an instance of the level based on the string.
     * The string is one of "none", "low", "medium", or "high"
     * regardles of case.
     */
    public static Level levelOf(String value) {
        // A whitespace-only string passes this check but matches nothing after trimming, so it
        // also yields null.
        if (value == null || value.length() == 0) {
            return null;
        }
        value = value.trim().toLowerCase();
        if (value.equals("none")) {
            return NONE;
        } else if (value.equals("low")) {
            return LOW;
        } else if (value.equals("medium")) {
            return MEDIUM;
        } else if (value.equals("high")) {
            return HIGH;
        } else {
            return null;
        }
    }

    /**
     * Creates a boolean based on the string.
     * The string is one of "yes", "true", "on", "no", "false", or "off"
     * regardless of case. Any blank space at the start and/or the end
     * of the string is ignored.
     * A null returned if the boolean does not exist in the given string
     * or the string is null.
     */
    public static Boolean booleanOf(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        value = value.trim().toLowerCase();
        if (value.length() == 0) {
            return null;
        }
        // Only the first letter decides, so "y", "t" and "true" all give true and "no" gives
        // false. "on" and "off" must match in full, since 'o' starts both.
        char c = value.charAt(0);
        if (c == 'y' || c == 't' || value.equals("on")) {
            return true;
        } else if (c == 'n' || c == 'f' || value.equals("off")) {
            return false;
        } else {
            return null;
        }
    }

    /**
     * Creates a boolean based on the string.
     * The string is one of "yes", "true", "on", "no", "false", or "off"
     * regardless of case. Any blank space at the start and/or the end
     * of the string is ignored.
     * A value of the default is returned if the string is null
     * or there isn't a boolean value in the string.
     */
    public static boolean booleanOf(String value, boolean dflt) {
        if (value == null || value.length() == 0) {
            return dflt;
        }
        value = value.trim().toLowerCase();
        if (value.length() == 0) {
            return dflt;
        }
        // The same first-letter rule applies here, but an unrecognized string gives dflt instead
        // of null.
        char c = value.charAt(0);
        if (c == 'y' || c == 't' || value.equals("on")) {
            return true;
        } else if (c == 'n' || c == 'f' || value.equals("off")) {
            return false;
        } else {
            return dflt;
        }
    }
    
}

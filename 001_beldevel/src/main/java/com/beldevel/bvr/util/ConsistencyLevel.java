package com.beldevel.bvr.util;

/**
 * The level of consistency to be checked in processing.
 */
public enum ConsistencyLevel {

    /** No consistency is checked. */
    NONE,
    /** Consistency is checked when modules are loaded. */
    LOAD,
    /** Consistency is checked on completion. */
    COMPLETION,
    /** Consistency is checked continually. */
    ALL;
    
    /**
     * Find the consistency level the string denotes
     *  
     * @param levelName String
     * @return ConsistencyLevel or null if not recognized.
     */
    public static ConsistencyLevel levelOf(String levelName) {
        // Null or empty text yields null rather than an exception.
        if (levelName == null || levelName.length() == 0) return null;
        
        // Matching ignores case and surrounding whitespace, so " OnLoad " gives LOAD.
        String lowerCaseName = levelName.trim().toLowerCase();
        
        if (lowerCaseName.equals("continually")) return ALL;
        if (lowerCaseName.equals("all")) return ALL;
        if (lowerCaseName.equals("continually")) return ALL;
        if (lowerCaseName.equals("onload")) return LOAD;
        if (lowerCaseName.equals("load")) return LOAD;
        if (lowerCaseName.equals("loadonly")) return LOAD;
        if (lowerCaseName.equals("oncompletion")) return COMPLETION;
        if (lowerCaseName.equals("completion")) return COMPLETION;
        if (lowerCaseName.equals("completiononly")) return COMPLETION;
        if (lowerCaseName.equals("none")) return NONE;
        
        // Unrecognised names give null, so callers must check for it.
        return null;
    }

}

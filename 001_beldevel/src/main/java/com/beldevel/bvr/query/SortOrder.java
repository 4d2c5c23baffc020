package com.beldevel.bvr.query;

/**
 * An enumeration of sort order modes:
 *   RANDOM, ASCENDING, DESCENDING 
 */
public enum SortOrder  {
    /**
     * RANDOM keeps the base display, so it adds nothing to the description.
     */
    RANDOM,
    
    ASCENDING {
        public void display(StringBuilder sb, String ind) {
            sb.append(" [ascending order]");
        }        
    },
    
    DESCENDING {
        public void display(StringBuilder sb, String ind) {
            sb.append(" [descending order]");
        }        
    };
    
    public String value() {
        // parseSortOrder(value()) returns the same constant for all three.
        return this == ASCENDING ? "ascending" : this == DESCENDING ? "descending" : "random";
    }

    public static SortOrder parseSortOrder(String v) {
        // Only the first character is read, case-insensitively. "Asc", "a" and "down" all parse,
        // the last as DESCENDING, and null, "" or any other letter give RANDOM.
        if (v != null && v.length() > 0) {
            char c = v.charAt(0);
            if (c == 'a' || c == 'A') {
                return ASCENDING;
            } else if (c == 'd' || c == 'D') {
                return DESCENDING;
            }
        }
        
        return RANDOM;
    }

    /**
     * Same as parseSortOrder; unrecognised input yields RANDOM, never an exception.
     */
    public static SortOrder fromValue(String v) {
        return parseSortOrder(v);
    }

    //******************************************************************
    //*    Methods for debugging and performance analysis stats        *
    //******************************************************************

    /**
     * Shows the sort order.
     * @param sb the StringBuilder to write to
     * @param ind String  the indentation 
     */
    public void display(StringBuilder sb, String ind) {
        // Do nothing for formatting purposes
    }
}

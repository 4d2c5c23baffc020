package com.beldevel.bvr.query;

/**
 * This class contains the messages that can be thrown as: <br>
 * Query errors that can be addressed by the system administrator.
 * 
 */
public class QueryEvalMessages {

    /**
     * Subquery prints this as a prefix, adding the offending variable's name after it.
     */
    public static final String MSG_IMPROPER_VAR_USE = "Query evaluation: improper use of a variable in a subquery.";
    public static final String MSG_NO_QUERY_PLAN = "Query evaluation: a query plan cannot be constructed.";
}

package com.beldevel.bvr.query;

/**
 * A <code>QueryEvalException</code> is thrown by a Query
 */
public class QueryEvalException extends RuntimeException {
    /**
     * Fixed serialization id; changing it breaks reading instances serialized under the current
     * value.
     */
    private static final long serialVersionUID = 527557159365433235L;
    
    /**
     * Construct a query exception with the specified message.
     * @param s   The exception's associated descriptive string
     */
    public QueryEvalException(String s) {
        super(s);
    }

    /**
     * Constructs a base query evaluation exception in response to being
     * called with an internal exception that was thrown by Java.
     * 
     * @param e the error (inside a runtime exception)
     */
    public QueryEvalException(Exception e) {
        // The given exception becomes the cause, and the message is taken from the cause's
        // toString().
        super(e);
    }
}

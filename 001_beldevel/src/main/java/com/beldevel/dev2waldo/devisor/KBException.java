package com.beldevel.dev2waldo.devisor;

/**
 * Thrown when an error occurs in a knowledge base transaction.
 */
public class KBException extends DeVISorException {
    /**
     * A fixed value keeps the serialized form of this exception compatible as long as its fields
     * stay the same.
     */
    private static final long serialVersionUID = -5345122312397790989L;

    /**
     * Creates a knowledge base exception with an error description.
     *
     * @param msg an error description.
     */
    public KBException(String msg) {
        super(msg);
    }

    /**
     * Creates a knowledge base exception with an inner exception cause.
     *
     * @param cause an inner exception.
     */
    public KBException(Throwable cause) {
        // Wraps an exception that has no message of its own here, such as a query parse failure.
        super(cause);
    }

    /**
     * Creates a knowledge base exception with an error description and an underlying exception.
     *
     * @param msg   an error description.
     * @param cause an inner exception.
     */
    public KBException(String msg, Throwable cause) {
        super(msg, cause);
    }
}

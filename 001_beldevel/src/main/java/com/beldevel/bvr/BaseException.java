package com.beldevel.bvr;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A general exception for use by the BaseVISor API.
 * 
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 651130814190345873L;

    /**
     * The context in which the exception occurred.
     */
    private String context;

    /**
     * The explanation provided with the exception.
     */
    private String explanation;

    /**
     * @param c The context in which the exception occurred.
     * @param s The explanation provided with the exception.
     */
    public BaseException(String c, String s) {
        // When s is null, the message is null, so super.toString() yields only the class name, and
        // that becomes the explanation.
        super(s);
        this.context = c;
        this.explanation = (s != null) ? s : super.toString();
    }

    @Override
    public String toString() {
        if (this.context == null) {
            return "BaseVISor exception: " + this.explanation;
        }
        return "BaseVISor exception (" + this.context + "): " + this.explanation;
    }

    /**
     * Returns the stack trace for this exception.
     * 
     * @return the stack trace for this exception.
     */
    public String getStackTraceString() {
        // Prints the trace into a string. The writer is created with auto-flush on.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter, true);

        printStackTrace(printWriter);

        String sTrace = stringWriter.toString();

        try {
            stringWriter.close();
            printWriter.close();
        } catch (IOException ignore) {
            // should never happen
        }

        return sTrace;
    }

}

package com.beldevel.krdf;

/**
 * An object that can provide parsing event listeners
 */
public interface ParsingEventProvider
{
    /**
     * Add a parsing listener with a cumulative mask of the desired events
     */
    public void addParsingListener(ParsingListener listener, int mask);

    /**
     * Remove a parsing listener
     */
    public void removeParsingListener(ParsingListener listener);
}

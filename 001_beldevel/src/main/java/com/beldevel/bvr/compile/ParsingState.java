package com.beldevel.bvr.compile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * Base class for XML parsing state objects.
 *
 */
public abstract class ParsingState
{

    // Set of allowed attributes - a set of strings.
    private Set<String> allowedAttributes = null;

    // The dispatch table for start element handling.
    protected Map<String, ParsingState> dispatcher = null;

    // Table for dealing with bad tags.
    static protected class BadTagMsg
    {
        /**
         * When isError is true the message is an error, otherwise a warning. Every entry below is
         * a warning, so these tags are still processed.
         */
        boolean isError;
        String diagnostic;

        BadTagMsg(boolean isError, String diagnostic)
        {
            this.isError = isError;
            this.diagnostic = diagnostic;
        }
    }

    /**
     * This table is static and shared by all parsing states. It is filled once at class
     * initialisation, and its capacity is sized for the three entries.
     */
    static protected final Map<String, BadTagMsg> badTagMessages =
        new HashMap<String, BadTagMsg>(3);

    static
    {
        badTagMessages.put("axiomSet", new BadTagMsg(false,
            "Please use include tag instead."));
        badTagMessages.put("fact", new BadTagMsg(false,
            "Please use the triple tag instead."));
        badTagMessages.put("atom", new BadTagMsg(false,
            "Please use the triple tag instead."));
    }


    /**
     * Constructor.
     *
     * @param allowedAttributes the attributes allowed on any tag handled by this parsing state.
     * @param dispatcher a map from the allowed tags to the state handlers for those tags.
     */
    public ParsingState(Set<String> allowedAttributes, Map<String, ParsingState> dispatcher)
    {
        this.dispatcher = dispatcher;
        this.allowedAttributes = allowedAttributes;
    }

    /**
     * Get the next state.
     *
     * @param tag the tag to be handled
     * @return the new parsing state based on the given tag.
     */
    public ParsingState getBehavior(String tag)
    {
        // With no dispatch table, every nested tag is handled by this same state.
        if (dispatcher == null)
        {
            // Don't change the state.
            return this;
        }
        ParsingState s = dispatcher.get(tag);
        if (s == null)
        {
            // An entry stored under the null key acts as the default handler for unknown tags.
            // Without one, the result is null.
            return dispatcher.get(null);
        }
        return s;
    }

    /**
     * Check for allowed attributes on an element.
     *
     * @param tag the tag to be handled
     * @param attr the attributes on the tag
     * @param p the BaseParser doing the parsing
     */
    private void checkAttributes(String tag, Attributes attr,
            BaseParser p)
    {
        // A null set means any attribute is accepted.
        if (allowedAttributes == null)
        {
            return;
        }
        
        int len = attr.getLength();

        for (int i = 0; i < len; ++i)
        {
            // Qualified names are compared, so a prefixed attribute must match its prefix exactly.
            final String name = attr.getQName(i);

            // The xml:base attribute is allowed on any tag.
            if (!name.equals( "xml:base" ))
            {               
                if (!allowedAttributes.contains( name ))
                {
                    // Each disallowed attribute is reported, and parsing continues.
                    p.error(tag + " elements do not allow an attribute named \"" +
                        name + "\".");
                }
            }
        }
    }

    /**
     * Check for bad tags.
     *
     * @param tag the tag to be handled
     * @param p the BaseParser doing the parsing
     */
    private void checkTag(String tag, BaseParser p)
    {
        BadTagMsg msg = badTagMessages.get(tag);
        if (msg != null)
        {
            if (msg.isError)
            {
                p.error("Use of deprecated tag: " + tag + ": " + msg.diagnostic);
            }
            else
            {
                p.warn("Use of deprecated tag: " + tag + ": " + msg.diagnostic);
            }
        }
    }

    /**
     * Handle the common stuff, and then switch dispatch to other
     * state/elements based upon the state's dispatch table.
     *
     * @param tag the tag to be handled
     * @param attr the attributes on the tag
     * @param next the new state based upon the dispatch table.
     * @param p the BaseParser doing the parsing
     */
    public void checkAndStartElement(String tag, Attributes attr,
            ParsingState next, BaseParser p)
    {
        // Check for bad tags.
        checkTag(tag, p);

        // Check for allowed attributes.
        checkAttributes(tag, attr, p);

        // Now do whatever startElement does.
        startElement(tag, attr, next);
    }

    /**
     * This is called only after the tag and attribute checks. Their diagnostics never stop it.
     * next is the state chosen from the dispatch table.
     */
    public abstract void startElement(String tag, Attributes attr, ParsingState next);

    public abstract void endElement(String tag);

    public abstract void characters(char[] buf, int offset, int len);
}

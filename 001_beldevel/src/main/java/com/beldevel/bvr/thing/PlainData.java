/*
 * Holds a plain string literal, with or without a language tag. Untagged literals are stored with
 * a trailing '@' marker that prettyPlain strips for printing, toString and element text. Equality,
 * hashing and ordering use the stored form including that marker. A null string gives an INVALID
 * object whose numeric and date accessors return 0 or null like every other instance.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DurationValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents only strings where language may be attached
 *
 */
public class PlainData extends Data
{
    // === MEMBERS ===
    private static final BaseLogger log = new BaseLogger(PlainData.class);

    /**
     * Stored form: either a string whose language tag Language.extractLangFromPlain finds, or
     * untagged text ending in '@'.
     */
    private String plain = null;
    // true if the literal carries a language tag
    private boolean hasLang = false;

    // === CONSTRUCTORS/DESTRUCTOR ===
    PlainData(String plain)
    {
        this.plain = plain;
        if (this.plain == null)
            log.error("Invalid plain string");
        else
        {
            // Input already ending in '@' is kept as given and counts as untagged, so "hi@" is not
            // marked a second time.
            if (plain.endsWith("@"))
                return; // plain literal without a language tag
            // If no tag is found in "hello", it is stored as "hello@" and shown as "hello".
            if (Language.extractLangFromPlain(plain) == null)
                this.plain += '@'; // plain literal without language tag
            else
                hasLang = true;
        }
    }

    // === ACCESSORS ===
    @Override
    public ThingType getType()
    {
        return (plain == null)? ThingType.INVALID: ThingType.PLAIN; 
    }

    @Override
    public Data toData() { return (plain != null)? this: null; }

    @Override
    public long toLong() { return 0; }
    @Override
    public int toInt() { return 0; }
    @Override
    public double toDouble() { return 0.0; }
    public int fractionDigits() { return 0; }
    @Override
    public DateTimeValue toDateTime() { return null; }
    @Override
    public DurationValue toDuration() { return null; }

    /**
     * remove the trailing '@' if there is no language tag
     * @return
     */
    private String prettyPlain()
    {
        // Tagged literals are returned unchanged; untagged ones lose their final character, the
        // '@' marker.
        if (hasLang || plain == null)
            return plain;
        return plain.substring(0, plain.length()-1);
    }

    // === METHODS ===
    @Override
    public Element toElement(Document doc, String elem_name)
    {
        Element elem = doc.createElement(elem_name);
        elem.setTextContent(prettyPlain());
        return elem;

    }

    @Override
    public int compareTo(Thing t) throws Exception
    {
        // Orders by the stored form, marker included; the argument must be a PlainData with a
        // non-null string.
        return plain.compareTo(((PlainData)t).plain);
    }

    @Override
    public boolean equivalent(Thing o)
    {
        if (this == o)
            return true;
        if (o == null || !(o instanceof PlainData))
            return false;

        PlainData ots = (PlainData)o;
        if (this.plain == null || ots.plain == null)
            return false;
        // Compares stored forms, so a tagged and an untagged literal with the same text differ.
        return this.plain.equals(ots.plain);
    }

    @Override
    public int equivalentCode()
    {
        if (plain == null)
            return 0;
        return plain.hashCode();
    }

    @Override
    public void print(StringBuilder prn)
    {
        if (plain == null)
            prn.append("INVALID");
        else
            prn.append(prettyPlain());
    }

    // === OVERRIDEN METHODS FROM OBJECT ===
    @Override
    public String toString()
    {
        if (plain == null)
            return "INVALID";
        else
            return prettyPlain();
    }

    // === INTERFACE BASEDOCUMENTER ===
    /**
     * Displays all the necessary properties up to data value.
     * @param doc
     * @return
     */
    @Override
    public boolean documentDisplay(StringBuilder doc)
    {
        if (plain != null)
        {
            // Writes an empty datatype attribute, then the stored form escaped, so untagged
            // literals keep their '@' here.
            doc.append(" datatype='").append("'>");
            doc.append(ThingFactory.escapeXML(plain));
            return true;
        }
        doc.append(" datatype='").append("xsd:invalid'");
        return false;
    }

            @Override
    public void display(StringBuilder prn, String indent)
    {
        prn.append(indent).append(this.toString());
    }
}

package com.beldevel.kxsd;

import java.util.regex.Pattern;

/**
 * The whiteSpace facet: how the white space of a lexical form is normalized
 * before the form is parsed (preserve, replace or collapse).
 */
public class WhiteSpaceFacet extends Facet {

    // a run of XML white space characters
    public static final Pattern white = Pattern.compile("[ \t\n\r]+");

    private static final Pattern whiteChar = Pattern.compile("[\t\n\r]");

    public static final int PRESERVE = 0;
    public static final int REPLACE = 1;
    public static final int COLLAPSE = 2;

    private static final String[] modes = { "preserve", "replace", "collapse" };

    private int mode = -1;

    public WhiteSpaceFacet(String value) {

        super(WHITE_SPACE,value);

        for ( int i = 0 ; i < modes.length ; i++ )
            if ( modes[i].equals(value) )
                this.mode = i;
    }

    // the normalization mode, -1 when the facet value is not recognized
    public int mode() {

        return this.mode;
    }

    // replaces each tab, line feed and carriage return by a space
    public static String replaceWhiteSpace(String text) {

        return whiteChar.matcher(text).replaceAll(" ");
    }

    // replaces each run of white space by one space, and strips leading and trailing white space
    public static String collapseWhiteSpace(String text) {

        return white.matcher(text).replaceAll(" ").trim();
    }

    // normalizes the text by the given mode
    public static String apply(int mode,String text) {

        if ( mode == COLLAPSE )
            return collapseWhiteSpace(text);
        else if ( mode == REPLACE )
            return replaceWhiteSpace(text);
        else
            return text;
    }

    String prepare(DataType base) {

        if ( this.mode < 0 )
            return "The whiteSpace facet value \"" + this.lexical + "\" is not one of preserve, replace or collapse.";
        if ( this.mode < base.whiteSpace() )
            return "The whiteSpace facet " + this.lexical + " is weaker than that of the base type " + base + ".";

        return null;
    }
}

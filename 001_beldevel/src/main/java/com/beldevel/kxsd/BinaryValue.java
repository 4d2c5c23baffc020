/*
 * Holds the octets of a binary literal with the type code it was parsed under, so hex and base64
 * values with the same octets stay unequal. Each parser checks the lexical form against a pattern
 * before decoding, and toString writes the canonical form for the code the value carries.
 */
package com.beldevel.kxsd;

import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * A value of xsd:hexBinary (code 15) or xsd:base64Binary (code 16):
 * a sequence of octets.
 */
public class BinaryValue extends DataValue {

    /**
     * Pairs of hex digits only, so an odd length fails here; the empty string matches and yields
     * zero octets.
     */
    private static final Pattern hexPattern = Pattern.compile("([0-9a-fA-F]{2})*");
    /**
     * Admits spaces among the base64 characters and up to two padding signs; the decoder below
     * still rejects forms of a bad length.
     */
    private static final Pattern base64Pattern = Pattern.compile("[A-Za-z0-9+/ ]*=? ?=?");
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    private byte[] octets = null;
    private byte code = 15;

    BinaryValue(byte[] octets,byte code) {

        this.octets = octets;
        this.code = code;
    }

    public static DataValue parseHex(String lexical) {

        if ( ! hexPattern.matcher(lexical).matches() )
            return new InvalidValue("\"" + lexical + "\" is not a hexBinary value.");

        // Example: "0aFf" passes the pattern and gives two octets, 0x0A and 0xFF.
        byte[] octets = new byte[lexical.length() / 2];

        for ( int i = 0 ; i < octets.length ; i++ )
            octets[i] = (byte)Integer.parseInt(lexical.substring(2 * i,2 * i + 2),16);

        return new BinaryValue(octets,(byte)15);
    }

    public static DataValue parseBase64(String lexical) {

        if ( ! base64Pattern.matcher(lexical).matches() )
            return new InvalidValue("\"" + lexical + "\" is not a base64Binary value.");

        try {
            // Spaces are removed before decoding, so "QQ ==" decodes like "QQ==", to the single
            // octet 0x41.
            return new BinaryValue(Base64.getDecoder().decode(lexical.replace(" ","")),(byte)16);
        }
        catch ( IllegalArgumentException x ) {

            return new InvalidValue("\"" + lexical + "\" is not a base64Binary value.");
        }
    }

    public byte code() {

        return this.code;
    }

    // the number of octets
    public int length() {

        return this.octets.length;
    }

    public int hashCode() {

        return Arrays.hashCode(this.octets) ^ this.code;
    }

    public boolean equals(Object obj) {

        if ( obj != null && obj instanceof BinaryValue ) {

            BinaryValue o = (BinaryValue)obj;

            return this.code == o.code && Arrays.equals(this.octets,o.octets);
        }
        else
            return false;
    }

    // canonical form: upper case hex digits, or base64 without line breaks
    public String toString() {

        if ( this.code == 16 )
            return Base64.getEncoder().encodeToString(this.octets);

        StringBuilder buffer = new StringBuilder(2 * this.octets.length);

        for ( int i = 0 ; i < this.octets.length ; i++ )
            buffer . append(hexDigits[(this.octets[i] >> 4) & 15]) . append(hexDigits[this.octets[i] & 15]) ;

        return buffer.toString();
    }
}

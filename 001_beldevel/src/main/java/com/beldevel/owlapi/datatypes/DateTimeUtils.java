/*
 * Converts between Date objects and dateTime strings in three layouts: milliseconds with a numeric
 * offset, seconds with an offset, and seconds with no zone. The Mil variants read or write a
 * single military letter in place of the offset by swapping it through two lookup maps before
 * parsing or after formatting, since the Z pattern letter of SimpleDateFormat handles offsets like
 * -0500. Parse methods return null instead of throwing, and format methods return null for a null
 * Date.
 */
package com.beldevel.owlapi.datatypes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Parsing and formatting of dateTime strings, including military time zone letters.
 */
public class DateTimeUtils {
	
	public static final String DATEPATTERN_MSEC = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	public static final String DATEPATTERN_SEC= "yyyy-MM-dd'T'HH:mm:ssZ";
	
	//For dateTime
	public static final String DATEPATTERN_SEC_NOTZ= "yyyy-MM-dd'T'HH:mm:ss";
	
	
	
	/**
	 * fmSec and fmSecGMT use the same pattern, but only fmSecGMT has its zone fixed to GMT; the
	 * others use the JVM default zone when formatting and, for fmSecNoTz, when parsing.
	 */
	private static SimpleDateFormat fmMsec = new SimpleDateFormat(DATEPATTERN_MSEC);
	private static SimpleDateFormat fmSec = new SimpleDateFormat(DATEPATTERN_SEC);
	private static SimpleDateFormat fmSecGMT = new SimpleDateFormat(DATEPATTERN_SEC);
	private static SimpleDateFormat fmSecNoTz = new SimpleDateFormat(DATEPATTERN_SEC_NOTZ);
	static {
		fmSecGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	//Used by the mil version, for convenience
	private static HashMap<String, String> timeZoneLetter2Offset;
	private static HashMap<String, String> letterOffset2TimeZone;
	
	static {
		timeZoneLetter2Offset = new HashMap<String, String>();
		letterOffset2TimeZone = new HashMap<String, String>();
		// There is no entry for J, so a string ending in J fails to convert; Z maps to a zero
		// offset.
		timeZoneLetter2Offset.put("A", "+0100");
		timeZoneLetter2Offset.put("B", "+0200");
		timeZoneLetter2Offset.put("C", "+0300");
		timeZoneLetter2Offset.put("D", "+0400");
		timeZoneLetter2Offset.put("E", "+0500");
		timeZoneLetter2Offset.put("F", "+0600");
		timeZoneLetter2Offset.put("G", "+0700");
		timeZoneLetter2Offset.put("H", "+0800");
		timeZoneLetter2Offset.put("I", "+0900");
		timeZoneLetter2Offset.put("K", "+1000");
		timeZoneLetter2Offset.put("L", "+1100");
		timeZoneLetter2Offset.put("M", "+1200");
		timeZoneLetter2Offset.put("N", "-0100");
		timeZoneLetter2Offset.put("O", "-0200");
		timeZoneLetter2Offset.put("P", "-0300");
		timeZoneLetter2Offset.put("Q", "-0400");
		timeZoneLetter2Offset.put("R", "-0500");
		timeZoneLetter2Offset.put("S", "-0600");
		timeZoneLetter2Offset.put("T", "-0700");
		timeZoneLetter2Offset.put("U", "-0800");
		timeZoneLetter2Offset.put("V", "-0900");
		timeZoneLetter2Offset.put("W", "-1000");
		timeZoneLetter2Offset.put("X", "-1100");
		timeZoneLetter2Offset.put("Y", "-1200");
		timeZoneLetter2Offset.put("Z", "+0000");
		//Invert it
		letterOffset2TimeZone.put("+0100","A");
		letterOffset2TimeZone.put("+0200","B");
		letterOffset2TimeZone.put("+0300","C");
		letterOffset2TimeZone.put("+0400","D");
		letterOffset2TimeZone.put("+0500","E");
		letterOffset2TimeZone.put("+0600","F");
		letterOffset2TimeZone.put("+0700","G");
		letterOffset2TimeZone.put("+0800","H");
		letterOffset2TimeZone.put("+0900","I");
		letterOffset2TimeZone.put("+1000","K");
		letterOffset2TimeZone.put("+1100","L");
		letterOffset2TimeZone.put("+1200","M");
		letterOffset2TimeZone.put("-0100","N");
		letterOffset2TimeZone.put("-0200","O");
		letterOffset2TimeZone.put("-0300","P");
		letterOffset2TimeZone.put("-0400","Q");
		letterOffset2TimeZone.put("-0500","R");
		letterOffset2TimeZone.put("-0600","S");
		letterOffset2TimeZone.put("-0700","T");
		letterOffset2TimeZone.put("-0800","U");
		letterOffset2TimeZone.put("-0900","V");
		letterOffset2TimeZone.put("-1000","W");
		letterOffset2TimeZone.put("-1100","X");
		letterOffset2TimeZone.put("-1200","Y");
		letterOffset2TimeZone.put("+0000","Z");
		// Both signs of a zero offset map to Z; any other offset without an entry here, such as
		// +0530, makes the letter conversion return null.
		letterOffset2TimeZone.put("-0000","Z");
	}
	
	public static Date toDateMsec(String dateStr){
		// Any exception during parsing yields null, so callers cannot tell a malformed string from
		// other failures.
		try {
			return (fmMsec.parse(dateStr));  //Yikes, we might need to be thread safe
		}
		catch (Exception e){
			return (null);
		}
	}
	
	public static Date toDateSec(String dateStr){
		try {
			return (fmSec.parse(dateStr));
		}catch (Exception e){
			return (null);
		}
	}
	
	/**
	 * 
	 * Converts to a dateTime with milliseconds, where the time zone
	 * is given as a military time zone letter.
	 */
	public static Date toDateMsecMil(String dateStr){
		if (dateStr == null) return (null);
		// The letter must be the last character after trimming; it is swapped for its offset so
		// fmMsec can read it, and an unknown letter stops here with null.
		String dateStrNorm = replaceLetterWithTimeZone(dateStr);
		if (dateStrNorm == null) return (null);
		
		try { 
			return (fmMsec.parse(dateStrNorm)); 
		}
		catch (ParseException ex){
			return (null);
		}
	}
	
	/**
	 * 
	 * Converts to a dateTime without milliseconds, where the time zone
	 * is given as a military time zone letter. Date Pattern is then
	 * yyyy-MM-dd'T'HH:mm:ssZ
	 */
	public static Date toDateSecMil(String dateStr){
		if (dateStr == null) return (null);
		String dateStrNorm = replaceLetterWithTimeZone(dateStr);
		if (dateStrNorm == null) return (null);
		
		try { 
			return (fmSec.parse(dateStrNorm)); 
		}
		catch (ParseException ex){
			return (null);
		}
	}
	
	/**
	 * 
	 * Converts to something similar to a dateTime, but
	 * there's no time Zone related expression included. Could be considered
	 * as a LocalDateTme. Date Pattern is
	 * yyyy-MM-dd'T'HH:mm:ss
	 */
	public static Date toDateSecNoTimeZone(String dateStr){
		if (dateStr == null) return (null);
		
		try { 
			// With no offset in the text, the value is read in the JVM default time zone.
			return (fmSecNoTz.parse(dateStr)); 
		}
		catch (ParseException ex){
			return (null);
		}
	}
	
	private static String replaceLetterWithTimeZone(String dateStr){
		dateStr = dateStr.trim();
		if (dateStr.isEmpty()) return (null);
		// For text ending in R, the last character is cut and -0500 appended, giving the numeric
		// form the Z pattern expects; an empty or whitespace-only string gives null.
		String timeZoneLetter = dateStr.substring((dateStr.length() - 1));
		String normAlt = timeZoneLetter2Offset.get(timeZoneLetter);
		if (normAlt == null) return (null);
		
		String dateStrNorm = dateStr.substring(0, (dateStr.length() - 1));
		dateStrNorm = dateStrNorm + normAlt;
		return (dateStrNorm);
	}
	
	public static String formatDateMSec(Date dd){
		if (dd == null) return (null);
		return (fmMsec.format(dd));
	}
	
	public static String formatDateMsecMil(Date dd){
		if (dd == null) return (null);
		
		String dateTimeStr = fmMsec.format(dd);
		// Formatting writes the JVM default zone as an offset, which is then turned into a letter;
		// the result is null if that offset has no letter.
		return (replaceTimeZoneWithMilLetter(dateTimeStr));
	}
	
	public static String formatDateSec(Date dd){
		if (dd == null) return (null);
		
		return (fmSec.format(dd));
	}
	
	public static String formatDateSecMil(Date dd){
		if (dd == null) return (null);
		
		String dateTimeStr = fmSec.format(dd);
		return (replaceTimeZoneWithMilLetter(dateTimeStr));
	}
	
	/**
	 * For formatting the Date in the GMT TimeZone, add Z.
	 * DateFormat yields +0000, so we convert...
	 */
	public static String formatDateSecGMT(Date dd){
		if (dd == null) return (null);
		
		String dateTimeStr = fmSecGMT.format(dd);
		// fmSecGMT writes +0000 as the offset, so the first plus sign marks where the offset
		// starts, and it is replaced by Z.
		int pluspos = dateTimeStr.indexOf("+");
		if (pluspos < 0) return (null);
		return (dateTimeStr.substring(0, pluspos) + "Z");
	}
	
	/**
	 * Replace the offset with a letter
	 */
	private static String replaceTimeZoneWithMilLetter(String dateTimeStr){
		// A positive offset is found by its plus sign; otherwise the last minus is used, which for
		// a negative offset is its sign and not a date separator. Text ending in -0800 comes back
		// ending in U.
		int pos2 = dateTimeStr.lastIndexOf("+");
		if (pos2 < 0) pos2 = dateTimeStr.lastIndexOf("-");
		String timeZone = dateTimeStr.substring(pos2);
		// Anything longer than a sign and four digits is not an offset from these formats and is
		// rejected.
		if (timeZone.length() > 5) return (null);
		
		String letterTimeZone = letterOffset2TimeZone.get(timeZone);
		if (letterTimeZone == null) return (null);  //Offset has no military letter
		return (dateTimeStr.substring(0, pos2) + letterTimeZone);
	}
	
	public static boolean toBoolean(String boolValue){
		if (boolValue == null) return (false);
		boolValue = boolValue.toLowerCase();
		// Because the value is lowercased first, T, TRUE and True are also accepted; any other
		// text, and null, gives false.
		if ("t".equals(boolValue) || "true".equals(boolValue) || "1".equals(boolValue)) return (true);
		return (false);
	}
	
	/**
	 * Package-private counterpart of toBoolean that produces only the two word forms.
	 */
	static String toBooleanStr(boolean value){
		return (value) ? ("true") : ("false");
	}
}

package com.beldevel.bvr.function;

import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Methods to serialize and deserialize vars that are multi-valued.
 * 
 * Serialization format is a string with elements of the list separated by blank.
 * Each element is tagged with "^a" where a indicates the type of the element.
 * ^s = string, ^f = float, ^i = int, ^n = null.
 * Any element of the input string that is not tagged properly will throw an exception.
 * The string content is URL encoded so that the blank (ASCII 32) can be used
 * to delimit elements. Decoding the string content will restore spaces.
 */
public class MultiValueUtilities {
	private static final String ELEM_SEPARATOR = " "; 
	private static ResultElement elements[] = null;
	private static String result = null;
	private static String resultStrings[] = null;
	
	/**
	 * Returns null for a null element and Thing.invalid for a type with no case here. The element
	 * is cast to the class its type tag names, so tag and payload must agree.
	 */
	public static Thing resultElement2Thing(ResultElement elem, ThingFactory thingFactory) {
		if (elem == null)
			return null;
		switch(elem.getElementType()) {
			case STR:
				return thingFactory.constructString((String)elem.getElement());
			case FLOAT:
				return thingFactory.constructFloat((Float)elem.getElement());
			case INT:
				return thingFactory.constructInt((Integer)elem.getElement());
		}
		return Thing.invalid;
	}
	
	/// 
	/// <summary>
	///Serialize the input into the specified StringBuilder
	///</summary>
	private static void serializeStringElement(String s, StringBuilder sb) throws Exception {
		if (s  == null) {
			sb.append("^n");
			return;
		}
		if (s.length() == 0)  {
			sb.append("^s");
			return;
		}
		try {
			String temp = URLEncoder.encode(s, "utf-8");		
			sb.append(temp);
			sb.append("^s");
		} catch (UnsupportedEncodingException uee) {
		    throw new Exception("Failed to serialize " + s);
		}
	}
	/*
     * Serialize a string array as a string.
     * If an element is null it is represented as "^n"
     */
	public static String serialize(String elems[]) throws Exception {
		if(elems == null ||  elems.length == 0) 
			return null;

		StringBuilder result = new StringBuilder();
		for(int i=0;i<elems.length;i++) {
			serializeStringElement(elems[i],result);
			if(i < elems.length -1)
				result.append(ELEM_SEPARATOR);
		}

    	return result.toString();
	}
    /*
     * deserialize input string to an String array
     * All elements of the input must include proper type information.
     * A type tag is ^ followed by a type character 
     */
	public static String[] deserializeStrings(String input) throws Exception {
		if (input == null || input.length() == 0) 
			return null;
		String elem[] = input.split(ELEM_SEPARATOR);
		String newElems[] = new String[elem.length];
		for(int i=0; i<elem.length; i++) {	 
			String s = elem[i];
			// lastIndexOf is used because the tag is always the final '^'. Any earlier '^' in
			// string content was escaped by URLEncoder.
			int pos = s.lastIndexOf(ResultElement.TAG_INDICATOR);
			if(pos < 0 || pos == (s.length() -1))
				throw new Exception("Failed to deserialize input. Missing type information");
			pos++;
			if(s.length() != pos + 1)
				throw new Exception("Failed to deserialize input. Unknown type information");
			switch(s.charAt(pos)) {
				case ResultElement.STR_CHAR:
					try {
		    			String str = s.substring(0, pos-1);
		    			String temp = URLDecoder.decode(str, "utf-8");
		    			newElems[i] = temp;
					} catch (UnsupportedEncodingException uee) {
				   	    throw new Exception("Failed to deserialize " + input + " decoding failed. " + uee);
					}
					break;
				case ResultElement.NULL_CHAR:
					newElems[i] = null;
					break;
				case '0':
					newElems[i] = "";
					break;
				default:
 				   	throw new Exception("Input string is not a serialized using the appropriate method");
			}
		}
		return newElems;

    }
	//
	// Methods for deserializing a specific indexed element
	//
    /**
     * Index into an array of serialized string elements
     * @param input: the array of string to be indexed
     * @param index: index into the array
     * @return the String in the array at index.
     * @throws Exception: if the input cannot be deserialized or is empty.
     */
	public static String deserializeStrings(String input, int index) throws Exception {
		String []array = deserializeStrings(input);
		if (array == null)
			throw new Exception("Cannot index into null value");
		return array[index];
	}

	// 
	// Serialize and deserialize method for Int.
	//

    /*
     * Serialize a int array as a string.
     */
    public static String serialize(int elems[])  {
		if(elems == null ||  elems.length == 0) 
			return null;

		StringBuilder result = new StringBuilder();
		for(int i=0;i<elems.length;i++) {
			result.append(Integer.toString(elems[i]));
			result.append(ResultElement.TAG_INT);
			if(i < elems.length -1)
				result.append(ELEM_SEPARATOR);
		}
         return result.toString();
    }

    /*
     * deserialize a string to an int array
     */
    public static int[] deserializeInts(String input) throws Exception {
    	if (input == null || input.length() == 0) 
    		return null;
		String elem[] = input.split(ELEM_SEPARATOR);
		int newElems[] = new int[elem.length];
		for (int i = 0; i < elem.length; i++) {
			String s = elem[i];
			int pos = s.lastIndexOf(ResultElement.TAG_INDICATOR);
			if(pos < 0 || pos == (s.length() -1))
				throw new Exception("Failed to deserialize input. Missing type information");
			pos++;
			if(s.length() != pos + 1)
				throw new Exception("Failed to deserialize input. Unknown type information");
			switch (s.charAt(pos)) {
				case ResultElement.INT_CHAR:
					try {
		    			String str = s.substring(0, pos-1);
						newElems[i] = Integer.parseInt(str); 
					} catch (NumberFormatException nfe) {
					    throw new Exception("Failed to deserialize input. Input does not represent a serialized array of integer. " + input);
					}
					break;
				default:
				    throw new Exception("Failed to deserialize input. Missing type information");
			}
			
		}
		return newElems;
    }
    
	public static int deserializeInts(String input, int index) throws Exception {
		int []array = deserializeInts(input);
		if (array == null)
			throw new Exception("Cannot index into null value");
		return array[index];
	}    
    // 
	// Serialize and deserialize method for Float.
	//
	
	 /*
     * Serialize a float array as a string.
     */
    public static String serialize(float elems[]) {
    	if(elems == null ||  elems.length == 0) 
			return null;
    	
		StringBuilder result = new StringBuilder();
		for(int i=0;i<elems.length;i++) {
			result.append(Float.toString(elems[i]));
			result.append(ResultElement.TAG_FlOAT);
			if(i < elems.length -1)
				result.append(ELEM_SEPARATOR);
		}
         return result.toString();
    }

    /*
     * deserialize input string to an array of float
     */
    public static float[] deserializeFloats(String input) throws Exception {
    	if (input == null || input.length() == 0) 
    		return null;
		String elem[] = input.split(ELEM_SEPARATOR);
		float newElems[] = new float[elem.length];
		for (int i = 0; i < elem.length; i++) {
			String s = elem[i];
			int pos = s.lastIndexOf(ResultElement.TAG_INDICATOR);
			if(pos < 0 || pos == (s.length() -1))
				throw new Exception("Failed to deserialize input. Missing type information");
			pos++;
			if(s.length() != pos + 1)
				throw new Exception("Failed to deserialize input. Unknown type information");
			switch (s.charAt(pos)) {
				case ResultElement.FLOAT_CHAR:
					try {
		    			String str = s.substring(0, pos-1);
						newElems[i] = Float.parseFloat(str); 
					} catch (NumberFormatException nfe) {
					    throw new Exception("Failed to deserialize input. Input does not represent a serialized array of float numbers. " + input);
					}
					break;
				default:
				    throw new Exception("Failed to deserialize input. Missing type information");
			}
			
		}
		return newElems;
    }
    
	public static float deserializeFloats(String input, int index) throws Exception {
		float []array = deserializeFloats(input);
		if (array == null)
			throw new Exception("Cannot index into null value");
		return array[index];
	}    
	//
	/* Serialize and deserialize for mixed result elements
	 * that can contain value that are not of the same type
	 * This should be used where numeric data must be kept as
	 * their original numeric value. 
	 */
	public static String serialize(ResultElement elems[]) throws Exception {
		if(elems == null ||  elems.length == 0) 
			return null;
		StringBuilder result = new StringBuilder();
		for(int i=0;i<elems.length;i++) {
			if(elems[i]  == null) {
				result.append(ResultElement.TAG_NULL);
			} else if(elems[i].getElement() == null) {
				result.append(ResultElement.TAG_NULL);
			} else {
				switch(elems[i].getElementType()) {
					case STR:
						serializeStringElement((String)elems[i].getElement(),result);
						break;
					case FLOAT:
						result.append( ((Float)elems[i].getElement()).toString() + ResultElement.TAG_FlOAT);
						break;
					case INT:
						result.append(((Integer)elems[i].getElement()).toString() + ResultElement.TAG_INT);
						break;
					default:
						throw new RuntimeException();
				}
			}
			if(i < elems.length -1)
				result.append(ELEM_SEPARATOR);			
		}
         return result.toString();
    }

    /**
     * Returns null for null or empty input. A "^n" token yields a null entry in the result, not a
     * ResultElement wrapping null.
     */
    public static ResultElement[] deserializeResultElements(String input) throws Exception {
		if (input == null || input.length() == 0) 
			return null;
		String elem[] = input.split(ELEM_SEPARATOR);
		ResultElement newElems[] = new ResultElement[elem.length];
		for(int i=0; i<elem.length; i++) {
			String s = elem[i];
			int pos = s.lastIndexOf(ResultElement.TAG_INDICATOR);
			if(pos < 0 || pos == (s.length() -1))
				throw new Exception("Failed to deserialize input. Missing type information");
			pos++;
			if(s.length() != pos + 1)
				throw new Exception("Failed to deserialize input. Unknown type information");
			switch(s.charAt(pos)) {
				case ResultElement.STR_CHAR:
					// check for empty string
					if(pos -1 == 0) {
						newElems[i] = new ResultElement("");
						break;
					}
					try {		    		
		    			String str = s.substring(0, pos-1);
		    			String temp = URLDecoder.decode(str, "utf-8");
		    			newElems[i] = new ResultElement(temp);
					} catch (UnsupportedEncodingException uee) {
				   	    throw new Exception("Failed to deserialize " + input + " decoding failed. " + uee);
					}
					break;
				case ResultElement.INT_CHAR:
					try {		    		
		    			String str = s.substring(0, pos-1);
		    			Integer temp = Integer.parseInt(str); 
		    			newElems[i] = new ResultElement(temp);
					} catch (Exception nfe) {
				   	    throw new Exception("Failed to deserialize element" + s);
					}
					break;
				case ResultElement.FLOAT_CHAR:
					try {		    		
		    			String str = s.substring(0, pos-1);
		    			Float temp = Float.parseFloat(str); 
		    			newElems[i] = new ResultElement(temp);
					} catch (Exception nfe) {
				   	    throw new Exception("Failed to deserialize element" + s);
					}
					break;
				case ResultElement.NULL_CHAR:
					newElems[i] = null;
					break;
				default:
		   	    	throw new Exception("Input string is not a serialized using the appropriate method");
			}
		}
		return newElems;
    }
    
	/**
	 * Like the other indexed readers, this throws on null or empty input. It may return null when
	 * the indexed token was "^n".
	 */
	public static ResultElement deserializeResultElements(String input, int index) throws Exception {
		ResultElement []array = deserializeResultElements(input);
		if (array == null)
			throw new Exception("Cannot index into null value");
		return array[index];
	}    

	private static void testTiming() throws Exception {
		long start = System.currentTimeMillis();
		long end = System.currentTimeMillis();
		System.out.println("Time: serialize ResultElem[] as object " + (end - start));
		start = System.currentTimeMillis();
		for(int i=0; i<10000;i++) {
			ResultElement elem1 = new ResultElement(3);
			ResultElement elem2 = new ResultElement(16);
			ResultElement elem3 = new ResultElement("abc1");
			ResultElement elem4 = new ResultElement("abc2");
			ResultElement elem5 = new ResultElement("abc3");
			ResultElement elem6 = new ResultElement("abc4");
			ResultElement elem7 = new ResultElement("abc5");
			ResultElement elem8 = new ResultElement("abc6");
			ResultElement temp[] = new ResultElement[] {elem1,elem2,elem3,elem4,elem5,elem6,elem7,elem8};
			String s = serialize(temp);
			deserializeResultElements(s);
		}
		end = System.currentTimeMillis();
		System.out.println("Time: serialize ResultElem[] not as object " + (end - start));
		
		start = System.currentTimeMillis();
		for(int i=0; i<10000;i++) {
			Pattern p = Pattern.compile(".*(ab)c*(cd)");
			Matcher m = p.matcher("xxxyyyyyabc def xc asdfasd this is a long string abccd");
			if(m.matches()) {
				String tempResult = m.group(0);
				// m.group(0) is always the complete string
				tempResult = tempResult + " " + m.group(1);
				result = tempResult;
			}
		}
		end = System.currentTimeMillis();
		System.out.println("Time: exeucting regex repeatedly " + (end - start));
		
		start = System.currentTimeMillis();
		for(int i=0; i<10000;i++) {
			String temp = "xxxyyyyyabc def xc asdfasd this is a long string abccd";
			String x[] = new String[] {"abc def fhi","White House", "John F. Kennedy", "Ronald Reagan", "Bill Clinton"};
			String tempResult = serialize(x);
			resultStrings= deserializeStrings(tempResult);			
		}
		end = System.currentTimeMillis();
		System.out.println("Time: decoding strings " + (end - start));
	}
}

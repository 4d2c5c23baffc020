/*
 * Reads a UTF-8 text file into a list of lines, and can turn those lines into a key-to-value map
 * split at a separator character. Both methods return null when the path is null or empty or the
 * file cannot be opened or read.
 */
package com.beldevel.bvr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiscBvrUtils {
	
	public static Map<String, String> readMapFile(String path, char c, String inResourcePackage) {
		
		List<String>		      lines = readLinesInFile(path, inResourcePackage);
		if (lines == null) return null;
		Map<String, String>       mapping = new HashMap<String, String>();
		for (String line : lines) {
		
			String	trimmedString = line.trim();
			
			// Split at the first separator character: the key is what comes before it,
			// the trimmed rest of the line is the value.
			
			int	n = trimmedString.indexOf(c);
			// A separator at index 0 (empty key) or absent (-1) skips the line. With '=', the line
			// " a = b " trims to "a = b", giving key "a " with its space kept and value "b". A
			// repeated key keeps the last value.
			if (n > 0) mapping.put(trimmedString.substring(0,n), trimmedString.substring(n+1).trim());
		}
		return mapping;
	}

	public static List<String> readLinesInFile(String path, String inResourcePackage) {
	    if (path == null || path.length() == 0) { return null; }
		
		LineNumberReader	fileByLine = null;
		try { 
			FileInputStream input = new FileInputStream(new File(path));
			fileByLine = new LineNumberReader(new InputStreamReader(input, "UTF-8"));
			
			List<String>      lines = new ArrayList<String>();
			
			String line;
			while ((line = fileByLine.readLine()) != null) { lines.add(line); }
				
			return lines;
			
		} catch (IOException io) {
			// Do nothing
		} finally {
			// Ignore these errors
			if (fileByLine != null) {
				try { fileByLine.close(); } catch (Exception imp) { imp.printStackTrace(); } }
		}
		// Reached only after an IOException, so callers get null both for a missing file and for a
		// failed read.
		return null; 
	}

}  // EOF

package com.beldevel.dev2waldo.devisor.util;

import com.beldevel.dev2waldo.devisor.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities when working with I/O
 */
public class IoUtils {	
	private static final String TRIPLE_EXCHANGE_FILE_PATH = "temp.rdf";

	private static final Logger logger = LoggerFactory.getLogger(IoUtils.class);
	static {
		Configuration.configureLog4j();

	}

	/**
	 * Always writes to the fixed relative path "temp.rdf" in the working directory. Any earlier
	 * file there is deleted first, so each call replaces the previous exchange file.
	 */
	public static File saveToTriplesExchangeFile(String rdf) throws IOException {
		removeTempFile();
		File f = new File(TRIPLE_EXCHANGE_FILE_PATH);
		f.createNewFile();
		logger.trace("Created a temporary file: {}", f.getAbsolutePath());
		FileUtils.write(f, rdf, StandardCharsets.UTF_8);
		return f;	
	}

	/**
	 * Writes the contents to a temporary rdf file with a certain prefix.
	 * @param prefix The file name prefix. It will form the start of the file
	 * name.
	 * @param contents The contents of the file
	 * @return The path to the saved file
	 */
	public static String saveToTemporaryRdfFile(String prefix, String contents) throws IOException {
		File f = File.createTempFile(prefix, ".rdf");
		FileUtils.write(f, contents, StandardCharsets.UTF_8);
		return f.getAbsolutePath();
	}
	
	/**
	 * Removes only the fixed exchange file. Files made by saveToTemporaryRdfFile are left in
	 * place.
	 */
	public static void removeTempFile() {
		File f = new File(TRIPLE_EXCHANGE_FILE_PATH);
		if (f.exists()) {
			f.delete();
		}
	}

}

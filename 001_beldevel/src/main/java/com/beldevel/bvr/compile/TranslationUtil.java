/*
 * Reads text from a URL or a local file into a String using a resolved character set, writes
 * strings to files, wraps saved files as BaseSource, picks unused temporary file paths and deletes
 * translated files. The URL reader accepts only text content, takes the charset from the
 * Content-Type header or falls back to the caller's default and then UTF-8, and grows its buffer
 * when the server gives no length. Local reads are capped by LOCAL_FILE_BYTE_LIMIT. The read and
 * save methods throw on failure, while createBaseSource and cleanupTranslatedFiles only log.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.LoggerInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;

public class TranslationUtil {
	/**
	 * Set the byte size limit for reading local files.  
	 */
	public static int LOCAL_FILE_BYTE_LIMIT = 1000000;
	
	public static String readFile(URL location, String defaulCharSet) throws Exception {
		if (location == null) {
			throw new Exception("Cannot open connection to a null location");
		}
		URLConnection conn = location.openConnection();

		String contentType = conn.getContentType();
		InputStream stream = null;
		String charSet = null;
		int segmentSize = 80 * 1024;
		boolean isMaxSize = false;
		int sizeLimitCheckCount = 0;
		int bytesRead = 0;
		byte[] bytes = null;
		
		// Sanity checks
		int size = conn.getContentLength();
		if (contentType != null) {
			if (!contentType.startsWith("text/") && !contentType.equals("content/unknown")) {
				// Before give up...
				conn.getInputStream().close();
				throw new IOException("Expecting a text file, but the input content type is ***" + contentType + "***");
			}
			charSet = extractCharSetFromContentType(contentType);
		}
		// The charset is chosen in this order: the charset parameter of the header, then
		// defaulCharSet if non-empty, then UTF-8.
		if (charSet == null) {
			if (defaulCharSet == null || defaulCharSet.length() == 0) {
				charSet = "UTF-8"; // A guess
			} else {
				charSet = defaulCharSet;
			}
		}
		
		// Unknown length: start with one segment and grow the buffer as needed
		if (size < 0) {
			// With an unknown length the buffer starts at 81920 bytes and doubles each time it
			// fills: 81920, 163840, 327680, 655360, 1310720. The fifth fill throws, so a stream of
			// 1310720 bytes or more fails even if it would end there.
			size = segmentSize;
			isMaxSize = false;
		} else {
			isMaxSize = true;
		}
		
		InputStream bareStream = conn.getInputStream();
		stream = new BufferedInputStream(bareStream);
		bytes = new byte[size];
		bytesRead = 0;

		try {
			while (bytesRead < size) {
				int readCount = stream.read(bytes, bytesRead, bytes.length - bytesRead);
				if (readCount == -1) {
					break;
				}
				bytesRead += readCount;
				// With a known length the loop stops once that many bytes are in, and any extra
				// bytes on the stream are never read.
				if (!isMaxSize && bytesRead == size) {
					sizeLimitCheckCount += 1;
					if (sizeLimitCheckCount > 4) {
						throw new Exception("Input exceeded size limit");
					}
					size *= 2;
					byte[] newBytes = new byte[size];
					// size >> 1 is the old buffer length, so exactly the filled part is copied.
					System.arraycopy(bytes, 0, newBytes, 0,  size >> 1);
					bytes = newBytes;
				}
			}
		} finally {
			if (stream != null) {
				stream.close();
			}
			if (bareStream != null) {
				bareStream.close();
			}
		}

		// A short read is an error only when the length was announced. With growth, a stream
		// ending early is simply the whole text.
		if (isMaxSize && bytesRead != size) {
			throw new IOException("Only read " + bytesRead + " bytes; Expected " + size + " bytes");
		}
		// Decoding stops at bytesRead, which drops the unused tail of a grown buffer.
		return new String(bytes, 0, bytesRead, charSet);

	}

	public static String readFile(String localPath, String charSet) throws Exception {
		int bytesRead = 0;
		byte[] bytes = null;
		int size;

		if (localPath == null) {
			throw new Exception("Cannot not read from a file path that is null");
		}
		if (charSet == null || charSet.length() == 0) {
			charSet = "UTF-8";
		}

		File file = new File(localPath);

		// File.length gives 0 for a missing file, and the FileInputStream constructor below then
		// throws instead.
		long length = file.length();
		if (length > LOCAL_FILE_BYTE_LIMIT) {
			throw new Exception("Input exceeded size limit");
		}
		size = (int) length;

		bytes = new byte[size];
		FileInputStream fis = new FileInputStream(localPath);
		try {
			while (bytesRead < size) {
				int readCount = fis.read(bytes, bytesRead, bytes.length - bytesRead);
				if (readCount == -1) {
					break;
				}
				bytesRead += readCount;
			}
		} finally {
			fis.close();
		}

		// This catches a file that shrank between the length check and the read.
		if (bytesRead != size) {
			throw new Exception("Only read " + bytesRead + " bytes; Expected " + length + " bytes");
		}
		return new String(bytes, 0, bytesRead, charSet);
	}
	
	/**
	 * Any existing file at localPath is overwritten. Write errors propagate, but a failure on
	 * close is only logged, so log must be non-null in that case.
	 */
	public static void saveContent(String localPath, String content, String charSet, LoggerInterface log) throws Exception {
		if (localPath == null) {
			throw new Exception("Cannot save content to a null location");
		}
		if (content == null) {
			throw new Exception("Nothing to save to " + localPath);
		}
		if (charSet == null || charSet.length() == 0) {
			charSet = "UTF-8";
		}
		Writer out = null;
		
		try {
			out = new OutputStreamWriter(new FileOutputStream(localPath),charSet);
			out.write(content);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					String msg = "Failed to close file " + localPath;
					log.warn(msg);
					log.debug(TranslationUtil.class.getPackage().getName() + "#" + TranslationUtil.class.getName() + " " +
					msg);
				}
			}
		}
		
	}
	
	/**
	 * Returns null, after logging, both for a null path and when BaseSource construction throws.
	 */
	public static BaseSource createBaseSource(String localPath, LoggerInterface log) {
		if (localPath == null) {
			log.error("Cannot create BaseSource from null");
			log.debug(TranslationUtil.class.getPackage().getName() + "#" + TranslationUtil.class.getName() + " " +
			"Cannot create BaseSource from null");
			return null;
		}
		try {
			return new BaseSource(localPath);
		}
		catch (Exception e) {
			String msg = "Failed to create BaseSource from " + localPath;
			log.error(msg);
			log.debug(TranslationUtil.class.getPackage().getName() + "#" + TranslationUtil.class.getName() + " " +
			msg);
			return null;
		}
	}

	
	/**
	 * Probes vis1.bvr, vis2.bvr and so on in the temp directory and returns the first name not
	 * present. For example, if vis1 and vis2 exist the result ends in vis3.bvr. No file is
	 * created.
	 */
	public static String genTmpFilePath() {
		String tmpDir = System.getProperty("java.io.tmpdir"); // Standard Java property
		int index = 0;
		
		while (new File(tmpDir + File.separator + "vis" + (++index) + ".bvr").exists()) {
		}
		return tmpDir + File.separator + "vis" + index + ".bvr";
	}
	
	/**
	 * Paths whose files no longer exist are skipped, and a failed delete only produces a warning.
	 */
	public static void cleanupTranslatedFiles(HashSet<String> translFilePaths, LoggerInterface log) {
		if (translFilePaths == null) {
			return;
		}
		for (String translFile : translFilePaths) {
			File file = new File(translFile);
			if (file.exists()) {
				if (!file.delete()) {
					log.warn("Failed to remove tranlsated file " + translFile);
				}
			}
		}
	}
	
	/**
	 * For "text/plain; charset=ISO-8859-1" the text after "=" up to the next ";" or the end is
	 * trimmed, giving "ISO-8859-1". It returns null when there is no charset or no "=" after it.
	 */
	private static String extractCharSetFromContentType(String contentType) {
		String charSet = null;
		
		int index = contentType.indexOf("charset");
		if (index > 0) {
			
			index = contentType.indexOf("=", index);
			if (index > 0) {
				
				int endIndex = contentType.indexOf(";", index);
				if (endIndex < 0) {
					charSet = contentType.substring(index + 1).trim();
				} else {
					charSet = contentType.substring(index + 1, endIndex).trim();
				}
			}
		}
		
		return charSet;
		
	}
}

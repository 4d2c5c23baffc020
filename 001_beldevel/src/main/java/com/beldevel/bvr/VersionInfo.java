/*
 * Loads a three-part version string once, when the class initializes. The first 256 bytes of the
 * version.properties classpath resource are read, and the text after the first, second and third
 * '=' up to each newline becomes maj, minor and rel. Any value that cannot be found stays "-1".
 */
package com.beldevel.bvr;

import java.io.InputStream;

/**
 * This class has package private data for major, minor, and release
 * of the version information
 */
public class VersionInfo {

	static String maj = "-1";
	static String minor = "-1";
	static String rel = "-1";

	static {
		init();
	}
	
	private static void init() {
		
		InputStream is = null;
	
		try {
			byte[] b = new byte[256];
			is = VersionInfo.class.getClassLoader().getResourceAsStream("version.properties");
			// A missing resource gives a null stream, and an empty one makes numRead -1 so the
			// String constructor throws; both are caught, leaving "-1.-1.-1". Keys are ignored:
			// "a=2\nb=5\nc=1" yields "2.5.1".
			int numRead = is.read(b, 0, 256);
			String av = new String(b, 0, numRead);
			
			int mindex = av.indexOf("=");
			int hindex = av.indexOf("\n", mindex);
			if (mindex >= 0) {
				if (hindex >= 0) {
					maj = av.substring(mindex + 1, hindex).trim();
					
					mindex = av.indexOf("=", hindex);
					if (mindex >= 0) {
						hindex = av.indexOf("\n", mindex);
						if (hindex >= 0) {
							minor = av.substring(mindex + 1, hindex).trim();
							
							mindex = av.indexOf("=", hindex);
							if (mindex >= 0) {
								hindex = av.indexOf("\n", mindex);
								if (hindex < 0) {
									rel = av.substring(mindex + 1).trim();
								} else {
									rel = av.substring(mindex + 1, hindex).trim();
								}
							}
						}
					}
				}
			}		
			
		} catch (Exception e) {
			System.err.println("Failed to read version information");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					System.err.println("Failed to close input stream while reading version info");
				}
			}
		}
		
	}
	
	public static String getVersion() {
		return maj + "." + minor + "." + rel;
	}

}

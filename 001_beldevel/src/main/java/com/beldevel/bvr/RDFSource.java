package com.beldevel.bvr;

import com.beldevel.bvr.compile.BaseHandler;
import com.beldevel.bvr.thing.BaseWorld;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.w3c.dom.Document;

/**	Input source for RDF files
 * Gains access to an RDF file. The RDF is downloaded when the source is parsed, a DOM is created
 * or an input stream is requested.
 */
public class RDFSource extends BaseSource implements Cloneable {
	
	/**
	 * May be null. getDOM and getInputStream then throw BaseException, while parse uses the
	 * handler's factory instead.
	 */
	private ThingFactory	thingFactory;
	
	// ******************************** Constructors
		
	/**	Constructor
	 * Create a new RDF source based on a file.
	 * @param path  path to the file.
	 * @param thingFactory  A factory for creating things.
	 */
	public RDFSource (String path, ThingFactory thingFactory) throws BaseException 
	{ super(path); this.thingFactory = thingFactory; }

	
	/**	Constructor
	 * Create a new RDF source based on a URL.
	 * @param uri  URI of the file.
	 * @param thingFactory  A factory for creating things.
	 */
	public RDFSource (URL uri, ThingFactory thingFactory) throws BaseException 
	{ super(uri); this.thingFactory = thingFactory; }

	
	/**	Constructor
	 * Create a new RDF source based on a jar file entry.
	 * @param jarFile  JAR file itself.
	 * @param name  The "directory" path inside the jar file.
	 * @param thingFactory  A factory for creating things.
	 */
	public RDFSource (JarFile jarFile, String name, ThingFactory thingFactory) throws BaseException
	{ super(jarFile, name); this.thingFactory = thingFactory; }

	
	/**	Constructor
	 * Create a new RDF source based on an input stream.
	 * @param inputStream  Actual input stream.
	 * @param id  Object identifying the stream; used when comparing sources.
	 * @param thingFactory  A factory for creating things.
	 */
	public RDFSource (InputStream inputStream, Object id, ThingFactory thingFactory) throws BaseException
	{ super(inputStream, id); this.thingFactory = thingFactory; }


	public Object clone () throws CloneNotSupportedException {
		
		RDFSource  rdfSource = (RDFSource)super.clone();
		
		return rdfSource;
	}

	public void setThingFactory (ThingFactory thingFactory) { this.thingFactory = thingFactory; } 
	/**	parse
	 * Download the RDF and make it available to the world. 
	 */
	public void parse (SAXParser saxParser, BaseHandler handler) throws BaseException {

		handler.setDocumentSourceNamespace(location);
		handler.getThingFactory().getWorld().downloadRDF(getUntransformedInputStream(), location);  // May throw an exception
	}


	public Document getDOM () throws BaseException {

		DocumentBuilder	documentBuilder = null;
		try {
			// Builder creation is serialized on BaseSource.class, because JAXP factories are not
			// guaranteed to be thread-safe.
			synchronized (BaseSource.class) {
				if (documentBuilderFactory == null)
					throw new BaseException("BaseSource", "DOM generation failed because there is no DOM document builder factory.");
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			}
		} catch (ParserConfigurationException e) {
			// A configuration failure is logged and yields null instead of throwing.
			error("DOM generation", e, null);
			return null;
		}

		// Download the RDF into the world, then convert the imported statements into a DOM.
		
		if (thingFactory == null)
			throw new BaseException("BaseSource", "DOM generation failed because there is no thing factory.");

		BaseWorld	world = thingFactory.getWorld();
		// Every call downloads the RDF into the world again.
		world.downloadRDF(getUntransformedInputStream(), location);  // May throw an exception
		Document	document = documentBuilder.newDocument();
		world.convertImportedStatements(document);
		return document;
	}


	public InputStream getInputStream () throws BaseException {

		if (thingFactory == null) throw new BaseException("BaseSource", "An RDF file could not be processed because there is no thing factory.");

		// Download the RDF into the world and return the imported statements as text.
		
		BaseWorld	world = thingFactory.getWorld();
		world.downloadRDF(getUntransformedInputStream(), location);  // May throw an exception

		// Wraps the imported statements in a single root element, so the text forms one XML
		// document.
		StringBuilder stringBuilder = new StringBuilder("<BaseVISor>");
		world.displayImportedStatements(stringBuilder);
		stringBuilder.append("</BaseVISor>");

		// Encoded with the platform default charset, so readers must decode with the same charset.
		return new ByteArrayInputStream(stringBuilder.toString().getBytes());
	}


	/**	equals
	 */
	public boolean equals (Object other) {
		
		// Compares by the first source kind this instance has, in the order stream, jar, URL,
		// file. A stream without an id, or a jar without an entry, never equals anything.
		if (other == null || !(other instanceof RDFSource)) return false;
		RDFSource	otherRDF = (RDFSource)other;
		if (inputStream != null) {
			if (inputStreamObject != null) return inputStreamObject.equals(otherRDF.inputStreamObject);
			else return false;
		} else if (jar != null) {
			if (entry != null) return entry.equals(otherRDF.entry); 
			else return false;
		} else if (url != null) return url.equals(otherRDF.url);
		else if (file != null) return file.equals(otherRDF.file);
		else return false;
	}
	

	public String toString () {

		StringBuilder sb = new StringBuilder("RDF Source");
		if (inputStream != null) sb.append(" from an input stream.");
		else if (jar != null) sb.append(" from entry " + entry + " in a jar file.");
		else if (url != null) sb.append(" from Internet location " + url);
		else sb.append(" from " + file);

		return sb.toString();
	}


}  // EOF

package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.RDFSource;
import com.beldevel.bvr.thing.Abbr;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * <p>
 * This class is required to create an RDF Source. It represents content that
 * is construed as a transform, except it does not have any transforms.
 * </p>
 */
public class ParsedRDF extends ParsedTranslate {
	
	// --------------------------------------------------- Constructor ----
	
	/**
	 * <p>
	 * This constructor creates a ParsedRDF
	 * </p>
	 * @param parser A reference to the parser
	 */
	public ParsedRDF(BaseParser parser) {
		super(parser,null,"rdf");
	}

	// -------------------------------------------------- Methods -----------

	/**
	 * <p>
	 * This method is needed to implement entities declarations.
	 * The cloned object must not have
	 * any ablity to modify the stack to which it belongs.
	 * </p>
	 * @return A reference to an independent ParsedRDF 
	 */
	public Object clone() {
		return (ParsedRDF)super.clone();
	}
	
	/**
	 * <p>
	 * ParsedRDF objects have no transform and this method returns false.
	 * </p>
	 * @return false
	 */
	public boolean isRdfTransform() { return false; }

	/**
	 * <p>
	 * This method sets the content of the declaration and wraps it in an
	 * RDF element that declares the given prefixes.
	 * </p>
	 * @param buffer A character buffer that holds the content. It can be
	 *               null.
	 * @param abbrList A map of abbreviations, which can be null 
	 */
	public void setContent(StringBuilder buffer, 
							Map<String, Abbr> abbrList) {
		if (buffer != null) {
			// Content is trimmed, and content that is empty after trimming counts as no content.
			xmlContent = buffer.toString().trim();
			if (xmlContent.length() == 0) { xmlContent = null; }
		}

		// -------------------------------------------------- Error Checking --
		if (xmlContent == null || xmlContent.startsWith("<")) {
		}
		else {
			error("An RDF directive must have XML content");
			this.xmlContent = null;
			return;			
		}
		
		// ------------------------------- Find the Prefix used for RDF ---------
		String prefix = null;
		// This looks for the abbreviation bound to the standard RDF syntax namespace, and the
		// first match wins. A null or empty abbreviation name means the default namespace, giving
		// the prefix "".
		if (abbrList != null) {
			for (String abbrName : abbrList.keySet()) {
				Abbr abbr = abbrList.get(abbrName);
				if (abbr.getText().equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#")) {
					if (abbrName != null && abbrName.length() > 0) {
						prefix = abbrName + ":";
					}
					else {
						prefix = "";
					}
					break;
				}
			}
		}
		// Without an abbreviation for that namespace, the content is cleared, so getSource will
		// throw.
		if (prefix == null) {
			error("An RDF directive must use the RDF namespace.");
			xmlContent = null;
			return;
		}

		
		// The content is wrapped in an RDF root that declares every abbreviation. With the prefix
		// "rdf", the result is "<rdf:RDF …>content</rdf:RDF>".
		StringBuilder extraBuffer = new StringBuilder();
		extraBuffer.append('<').append(prefix).append("RDF");
		Abbr.displayPrefixDeclarations(abbrList, extraBuffer," ");
		extraBuffer.append('>').append(this.xmlContent);
		extraBuffer.append("</").append(prefix).append("RDF>");

		this.xmlContent = extraBuffer.toString();
	}



	/**
	 * <p>
	 * This method generates a description of this object for debugging and
	 * research printouts.
	 * </p>
	 * @param descBuffer Contains a description of this element.
	 * @param indent Intended indentation of this element
	 */
	public void display(StringBuilder descBuffer, String indent) {
		descBuffer.append(indent);
		if (xmlContent != null) {
			descBuffer.append("Embedded RDF content");
		}
		else {
			descBuffer.append("Invalid RDF directive");
		}
	}

	/**
	 * An RDF directive writes nothing in the XML depiction.
	 */
	@Override
	public void displayXML(StringBuilder descBuffer, String indent) {

	}

	// -------------------------- Methods that concern the content ---------
	
	/**
	 * <p> A ParsedRDF does not have any transforms. All of the work to 
	 * create a source is done within the class.
	 * </p>
	 * @param config A source configuration for any sources
	 * @return A source object
	 * @throws BaseException if there is no valid content or an error is
	 *         detected in the XML content.
	 */
	public BaseSource getSource(Configuration config) 
								throws BaseException
	{
		BaseSource source = null;
		if (xmlContent != null) {
			try {
				ByteArrayInputStream stream = 
					new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
				source = new RDFSource(stream, xmlContent, parser.getThingFactory());
			}catch(Exception e) {
				error("Unable to parse an RDF directive due to: " + e);
			}
		}
		
		// This covers both missing content and a failed parse.
		if (source == null) {
			throw new BaseException("Compiler", 
									"Invalid RDF directive");
		}
		
		return source;
	}
		
	// -------------------- Methods to Test & Compare Transform Elements -----
	
	/**
	 * <p>
	 * This method allows one transform element to be compared against
	 * another.
	 * </p>
	 * @param obj An object that can be a transform element or subclass
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ParsedRDF) {
			ParsedRDF rdfDef = (ParsedRDF)obj;
			// Null content is never equal, even to itself, and it hashes to 0.
			if (xmlContent != null) {
				return (xmlContent.equals(rdfDef.xmlContent));
			}
			else {
				return false;
			}
		}
		else { return false;}
	}

	/**
	 * <p>
	 * This returns the hashcode of the content, which is zero if there is 
	 * no content.
	 * </p>
	 * @return A hashcode.
	 */
	public int hashCode() {
		return (xmlContent == null)? 0: xmlContent.hashCode();
	}
} // End of ParsedRDF

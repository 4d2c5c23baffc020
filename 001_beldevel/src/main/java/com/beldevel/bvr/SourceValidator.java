package com.beldevel.bvr;

import com.beldevel.bvr.compile.BaseHandler;
import com.beldevel.bvr.util.BaseLogger;

import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.validation.ValidatorHandler;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**	Class SourceValidator
 * Validate XML against a supplied XML schema. Validation failures are logged as errors;
 * fatal errors also throw an exception.
 */
public class SourceValidator extends DefaultHandler {

    private final static BaseLogger log = new BaseLogger(SourceValidator.class);

    protected Schema	  schema = null;
    protected Validator	  validator = null;
    /**
     * Set by the error callbacks during a validate call and read when that call returns.
     */
    protected boolean	  validationFailed = false;
    /**
     * Held only during construction or one validation, then reset to null. Callbacks outside that
     * window use a generic name.
     */
    protected String	  name = null;   // Used in validation error messages

    /**
     * When source is null, the validator stays null and every later validate returns false or
     * null. The schema is read from source.getInputStream.
     */
    public SourceValidator (BaseSource source) {
    	
	if (source == null) { log.error("Unable to validate XML due an unspecified XML schema"); return; }

	name = source.toString();
	validationFailed = false;
	try {
	    StreamSource    stream = new StreamSource(source.getInputStream());
	    SchemaFactory   factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	    
		schema = factory.newSchema(stream);
	    validator = schema.newValidator();
	    validator.setErrorHandler(this);
		
	} catch (Exception e) {
		
	    log.error("Unable to validate XML due to an error in the XML schema " + source + " due to: " + e);
	    validationFailed = true;
	}
	
	// Both are cleared on failure, so this instance never validates against a partly built schema.
	if (validationFailed) { schema = null; validator = null; }
	name = null; 
    }

    /** SourceValidator
     * Create a new schema validator using the supplied schema
     * @param uri   URI to the schema
     */
    public SourceValidator (URL uri) {
    	
	if (uri == null) { log.error("Unable to validate XML due an unspecified XML schema"); return; }
	name = uri.toString();
	validationFailed = false;
	try {
	    SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	    
		schema = schemaFactory.newSchema(uri);
	    validator = schema.newValidator();
	    validator.setErrorHandler(this);
		
	} catch (Exception e) {
		
	    log.error("Unable to validate XML due to an error in the XML schema " + name + " due to: " + e);
	    validationFailed = true;
	}
	
	if (validationFailed) { schema = null; validator = null; }
	name = null; 
    }

    /**	validate
     * Validate an XML source file. Return true if validation succeeded.
     * @param source   the source stream to read
     */
    public boolean validate (BaseSource source) {
    	
	// The name and failure flag are per-instance fields, so run only one validation at a time on
	// an instance.
	if (validator == null || source == null) return false;
	name = source.toString();  // Used in error messages
	validationFailed = false;
	// Non-fatal errors only set validationFailed, so validation continues but still returns false.
	try { validator.validate(new StreamSource(source.getInputStream())); 
    } catch (Exception e) {
        log.error("XML validation of " + name + " failed due to: " + e);
        validationFailed = true;
	}
    name = null; 
    return !validationFailed;
    }

    /**	validate
     * Validate a DOM. Return true if validation succeeded.
     * @param doc   the DOM to validate
     * @param sourceName  name to be used in error messages
     */
    public boolean validate (Document doc, String sourceName) {
    	
	if (validator == null || doc == null) return false;
	name = sourceName;  // Used in error messages
	if (name == null) name = "a DOM document";
	validationFailed = false;
	try { validator.validate(new DOMSource(doc)); 
    } catch (Exception e) {
        log.error("XML validation of " + name + " failed due to: " + e);
        validationFailed = true;
	}
    name = null; 
    return !validationFailed;
    }


	/**	validate
     * Return a validator handler for the schema that passes content and errors
     * on to the given document handler, or null if that is not possible.
     * @param handler   the document handler
     */
	public ValidatorHandler validate (BaseHandler handler) {
    
	// The returned handler reports errors to the given handler, not here, so validationFailed is
	// not touched.
	if (handler == null || schema == null) return null;
		
	try {
	    ValidatorHandler	contentHandler = schema.newValidatorHandler();
	    contentHandler.setContentHandler(handler);
	    contentHandler.setErrorHandler(handler);
	    return contentHandler;
		
	} catch (Exception e) {
	    log.error("XML validation of an XML document failed due to: " + e);
	    return null;
	}
    }

    /**	error
     * Handle an exception that occurred while validating the contents of the document.
     * @param exception   reported error
     */
    public void error (SAXParseException exception) {
    	
    // name is null when this callback runs outside a validate call.
    if (this.name == null) this.name = "an XML document";
    log.error("XML validation of " + name + " failed due to: " + exception);
    validationFailed = true;
    }

    /**	fatalError
     * Handle an exception that occurred while validating the contents of the document.
     * @param exception   reported error
     */
    public void fatalError (SAXParseException exception) throws SAXException {
    	
    if (this.name == null) this.name = "an XML document";
    log.error("XML validation of " + name + " failed due to: " + exception);
    validationFailed = true;
    // Throwing aborts the validation. The enclosing validate catches the exception and logs a
    // second line.
    throw new SAXException();
    }
	

}  // EOF

package com.beldevel.bvr;

import com.beldevel.bvr.compile.BaseHandler;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Pipe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A BaseVISor source of information, such as a specification or an assertion.
 * 
 */
public class BaseSource implements Cloneable {

    /**
     * A common log for BaseVISor sources.
     */
    protected static final BaseLogger log = new BaseLogger(BaseSource.class);

    /**
     * Signals whether or not this source is a script.
     */
    protected boolean isLanguage = false;

    /**
     * The file from which this source extracts its contents, or null if none such exists.
     */
    protected File file = null;

    /**
     * The URL from which this source extracts its contents, or null if none such exists.
     */
    protected URL url = null;

    /**
     * The jar file from which this source extracts its contents, or null if none such exists.
     */
    protected JarFile jar = null;

    /**
     * The jar file entry from which this source extracts its contents, or null if none such exists.
     */
    protected JarEntry entry = null;

    /**
     * The namespace of this source.
     */
    protected String location = "#";

    /**
     * The input stream from which this source extracts its contents, or null if none such exists.
     */
    protected InputStream inputStream = null;

    /**
     * The object from which the input stream was constructed.
     */
    protected Object inputStreamObject = null;

    /**
     * The XSLT script for transformations of this source, or null if none such exists().
     */
    protected Transformer transformer = null;

    /**
     * Signals this source has been transformed.
     */
    protected boolean isTransformed = false;

    /**
     * A transformer factory that references "com.icl.saxon.TransformerFactoryImpl" if possible, otherwise null;
     * created on first use.
     */
    private static TransformerFactory transformerFactory;

    /**
     * A DOM builder that references a valid natural factory instance if possible, otherwise null.
     */
    protected static DocumentBuilderFactory documentBuilderFactory;
    static {
        // setup document builder factory for generating DOMs
        try {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setCoalescing(true);
            documentBuilderFactory.setIgnoringComments(true);
            documentBuilderFactory.setIgnoringElementContentWhitespace(true);
            documentBuilderFactory.setValidating(false);
            documentBuilderFactory.setNamespaceAware(true);
            // keep external entities out of parsed documents
            try {
                // Turns off external entity expansion. A parser that rejects these features throws
                // ParserConfigurationException, which is swallowed, and the factory keeps its
                // defaults.
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignore) {
                // feature not supported by this parser
            }
        } catch (Exception ignore) {
            // Any failure leaves the factory null. getDOM then reports this as a BaseException,
            // rather than class loading failing.
            documentBuilderFactory = null;
        } catch (Error ex) {
            documentBuilderFactory = null;
        }
    }

    /**
     * Constructs this source.
     */
    public BaseSource() {
        // initialized by clone() or copy()
    }

    /**
     * Constructs a source from the given file.
     * 
     * @param fileName The address of a file.
     * @exception BaseException Thrown if the source can't be constructed.
     */
    public BaseSource(String fileName) throws BaseException {
        // The file must exist. location gets a trailing "#" so it can serve as a namespace prefix,
        // for example "file:/data/a.xml#".
        file = new File(fileName);
        String uriRef = file.toURI().toString();
        if (!file.exists()) {
            throw new BaseException("Configuration", "There is no file named " + uriRef);
        }

        location = uriRef + "#";
    }

    /**
     * Constructs a source from the given URL.
     * 
     * @param anURL The URL of a web page.
     * @exception BaseException Thrown if the source can't be constructed.
     */
    public BaseSource(URL anURL) throws BaseException {
        // URLs with a fragment or a query are rejected. An empty fragment, as in "x#", passes.
        // Unlike the other constructors, location here gets no "#" appended.
        String ref = anURL.getRef();
        String query = anURL.getQuery();

        if (ref != null && ref.length() > 0) {
            if (query != null) {
                throw new BaseException("Configuration", "Downloading a web page using a query \"?" + query
                        + "\" and fragment " + "\"#" + ref + "\" is not supported in the URL: " + anURL);
            }

            throw new BaseException("Configuration", "Downloading a web page using a fragment " + "\"#" + ref
                    + "\" is not supported in the URL: " + anURL);
        }

        if (query != null) {
            throw new BaseException("Configuration", "Downloading a web page using a query \"?" + query
                    + "\" is not supported in the URL: " + anURL);
        }

        url = anURL; // a reference

        location = anURL.toString();
    }

    /**
     * Constructs a source from the given jar file entry.
     * 
     * @param aJar A jar file to which this source will refer.
     * @param anEntry The name of a jar file entry.
     * @exception BaseException Thrown if the source can't be constructed.
     */
    public BaseSource(JarFile aJar, String anEntry) throws BaseException {
        jar = aJar;
        entry = jar.getJarEntry(anEntry);

        if (entry == null) {
            throw new BaseException("Configuration", "There is no file named " + anEntry + " in the specified "
                    + "jar file.");
        }

        location = "jar://" + aJar.getName() + "!" + anEntry + "#";
    }

    /**
     * Constructs a source from the given input stream.
     * 
     * @param anInputStream An input stream.
     * @param anObject The object that produced the input stream.
     * @exception BaseException Thrown if the source can't be constructed.
     */
    public BaseSource(InputStream anInputStream, Object anObject) throws BaseException {
        // location stays "#". anObject is kept so that equals and hashCode have something to
        // compare for stream sources.
        if (anInputStream == null) {
            throw new BaseException("Configuration", "Null input stream.");
        }
        // else

        inputStream = anInputStream;
        inputStreamObject = anObject;
    }

    /**
     * Constructs a source from the given script and file.
     * 
     * @param fS The XSLT script file.
     * @param aS The input file.
     * @exception BaseException Thrown if the source can't be constructed.
     */
    public BaseSource(BaseSource fS, BaseSource aS) throws BaseException {
        // fS must have been flagged with setLanguageFlag. The fields of aS are copied by
        // reference, so both sources share any input stream.
        if (!fS.isLanguage()) {
            throw new BaseException("Configuration", new StringBuilder().append("Request to translate ")
                    .append(aS).append(" denied because ").append(fS).append(" is not an").append(" XSLT script.")
                    .toString());
        }
        // else

        file = aS.file;
        url = aS.url;
        jar = aS.jar;
        entry = aS.entry;
        location = aS.location;
        inputStream = aS.inputStream;
        inputStreamObject = aS.inputStreamObject;

        // The factory is created on first use, and a failure leaves it null for a retry by the
        // next call. Setting the system property is process-wide and affects every later
        // TransformerFactory.newInstance call in the JVM.
        if (transformerFactory == null) {
            try {
                System.setProperty("javax.xml.transform.TransformerFactory",
                        "com.icl.saxon.TransformerFactoryImpl");
                transformerFactory = TransformerFactory.newInstance();
            } catch (Exception ignore) {
                transformerFactory = null;
            } catch (Error ex) {
                transformerFactory = null;
            }
        }

        try {
            // newTransformer runs under the class lock, the same lock getDOM takes for the
            // document builder factory.
            synchronized (BaseSource.class) {
                if (transformerFactory == null) {
                    throw new BaseException("Configuration", "Unable to construct a transformer because there "
                            + "is no transformer factory available.");
                }
                // If fS itself has a transformer, this reads fS's transformed output rather than
                // its raw text.
                StreamSource xslt = new StreamSource(fS.getInputStream());

                transformer = transformerFactory.newTransformer(xslt);
            }
        } catch (TransformerConfigurationException ex) {
            throw new BaseException("Configuration", "Unable to construct a transformer due to: " + ex);
        }
    }

    /**
     * Returns a replica of this source.
     * 
     * @return A replica of this source.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: streams, jar, transformer and flags are shared, and isTransformed keeps
        // its current value.
        return super.clone();
    }

    /**
     * Sets the thing factory for this source.
     * 
     * @param a The thing factory for this source.
     */
    public void setThingFactory(ThingFactory a) {
        // subclasses may override this method
    }

    /**
     * Returns the namespace for this source.
     * 
     * @return The namespace for this source.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the namespace for this source.
     * 
     * @param aLocation A namespace.
     */
    public void setLocation(String aLocation) {
        // A null argument resets location to "#", so location is never null.
        if (aLocation == null) {
            location = "#";
        } else {
            location = aLocation;
        }
    }

    /**
     * Returns true if this source is a script.
     * 
     * @return True if this source is a script.
     */
    public boolean isLanguage() {
        return isLanguage;
    }

    /**
     * Declares that this source is a script.
     */
    public void setLanguageFlag() {
        isLanguage = true;
    }

    /**
     * Parses the contents of this source and forwards it to a handler.
     * 
     * @param aParser An XML parser with which to parse this source; not used if a transformer exists.
     * @param aHandler A handler for SAX events.
     * @exception BaseException Thrown if the source can't be parsed.
     */
    public void parse(SAXParser aParser, BaseHandler aHandler) throws BaseException {
        // The namespace is set before parsing, so the handler has it from the first event.
        aHandler.setDocumentSourceNamespace(location);

        // A transformed source can be consumed only once. isTransformed is set before
        // transforming, so a failed transform also blocks a retry. error always throws, so a
        // second call stops here.
        if (transformer != null) {
            if (isTransformed) {
                error("Attempt to retransform a source.", null, aHandler);
            }
            isTransformed = true;

            try {
                StreamSource source = new StreamSource(getUntransformedInputStream());
                transformer.transform(source, new SAXResult(aHandler));
            } catch (TransformerException ex) {
                error("Transformation", ex, aHandler);
            }
            // aParser is not used when a transformer exists.
            return; // success
        }
        // else use normal parsing

        try {
            // The generic Exception catch comes last, so SAX and I/O failures keep their own
            // context labels.
            aParser.parse(new InputSource(getUntransformedInputStream()), aHandler);
        } catch (SAXException ex) {
            error("XML parse", ex, aHandler);
        } catch (IOException ex) {
            error("I/O", ex, aHandler);
        } catch (Exception ex) {
            error("Exception", ex, aHandler);
        }
    }

    /**
     * Returns a DOM representation of this source.
     * 
     * @return A DOM representation of this source
     * @exception BaseException The DOM can't be returned
     */
    public Document getDOM() throws BaseException {

        if (transformer != null) {
            if (isTransformed) {
                error("Attempt to retransform a source.", null, null);
            }
            isTransformed = true;

            try {
                DOMResult domResult = new DOMResult();
                StreamSource source = new StreamSource(getUntransformedInputStream());
                transformer.transform(source, domResult);

                return domResult.getNode().getOwnerDocument();
            } catch (Exception ex) {
                error("Transformation", ex, null);
            }
            return null;
        }
        // else use normal parsing

        try {
            DocumentBuilder documentBuilder;
            // the shared factory is used under the class lock
            synchronized (BaseSource.class) {
                if (documentBuilderFactory == null) {
                    throw new BaseException("BaseSource", "DOM generation failed because there is "
                            + "no DOM builder factory.");
                }
                documentBuilder = documentBuilderFactory.newDocumentBuilder();
            }
            // Each call gets its own builder; only the shared factory access is locked.
            return documentBuilder.parse(new InputSource(getUntransformedInputStream()));
        } catch (SAXException ex) {
            error("XML parse", ex, null);
        } catch (IOException ex) {
            error("I/O", ex, null);
        } catch (ParserConfigurationException ex) {
            error("DOM generation", ex, null);
        }

        return null;
    }

    /**
     * Returns the input stream contained in this source.
     * 
     * @return The input stream contained in this source.
     * @exception BaseException The stream can't be returned.
     */
    public InputStream getInputStream() throws BaseException {
        if (transformer != null) {
            if (isTransformed) {
                error("Attempt to retransform a source.", null, null);
            }
            isTransformed = true;

            final Pipe pipe = new Pipe();

            final StreamSource stream = new StreamSource(getUntransformedInputStream());
            final StreamResult result = new StreamResult(pipe.getOutputStream());

            // The transformation runs on its own thread and writes into the pipe while the caller
            // reads from the pipe's input end. Errors there are only logged.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        transformer.transform(stream, result);
                        pipe.closeOutputStream();
                    } catch (TransformerException ex) {
                        log.error("Transformation error: " + ex);
                    }
                }
            };

            thread.start();

            return pipe.getInputStream();

        }
        // else use normal parsing
        return getUntransformedInputStream();
    }

    /**
     * Returns the untransformed input stream contained in this source.
     * 
     * @return The untransformed input stream contained in this source.
     * @exception BaseException The stream can't be returned.
     */
    protected InputStream getUntransformedInputStream() throws BaseException {
        // Lookup order is input stream, jar entry, URL, then file. A stored input stream is
        // returned as the same object each time, while the other kinds open a fresh stream on
        // every call.
        if (inputStream != null) {
            return inputStream;
        } // else inputStream is null so get stream another way

        if (jar != null) {
            try {
                return jar.getInputStream(entry);
            } catch (IOException ex) {
                throw new BaseException("Configuration", "Unable to extract " + entry
                        + " from the specified jar file.");
            }
        } // else get the stream another way

        if (url != null) {
            try {
                return url.openStream();
            } catch (IOException ex) {
                throw new BaseException("Configuration", "Unable to connect to " + url);
            }
        } // else get the stream another way

        // assume this source contains only a file name
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            throw new BaseException("Configuration", "Unable to find the file " + file);
        }
    }

    /**
     * Transforms this source.
     * 
     * @return The transformed source.
     */
    public BaseSource transform() {
        // Buffers the whole transformed output in memory and wraps it in a new stream-backed
        // source with the same location. On failure it logs and returns this, already marked
        // transformed.
        if (transformer == null) {
            return this;
        }

        if (isTransformed) {
            log.error("Attempt to retransform a source.");
            return this;
        }
        isTransformed = true;

        try {
            InputStream untransformed = getUntransformedInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(output);
            transformer.transform(new StreamSource(untransformed), result);

            byte[] buf = output.toByteArray();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buf);
            // The output buffer becomes the identity object, so the result equals only sources
            // built from that same buffer.
            BaseSource transformed = new BaseSource(byteStream, output);
            transformed.setLocation(location);

            return transformed;
        } catch (Exception ex) {
            log.error("Transformation error: " + ex);
        }

        return this;
    }

    /**
     * Handles processing errors.
     * 
     * @param context The context in which the error occurred.
     * @param e The exception thrown.
     * @param aHandler A BaseVISor handler of the current transaction.
     * @exception BaseException Thrown if the source can't be parsed.
     */
    public void error(String context, Exception e, BaseHandler aHandler) throws BaseException {
        StringBuilder sB = new StringBuilder(context);
        sB.append(" error");

        if (aHandler != null) {
            int lN = aHandler.getLineNumber();
            if (lN > 0) {
                sB.append(" at line ").append(lN);
            }
        }

        if (inputStream != null) {
            sB.append(" of an input stream.");
        } else if (jar != null) {
            sB.append(" of " + entry + " in a jar file.");
        } else if (url != null) {
            sB.append(" of Internet location " + url);
        } else {
            sB.append(" of " + file);
        }

        if (e != null) {
            sB.append(": ").append(e);
        }

        String msg = sB.toString();

        log.error(msg);

        if (aHandler != null) {
            aHandler.error(msg);
        }

        throw new BaseException("BaseSource", msg);
    }

    /**
     * Returns a copy of this source.
     * 
     * @return A new instance of this source.
     */
    public BaseSource copy() {
        // Stream-backed sources give null because a stream can't be read twice. The copy shares
        // the transformer but starts with isTransformed false.
        if (inputStream != null) {
            return null; // can't copy an input stream
        }

        BaseSource copy = new BaseSource();
        copy.file = file;
        copy.url = url;
        copy.jar = jar;
        copy.entry = entry;
        copy.location = location;
        copy.transformer = transformer;

        return copy;
    }

    /**
     * Returns true if this source and the argument source refer to the same item.
     * 
     * @param rhs An object against which the equality of this source is to be determined.
     * @return True if this source and the argument source refer to the same item.
     */
    @Override
    public boolean equals(Object rhs) {
        // Branches follow the same priority as getUntransformedInputStream, and only this source's
        // kind decides which fields are compared.
        if ((rhs == null) || !(rhs instanceof BaseSource)) {
            return false;
        }
        BaseSource source = (BaseSource) rhs;

        if (inputStream != null) {
            // Stream sources are equal only when their originating objects are equal. Without one,
            // a stream source equals nothing, not even itself.
            if (inputStreamObject != null) {
                return inputStreamObject.equals(source.inputStreamObject);
            }
            // else
            return false;
        }
        // else

        if (jar != null) {
            // a JarEntry is equal only to itself: compare the jar's and the entry's names
            if (entry == null || source.entry == null || !entry.getName().equals(source.entry.getName())
                    || !jar.getName().equals(source.jar.getName())) {
                return false;
            }
            // else
            return true;
        }
        // else

        if (url != null) {
            // URLs are compared as strings because URL.equals may resolve host names.
            return source.url != null && url.toString().equals(source.url.toString());
        }
        // else

        if (file != null) {
            return file.equals(source.file);
        }
        // else

        return false;
    }

    /**
     * Returns the hash code of this item.
     * 
     * @return The hash code of this item.
     */
    @Override
    public int hashCode() {
        // Mirrors the branches of equals. A jar entry's hash comes from its name, matching the
        // name comparison there.
        if (inputStream != null) {
            if (inputStreamObject == null) {
                return 0;
            }
            // else
            return inputStreamObject.hashCode();
        }
        // else

        if (jar != null) {
            if (entry == null) {
                return 0;
            }
            // else
            return entry.hashCode();
        }
        // else

        if (url != null) {
            return url.toString().hashCode();
        }
        // else

        if (file != null) {
            return file.hashCode();
        }
        // else

        return 0;
    }

    /**
     * Returns a string representation of this source.
     * 
     * @return A string representation of this source.
     */
    @Override
    public String toString() {
        // For example: "Source (file:/data/a.xml#) will be transformed from /data/a.xml".
        StringBuilder sB = new StringBuilder("Source (");
        sB.append(location).append(")");

        if (transformer != null) {
            sB.append(" will be transformed");
        }

        if (inputStream != null) {
            sB.append(" from an input stream.");
        } else if (jar != null) {
            sB.append(" from entry " + entry + " in a jar file.");
        } else if (url != null) {
            sB.append(" from Internet location " + url);
        } else {
            sB.append(" from " + file);
        }

        return sB.toString();
    }

    /**
     * Returns the file from which this source extracts its contents, or null if none such exists.
     * 
     * @return The file from which this source extracts its contents, or null if none such exists.
     */
    public File getFile() {
        return file;
    }

    /**
     * Returns the URL from which this source extracts its contents, or null if none such exists.
     * 
     * @return The URL from which this source extracts its contents, or null if none such exists.
     */
    public URL getURL() {
        return url;
    }

}

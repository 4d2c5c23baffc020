/*
 * Compiles a rule document into a BaseFactory: the source is parsed, its translate sections and
 * its include items are parsed into the same ParsedDocument, their statements are asserted into
 * the BaseWorld, and the document is then compiled. Every public compile method leads into
 * compile(BaseSource, boolean, Attributes[], ParsedDocument). That method refuses reentry through
 * compilationInProgress and turns any exception into a NullFactory carrying it. Each step resets
 * errorCount first and adds it to one running total afterwards, and a nonzero total fails the
 * whole compile. Temporary files from boxTurtle translation are tracked in translatedFiles and
 * deleted when the compile ends.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.SupportedOwl2Syntices;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.thing.BaseWorld;
import com.beldevel.bvr.thing.ThingObserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;

public class BaseCompiler extends BaseParser {

    private final static String CLSNAME = BaseCompiler.class.getName();
    private final static String ENTAIL_EXCLUDED_GROUP = "BlankNodes";
    /**
     * Starts as RANDOM, and each compile replaces it with the parsed document's order, or with the
     * base's order when the document leaves it RANDOM.
     */
    private SortOrder factOrder = SortOrder.RANDOM;

    /**
     * Set for the duration of one compile; a call made while it is set returns a NullFactory at
     * once instead of compiling.
     */
    private boolean compilationInProgress = false;
    /**
     * Holds the source URIs of includes whose lang is a supported OWL 2 syntax; those includes are
     * skipped here, and the entries stay across compiles until clearOwl2Includes is called.
     */
    private Set<String> owl2Includes = new HashSet<String>();
    private short contexts;
    /**
     * Temporary paths of boxTurtle files translated during the current compile, kept so that
     * cleanupTranslatedFiles can delete them.
     */
    HashSet<String> translatedFiles = new HashSet<String>();

    public BaseCompiler(Configuration config, ThingObserver to, FactBase fb) throws BaseException {
        super(config, to, fb);
    }

    public BaseCompiler(Configuration config, ThingObserver to) throws BaseException {
        super(config, to, null);
    }

    public BaseCompiler(Configuration config) throws BaseException {
        super(config, null, null);
    }

    public BaseCompiler() throws BaseException {
        super(null, null, null);
    }

    public SortOrder getFactOrder() {
        return factOrder;
    }

    /**
     * Exceptions from building the source become a NullFactory, and a null result is replaced by
     * one, so this method never returns null.
     */
    public BaseFactory compile(String fileName) {
        try {
            BaseSource src = new BaseSource(fileName);

            BaseFactory bf = compile(src);
            if (bf == null) {
                bf = new NullFactory(this, null);
            }

            return bf;
        } catch (Exception e) {
            return new NullFactory(this, e);
        }
    }
    
    public BaseFactory compile(String fileName, boolean entailment, Attributes[] includes, ParsedDocument base) {
        try {
        	BaseSource src = new BaseSource(fileName);

        	return compile(src, entailment, includes, base);
        } catch (Exception e) {
            return new NullFactory(this, e);
        }
    }

    /**
     * The string's bytes in the platform default charset feed the source, the content itself is
     * passed alongside, and the stream is closed in finally.
     */
    public BaseFactory compileString(String content) {
        ByteArrayInputStream bais = null;

        try {
            bais = new ByteArrayInputStream(content.getBytes());
        	BaseSource src = new BaseSource(bais, content);

            return compile(src);
        } catch (Exception e) {
            return new NullFactory(this, e);
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException e) {
                return new NullFactory(this, new BaseException("Compiler", e.getMessage()));
            }
        }
    }
    
    public BaseFactory compileString(String content, boolean entailment, Attributes[] includes, ParsedDocument base) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes());
        	BaseSource src = new BaseSource(bais, content);

            return compile(src, entailment, includes, base);
        } catch (Exception e) {
            return new NullFactory(this, e);
        }
    }

    public BaseFactory compile(BaseSource source) {
    	return compile(source, false, null, null);
    }

    public BaseFactory compile(BaseSource source, boolean entailment, Attributes[] includes) {
    	return compile(source, entailment, includes, null);
    }

    /**
     * entailment is true if the REntailment rulebase is to be included,
     * with the BlankNodes group excluded.
     * 
     * includes are attributes of additional <b>include</b> items added to
     * this document.
     * 
     * base is a ParsedDocument whose fact order and location are used and
     * which is attached to the resulting factory when given.
     */
    public BaseFactory compile(BaseSource source, boolean entailment, Attributes[] includes, ParsedDocument base) {
        if (compilationInProgress) {
            BaseException e = new BaseException("Compiler",
                    "Compilation experienced a concurrent modification failure.");
            return new NullFactory(this, e);
        }

        compilationInProgress = true;

        try {
            return compileInner(source, entailment, includes, base);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                log.debug(CLSNAME + " : compile " + e.getMessage());
            } else {
                // With no message, the class name and at most nine stack frames are logged: count
                // starts at 10, and the pre-decrement reaches 0 on the tenth element, which breaks
                // before it is logged.
                StackTraceElement elements[] = e.getStackTrace();
                log.debug(CLSNAME);

                if (elements != null && elements.length > 0) {
                    int count = 10;

                    for (StackTraceElement elem : elements) {
                        if (--count == 0) {
                            break;
                        }

                        log.debug("\t" + elem);
                    }
                }
            }

            log.error(e.toString());
            return new NullFactory(this, new BaseException("Compiler", e.toString()));
        } finally {
            // Turtle files translated to BvR format to be 
        	// used as imports are now in the list of files to remove.
        	TranslationUtil.cleanupTranslatedFiles(translatedFiles, log);
            
            // Clearing the flag in finally lets later compiles run even after this one failed.
            compilationInProgress = false;
        }
    }

    /**
     * Steps run in a fixed order: parse the main source, settle the fact order, parse and assert
     * the translate sections, add the entailment include and the extra includes, parse includes
     * until none remain, report unresolved ones, then compile the document. Errors from every step
     * are summed, and a nonzero total throws.
     */
    private BaseFactory compileInner(BaseSource source, boolean entailment, Attributes[] includes, ParsedDocument base)
            throws BaseException {
        // Parse the file and collect the source and includes.
        errorCount = 0;
        ParsedDocument document = parse(source, null, base);
        int errors = errorCount;
        // A null parse result is replaced by an empty ParsedDocument so that later steps have a
        // document to add to; the parse errors are already held in errors.
        if (document == null) {
            document = new ParsedDocument(this, null);
        }

        // Establish the fact order
        factOrder = document.getFactOrder( );
        // For example, a RANDOM document compiled with a base whose order is not RANDOM takes the
        // base's order, while a document that sets its own order keeps it.
        if (factOrder == SortOrder.RANDOM && base != null)
        	factOrder = base.getFactOrder();
        if (factBase != null) {
        	factBase.setFactOrder(factOrder);
        }
        
        BaseWorld world = thingFactory.getWorld();
        world.initializeNamespaceCollection();

        /* Now assert the translated sources to the BaseWorld and construct
         * the includes.
         */
        if (base != null) {
        	// Translated sources below take this location, so when a base is given they share the
        	// base's location instead of this source's.
        	document.setLocation(base.getLocation());
        } else {
        	document.setLocation(source.getLocation());
        }
        // A translate whose source resolves to null is skipped, but the errors from resolving it
        // still count; statements are asserted only when parsing that translate produced no
        // errors.
        for (ParsedTranslate translate : document.getTranslates()) {
            errorCount = 0;
        	BaseSource tSrc = translate.getSource( configuration);
            errors += errorCount;
            if (tSrc == null) {
            	continue;
            }
            errorCount = 0;
            
            tSrc.setLocation(document.getLocation());
            world.initializeStatementCollection( factOrder);
            // Perform any transformation on this source.
            BaseSource source2 = tSrc.transform( );
            parse( source2, null, document);
            
            if (errorCount == 0) {
            	world.assertStatements( document, factOrder);
            }
            errors += errorCount;
        }

        // Assure that we process includes once each
        Set<BaseSource> sources = document.getIncludedSources();

        // Marking the main source as processed keeps an include that resolves back to it from
        // being parsed again.
        sources.add(source);

        // Includes whose source could not be found; reported at the end.
        Set<ParsedInclude> postponed = new HashSet<ParsedInclude>();

        // Establish the entailment include.
        if (entailment) {

            // The REntailment include is added with its BlankNodes group excluded.
            ParsedInclude doc = ParsedInclude.genREntailmentInclude(this);
            ParsedExclude excl = new ParsedExclude(this, null);

            excl.addGroup(ENTAIL_EXCLUDED_GROUP);
            doc.setExcludedItems(excl);
            document.add(doc);
        }

        File file = source.getFile();
        // The parent directory and URL root are handed to each extra include; either one is null
        // when the source has no file or no URL.
        String parent = file == null ? null : file.getParent();
        String urlRoot = source.getURL() == null ? null : extractURLRoot(source.getURL());
        if (includes != null) {
            for (Attributes include : includes) {
                try {
                    ParsedInclude i = new ParsedInclude(this, include, parent, urlRoot);
                    document.add(i);
                } catch (Exception e) {
                    log.error("Failed to include " + include);
                    errors++;
                }
            }
        }

        // Get all the includes.
        while (true) {
            // Each pass scans the include list from the start and picks the first include whose
            // source is not yet in sources. Parsing it may add more includes to document, so
            // passes repeat until one finds nothing new.
            ParsedInclude pi = null;
            BaseSource s = null;
            BaseSource fileCheckSource = null;
            for (ParsedInclude pi2 : document.getIncludes()) {
            	fileCheckSource = null;
            	// OWL 2 includes are only recorded here and are never parsed by this loop.
            	if (SupportedOwl2Syntices.isSupported(pi2.getLang())) {
            		if (pi2.getSourceURIStr() != null)
            			owl2Includes.add(pi2.getSourceURIStr());
                    continue;
            	}

            	// For boxTurtle, fileCheckSource is the untranslated file, and checking it against
            	// sources keeps later passes from translating the same file again.
            	if ("boxTurtle".equals(pi2.getLang())) {
            		
            		// fileCheckSource is the original BvR source file
            		// s is the boxturtle transformed version of fileCheckSource
                	if (pi2.getPath( ) == null) {
                		try { fileCheckSource = new BaseSource(new URL(pi2.getUrl( ))); }
                		catch (java.net.MalformedURLException e) { throw new BaseException("Compiler", e.toString()); }
                	} else {
                		fileCheckSource = new BaseSource(pi2.getPath( ));
                	}
    				if ( sources.contains( fileCheckSource) ) {
    					fileCheckSource = null;
    					continue;
    				}
    				           		           		
    				// Resetting s keeps a failed translation from reusing the source of an earlier
    				// include seen in this same pass.
    				s = null; // In case transform fails, null this
                    String tfile = null; 
                    try {
                    tfile = TranslationUtil.genTmpFilePath();
                    	s = TranslationUtilBt.boxTurtleToBvrSource(tfile
                   				,pi2.getPath(), pi2.getUrl( ), "UTF-8", "UTF-8", log);
                    } catch (Exception e) {
                    	// A failed translation is reported below.
                    }
            		
                    if ( s == null) {
		    			String where = pi2.getPath( );
		    			if (where == null)
		    				where = pi2.getUrl( );
		    			error("Failed to translate " + where);
		    			errors++;
		    			// The failed original is added to sources so that later passes skip it
		    			// instead of counting the error again.
		    			sources.add(fileCheckSource);
                        continue;
		            } else {
	                    translatedFiles.add(tfile);
		            }
            	} else {
                    s = pi2.getSource(configuration);
            	}

            	// Includes with no resolvable source are postponed and reported after the loop,
            	// not stopped on here.
            	if (s == null) {
                    postponed.add(pi2);

                    continue;
                }
                
                // An include is chosen only if neither its original file (for boxTurtle) nor the
                // source to be parsed has already been processed.
                if ((fileCheckSource == null || !sources.contains(fileCheckSource)) && !sources.contains(s)) {
                    pi = pi2;

                    break;
                }
            }

            if (pi == null) {
                break;
            }

            ParsedExclude exclusion = null;

            if (pi != null) {
                exclusion = pi.getExcludedItems();
            }

            errorCount = 0;
            world.initializeStatementCollection( factOrder);
            // The chosen include is parsed into the same document with its exclusions applied, and
            // its statements are asserted only if that parse had no errors.
            parse(s.transform(), exclusion, document);

            if (errorCount == 0) {
            	world.assertStatements( document, factOrder);
            }
            errors += errorCount;
            
            // Mark the fact that we parsed this source into the  BaseWorld
            if (fileCheckSource != null ) {
            	// This identifies the bvr file being included, which may be a boxturtle file
            	sources.add(fileCheckSource);
            } else {
            	// This identifies the actual file imported into bvr
            	sources.add(s);
            }            
        	
        }

        errorCount = 0;
        for (ParsedInclude pi : postponed) {
            // Each postponed include adds one error, which the sum after the loop carries into
            // errors.
            error("Unable to include " + pi.getConfiguredSourceName() + ".  Its source needs to be "
                    + "identified in the configuration file.");
        }
        errors += errorCount;

        errorCount = 0;
        
        // Cleanup any Box Turtle translated files
        TranslationUtil.cleanupTranslatedFiles(translatedFiles, log);
        
        // The statement collection, nonstandard namespaces and anonymous abbreviation mappings are
        // reset before the document itself is compiled.
        world.initializeStatementCollection( null);
        world.discardNonstandardNamespaces();
        this.states.getAbbreviations().clearAnonymousMappings();
        errorCount = 0;
        BaseFactory bf = document.compile(configuration);
        errors += errorCount;

        // For example, two failed translations and one parse error give "Compiling failed because
        // of 3 errors.", and compile() turns that exception into a NullFactory.
        if (errors > 0) {
            throw new BaseException("Compiler", "Compiling failed because of " + errors + " errors.");
        } else {
            // The factory carries the base document when one was given, otherwise the newly parsed
            // document.
            if (base == null) {
                bf.setParsedDocument(document);
            } else {
                bf.setParsedDocument(base);
            }
        }

        return bf;
    }

    public Set<String> getOwl2Includes() {
        return owl2Includes;
    }

    public void clearOwl2Includes() {
        owl2Includes.clear();
    }

    /**
     * Returns the URL text up to and including its last slash, so text ending in a/b/c.xml yields
     * a prefix ending in a/b/; text with no slash throws.
     */
    private String extractURLRoot(URL url) throws BaseException {
        String urlStr = url.toString();
        int index = urlStr.lastIndexOf("/");

        if (index < 0) {
            throw new BaseException(null, "Invalid url");
        }

        return urlStr.substring(0, index + 1);
    }

    short getContexts() {
        return contexts;
    }

    void setContexts(short contexts) {
        this.contexts = contexts;
    }
}

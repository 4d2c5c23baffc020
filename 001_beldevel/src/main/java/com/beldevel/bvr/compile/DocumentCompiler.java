package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Observer;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.FunctionGroup;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.owlapi.VisOwl2DatatypeHandler;
import com.beldevel.owlapi.VisOwl2DefaultDatatypeHandler;
import com.beldevel.owlapi.VisOwl2DoNothingDatatypeHandler;
import com.beldevel.owlapi.VisTripleHandlerFactory;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyLoaderListener;
import org.semanticweb.owlapi.model.OWLOntologyManager;

import uk.ac.manchester.cs.owl.owlapi.OWLDataFactoryImpl;
import uk.ac.manchester.cs.owl.owlapi.OWLOntologyIRIMapperImpl;

/** The <code>DocumentCompiler</code> class is a utility class for compiling
 *  BVR document contents and loading ontology content.
 */
public class DocumentCompiler
{
	private Configuration     configuration;
	private Observer          observer;
	private BaseLogger        log;
	private BaseFactory       baseFactory;
	private int               eventMask;
	private Map<String,String> urI2LocationMap;
	private BaseCompiler      baseCompiler;
	
	/**
	 * Built on the first OWL include and then reused, so later compile calls add to the same net
	 * rather than building a new one.
	 */
	private ReteNet rete = null;
	private boolean           clearTmpDir;

	private VisTripleHandlerFactory   tripleHandlerFactory;
	private VisOwl2DatatypeHandler dtHandler;
	private ThingFactory thingFactory;
	/**
	 * Shared by every parse this compiler runs. The loader listener adds to it, and it is handed
	 * to each triple handler factory, so ontologies seen earlier stay recorded.
	 */
	private HashSet<String> encounteredOntologies = new HashSet<String>();

	/** Construct a <code>DocumentCompiler</code> using the 
	 *  given <code>Configuration</code>, IRI location map,
	 *  observer, event mask and log.
	 *  
	 * @param configuration  the configuration
	 * @param urI2LocationMap  additional map of uris to local files to look them up in
	 * @param observer the observer
	 * @param eventMask the event mask
	 * @param log the log
	 * @throws BaseException  in the event of an incorrect configuration
	 */
public DocumentCompiler (Configuration configuration, Map<String,String> urI2LocationMap,  Observer observer, int eventMask, BaseLogger log)
throws BaseException
{
	this.configuration = configuration;
	this.observer      = observer;
	// Read once here, so later configuration changes do not affect temp-dir cleanup.
	this.clearTmpDir = configuration.getBooleanValue (Configuration.Parameter.CleanupParserTemp);
	if (log != null)
		this.log = log;
	else
		this.log = new BaseLogger (DocumentCompiler.class);
	this.baseCompiler = new BaseCompiler (configuration);
	this.thingFactory = baseCompiler.getThingFactory();
	this.urI2LocationMap = urI2LocationMap;
	this.eventMask  = eventMask;
}

	/** Compile the specified file returning a {@link CompilationResult}.
	 *
	 * @param pathName the pathname of the base document to compile
	 * @return a {@link CompilationResult} 
	 * @throws BaseException in the event of an error
   */
public CompilationResult compile (String pathName)
throws BaseException
{
	// Overwrites the shared baseFactory, which every CompilationResult reads through
	// getBaseFactory.
	baseFactory = baseCompiler.compile (pathName);	
	// With no OWL2 includes no Rete net is built, and the result carries a null net and zero
	// duration.
	if (baseCompiler.getOwl2Includes() != null && !baseCompiler.getOwl2Includes().isEmpty())
		return handleSourceWithOwl2Include (baseFactory);
	else
		return new CompilationResult ((ReteNet)null, 0L);
}
	/** Compile the specified string returning a {@link CompilationResult}.
 *
 * @param source the source of the base document to compile
 * @return a {@link CompilationResult}
 * @throws BaseException in the event of an error
  */
public CompilationResult compileString (String source)
throws BaseException
{
	baseFactory = baseCompiler.compileString (source);	
	if (baseCompiler.getOwl2Includes() != null && !baseCompiler.getOwl2Includes().isEmpty())
		return handleSourceWithOwl2Include (baseFactory);
	else
		return new CompilationResult ((ReteNet)null, 0L);
}
	/** Compile the specified string returning a {@link CompilationResult}.
 *
 * @param source the source of the base document to compile
 * @param context how to interpret <code>source</code>
 *   see class <code>BaseScanner</code>
 * @return a {@link CompilationResult} 
 * @throws BaseException in the event of an error
  */
public CompilationResult compileString (String source, short context)
throws BaseException
{
	// The context is set on the shared BaseCompiler before compiling, so the string is read in
	// that context.
	baseCompiler.setContexts (context);
	baseFactory = baseCompiler.compileString (source);	
	if (baseCompiler.getOwl2Includes() != null && !baseCompiler.getOwl2Includes().isEmpty())
		return handleSourceWithOwl2Include (baseFactory);
	else
		return new CompilationResult ((ReteNet)null, 0L);
}
private CompilationResult handleSourceWithOwl2Include (BaseFactory baseFactory)
throws BaseException
{
	// Only net construction is timed. When the net already exists, t2-t1 covers just the null
	// check.
	long t1 = System.nanoTime();
	if (rete == null)
		rete = baseFactory.constructReteNet();
	long t2 = System.nanoTime();
	rete.register (eventMask, observer);
	for (String owl2Include  : baseCompiler.getOwl2Includes() )
	{
		log.info ("owlAPI parsing " +  owl2Include);
		// The first failing include aborts with an exception. Includes parsed before it stay in
		// the net, and the include list is not cleared.
		if (!parseWithOwlApiParsers (rete, baseCompiler.getThingFactory(), owl2Include, encounteredOntologies))
			throw new BaseException ("parsing", "Failed to parse input");
	}
	// Clearing prevents a later compile from parsing the same includes again.
	baseCompiler.clearOwl2Includes();
	// dtHandler is non-null here, because callers only get here with a non-empty include list, so
	// parseWithOwlApiParsers ran at least once.
	dtHandler.allParsingCompleted (rete);
	return new CompilationResult (rete, t2-t1);
}
	/** Compile the specified {@link BaseSource} returning a {@link CompilationResult}.
 *
 * @param source the source of the base document to compile
  * @return a {@link CompilationResult}
 * @throws BaseException in the event of an error
  */
public CompilationResult compileBaseSource (BaseSource source)
throws BaseException
{
	baseFactory = baseCompiler.compile (source);
	// This path never builds a Rete net, so OWL2 includes are refused instead of being ignored.
	if (baseCompiler.getOwl2Includes() != null && !baseCompiler.getOwl2Includes().isEmpty())
		throw new BaseException ("compilation", "source must not include owl2 content");
	else
		return new CompilationResult ((ReteNet)null, 0L);
}

// Returns true only if no exceptions or missing stuff
private boolean parseWithOwlApiParsers (ReteNet rete, ThingFactory thingFactory, String owlFile, HashSet<String> encounteredOntologies)
{
	// OWL parser cache directory, for example "/tmp/_vis" when java.io.tmpdir is "/tmp".
	String cacheDir = System.getProperty ("java.io.tmpdir") + File.separator + "_vis" ;
	try
	{
		// The datatype handler is chosen only on the first parse. It then lasts for this
		// compiler's lifetime, bound to the thing factory and abbreviations of the net it was
		// first created with.
		if (configuration.getBooleanValue(Configuration.Parameter.DatatypeSemantics) || 
				configuration.getBooleanValue(Configuration.Parameter.DataPropertyRangeCheck))
		{
			if ( dtHandler == null)
				dtHandler = new VisOwl2DefaultDatatypeHandler (rete.getThingFactory(), rete.getAbbreviations(),
						configuration.getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks), log);
		}
		else
		{
			// Not doing anything but store the info for later
			if (dtHandler == null)
				dtHandler = new VisOwl2DoNothingDatatypeHandler();
		}
		// A new triple handler factory is made per file but shares the datatype handler and
		// encounteredOntologies.
		tripleHandlerFactory = new VisTripleHandlerFactory(rete, thingFactory, dtHandler, encounteredOntologies, configuration);

		OWLOntologyManager owlOntologyManager = OWLManager.createOWLOntologyManager(new OWLDataFactoryImpl(), tripleHandlerFactory, cacheDir);
		if (owlOntologyManager == null)
		{
			log.error("Failed to create OWL Manager, see log for details");
			return false;
		}
		// The IRI mapper and the listener that records ontology IRIs are installed only when a
		// location map was given.
		if ( urI2LocationMap != null)
		{
			// Create the ontology mapper
			OWLOntologyIRIMapperImpl mapper = new OWLOntologyIRIMapperImpl();
			// Add the mappings for each of the IRIs of interest
			for ( String uri : urI2LocationMap.keySet() )
				mapper.addMapping(IRI.create(uri), IRI.create( new URI(urI2LocationMap.get(uri))));
			// Add the mapper to the OWLOntologyManager
			owlOntologyManager.addIRIMapper(mapper);
			VisOntLoaderListener loadListener = new VisOntLoaderListener();
			owlOntologyManager.addOntologyLoaderListener(loadListener);
		}
		
		tripleHandlerFactory.setOWLOntologyManager(owlOntologyManager);
		// owlFile is read as a URI string, not a file path. Bad syntax raises
		// IllegalArgumentException, which is caught below.
		owlOntologyManager.loadOntology(IRI.create(URI.create(owlFile)));
		owlOntologyManager.postProcessOntology();
		OWLDataFactory df = owlOntologyManager.getOWLDataFactory();
		df.showSize();
		df.purge();
		// The cache directory is only cleared after a successful parse. Failure paths leave it in
		// place.
		if (clearTmpDir)
			OWLManager.clearTmpDir(cacheDir, true);
		return true;
	}
	catch (OWLOntologyCreationException e)
	{
		log.error("Failed to parse " + owlFile + " with owlapi " + e.toString());
		return false;
	}
	catch (Exception axde)
	{
		log.error("Failed to parse " + owlFile + " with owlapi " + axde.toString());
		return false;
	}
}

	public ThingFactory getThingFactory ()
	{ return thingFactory; }

	public void register (FunctionGroup fg)
	{ baseCompiler.register (fg); }

	public void   register (String name, Function function)
	throws BaseException
	{ baseCompiler.register (name, function); }

	public void   register (Function function)
	throws BaseException
	{ baseCompiler.register (function); }

	public Function   getFunction (String name)
	throws BaseException
	{ return baseCompiler.getFunction (name); }

	public boolean isFunction (String objName)
	{ return baseCompiler.isFunction (objName); }

	public FunctionRegistry   getFunctionRegistry ()
	{ return baseCompiler.getFunctionRegistry(); }

/** Add an additional owl ontology to be incorporated in the Rete net.
	 * @param rete already constructed, or null if not yet constructed
	 * @param file to read ontology or ontologies from
	 * @return true if successful
	 */
	 public boolean addAdditionalOwlOntology(ReteNet rete, String file) {
	 	 try {
			// Parses into the net passed in, not the field, and still shares encounteredOntologies
			// and the datatype handler.
			if (rete == null) {
				log.error("Not existing repository to add ontology to");
				log.debug("DocumentCompiler.addAdditionalOntology  cannot add to non-existing repository");
				return false;
			}
			return parseWithOwlApiParsers (rete, baseCompiler.getThingFactory(), file, encounteredOntologies);
		}
	catch (Exception axde) {
		log.error(axde.getMessage());
		return false;
	}
}
   /**
    * Inner class so it can record IRIs into the enclosing compiler's encounteredOntologies.
    */
   public class VisOntLoaderListener implements OWLOntologyLoaderListener {
	   @Override
		public void finishedLoadingOntology(OWLOntologyLoaderListener.LoadingFinishedEvent event) {
	     }

	    @Override
		public void startedLoadingOntology(OWLOntologyLoaderListener.LoadingStartedEvent event) {
	    	IRI iri = event.getOntologyID().getOntologyIRI();
	    	// Ontologies without an ontology IRI are neither recorded nor logged.
	    	if (iri != null) {
	    		encounteredOntologies.add(iri.toString());
	    		log.info("Start loading of " + iri + (event.getDocumentIRI() == null ? "" : " " + event.getDocumentIRI()));
	    	}
		}
	}

  /** Class <code>CompilationResult</code> encapsulates the result 
	 *  of calling a <code>DocumentCompiler</code>.
	 */
		public class CompilationResult
		{
			/**
			 * Only the net and duration are captured here. getBaseFactory and getDtHandler read
			 * the compiler's current fields, so a later compile changes what they return.
			 */
			ReteNet rete = null;
			long    reteConstructionDuration;

			CompilationResult (ReteNet rete, long reteConstructionDuration)
			{
				this.rete = rete;
				this.reteConstructionDuration = reteConstructionDuration; 
			}

			/** Return the constructed <code>ReteNet</code>, or null
			 *  if none was constructed.
			 * 
			 * @return the constructed <code>ReteNet</code> 
			 */
			public ReteNet   getRete ()
			{ return rete; }

			/** Return the <code>BaseFactory</code> of the most recent
			 *  compilation.
			 * 
			 * @return the constructed <code>BaseFactory</code> 
			 */
			public BaseFactory getBaseFactory ()
			{ return baseFactory; }

 			/** Return the time used for constructing the Rete network
			 *  in nanoseconds, or zero if no network was constructed.
			 *
			 * @return the execution time in nanoseconds
			 */
			public long getReteConstructionDuration ()
			{ return reteConstructionDuration; }
			
			/**
			 * Null until an OWL include or additional ontology has been parsed by the compiler.
			 */
			public VisOwl2DatatypeHandler getDtHandler() {
				return dtHandler;
			}
		}
	}

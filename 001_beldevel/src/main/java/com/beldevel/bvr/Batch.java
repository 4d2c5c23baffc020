/*
 * Runs a command-line batch job over rule documents. The constructor only parses options,
 * including any args files, into the flag fields. run() then opens the reporter, loads the
 * configuration, and compiles each named document in the order given. For each document it builds
 * or reuses a Rete network, asserts the initial facts, runs the network and can check consistency
 * before or after the run. It then prints facts, timings, range-check counts and query answers.
 * The instance is also the event observer, so selected Rete events go to the same reporter that
 * run() opens at its start and closes in its finally block.
 */
package com.beldevel.bvr;

import com.beldevel.bvr.compile.DocumentCompiler;
import com.beldevel.bvr.compile.NullFactory;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.rete.DisplayRete;
import com.beldevel.bvr.rete.ReteEvent;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.store.PlainFactBase;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.ConsistencyLevel;
import com.beldevel.bvr.util.Level;
import com.beldevel.bvr.vertex.DisplayVertices;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.owlapi.VisOwl2DatatypeHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Command-line driver that compiles BVR documents, runs the
 * Rete network and reports the results.
 * Example usage:
 *   com.beldevel.bvr.Batch [option] &lt;BVR files&gt;
 * Options:
 *  -help                             prints options
 *  -initial_facts                    print the initial facts
 *  -inferred_facts                   print the inferred facts
 *  -final_facts                      print all facts in fact base
 *  -print_timing                     print timings
 *  -query                            perform query
 *  -print_graph                      print the intermediate rep graph
 *  -print_rete                       print the initial rete network
 *  -print_final_rete                 print the final rete network
 *  -report_file=&lt; file path&gt;   file for report
 *  -procAtt_file=&lt; file path&gt;  path to procedue attachment descr
 *  -uriMap_file=&lt; file path&gt;   file for uri mapping
 *  -args_file=&lt; file path&gt;     argument file  for other options
 */
public class Batch 
  implements Observer, Runnable {

  /**
   * Receives errors and warnings that are logged rather than written to the report; when a report
   * file is named, run() also sends logging to a temporary file named after it.
   */
  private static final BaseLogger log = new BaseLogger( Batch.class );


  // command parameters 
  private PrintWriter reporter = null;
  /**
   * Set by -report_file; when null, run() writes the report to standard output instead of a file.
   */
  private String reporter_name = null;
  /**
   * Set by -uriMap_file; read in run() as a blank-separated name/value map in UTF-8 and passed to
   * the compiler.
   */
  private String uriMap_file = null;
  /**
   * Set by -procAtt_file; when present, the described functions are registered with the compiler
   * before any document is compiled.
   */
  private String userProcAttachment_file = null;

  /**
   * Bit mask of Rete event types to report, built by OR-ing codes from ReteEvent.findTypeCode;
   * -all_events sets it to -1, which turns on every bit and absorbs any later OR.
   */
  private int events = 0;

  /**
   * Created on the first -global: option and stays null when none is given; each global name maps
   * to its value text, and a repeated name keeps the last value.
   */
  private Map<String,String> globalToValue = null;

  /**
   * Holds datatypes only for globals written with a caret, so a global can have a value here
   * without a datatype entry.
   */
  private Map<String,String> globalToDatatype = null;


  /**
   * Every non-option argument in the order it appears, with args-file entries inserted where the
   * -args_file option stood; run() processes them in this order.
   */
  private List<String> documents = new ArrayList<String>();

  private boolean printGraph = false;
  private boolean printInitialRete = false;
  private boolean printFinalRete = false;
  private boolean printTiming = false;
  private boolean printInitialFacts = false;
  private boolean printFinalFacts = false;
  private boolean printInferredFacts = false;
  /**
   * Turns on query evaluation after the network has run; without it, the queries a document
   * defines are skipped.
   */
  private boolean processQueries = false;//Runs query returns result
  /**
   * Set only together with processQueries; each query is then evaluated ten times and the timing
   * is reported as an average.
   */
  private boolean processQueries10 = false;
  /**
   * When set, a checker network is run over the initial facts before the main network runs.
   */
  private boolean checkOnLoad = false;

  /**
   * When set, a checker network is run over every fact left in the fact base after the main
   * network has run.
   */
  private boolean checkOnCompletion = false;
  // Tracks whether consistency checking was already specified;
  // the command line takes precedence over the configuration.
  private boolean checkWasSpecified = false;
  /**
   * XML output takes precedence over RDF when both flags are set, in each of the three fact
   * reports.
   */
  private boolean xmlOutput = false;

  /**
   * Used only when xmlOutput is false; facts are then wrapped in an rdf:RDF element that carries
   * the global declarations.
   */
  private boolean rdfOutput = false;

  /**
   * Relative path, resolved against the working directory; -config= replaces it, and a missing
   * file makes run() fall back to a default configuration.
   */
  private String configFile = "conf/bvrconfig.xml";
  
  /**
   * Option help shared by -help, through usage, and by main when it is given no arguments.
   */
  private static final String batchOptions = "     Options :\n"+  
    "     -version\n" + "\t displays the version information on console.\n" + 
    "     -help\n" + "\t displays this message. Other options are ignored. \n" +
    "     -initial_facts\n" + "\t reports initial facts. \n" +
    "     -inferred_facts\n" + "\t reports inferred facts.\n" +
    "     -final_facts\n" + "\t reports facts in the rete network after inferencing. \n" +
    "     -print_timing\n" + "\t reports the number of facts inferred and the time for inferencing.\n" +
    "     -query\n" + "\t enable BVR querying using BVR query.\n" +
    "     -print_graph\n" + "\t display the intermediate graph.\n" +
    "     -print_rete\n" + "\t display the rete network.\n" +
    "     -print_final_rete\n" + "\t display the final rete.\n" +
    "     -xml_output\n" + "\t report facts in xml format.\n" +
    "     -rdf_output\n" + "\t report facts in rdf syntax.\n" +
    "     -report_file=< file path>\n" + "\t specifies location of report file\n" +
    "     -procAtt_file=< file path>\n" + "\t describes additional procedure attachment.\n" +
    "     -uriMap_file=< file path>\n" + "\t specifies uri mapping from URI to local file. Used in imports. Each\n\t line of the file represents a name-value pair with a blank separator.\n"+
    "     -args_file=< file path>\n" + "\t specifies a file for options such as initial_facts, print_timing to save re-entering in all the options." +
    "\n"+
    "     -config=< file path>\n" + "\t specifies a file for configuration parameters." +
    " The default location is conf/bvrconfig.xml";

  /**
   * Prefixes the option list with the command syntax; printed only by the -help option.
   */
  private static final String usage = "   Usage: com.beldevel.bvr.Batch [option] <BVR files>\n"+
    batchOptions;
  
 
  /**
   * Only parses arguments here; nothing is compiled until run() is called, apart from reading args
   * files and printing version or help text.
   */
  public Batch (String[] args) {
    parseArgs(args);  
  }

  /**
   * Scans arguments left to right, so a later flag of the same kind overwrites an earlier file
   * path or global value. Arguments starting with '-' are options, empty strings are skipped and
   * everything else is a document.
   */
  private void parseArgs(final String[] args) {
    for (int i = 0; i < args.length; ++i) {
      if (args[i].length() > 0) {
        if  ( args[i].charAt(0) == '-' ) {
          final String option = args[i].substring(1);

          // Matched by prefix without the '=', so an option such as -args_file with no value
          // reaches the else branch below.
          if (option.startsWith("args_file")) {
            // This option makes it possible to name a file
            // which contains a list of command arguments.
            // This file can be much easier to maintain.
            final int equalsIndex = option.indexOf('=');
            if (equalsIndex > 0) {
              // Recursion means an args file may itself name another args file, and its arguments
              // take effect at this point in the order.
              parseArgs(readArgsFile(option.substring(equalsIndex+1)));
            }
            else {
              System.err.println("args_file option ignored.  No file name specified.");
            }
          }
          else if (option.equalsIgnoreCase("version")) {
            // Version text is printed at once, during parsing, before any document is processed.
            final String version = VersionInfo.getVersion();
            System.out.println("Version " + version);
          }
          else if (option.equalsIgnoreCase("help")) {
            System.out.println(usage);
            // Stops only the current call: arguments after -help at this level are not read, but
            // an outer call reading an args file carries on.
            return;
          }
          else if (option.equalsIgnoreCase("print_graph")) {
            printGraph = true;
          }
          else if (option.equalsIgnoreCase("print_rete")) {
            printInitialRete = true;
          }
          else if (option.equalsIgnoreCase("print_final_rete")) {
            printFinalRete = true;
          }
          else if (option.equalsIgnoreCase("print_timing")) {
            printTiming = true;
          }
          else if (option.equalsIgnoreCase("initial_facts")) {
            printInitialFacts = true;
          }
          else if (option.equalsIgnoreCase("final_facts")) {
            printFinalFacts = true;
          }
          else if (option.equalsIgnoreCase("inferred_facts")) {
            printInferredFacts = true;
          }
          else if (option.equalsIgnoreCase("query")) {
            processQueries = true;
          }
          else if (option.equalsIgnoreCase("query10")) {// a variance of query used in timing
            processQueries = true;
            processQueries10 = true;
          }
          else if (option.equalsIgnoreCase("all_events")) {
            // -1 has every bit set, so every event type is reported whatever other event options
            // appear.
            events = -1;
          }
          else if (option.equalsIgnoreCase("xml_output")) {
            xmlOutput = true;
          }
          else if (option.equalsIgnoreCase("rdf_output")) {
            rdfOutput = true;
          }
          else if (option.startsWith("config=")) {
            configFile = option.substring(option.indexOf('=')+1);
          }
          else if (option.startsWith("report_file=")) {
            reporter_name = option.substring(option.indexOf('=')+1);
          }
          else if (option.startsWith("uriMap_file=")) {
            uriMap_file = option.substring(option.indexOf('=')+1);
          }
          else if (option.startsWith("procAtt_file=")) {
            userProcAttachment_file = 
              option.substring(option.indexOf('=')+1);
          }
          else if (option.startsWith("checkConsistency=")) {
            // The command line is parsed before run() reads the configuration, so the first
            // recognized level given here wins over any level in the configuration.
            setConsistencyCheckingFlags(
                option.substring(option.indexOf('=') + 1));
          }
          else if (option.startsWith("global:")) {
            // Expected form is global:name^datatype=value, or global:name=value without a
            // datatype. For global:x^int=5 the caret is at index 8 and '=' at 12, giving name "x",
            // datatype "int" and value "5".
            final int caretIndex = option.indexOf('^');
            final int equalsIndex = option.indexOf('=');
            if (equalsIndex > 0) {
              String globalName = null;
              String datatypeName = null;
              if (caretIndex > 0) {
                // Index 7 skips the "global:" prefix, which has seven characters.
                globalName = option.substring(7, caretIndex);
                datatypeName = option.substring(caretIndex+1, equalsIndex);
              }
              else {
                globalName = option.substring(7, equalsIndex);
              }
              String valueName = option.substring(equalsIndex+1);
              
              if (globalToValue == null) {
                globalToValue = new HashMap<String,String>();
              }
              globalToValue.put(globalName,valueName);
              
              if (datatypeName != null) {
                if (globalToDatatype == null) {
                  globalToDatatype = new HashMap<String,String>();
                }
                globalToDatatype.put(globalName, datatypeName);
              }
            }
            else {
              System.err.println("Unrecognized option: -"+option);
            }
          }
          else {
            // Any remaining option is tried as an event type name; findTypeCode returns zero for
            // an unknown name, which is reported instead of added to the mask.
            final int t = ReteEvent.findTypeCode(option);
            if (t != 0) {
              events |= t;
            }
            else {
              System.err.println("Unrecognized option: -"+option);
            }
          }
        }
        else {
          documents.add(args[i]);
        }
      }
    }
  }
  
  /**
   * Must run after the reporter is created in run(), because the configuration keeps this reporter
   * reference. The global maps may still be null when no -global: option was given.
   */
  private void addToConfig(Configuration config)
  {
      config.setReporter(reporter);
      config.setGlobalValues(globalToValue, globalToDatatype);
  }
  
  /**
   * Each non-blank line not starting with '#' becomes one argument after trimming, so a line
   * containing spaces stays a single argument. A missing or unreadable file yields an empty array,
   * which the caller treats as no options.
   */
  private String[] readArgsFile(String fileName) {
    File argsFile = new File(fileName);

    BufferedReader reader = null;

    try {
      reader = new BufferedReader(new FileReader(argsFile));

    }
    catch (FileNotFoundException e) {
      System.err.println("Arguments file does not exist:  " + fileName);
      return new String[0];
    }
    List<String> arguments = new ArrayList<String>();
    try {
      String line = null;
      while  ((line=reader.readLine()) != null) {
        String argument = line.trim();
        if (argument.length() > 0 &&
            argument.charAt(0) != '#') {
          arguments.add(argument.trim());
        }
      }
    }
    catch (IOException e) {
      System.err.println("Error reading args file:  "
          +e.getLocalizedMessage());
      return new String[0];
    }
    return arguments.toArray(new String[arguments.size() ]);
  }

  
  /**
   *  Run the main goal of the class.
   *  Compile the Rete network, Assert Initial
   *  Facts, and start the network.  Enables, or disables
   *  events.  This method sets up the reporter which records
   *  the output, and configuration which sets BaseVisor global flags.
   */
  public void run()
  {
      // Set up output and configuration using defaults or
      // provided configuration user file. 
      try {
        // A report file is written as UTF-8 through an auto-flushing writer, so each println
        // reaches the buffered file writer at once.
        if (reporter_name != null) {
          FileOutputStream  out = new FileOutputStream(reporter_name);
          OutputStreamWriter  outw =  new OutputStreamWriter(out, "UTF8");
          
          reporter = new PrintWriter
              (new BufferedWriter(outw),true);
          // Logging is redirected to a separate temporary file whose name is the report path with
          // "Log" appended.
          BaseLogger.logToTemporaryFile(reporter_name+"Log");
        }
        else {
          // Standard output is wrapped so that the report is still encoded as UTF-8.
          OutputStreamWriter  outw =  new OutputStreamWriter(System.out, "UTF8");
          reporter = new PrintWriter(outw,true);
        }
      } 
      catch (Exception e) {
        // Nothing can be reported without a writer, so the run stops before any configuration or
        // compilation.
        log.error("Unable to create an output file due to:" + e.getMessage());
        return;
      }
      Configuration config = null;
      try {
        config = new Configuration(configFile);
      }
      catch (Exception e) {
        // A missing file is treated as normal and noted in the report, while any other read
        // failure is logged as an error. Both cases continue with a default configuration.
        File f = new File(configFile);
        if (!f.exists()) {
          reporter.println("Configuration file \"" +
              f.getAbsolutePath() + "\" does not exist. "
              + " Making a default configuration.");
        }
        else {
          log.error("An error occurred reading "
              + "the configuration file \"" +
              configFile + "\":  " + e);
        }
        try {
          config = new Configuration();
        } catch (BaseException ex) {
          log.error("Batch cannot proceed. Failed to configure BaseVisor. " +
              ex.toString());
          return;
        }
      }
      
      // Gives the network validation level the value NONE when the configuration leaves it unset
      // or not parseable as a Level.
      if (config.getEnumValue(Level.class, 
          Configuration.Parameter.ReteValidationLevel) == null) {
        config.setValue(Configuration.Parameter.ReteValidationLevel, "NONE");
      }
      
      addToConfig(config);
      // Evaluate consistency checking arguments from the configuration.
      // These apply only if no consistency checking was specified on the command line. 
      
      String checkArg = config.getValue(Configuration.Parameter.CheckConsistency);
      // Applies only if the command line gave no recognized level, because
      // setConsistencyCheckingFlags ignores any call after the first one that is accepted.
      if (checkArg != null) {
        setConsistencyCheckingFlags(checkArg);
      }
      
      
      // Parse and evaluate the files...
      String doc = null;
      try {
        Map<String,String> uriMap = null;
        // A map file that cannot be read stops the whole batch; because this return is inside the
        // try, the finally block still closes the reporter.
        if (uriMap_file != null) { 
          uriMap = MiscBvrUtils.readMapFile(uriMap_file, ' ', "UTF-8"); 
          if (uriMap == null) {
            log.error("Failed to open file for uri import mapping " +
                uriMap_file );
            return;
          }
        }
        // The compiler receives this object as its observer together with the event mask, so
        // events raised during compilation reach observe().
        DocumentCompiler compiler =
            new DocumentCompiler(config,uriMap, this, events, log);
      
         
        // If a procedural attachment description file is provided, register it into 
        // the compiler's function registry..
        if (userProcAttachment_file != null) {
          // The canonical form resolves relative segments before the existence check and before
          // the path is handed to the handler.
          File procAttachDescFile = new File(userProcAttachment_file).getCanonicalFile();
          if (!procAttachDescFile.exists()) {
            log.error( "Procedure attachment description "+userProcAttachment_file +" does not exists" );
            return; 
          }
          UserProcAttachmentHandler procAttHandler = 
              new UserProcAttachmentHandler();
          boolean processed = 
              procAttHandler.extractProcAttachmentInfo(
                  procAttachDescFile.getAbsolutePath());
          if (!processed) {
            log.error("Procedural attachment description file " + 
                userProcAttachment_file + " cannot be parsed");
            return;
          }
          try {
            // Functions join the compiler's own registry before the document loop starts, so every
            // document compiled below is compiled after registration.
            procAttHandler.registerUserFunctionGroup(compiler.getThingFactory(), 
               config, compiler.getFunctionRegistry());
          }
          catch (Exception e) {
              log.error("Failed to load with exception: "+e);
              return;
          }
        }          
        for (String document : documents) {
          // Remembered for the catch block below; an exception there ends the whole loop, so
          // documents after the failing one are not processed.
          doc = document;
          long startTime = System.nanoTime();
          DocumentCompiler.CompilationResult compilationResult = compiler.compile(document);
          long compileEndTime = System.nanoTime();
          if (printTiming){
            reporter.println(
                "Compilation of Rete network required " +
                (compileEndTime -startTime)*1e-6 + " milliseconds.");
          }

          BaseFactory baseFactory = compilationResult.getBaseFactory();
          // A null or NullFactory result means the document could not be compiled, and it falls
          // through to the "Unable to process" message.
          if (baseFactory != null &&
              !(baseFactory instanceof NullFactory)) {
              VisOwl2DatatypeHandler dtHandler = compilationResult.getDtHandler();
            // Print the initial internal graph representation of the fact base if requested by the user.
            if (printGraph){
              RootVertex root = baseFactory.getRoot();
              if (root == null){
                reporter.println("Empty graph structure.");
              }
              else {
                DisplayVertices dispVert = new DisplayVertices(root);
                reporter.println( dispVert.toString() );
              }
            }

            ReteNet rn = null;
            boolean doTimeRete = false;
            long timeRete = 0;
            // When compilation produced no network, one is built and timed here and this object is
            // registered for events. doTimeRete then marks that initial facts and top-level calls
            // must still be applied below.
            if (compilationResult.getRete() == null) {
              long startRete = System.nanoTime();
              rn = baseFactory.constructReteNet(false, false);
              doTimeRete = true;
              long endRete = System.nanoTime();
              timeRete = endRete - startRete;
              rn.register(events, this);
            }
            else {
              rn = compilationResult.getRete();
              // A network that already exists comes with its construction time, which the compiler
              // recorded.
              timeRete = compilationResult.getReteConstructionDuration();
            }
            AbbrMap nameMaps = rn.getAbbreviations();

            //Print Construction timing if requested.
            if (printTiming){
              reporter.println(
                  "Construction of Rete network required " + timeRete * 1e-6 + " milliseconds.");
            }
            // Print the initial rete network for debug
            if (printInitialRete){
              DisplayRete dispRete = new DisplayRete(rn);
              reporter.println( dispRete.toString() );
            }

            /* Evaluate initial facts and store them in factBase */
            int initialFactSize = rn.getFactCount();
            int factSize = 0;

           
            if (doTimeRete) {
              // Size before assertion, so the difference below counts only facts added by
              // assertFacts; for example, 0 before and 120 after reports 120 initial facts.
              factSize = rn.getFactBase().size();
              long startFactBaseTime = System.nanoTime();

              baseFactory.assertFacts(rn);

              long endFactBaseTime =  System.nanoTime();
              initialFactSize = rn.getFactBase().size();

              if (printTiming){
                reporter.println(
                    "Fact assertions required " +
                    (endFactBaseTime - startFactBaseTime)*1e-6 + " milliseconds to assert " +
                    (initialFactSize - factSize) + " initial facts." );
              }
              long startFunctionCalls =  System.nanoTime() ;
              // Top-level function calls are invoked only after the initial facts have been
              // asserted into the network.
              baseFactory.invokeFunctionCalls(rn);
              long endFunctionCalls = System.nanoTime();
              if (printTiming){
                reporter.println(
                    "Invocation of top-level function calls required " +
                    (endFunctionCalls - startFunctionCalls)*1e-6 +  " milliseconds." );
              }
              
            }

            if (printInitialFacts){
              // Same three-way choice as the final and inferred reports: XML, else RDF, else
              // expanded text.
              if (xmlOutput) {
                reporter.println(rn.getFactBase().toXML(nameMaps));
              }
              else if (rdfOutput) {
                reporter.println("<rdf:RDF");
                StringBuilder out = new StringBuilder();
                nameMaps.displayGlobalDeclarations(out,"  ");
                // The opening rdf:RDF tag is split around the global declarations, two-space
                // indented, and the ">" closes it after them.
                reporter.println(out+">");
                reporter.println(rn.getFactBase().toRDF(nameMaps, rn.getThingFactory()));
                reporter.println("</rdf:RDF>\n");
              }
              else {
                reporter.println("Initial facts:");
                reporter.println(rn.getFactBase().toExpanded(nameMaps));
              }
            }
            
            BaseFactory checker = null;
            // get the consistency checker, compile it
            if (checkOnLoad || checkOnCompletion) {
              // Lookup order: a source registered as "ConsistencyChecker", then the source named
              // by the ConsistencyChecker parameter, then "R-Entailment".
              BaseSource consistencyChecker =
                  config.getSource("ConsistencyChecker");
              if (consistencyChecker == null) {
                // Get the consistency checker from the configuration file.
                String consistencyCheckerName =
                    config.getValue(Configuration.Parameter.ConsistencyChecker);
                 
                if (consistencyCheckerName != null &&
                    consistencyCheckerName.length() > 0) {
                   
                  consistencyChecker = config.getSource(consistencyCheckerName);
                }          
                else {
                  consistencyChecker = config.getSource("R-Entailment");
                }
              }
              if (consistencyChecker == null) {
                log.error("Request for consistency checking "
                    + "was ignored because the ConsistencyChecker "
                    + "parameter was not properly defined "
                    + "in the configuration file."); 
              }
              else {
                // The checker is compiled by the same compiler for each document that needs it,
                // and only its fact factory is kept.
                checker = compiler.compileBaseSource(
                   consistencyChecker).getBaseFactory(); 
              }
          }            
            
          // The facts are copied before rn.run(), so this check sees only the initial facts; it
          // runs in its own network built from the checker.
          if (checkOnLoad && checker != null) {
            final ReteNet checkRete =
               checker.constructReteNet(true, true);
            for (Fact fact : rn.getFacts())
              checkRete.assertFact(fact);
            checkRete.run();
          }

          long startTime3 = System.nanoTime();
          rn.run();
          long endTime3 = System.nanoTime();
          FactBase factBase = null;
          
          factBase = rn.getFactBase();
          
          // A fresh checker network is built after the run and fed every fact now in the fact
          // base, inferred ones included.
          if (checkOnCompletion && checker != null) {
            final ReteNet checkRete =
                checker.constructReteNet(true, true); 
            final Iterator<Fact> facts = factBase.iterator();
            while (facts.hasNext()) {
              final Fact fact = facts.next();
              checkRete.assertFact(fact);
            }
            checkRete.run(); 
          }
          
          if (printTiming) {
            reporter.println(
                "Running the Rete network required " + 
                (endTime3 - startTime3)*1e-6 + " milliseconds, and resulted in a net " +
                "gain of " + (factBase.size() -initialFactSize) + " facts. There are " +
                initialFactSize + " initial facts");
          }

          //Print the final rete net for debug.
          if (printFinalRete){
            DisplayRete dispRete = new DisplayRete(rn);
            reporter.println( dispRete.toString() );
          }

          if (printFinalFacts) {
            if (xmlOutput) {
              reporter.println(factBase.toXML(nameMaps));
            }
            else if (rdfOutput) {
              reporter.println("<rdf:RDF");
              StringBuilder out = new StringBuilder();
              nameMaps.displayGlobalDeclarations(out,"  ");
              reporter.println(out+">");
              reporter.println(factBase.toRDF(nameMaps, rn.getThingFactory()));
              reporter.println("</rdf:RDF>\n");
            }
            else {
              reporter.print("\nFinal facts:\n");
              reporter.println(factBase.toExpanded(nameMaps));
            }
          }

          // Print out inferred (non-asserted) facts
          if (printInferredFacts) {
            // Facts with depth greater than zero are treated as inferred, while depth 0 marks
            // facts that were asserted. They are copied into a separate fact base with the same
            // fact order, so the report can use the normal formatters.
            Fact[] facts = factBase.getFacts();
            FactBase inferredFacts = new PlainFactBase(factBase.getFactOrder());
            for (Fact f : facts) {
              if (f.getDepth() > 0) {
                inferredFacts.insert(f);
              }
            }
            if (xmlOutput) {
              reporter.println(inferredFacts.toXML(nameMaps));
            }
            else if (rdfOutput) {
              reporter.println("<rdf:RDF");
              StringBuilder out = new StringBuilder();
              nameMaps.displayGlobalDeclarations(out,"  ");
              reporter.println(out+">");
              reporter.println(inferredFacts.toRDF(nameMaps, rn.getThingFactory()));
              reporter.println("</rdf:RDF>\n");
            }
            else {
              reporter.println("\nInferred Facts:\n");
              reporter.println(inferredFacts.toExpanded(nameMaps));
            }
          }
          
          // Runs only if the configuration enables range checking and the compiler supplied a
          // datatype handler.
          if (config.getBooleanValue(Configuration.Parameter.DataPropertyRangeCheck)
              && (dtHandler != null)) {
            if (dtHandler.getHasErr()) {
              // This return is inside the try, so the reporter is closed and any documents still
              // in the list are not processed.
              reporter.println("\nData property or data type error encountered. Check log output.");
              return;
            }
            long startCheckTime =  System.nanoTime();
            // Returns the number of invalid data literals found; the configuration decides whether
            // checking stops at the first one.
            int invalid = dtHandler.checkReteDataLiteral(
                rn, config.getBooleanValue(Configuration.Parameter.StopOnFirstInvalidDataProperty));
            long endCheckTime = System.nanoTime();
            reporter.println("\nData Property Range Check:\n"+ invalid +" inconsistenct occurence(s)"); 
            if (printTiming) {
              reporter.println(
                  "Checking of data property range " + 
                  (endCheckTime - startCheckTime)*1e-6 + " milliseconds.");
            }
          }
          /* 
          *  With query10 each query is evaluated 10 times and the
          *  average evaluation time is reported.
          */
          QueryForm[] queries = baseFactory.getQueries();
          // Queries are read for every document but evaluated only with -query or -query10; forms
          // that yield no TopQuery are skipped.
          if (processQueries && queries != null) {
            for (QueryForm queryForm : queries) {
              TopQuery query = queryForm.constructTopQuery();
              if (query != null) {
                final String[] resultNames = query.getResultNames();
                String resultStr = "";
                // Builds the header list of variable names, each preceded by a space, in the same
                // order as the values in each result row.
                for (int j = 0; j < resultNames.length; j++) {
                  resultStr += " " + resultNames[j];
                }
                reporter.println();
                Collection<Thing[]> queryResults = null;
                if (processQueries10) {
                  long startQueEvalTime = System.nanoTime();
                  // A failed evaluation is logged and the loop continues, so queryResults keeps
                  // the last successful result, or null if every one failed.
                  for (int i=0; i<10; i++) {
                    try {
                        queryResults = query.evaluate(rn);
                    }
                    catch (Exception e) {
                        log.warn(query.getName() + " : " + e.getMessage(), e );
                    }
                  }
                  long endQueryEvalTime = System.nanoTime();
                  if (printTiming) {
                    reporter.println("Average query time is " + 
                        (endQueryEvalTime - startQueEvalTime)*1e-7 + " milliseconds.");
                  }
                }
                else {
                  long startQueEvalTime =  System.nanoTime();
                  try {
                    queryResults = query.evaluate(rn);
                  }
                  catch (Exception e) {
                      log.warn(query.getName() + " : " + e.getMessage(), e );
                  }
                  long endQueryEvalTime = System.nanoTime();
                  if (printTiming) {
                    reporter.println("Evaluating the query required " + 
                        (endQueryEvalTime -startQueEvalTime)*1e-6 +  " milliseconds.");
                  }
                }
                // Null means evaluation failed and was already logged, so nothing is printed for
                // that query.
                if (queryResults != null) {
                  String queryName = queryForm.getName();
                  if (queryName == null) {
                      queryName = "unnamed query";
                  }
                  final int resultSize = queryResults.size();
                  String queryResultString = null;
                  // Picks the wording by count: 0 gives "found no results", 1 gives "found one
                  // result", and 5 gives "found 5 results".
                  if (resultSize == 0) { 
                    queryResultString =  " found no results.";
                  }
                  else if (resultSize == 1) {
                    queryResultString =  " found one result.";
                  }
                  else {
                    queryResultString = " found " + resultSize + " results.";
                  }
                  reporter.println("\n" + queryName + queryResultString + " \nVariables (" +resultStr+" )");
                  Iterator<Thing[]> resultIterator = queryResults.iterator();
                  
                  while (resultIterator.hasNext()) {
                    Thing[] next = resultIterator.next();
                    // Each row prints one Thing per result variable, each preceded by a space.
                    for (int j = 0; j < next.length; j++) {
                      reporter.print(" "+next[j]);
                    }
                    reporter.println();
                  }
                }
              }
            }
          }
          }
          else{
            // Reached when compilation produced no usable factory; the loop goes on to the next
            // document.
            reporter.println("Unable to process " + document + " due to errors");
          }

        }
      } 
      catch (Exception e) {
        // doc is still null only if the failure came before the first document began compiling,
        // for example while setting up the compiler or attachments.
        if (doc != null) {
          reporter.println("Unable to process " + doc + " due to: "+ e );
        }
        else {
          reporter.println("Batch processing failure due to: " + e);
        }
      }
      finally {
        // Runs after every return inside the try as well as after normal completion, so the report
        // is flushed and closed on those paths.
        if (reporter != null) {
          reporter.close();
        }
      }   
  }

  @Override
  public void observe(ReteEvent e) {
    // Called by the compiler and by networks this class registers with; it writes each selected
    // event with its toString form to the reporter opened in run().
    reporter.println(e);
  }

  /**
   * The first recognized level locks the choice, and later calls are ignored. An unrecognized
   * level is only logged, so a later source can still set it. Levels other than LOAD, COMPLETION
   * and ALL set neither flag but still lock the choice.
   */
  private void setConsistencyCheckingFlags(String checkArg) {
    ConsistencyLevel consistencyLevel =
        ConsistencyLevel.levelOf(checkArg); 
    if (consistencyLevel == null) {
      log.error("Unrecognized consistency check option: " +
          checkArg); 
    }
    else if (!checkWasSpecified) {
      switch (consistencyLevel) {
        case LOAD:
        {
          checkOnLoad = true;
          break;
        }
        case COMPLETION:
        {
          checkOnCompletion = true;
          break;
        }
        case ALL:
        {
          checkOnLoad = true;
          checkOnCompletion = true;
          break;
        }
        default:
      }
      checkWasSpecified = true;
    }
  }

  
  /**
   * With no arguments it prints usage to standard error and exits. Otherwise it parses options in
   * the constructor and runs the batch. It then reports the wall-clock time in milliseconds,
   * measured around run() only, to standard error.
   */
  public static void main(String[] args) {
    if (args.length == 0){
      System.err.println("Usage: java -jar BaseVISor.jar [options] document1 [document2...]\n" +
          batchOptions);
      return;
    }

    Batch program = new Batch( args );
    long starttime = System.currentTimeMillis();
    program.run();
    long endtime = System.currentTimeMillis();
    System.err.println( "Total time to run batch is: " + (endtime - starttime) + " msec" );
  }

}

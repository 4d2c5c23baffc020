package com.beldevel.bvr.util;

import com.beldevel.bvr.LoggerInterface;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * BaseVISor logging wrapper for Log4j.  All BaseVISor logging levels -- info,
 * debug, warn, error -- use Log4j.  BaseVISor also has a "bug" logging level
 * that is internal to BaseVISor (its warning level has the message prefix
 * "Possible bug in BaseVISor").
 */
public class BaseLogger implements LoggerInterface
{
	// The Log4j logger facility used by BaseVISor
	private Logger logger;
	
	// true iff Log4j has been configured in the current JVM; it is
	// configured once, by the first BaseLogger created in the current JVM.
	private static boolean configured = false;
	
	/**
	 * The constructor of BaseLogger configures Log4j from
	 * conf/log4j.properties, if not already configured, and then sets
	 * "logger" to the Log4j logger facility used by BaseVISor.
	 * 
	 * @param c The Java class that does the BaseVISor logging.
	 */
	public BaseLogger( Class<?> c )
	{
		// Only the first BaseLogger in the JVM configures Log4j. The path is relative to the
		// working directory.
		if ( ! configured )
		{
			// Initialize Log4j to the default properties file
			PropertyConfigurator.configure(
				"conf" + File.separator + "log4j.properties"
			);
			configured = true;
		}

		// Get the Log4j logger for this class
		logger = Logger.getLogger( c );
	}
	
	/**
	 * Create a BaseLogger that uses the configuration file "configFile" as the
	 * first configuration file in the current JVM.
	 * 
	 * @param c The Java class that does the BaseVISor logging.
	 * @param configFile The filepath for the Log4j configuration file.
	 */
	public BaseLogger( Class<?> c, String configFile )
	{
		// If Log4j is already configured, configFile is ignored.
		if ( ! configured )
		{
			// Initialize Log4j from the given properties file
			PropertyConfigurator.configure( configFile );
			configured = true;
		}

		// Get the Log4j logger for this class
		logger = Logger.getLogger( c );
	}

	/**
	 * Attach to the root logger a file appender to the specified
	 * "logfilepath", using the layout of the "UserLog" appender if there is
	 * one.  The log file is deleted when the JVM terminates.
	 * 
	 * @param logfilepath The filepath of the temporary log file.
	 * 
	 * @throws IOException if the log file cannot be opened.
	 * 
	 */
	public static void logToTemporaryFile( String logfilepath )
		throws
			IOException
	{
		// Delete any version of the log file that already exists
		File temp = new File( logfilepath );
		// Any existing file is removed first, so the appender starts a fresh file. deleteOnExit
		// removes it again when the JVM exits normally.
		temp.delete();
		temp.deleteOnExit();
		
		// The appender goes on the root logger, so messages from every logger that passes events
		// up to root reach the file.
		Logger ruleLogger = Logger.getRootLogger();
		
		// Take the layout for the new appender from the user's log
		// appender, if there is one
		Appender userAppender = ruleLogger.getAppender( "UserLog" );
		// With no "UserLog" appender, the new appender is given a null layout.
		Layout layout;
		if ( userAppender != null )
			layout = userAppender.getLayout();
		else
			layout = null;
		
		// Create an appender for the temporary log file
		FileAppender fileAppender =
			new FileAppender(
				layout,
				logfilepath
		);
		
		// Add the new appender to the root logger
		ruleLogger.addAppender( fileAppender );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.LoggerInterface#warn(java.lang.String)
	 */
	public void warn( String msg )
	{
		logger.warn( msg );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.LoggerInterface#warn(java.lang.String, java.lang.Exception)
	 */
	public void warn( String msg, Exception e )
	{
		logger.warn( msg, e );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.LoggerInterface#error(java.lang.String)
	 */
	public void error( String msg )
	{
		logger.error( msg );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.LoggerInterface#error(java.lang.String, java.lang.Exception)
	 */
	public void error( String msg, Exception e )
	{
		logger.error( msg, e );
	}
	
	/**
	 * Reports a possible bug via a warning to "logger".
	 * 
	 * @param msg The logging message.
	 * 
	 */
	public void bug( String msg )
	{
		// Bug reports are logged at warn level, so the configured warn threshold decides whether
		// they appear.
		logger.warn( "Possible bug in BaseVISor: " + msg );
	}
	
	/**
	 * Just as with "bug( String msg)", but with attached exception info.
	 * 
	 * @param msg The logging message.
	 * @param e   The exception.
	 */
	public void bug( String msg, Exception e )
	{
		logger.warn( "Possible bug in BaseVISor: " + msg, e );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.LoggerInterface#info(java.lang.String)
	 */
	public void info( String msg )
	{
		logger.info( msg );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.LoggerInterface#debug(java.lang.String)
	 */
	public void debug( String msg )
	{
		logger.debug( msg );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.beldevel.bvr.LoggerInterface#debug(java.lang.String, java.lang.Throwable)
	 */
	public void debug( String msg, Throwable thrown )
	{
		logger.debug( msg, thrown );
	}
}

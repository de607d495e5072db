package com.ibm.jacx;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Base collector whose tables, parameters and messages are always empty arrays or an empty vector,
 * so by itself it reports nothing.
 */
public class AbstractCollector extends CollectorV2 {

	/**
	 * Revision number of the script.
	 */
	private int RELEASE = 1;
	
	/*****************************************************************************
	 * BEGIN: Standard JACX settings and variables.
	 *****************************************************************************/
	private static final HashMap OS = new HashMap();
	static {
		// put all OSes for the current script, using any string to describe them
		// this map may contain more than one OS
		OS.put("SunOS", "SunOS");
		OS.put("AIX", "AIX");
		OS.put("Linux", "Linux");
        OS.put("Windows 2000", "Windows 2000");
        OS.put("Windows NT", "Windows NT");
        OS.put("Windows XP", "Windows XP");
	}
	
	/**
	 * A constant containing the system's user directory property (user.dir).
	 */
	protected static final String SYSTEM_USR_DIR = System.getProperty("user.dir");
	
	/**
	 * A constant containing the system's file separator property (file.separator).
	 */
	protected static final String SYSTEM_FILE_SEPARATOR = System.getProperty("file.separator");
	
	/**
	 * The log4j logging object <code>log</code> of this class.
	 */
	private static Logger log;
	
	protected String configDir;

	protected boolean isNotInitialized = true;
	
	/*****************************************************************************
	 * END: Standard JACX settings and variables.
	 *****************************************************************************/
	
	/**
	 * Returns the script database tables populated/updated by this script.
	 * 
	 * @return the list of database tables populated/updated by this script
	 */
	public CollectorV2.CollectorTable[] getTables() {
		CollectorTable[] tables = new CollectorTable[0];
		return tables;
	}

	public Vector getParameters() {
		return new Vector();
	}
	
	/**
	 * Returns the output messages of the collector.
	 * 
	 * @return the list of output messages reported, here always empty.
	 */
	public Message[] executeV2() {
		Message[] messages = new Message[0];
		return messages;
	}
	
	public void start() throws JACException {
		// Each start marks the instance as needing initialization again; nothing in this class
		// ever sets the flag to false.
		isNotInitialized = true;
	}
	
	
	/**
	 * Brings up Log4j.
	 */
	protected void initLog4j ()
	{
		
		// configure the system
		configDir = SYSTEM_FILE_SEPARATOR + "scripts" + SYSTEM_FILE_SEPARATOR + this.getClass().getName() + SYSTEM_FILE_SEPARATOR + "config" + SYSTEM_FILE_SEPARATOR;
		// For example, with user.dir /opt/jac and class a.b.Foo this is
		// /opt/jac/scripts/a.b.Foo/config/Log4j.properties, since configDir starts and ends with a
		// separator.
		String absoluteFilePath = SYSTEM_USR_DIR + configDir + "Log4j.properties";
		File file = new File(absoluteFilePath);
		if (file.exists()) {
			try {
				Properties props = new Properties();
				// A load or configure failure is only printed to stderr, and the method goes on
				// with whatever log4j configuration is already in effect.
				props.load(new FileInputStream(absoluteFilePath));
				PropertyConfigurator.configure(props);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			log = Logger.getLogger(AbstractCollector.class);
			// set up global debug level according to the JVM's system property
			if ("true".equalsIgnoreCase(System.getProperty("collector.debug", "false"))) {
				// Only when the collector.debug system property is "true", in any case, the root
				// logger and every logger that already exists are forced to DEBUG, overriding the
				// levels read from the file.
				Logger.getRootLogger().setLevel(Level.DEBUG);
				// let's set to DEBUG also all current loggers
				Enumeration currentLoggers = LogManager.getCurrentLoggers();
				// A null enumeration is guarded here and treated as no loggers.
				if (currentLoggers != null) {
					while (currentLoggers.hasMoreElements()) {
						Logger configuredLogger = (Logger) currentLoggers.nextElement();
						configuredLogger.setLevel(Level.DEBUG);
					}
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("Log4J has been successfully initialized.");
			}
		} else {
			// no configuration yet, so write a default one and use it
			try {
				// This branch runs only when the file is missing, so append mode still starts an
				// empty file. The default config sends everything at DEBUG to appender A2, which
				// truncates its file each time it is configured; STDOUT1 is defined but not
				// attached to the root logger.
				FileWriter fw = new FileWriter(absoluteFilePath, true);
				fw.write("log4j.rootLogger=DEBUG, A2\n");
				fw.write("log4j.appender.A2=org.apache.log4j.FileAppender\n");
				fw.write("log4j.appender.A2.Append=false\n");
				fw.write("log4j.appender.A2.File=${user.dir}/scripts/vmware.any.ESXiV1/jacx.log\n");
				fw.write("log4j.appender.A2.layout=org.apache.log4j.PatternLayout\n");
				fw.write("log4j.appender.A2.layout.ConversionPattern=%d{dd.MMM.yyyy HH:mm:ss} [%-5p] %c %x - %m%n\n");
				fw.write("log4j.appender.STDOUT1=org.apache.log4j.ConsoleAppender\n");
				fw.write("log4j.appender.STDOUT1.layout=org.apache.log4j.PatternLayout\n");
				fw.write("log4j.appender.STDOUT1.layout.ConversionPattern=%d{dd.MMM.yyyy HH:mm:ss} [%-5p] %c %x - %m%n\n");
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// Configures from the file just written. If writing failed, the error is printed
				// and log4j keeps its current setup.
				PropertyConfigurator.configure(absoluteFilePath);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			log = Logger.getLogger(AbstractCollector.class);
			if (log.isDebugEnabled()) {
				log.debug("Log4J has been successfully initialized.");
			}
		}

	}
	
	/**
	 * Returns the revision number of the script.
	 * 
	 * @return the release number
	 */
	public int getReleaseNumber () {
		// Always 1, since the field is set only where it is declared.
		return RELEASE;
	}
}

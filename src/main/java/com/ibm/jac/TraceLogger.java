package com.ibm.jac;

import com.ibm.log.Level;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for trace loggers. One shared instance is created from the class named in version, and
 * messages below the current tracing level are dropped.
 */
public abstract class TraceLogger {
	
	public static final String COPYRIGHT = 
        "Licensed Materials - Property of IBM\n\n" + 
        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" + 
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static final String revision = 
		" @(#)87  1.13  src/java/com/ibm/jac/TraceLogger.java, hc, scm5112, 080602a  5/27/08  08:23:59 ";
	
	protected static final int LOGGER_DEPTH = 1;

	private static final String COLUMN_SEPARATOR = " | ";
	
	public static final String LEVEL_DEBUG = "DEBUG";
	public static final String LEVEL_INFO = "INFO";
	public static final String LEVEL_WARN = "WARN";
	public static final String LEVEL_ERROR = "ERROR";
	public static final String LEVEL_FATAL = "FATAL";
		
	// name of the implementing class loaded by getInstance()
	public static String version = "com.ibm.jac.TraceLoggerJVM14";
	
	protected SimpleDateFormat dateFormat;
	/**
	 * With the default of FATAL, only fatal messages are printed until setTracingLevel is called.
	 */
	protected String tracingLevel = LEVEL_FATAL;
	protected static TraceLogger staticLoggerInstance;

	static protected Map levelPriorities = null;

	static {
		// Priority rises with severity. A message is printed when its priority is at least that of
		// the tracing level, so WARN (3) prints WARN, ERROR and FATAL.
		levelPriorities = new HashMap();
		levelPriorities.put(LEVEL_DEBUG, new Integer(1));
		levelPriorities.put(LEVEL_INFO, new Integer(2));
		levelPriorities.put(LEVEL_WARN, new Integer(3));
		levelPriorities.put(LEVEL_ERROR, new Integer(4));
		levelPriorities.put(LEVEL_FATAL, new Integer(5));
	}
	
	public static TraceLogger getInstance() {
		// Created on first use from the class named by version, which needs a public no-argument
		// constructor. Any failure to load, create or cast it falls back to TraceLoggerJVM13.
		if (staticLoggerInstance == null) {
			try {
				Class implementingClass = Class.forName(version);
				/**
				 * As soon as the class is loaded, an instance is created
				 */
				Object instance = implementingClass.newInstance();
				staticLoggerInstance = (TraceLogger)instance;
			} catch (Exception e) {
				staticLoggerInstance = new TraceLoggerJVM13();
			}
		}
		return staticLoggerInstance;
	}

	/**
	 * Checks if the given log should be traced.
	 *
	 * @param logLevel the level we are checking
	 */
	protected boolean shouldBeLogged(String logLevel) {
		int currentLevel = ((Integer)levelPriorities.get(tracingLevel)).intValue();
		// logLevel must be one of the five level constants. Any other value gives a null lookup
		// and a NullPointerException.
		int askingLevel = ((Integer)levelPriorities.get(logLevel)).intValue();
		return (askingLevel >= currentLevel);
	}
	
	public void debug(Object message) {
		printLog(LEVEL_DEBUG, message);
	}
	
	public void info(Object message) {
		printLog(LEVEL_INFO, message);
	}
	
	public void warn(Object message) {
		printLog(LEVEL_WARN, message);
	}
	
	public void error(Object message) {
		printLog(LEVEL_ERROR, message);
	}
	
	public void fatal(Object message) {
		printLog(LEVEL_FATAL, message);
	}
	
	public void setTracingLevel(String levelRaw) {
		// Matching is case-insensitive, and a null level throws NullPointerException. An unknown
		// name leaves the level unchanged and is reported at DEBUG, which is only printed when the
		// level is already DEBUG.
		String level = levelRaw.toUpperCase();
		if (level.equals(LEVEL_DEBUG) || level.equals(LEVEL_ERROR) || level.equals(LEVEL_FATAL) || level.equals(LEVEL_INFO) || level.equals(LEVEL_WARN)) {
			this.tracingLevel = level.toUpperCase();
		} else {
			printLog(LEVEL_DEBUG, "unknown tracing level: " + levelRaw);
		}
	}
	
	public String getTracingLevel() {
		return tracingLevel;
	}
	
	abstract void printLog(String logLevel, Object message);

	protected Level getLogLevel(String logLevel) {
		if(logLevel.equals(LEVEL_DEBUG)) {
			return Level.DEBUG_MAX;
		} else if(logLevel.equals(LEVEL_INFO)) {
			return Level.INFO;
		} else if(logLevel.equals(LEVEL_WARN)) {
			return Level.WARN;
		} else if(logLevel.equals(LEVEL_ERROR)) {
			return Level.ERROR;
		} else if(logLevel.equals(LEVEL_FATAL)) {
			return Level.FATAL;
		} else {
			// Names outside the five constants map to Level.ALL.
			return Level.ALL;
		}
	}

	/**
	 * From the passed String, the class name and method name are put in an array of Strings where position zero
	 * has the class name and position one has the method name
	 *
	 * @param traceInfo the information to be parsed
	 * @return <code>String[]</code> where [0] is the className and [1] is the methodName
	 */
	protected String[] parseTraceInfo(String traceInfo) {
		String[] retval = new String[2];
		
		// Expects "pkg.Class.method()" and throws StringIndexOutOfBoundsException without "()".
		// For "a.B.run()": className "a.B", methodName "run()". lastDot is valid in traceInfo
		// because both strings share the prefix.
		String classAndMethod = traceInfo.substring(0, traceInfo.lastIndexOf("()"));
		
		int lastDot = classAndMethod.lastIndexOf(".");
		
		String className = classAndMethod.substring(0, lastDot).trim();
		
		String methodName = traceInfo.substring(lastDot + 1);
		
		retval[0] = className;
		retval[1] = methodName;
		
		return retval;
	}
}

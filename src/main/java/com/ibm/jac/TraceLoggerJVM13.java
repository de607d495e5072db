package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class TraceLoggerJVM13 extends TraceLogger {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n" + 
		"Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" + 
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static final String revision = 
		" @(#)16  1.9  src/java/com/ibm/jac/TraceLoggerJVM13.java, hc, scm5112, 080918a  9/18/08  08:40:13 ";
	
	public TraceLoggerJVM13() {		
		// SimpleDateFormat is not thread-safe and this instance is shared, so every format call
		// locks on it.
		dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss,S");
	}

	private String getLogCallerTrace(int loggerDepth) {
		
		// The Throwable captures the current stack. Its printed form is a "java.lang.Throwable"
		// line followed by one "at" line per frame, starting with this method, so
		// lines[loggerDepth + 1] is the frame loggerDepth calls above here.
		Throwable th = new Throwable();
		
		CharArrayWriter caw = new CharArrayWriter();
		
		th.printStackTrace(new PrintWriter(caw));
		
		String printedStack = new String(caw.toCharArray());
		
		String[] lines = splitString(printedStack, System.getProperty("line.separator"));
		
		//skip this method and any other intermediaries (such as printLog)
		String line = lines[loggerDepth + 1];
		//skip the leading "at" and get to the method info
		
		String[] splitted = splitString(line, " ");
		
		if (splitted.length > 1)
			return splitted[1];
		
		return line;
	}

	private String[] getClassAndMethod(String traceInfo) {
		String[] classAndMethod = {"",""};

		// For "a.B.run(B.java:10)" the class is "a.B" and the method is "run(B.java:10)". The
		// method keeps the file and line because it is cut from traceInfo.
		int lParenIdx = traceInfo.lastIndexOf('(');
		if (lParenIdx != -1) { //has parentheses
			String classMethodStr = traceInfo.substring(0, lParenIdx).trim();
			int methodSeparatorIdx = classMethodStr.lastIndexOf('.');
			if (methodSeparatorIdx != -1) { //has a class and a method part
				classAndMethod[0] = classMethodStr.substring(0, methodSeparatorIdx);
				//set method
				//avoid StringIndexOutOfBounds
				if (methodSeparatorIdx+1 <= (classMethodStr.length())) {
					classAndMethod[1] = traceInfo.substring(methodSeparatorIdx+1);
				}
			} else { // no method part
				classAndMethod[0] = classMethodStr;
			}
		} else {
			classAndMethod[0] = traceInfo;
		}
		return classAndMethod;
	}
	
	/**
	 * Splits a string into tokens at any of the delimiter characters.
	 */
	private static String[] splitString(String s, String delimiter){

		// StringTokenizer treats every character of the delimiter as a separator and drops empty
		// tokens, so "\r\n" line ends leave no blank lines.
		StringTokenizer st = new StringTokenizer(s,delimiter);

		ArrayList tokens = new ArrayList();

		while(st.hasMoreTokens()){

		tokens.add(st.nextToken());

		}

		String[] result = new String[tokens.size()];

		for(int i = 0; i < result.length; i++){

		result[i] = (String)tokens.get(i);

		}

		return result;
	}		
	
	/**
	 * The depth of 4 lands on the caller of debug or info. lines[5] skips the Throwable line,
	 * getLogCallerTrace, both printLog methods and the level method.
	 */
	void printLog(String logLevel, Object msg) {
		//Decorate message string with date and trace level
		//Print it to either common logging or stderr
		
		printLog(logLevel, msg, LOGGER_DEPTH + 3);
	}	
	void printLog(String logLevel, Object msg, int traceDepth) {
						
		//Bail right away if message does not need to be logged
		if (!shouldBeLogged(logLevel)) {
			return;
		}

		//get trace info
		String traceInfo = getLogCallerTrace(traceDepth);

		//This means that common logger was initialized
		if (CommonLog.commonTraceLogger != null) {
			
			String[] classAndMethod = getClassAndMethod(traceInfo);

			Level actualLogLevel = getLogLevel(logLevel);
			String actualMsg = "" + msg;

			// Writes to the common trace logger are serialized on JL.class.
			synchronized(JL.class) {
				CommonLog.commonTraceLogger.text(actualLogLevel, classAndMethod[0], classAndMethod[1], actualMsg);
			}
		} else { //Print to stderr
			String dateInfo;
			synchronized (dateFormat) {
				dateInfo = dateFormat.format(new Date());
			}
			
			String fullMsg = logLevel+"\t" + dateInfo+"\t" + traceInfo + " - " + msg;
			System.err.println(fullMsg);
		}		
	}
}

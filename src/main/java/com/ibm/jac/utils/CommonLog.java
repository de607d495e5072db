/*
 * Keeps process-wide trace and message loggers in static fields and passes every trace and message
 * call on to JL. Callers first run setLoggers, setTraceLogger or setMessageLogger. Each of these
 * records the logger names in a shared ports properties file through writePortsFileInfo and
 * creates the logger through JL.createLogger. It then makes that logger the current common one
 * and, when the name is one of the fixed client, GUI or server names, also stores it in that
 * role's field. The overloads that take no logger argument use the current common loggers, so they
 * must run after setup; getTraceLogger and getMessageLogger fetch a role's logger by its name.
 */
package com.ibm.jac.utils;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class CommonLog {

    /**
     * Passed as the object argument to exit, so setup methods can write trace records from a
     * static context.
     */
    private static final String CLASS_NAME = "com.ibm.jac.utils.CommonLog";

    public static final String COPYRIGHT = "Licensed Materials - Property of Northwind\n\n" +
                                             "Copyright Northwind Ltd. 2003, 2006.  All Rights Reserved\n\n" +
                                             "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
                                             "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    private static final String revision = "@(#)96  1.6  src/java/com/ibm/jac/utils/CommonLog.java, hc, scm5112, 080314a  3/14/08  09:40:14";
    
    /**
     * Replaced by every setTraceLogger and setLoggers call, so it always points at the most
     * recently created trace logger; being public, outside code can read or overwrite it.
     */
    public static PDLogger commonTraceLogger = null;
    private static PDLogger commonMessageLogger = null;

    /**
     * Each role field is filled only when a setter is given that role's exact logger name, and it
     * stays null otherwise.
     */
    private static PDLogger clientTraceLogger = null;
    private static PDLogger clientMessageLogger = null;

    private static PDLogger guiTraceLogger = null;
    private static PDLogger guiMessageLogger = null;

    private static PDLogger serverTraceLogger = null;
    private static PDLogger serverMessageLogger = null;

    /**
     * Cached across calls; null means the ports file location has not been resolved yet, or the
     * last attempt to resolve it failed and the next call will try again.
     */
    protected static Properties cmdLogPort = null;
    protected static File portsFile = null;

    /**
     * Any exception from the File checks, such as a SecurityException, is turned into false rather
     * than thrown.
     */
    private static boolean dirExists(String dir) {
	try {
	    File f = new File(dir);
	    return (f.exists() && f.isDirectory());
	}
	catch (Exception e) {
	    return false;
	}
    }

    // Default Constructor
    // - Prevents the instantiation of this class.
    // - This class is all static methods and variables.
    // - All the methods and variables must be top level, so no need for an instance of this class.
    private CommonLog() {}

    /**
     * Records the given logger names, each mapped to the value of JL.getPort(), in a ports
     * properties file. The file is found once and cached, and a null name is skipped.
     */
    private static void writePortsFileInfo(String traceLogger, String msgLogger) {
	if (cmdLogPort == null) {
	    // Search order is SCMHOME (or ".." when unset or empty) plus tools/logcmd, then that
	    // directory's parent plus tools/logcmd, then a temp or home directory, then the bare file
	    // name in the working directory; e.g. SCMHOME=/opt/scm tries /opt/scm/tools/logcmd first.
	    String scmHome = System.getProperty("SCMHOME");
	    String fTop = "..";
	    String fDir = File.separator + "tools" + File.separator + "logcmd";
	    String fFile = "SCMlogserver.ports";
	    String fName = null;
	    String testDir = null;

	    cmdLogPort = new Properties();
	    if ((scmHome != null) && (scmHome.length() > 0)) {
		fTop = scmHome;
	    }

	    testDir = fTop + fDir;
	    if (dirExists(testDir)) {
		fName = testDir + File.separator + fFile;
	    }
	    else {
		// Second try climbs one level, e.g. "../../tools/logcmd" when SCMHOME is unset.
		testDir = fTop + File.separator + ".." + fDir;
		if (dirExists(testDir)) {
		    fName = testDir + File.separator + fFile;
		}
		else {
		    String os = System.getProperty("os.name");
		    String tmp = null;
		    if (!os.startsWith("Win")) {
			// Unix
			tmp = "/tmp";
		    }
		    else {
			// Windows
			tmp = System.getProperty("user.home");
			// Falls back to a fixed Windows temp path when user.home is not set.
			if (tmp == null) {
			    tmp = "C:\\Temp";
			}
		    }
		    if (dirExists(tmp)) {
			fName = tmp + File.separator + fFile;
		    }
		    else {
			// Last resort: a relative name, resolved against the process working directory.
			fName = fFile;
		    }
		}
	    }

	    try {
		if (fName != null) {
		    portsFile = new File(fName);
		}
		if (portsFile != null) {
		    if (!portsFile.exists()) {
			portsFile.createNewFile();
		    }
		}
	    }
	    catch (Exception e) {
		// Clearing both fields makes the next call redo the whole directory search instead of
		// using a half-set state.
		portsFile = null;
		cmdLogPort = null;
	    }
	}

	if ((cmdLogPort != null) && (portsFile != null)) {
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    int port = JL.getPort();
	    Integer Port = new Integer(port);

	    try {
		// The file is loaded before it is reopened for writing, because the FileOutputStream below
		// truncates it; without this load, entries written by other loggers or processes would be
		// lost on store.
		fis = new FileInputStream(portsFile);
		if (fis != null) {
		    cmdLogPort.load(fis);
		    fis.close();
		}

		fos = new FileOutputStream(portsFile);
		if (fos != null) {
		    if (traceLogger != null) {
			// Trace and message names both get the same port value, so a file shared by several
			// callers ends up holding one key per logger name.
			cmdLogPort.setProperty(traceLogger, Port.toString());
		    }
		    if (msgLogger != null) {
			cmdLogPort.setProperty(msgLogger, Port.toString());
		    }
		    cmdLogPort.store(fos, null);
		    fos.close();
		}
	    }
	    catch(IOException ioe) {
	    }
	}

	return;
    }

    public final static void setLoggers(String traceLogger, String msgLogger) {
	writePortsFileInfo(traceLogger, msgLogger);

	// The new logger always becomes the common one, even when its name matches no role; the role
	// fields just keep a second reference.
	commonTraceLogger = (PDLogger) JL.createLogger(traceLogger);
	if (traceLogger.equals("scmClientLogger.trc")) {
	    clientTraceLogger = commonTraceLogger;
	}
	else if (traceLogger.equals("scmGuiLogger.trc")) {
	    guiTraceLogger = commonTraceLogger;
	}
	else if(traceLogger.equals("scmServerLogger.trc")) {
	    serverTraceLogger = commonTraceLogger;
	}

	commonMessageLogger = (PDLogger) JL.createLogger(msgLogger);
	if (msgLogger.equals("scmClientLogger.msg")) {
	    clientMessageLogger = commonMessageLogger;
	}
	else if (msgLogger.equals("scmGuiLogger.msg")) {
	    guiMessageLogger = commonMessageLogger;
	}
	else if(msgLogger.equals("scmServerLogger.msg")) {
	    serverMessageLogger = commonMessageLogger;
	}

	// Runs after the loggers are set, so this exit record goes through the trace logger just
	// created.
	exit(CLASS_NAME, "setLoggers");
    }

    public final static void setTraceLogger(String traceLogger) {
	writePortsFileInfo(traceLogger, null);

	commonTraceLogger = (PDLogger) JL.createLogger(traceLogger);
	if (traceLogger.equals("scmClientLogger.trc")) {
	    clientTraceLogger = commonTraceLogger;
	}
	else if (traceLogger.equals("scmGuiLogger.trc")) {
	    guiTraceLogger = commonTraceLogger;
	}
	else if(traceLogger.equals("scmServerLogger.trc")) {
	    serverTraceLogger = commonTraceLogger;
	}

	exit(CLASS_NAME, "setTraceLogger");
    }

    public final static void setMessageLogger(String msgLogger) {
	writePortsFileInfo(null, msgLogger);
	commonMessageLogger = (PDLogger) JL.createLogger(msgLogger);
	if (msgLogger.equals("scmClientLogger.msg")) {
	    clientMessageLogger = commonMessageLogger;
	}
	else if (msgLogger.equals("scmGuiLogger.msg")) {
	    guiMessageLogger = commonMessageLogger;
	}
	else if(msgLogger.equals("scmServerLogger.msg")) {
	    serverMessageLogger = commonMessageLogger;
	}
	exit(CLASS_NAME, "setMessageLogger");
    }

    /**
     * An empty name returns the first role logger that has been set, checked as GUI, then server,
     * then client; any other unknown name returns null.
     */
    public final static PDLogger getTraceLogger(String traceLogger) {
	if (traceLogger.equals("scmClientLogger.trc")) {
	    return clientTraceLogger;
	}
	else if (traceLogger.equals("scmGuiLogger.trc")) {
	    return guiTraceLogger;
	}
	else if (traceLogger.equals("scmServerLogger.trc")) {
	    return serverTraceLogger;
	}
	else if (traceLogger.equals("")) {
	    if (guiTraceLogger != null) {
		return guiTraceLogger;
	    }
	    else if (serverTraceLogger != null) {
		return serverTraceLogger;
	    }
	    else if (clientTraceLogger != null) {
		return clientTraceLogger;
	    }
	    else {
		return null;
	    }
	}
	else {
	    return null;
	}
    }

    public final static PDLogger getMessageLogger(String msgLogger) {
	if (msgLogger.equals("scmClientLogger.msg")) {
	    return clientMessageLogger;
	}
	else if (msgLogger.equals("scmGuiLogger.msg")) {
	    return guiMessageLogger;
	}
	else if (msgLogger.equals("scmServerLogger.msg")) {
	    return serverMessageLogger;
	}
	else if (msgLogger.equals("")) {
	    if (guiMessageLogger != null) {
		return guiMessageLogger;
	    }
	    else if (serverMessageLogger != null) {
		return serverMessageLogger;
	    }
	    else if (clientMessageLogger != null) {
		return clientMessageLogger;
	    }
	    else {
		return null;
	    }
	}
	else {
	    return null;
	}
    }

    public final static void entry(Object obj, String meth) {
	JL.entry(commonTraceLogger, obj, meth);
    }

    public final static void entry(PDLogger logger, Object obj, String meth) {
	JL.entry(logger, obj, meth);
    }

    public final static void exit(Object obj, String meth) {
	JL.exit(commonTraceLogger, obj, meth);
    }

    public final static void exit(PDLogger logger, Object obj, String meth) {
	JL.exit(logger, obj, meth);
    }

    public final static void entryExit(Object obj, String meth) {
	JL.entryExit(commonTraceLogger, obj, meth);
    }

    public final static void entryExit(PDLogger logger, Object obj, String meth) {
	JL.entryExit(logger, obj, meth);
    }

    public final static void stackTrace(Throwable thrown, Object where, String method) {
	JL.stackTrace(commonTraceLogger, thrown, where, method);
    }

    public final static void stackTrace(PDLogger logger, Throwable thrown, Object where, String method) {
	JL.stackTrace(logger, thrown, where, method);
    }

    public final static void logMessage(Object level, Object obj, String method, String msgKey, String msgCat, Object[] parms) {
	// The level given by the caller is used only when the message key does not end in I, W or E
	// (see mapLevel); level must be a Level or the cast throws ClassCastException.
	JL.message(commonMessageLogger, CommonLog.mapLevel(msgKey, (Level)level), obj, method, msgKey, msgCat, parms);
    }

    public final static void logMessage(Object level, Object obj, String method, String msgKey, String msgCat) {   
	CommonLog.logMessage(level, obj, method, msgKey, msgCat, null);
    }

    public final static void logMessage(PDLogger logger, Object level, Object obj, String method, String msgKey, String msgCat, Object[] parms) {
	JL.message(logger, CommonLog.mapLevel(msgKey, (Level)level), obj, method, msgKey, msgCat, parms);
    }

    public final static void logMessage(PDLogger logger, Object level, Object obj, String method, String msgKey, String msgCat) {   
	CommonLog.logMessage(logger, level, obj, method, msgKey, msgCat, null);
    }

    public final static void logMessageWithLevel(Object level, Object obj, String method, String msgKey, String msgCat, Object[] parms) {
	JL.messageWithLevel(commonMessageLogger, CommonLog.mapLevel(msgKey, (Level)level), obj, method, msgKey, msgCat, parms);
    }

    public final static void logMessageWithLevel(Object level, Object obj, String method, String msgKey, String msgCat) {   
	CommonLog.logMessageWithLevel(level, obj, method, msgKey, msgCat, null);
    }

    public final static void logMessageWithLevel(PDLogger logger, Object level, Object obj, String method, String msgKey, String msgCat, Object[] parms) {
	JL.messageWithLevel(logger, CommonLog.mapLevel(msgKey, (Level)level), obj, method, msgKey, msgCat, parms);
    }

    public final static void logMessageWithLevel(PDLogger logger, Object level, Object obj, String method, String msgKey, String msgCat) {   
	CommonLog.logMessageWithLevel(logger, level, obj, method, msgKey, msgCat, null);
    }

    public final static void traceMessage(Object level, Object obj, String method, String msgKey, String msgCat, Object[] parms) {
	// Unlike logMessage, trace messages pass the caller's level through unchanged, with no mapping
	// from the key suffix.
	JL.message(commonTraceLogger, level, obj, method, msgKey, msgCat, parms);
    }

    public final static void traceMessage(Object level, Object obj, String method, String msgKey, String msgCat) {   
	CommonLog.traceMessage(level, obj, method, msgKey, msgCat, null);
    }

    public final static void traceMessage(PDLogger logger, Object level, Object obj, String method, String msgKey, String msgCat, Object[] parms) {
	JL.message(logger, level, obj, method, msgKey, msgCat, parms);
    }

    public final static void traceMessage(PDLogger logger, Object level, Object obj, String method, String msgKey, String msgCat) {   
	CommonLog.traceMessage(logger, level, obj, method, msgKey, msgCat, null);
    }

    // Map Level Based On The msgKey
    public static Level mapLevel(String msgKey, Level passed) {
	// The last letter of the key overrides the passed level, e.g. a key ending "W" logs at WARN
	// even if ERROR was passed; a key ending in any other character keeps the passed level.
	if (msgKey.endsWith("I")) {
	    return Level.INFO;
	}
	else if (msgKey.endsWith("W")) {
	    return Level.WARN;
	}
	else if (msgKey.endsWith("E")) {
	    return Level.ERROR;
	}
	else {
	    return passed;
	}
    }
}

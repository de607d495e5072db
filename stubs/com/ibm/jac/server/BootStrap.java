/*
 * Stand-in for the SCM server's BootStrap (com.ibm.jac.server.BootStrap), the start-up
 * class of the SCM server, which is not part of this project.  It holds the server's
 * loggers ("scmServerLogger.trc" and "scmServerLogger.msg" of SCMLogger.properties)
 * and logs exceptions to the trace log.
 */
package com.ibm.jac.server;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.PDLogger;

public class BootStrap {

	private static final String CLASS_NAME = BootStrap.class.getName();

	/** The server's message logger. */
	public static PDLogger messageLogger;

	/** The server's trace logger. */
	private static PDLogger traceLogger;

	static {
		CommonLog.setLoggers("scmServerLogger.trc", "scmServerLogger.msg");
		traceLogger = CommonLog.getTraceLogger("scmServerLogger.trc");
		messageLogger = CommonLog.getMessageLogger("scmServerLogger.msg");
	}

	/**
	 * Write an exception and its stack trace to the server's trace log.
	 *
	 * @param t the exception to log
	 */
	public static void log(Throwable t) {
		CommonLog.stackTrace(traceLogger, t, CLASS_NAME, "log");
	}
}

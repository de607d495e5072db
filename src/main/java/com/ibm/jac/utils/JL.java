/*
 * Static logging facade that hands each call to one implementation object, created by reflection
 * when the class initializes. Every public method is synchronized on the class. Each one checks
 * whether that implementation exists and, if it does, passes its arguments through unchanged. When
 * loading failed, the methods fall back to fixed behavior: entry, exit and entryExit calls are
 * dropped, stack traces go to standard error and messages and text go to standard output. The
 * logger factories return null and getPort returns -1.
 */
package com.ibm.jac.utils;

public class JL {

	private static final String revision = " @(#)00  1.5  src/java/com/ibm/jac/utils/JL.java, hc, scm5112, 080314a  3/14/08  09:40:21";

	public static final String COPYRIGHT = "Licensed Materials - Property of Acme Ltd.\n\n"
											+ "Copyright Acme Ltd. 2003, 2006.  All Rights Reserved\n\n"
											+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
											+ "restricted by GSA ADP Schedule Contract with Acme Ltd.\n";
		
	private static final String CLASS_NAME = "com.ibm.jac.utils.JL";
	
	/**
	 * Set only by the static initializer. Null means the named class could not be loaded,
	 * instantiated or cast to JL_interface, and it selects the fallback branch of every method
	 * below.
	 */
	private static JL_interface actor;

	private static final String SCMHOME = "SCMHOME";
	
	static { /* standard static constructor */
		
		String scmHome = System.getProperty(SCMHOME);
		String actorClass = "com.ibm.jac.utils.JLog";

	    try{
		    // Class.forName initializes the named class and newInstance calls its public
		    // no-argument constructor; the cast fails if that class does not implement
		    // JL_interface.
		    actor = (JL_interface)Class.forName(actorClass).newInstance();
	    } catch (Exception e) {
	    	actor = null;
	    };
	} /* end of static constructor */ 


	/**
	 * Private so JL is used only through its static methods.
	 */
	private JL()  {
	} 
	
	/**
	 * Overloads with a leading logger argument go to the matching implementation overload that
	 * takes it, and the others go to the overload without it. With no implementation, nothing is
	 * recorded.
	 */
	public static synchronized void entry(Object logger, Object obj, String msg) {	
		if (actor != null) {
			actor.entry(logger, obj, msg);
		}
	}
	public static synchronized void entry(Object obj, String msg) {	
		if (actor != null) {
			actor.entry(obj, msg);
		}
	}
	public static synchronized void exit(Object logger, Object obj, String msg) {
		if (actor != null) {
			actor.exit(logger, obj, msg);
		}
	}
	public static synchronized void exit(Object obj, String msg) {
		if (actor != null) {
			actor.exit(obj, msg);
		}
	}
	/**
	 * Unlike entry and exit, a stack trace is not dropped when there is no implementation: the
	 * throwable's toString and then its full trace go to standard error, so thrown must be
	 * non-null on that path.
	 */
	public static synchronized void stackTrace(Object logger, Throwable thrown, Object where, String method) {
		if (actor != null) {
			actor.stackTrace(logger, thrown, where, method);
		}
		else {
			System.err.println(thrown.toString());
			thrown.printStackTrace();
		}
	}
	public static synchronized void stackTrace(Throwable thrown, Object where, String method) {
		if (actor != null) {
			actor.stackTrace(thrown, where, method);
		}
		else {
			System.err.println(thrown.toString());
			thrown.printStackTrace();
		}
	}
	public static synchronized void entryExit(Object logger, Object obj, String meth) {
		if (actor != null) {
			actor.entryExit(logger, obj, meth);
		}
	}
	public static synchronized void entryExit(Object obj, String meth) {
		if (actor != null) {
			actor.entryExit(obj, meth);
		}
	}
	public static synchronized void message(Object logger, Object level, Object obj, String method, String msgKey, Object[] parms) {
		if (actor != null) {
			actor.message(logger, level, obj, method, msgKey, parms);
		}
		else {
			// The fallback calls obj.toString() and toString() on each element of parms, so those
			// must be non-null here, while a null parms array just adds nothing.
			System.out.print("Message from " + obj.toString() + " method = " + method + "msgKey = "
					+ msgKey);
			if (parms != null) {
				for (int i = 0; i < parms.length; i++) {
					System.out.print(" " + parms[i].toString());
				}
			}
			// print adds no line terminator, so flush pushes the partial line out at once and the
			// next fallback message continues on the same line.
			System.out.flush();
		}
	}
	public static synchronized void message(Object level, Object obj, String method, String msgKey, Object[] parms) {
		if (actor != null) {
			actor.message(level, obj, method, msgKey, parms);
		}
		else {
			System.out.print("Message from " + obj.toString() + " method = " + method + "msgKey = "
					+ msgKey);
			if (parms != null) {
				for (int i = 0; i < parms.length; i++) {
					System.out.print(" " + parms[i].toString());
				}
			}
			System.out.flush();
		}
	}
	public static synchronized void message(Object logger, Object level, Object obj, String method, String msgKey, String catalog, Object[] parms) {
		if (actor != null) {
			actor.message(logger, level, obj, method, msgKey, catalog, parms);
		}
		else {
			// Example: obj printing as X, method run, key K1, catalog C and parms {"a", 2} give
			// "Message from X method = run msgKey = K1 catalog = C a 2".
			System.out.print("Message from " + obj.toString() + " method = " + method + " msgKey = "
					+ msgKey + " catalog = " + catalog);
			if (parms != null) {
				for (int i = 0; i < parms.length; i++) {
					System.out.print(" " + parms[i].toString());
				}
			}
			System.out.flush();
		}
	}
	public static synchronized void message(Object level, Object obj, String method, String msgKey, String catalog, Object[] parms) {
		if (actor != null) {
			actor.message(level, obj, method, msgKey, catalog, parms);
		}
		else {
			System.out.print("Message from " + obj.toString() + " method = " + method + " msgKey = "
					+ msgKey + " catalog = " + catalog);
			if (parms != null) {
				for (int i = 0; i < parms.length; i++) {
					System.out.print(" " + parms[i].toString());
				}
			}
			System.out.flush();
		}
	}
	/**
	 * The fallback matches message's output; the level argument is not printed in either.
	 */
	public static synchronized void messageWithLevel(Object logger, Object level, Object obj, String method, String msgKey, Object[] parms) {
		if (actor != null) {
			actor.messageWithLevel(logger, level, obj, method, msgKey, parms);
		}
		else {
			System.out.print("Message from " + obj.toString() + " method = " + method + "msgKey = "
					+ msgKey);
			if (parms != null) {
				for (int i = 0; i < parms.length; i++) {
					System.out.print(" " + parms[i].toString());
				}
			}
			System.out.flush();
		}
	}
	public static synchronized void messageWithLevel(Object level, Object obj, String method, String msgKey, Object[] parms) {
		if (actor != null) {
			actor.messageWithLevel(level, obj, method, msgKey, parms);
		}
		else {
			System.out.print("Message from " + obj.toString() + " method = " + method + "msgKey = "
					+ msgKey);
			if (parms != null) {
				for (int i = 0; i < parms.length; i++) {
					System.out.print(" " + parms[i].toString());
				}
			}
			System.out.flush();
		}
	}
	public static synchronized void messageWithLevel(Object logger, Object level, Object obj, String method, String msgKey, String catalog, Object[] parms) {
		if (actor != null) {
			actor.messageWithLevel(logger, level, obj, method, msgKey, catalog, parms);
		}
		else {
			System.out.print("Message from " + obj.toString() + " method = " + method + " msgKey = "
					+ msgKey + " catalog = " + catalog);
			if (parms != null) {
				for (int i = 0; i < parms.length; i++) {
					System.out.print(" " + parms[i].toString());
				}
			}
			System.out.flush();
		}
	}
	public static synchronized void messageWithLevel(Object level, Object obj, String method, String msgKey, String catalog, Object[] parms) {
		if (actor != null) {
			actor.messageWithLevel(level, obj, method, msgKey, catalog, parms);
		}
		else {
			System.out.print("Message from " + obj.toString() + " method = " + method + " msgKey = "
					+ msgKey + " catalog = " + catalog);
			if (parms != null) {
				for (int i = 0; i < parms.length; i++) {
					System.out.print(" " + parms[i].toString());
				}
			}
			System.out.flush();
		}
	}
	/**
	 * Same fallback layout as message, with the default text printed where the message key would
	 * be.
	 */
	public static synchronized void text(Object level, Object obj, String method, String defMsg, Object[] parms) {
		if (actor != null) {
			actor.text(level, obj, method, defMsg, parms);
		}
		else {
			System.out.print("Message from " + obj.toString() + " method = " + method + "defMsg = "
					+ defMsg);
			if (parms != null) {
				for (int i = 0; i < parms.length; i++) {
					System.out.print(" " + parms[i].toString());
				}
			}
			System.out.flush();
		}
	}
	public static synchronized void text(Object level, Object obj, String method, String defMsg) {
		// Calling the other synchronized overload on the same thread works because Java monitors
		// are reentrant; null parms makes the fallback print no parameters.
		text(level, obj, method, defMsg, null);
	}
	/**
	 * Returns whatever the implementation creates, or null when there is none.
	 */
	public static synchronized Object createLogger(String logName) {
		if (actor != null) {
			return actor.createLogger(logName);
		}
		else {
			return null;
		}
	}
	public static synchronized Object createLogManager(String configFileName) {
		if (actor != null) {
			return actor.createLogManager(configFileName);
		}
		else {
			return null;
		}
	}
	public static synchronized Object createLogger(String logName, Object mgr) {
		if (actor != null) {
			return actor.createLogger(logName, mgr);
		}
		else {
			return null;
		}
	}

	public static synchronized int getPort() {
		if (actor != null) {
			return actor.getPort();
		}
		else {
			// -1 is returned only when no implementation is loaded; otherwise the implementation's
			// value is passed back unchanged.
			return -1;
		}
	}
}

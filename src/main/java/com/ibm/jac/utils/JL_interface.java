/*
 * Contract for the implementation that JL loads by reflection and forwards to; each method here
 * has a JL static counterpart with the same parameters. An implementation handles every forwarded
 * call itself, because JL's fallback applies only when no implementation was loaded.
 */
package com.ibm.jac.utils;

public interface JL_interface {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme Ltd.\n\n"
		+ "Copyright Acme Ltd. 2003, 2006.  All Rights Reserved\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
		+ "restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	/**
	 * JL returns this value unchanged; it produces -1 itself only when no implementation is
	 * loaded.
	 */
	public int getPort(); 
	public Object createLogManager(String configFileName);
	public Object createLogger(String logName);
	/**
	 * Loggers, managers and levels are typed as Object, so this contract depends on no particular
	 * logging library; JL passes them through without inspecting them.
	 */
	public Object createLogger(String logName, Object mgr);
	public void entry(Object logger, Object obj, String msg);
	public void entry(Object obj, String msg);
	public void exit(Object logger, Object obj, String msg);
	public void exit(Object obj, String msg);
	public void entryExit(Object logger, Object obj, String meth);
	public void entryExit(Object obj, String meth);
	public void stackTrace(Object logger, Throwable thrown, Object where, String method);
	public void stackTrace(Throwable thrown, Object where, String method);
	public void message(Object logger, Object level, Object obj, String method, String msgKey, Object[] parms);
	public void message(Object level, Object obj, String method, String msgKey, Object[] parms);
	public void message(Object logger, Object level, Object obj, String method, String msgKey, String catalog, Object[] parms);
	public void message(Object level, Object obj, String method, String msgKey, String catalog, Object[] parms);
	public void messageWithLevel(Object logger, Object level, Object obj, String method, String msgKey, Object[] parms);
	public void messageWithLevel(Object level, Object obj, String method, String msgKey, Object[] parms);
	public void messageWithLevel(Object logger, Object level, Object obj, String method, String msgKey, String catalog, Object[] parms);
	public void messageWithLevel(Object level, Object obj, String method, String msgKey, String catalog, Object[] parms);
	/**
	 * No four-argument text is declared; JL's four-argument overload calls its five-argument one
	 * with null parms, which reaches this method.
	 */
	public void text(Object level, Object obj, String method, String defMsg, Object[] parms);
}

package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;

/**
 * Use this class to throw an exception.
 */
public class JACException extends Exception 
{
	/**
	 * Changing this value stops serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;

	private static final String CLASS_NAME = "com.ibm.jac.JACException";

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  "+
		"All Rights Reserved\n\nUS Government Users Restricted Rights - Use, "+
		"duplication or disclosure\nrestricted by GSA ADP Schedule Contract with "+
		"IBM Corp.\n";

	private static final String revision = " @(#)88  1.2  src/java/com/ibm/jac/JACException.java, hc, scm5112, 080212a  6/27/06  08:48:00";
		
	/** Create a JACException with no explanation. */
	public JACException()
	{
		super();
		// Logs only after the superclass constructor has finished.
		CommonLog.entryExit(CLASS_NAME, "JACException()");
	}
	
	/** 
	 * Create a JACException with a message.
	 * @param msg Text message for error
	 */
	public JACException(String msg)
	{
		super(msg);
		CommonLog.entryExit(CLASS_NAME, "JACException(String)");
	}
	
	/** 
	 * Create a JACException from another Exception.
	 * @param e Exception that had triggered problem.
	 */
	public JACException(Exception e)
	{
		// Only the text of e is kept. getCause() stays null, the original stack trace is not
		// attached, and a null e throws NullPointerException here.
		super(e.toString());
		CommonLog.entryExit(CLASS_NAME, "JACException(Exception)");
	}
}

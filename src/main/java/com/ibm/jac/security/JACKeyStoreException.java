package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;

public class JACKeyStoreException
   extends Exception
{
    private static final long serialVersionUID = 1L;
    private static final String CLASS_NAME = "com.ibm.jac.security.JACKeyStoreException";

    public static final String COPYRIGHT =
          "Licensed Materials - Property of Example Vendor\n\n"
             + "Copyright Example Vendor 2003, 2006.  All Rights Reserved\n\n"
             + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
             + "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    @SuppressWarnings("unused")
    private static final String revision =
          " @(#)07  1.2  src/java/com/ibm/jac/security/JACKeyStoreException.java, hc, scm5112, 080212a  6/27/06  09:22:25";

    /**
     * Holds the wrapped exception for the two wrapping constructors. It is never passed to the
     * superclass as a cause.
     */
    public Exception child = null;

    /**
     * Creates a new instance of <code>JACKeyStoreException</code> without
     * detail message.
     */
    public JACKeyStoreException() {
       super();
       final String methodName = "JACKeyStoreException()";
       CommonLog.entryExit(CLASS_NAME, methodName);
    }

    /**
     * Constructs an instance of <code>JACKeyStoreException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public JACKeyStoreException(final String msg) {
        super(msg);
        final String methodName = "JACKeyStoreException(String)";
        CommonLog.entryExit(CLASS_NAME, methodName);
    }

    /**
     * Constructs an instance of <code>JACKeyStoreException</code> wrapping the
     * specified exception.
     * @param e the wrapped exception.
     */
    public JACKeyStoreException(Exception e) {
        super();
        final String methodName = "JACKeyStoreException(Exception)";
        CommonLog.entry(CLASS_NAME, methodName);
        // Because super() gets no cause, getCause() returns null and the standard stack trace
        // omits e. Only printChildStackTrace shows it.
        child = e;
        CommonLog.exit(CLASS_NAME, methodName);
    }

    /**
     *Constructs an instance of <code>JACKeyStoreException</code> with the
     * specified exception and detail message.
     * @param msg the detail message.
     * @param e the wrapped exception.
     */
    public JACKeyStoreException(final String msg, Exception e) {
        super(msg);
        final String methodName = "JACKeyStoreException(String, Exception)";
        CommonLog.entry(CLASS_NAME, methodName);
        child = e;
        CommonLog.exit(CLASS_NAME, methodName);
    }

    /**
     * Logs the wrapped exception's stack trace. Does nothing when the exception was built without
     * one.
     */
    public void printChildStackTrace() {
        final String methodName = "printChildStackTrace";
        CommonLog.entry(CLASS_NAME, methodName);
    	if (child != null)
    		CommonLog.stackTrace(child,CLASS_NAME,methodName);
        CommonLog.exit(CLASS_NAME, methodName);
    }

}

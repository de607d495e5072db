package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;

/**
 *   Wrapper for exceptions that are thrown for logging to the user.
 *   Accepts a message key and the message parameters for retrieving
 *   the message text from the message catalog. 
 *  
 */
public class LocalizedException extends Exception {

	/**
	 * Stored instances are read back against this value, so changing it stops older serialized
	 * exceptions from loading.
	 */
	private static final long serialVersionUID = 1L;

	private static final String CLASS_NAME = "com.ibm.jac.utils.LocalizedException";

    public static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Systems Inc\n" +
        "\n" +
        "Copyright Sample Systems Inc 2003, 2006.  All Rights Reserved\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with Sample Systems Inc\n";
	
	private static final String revision = " @(#)98  1.2  src/java/com/ibm/jac/LocalizedException.java, hc, scm5112, 080212a  6/27/06  08:48:30";

    // message catalog key for getting message text  
    private String messageKey;
    // message catalog containing message text
    private String messageCatalog;
    // list of parameter used with a message key to create a messge
    private Object[] messageParameters;
    // default message text if a resource bundle is not found
    private String defaultMessage;

    // constructors
    public LocalizedException(String msgKey, String msgCatalog, String defaultString) {
         // The default text becomes the Throwable message, so the inherited getMessage returns it
         // unchanged. This constructor leaves the parameters null.
         super(defaultString);
        CommonLog.entry(CLASS_NAME, "LocalizedException(String, String, String)");
      
        messageKey = msgKey;
        messageCatalog = msgCatalog;
        messageParameters = null;
        defaultMessage = defaultString;
 
        CommonLog.exit(CLASS_NAME, "LocalizedException(String, String, String)");
    	
    }    


    public LocalizedException(String msgKey, String msgCatalog, String defaultString, Object[] parms) {
         super(defaultString);
        CommonLog.entry(CLASS_NAME, "LocalizedException(String, String, String, Object[])");
      
        messageKey = msgKey;
        messageCatalog = msgCatalog;
        // The array is stored by reference, not copied.
        messageParameters = parms;
        defaultMessage = defaultString;
 
        CommonLog.exit(CLASS_NAME, "LocalizedException(String, String, String, Object[])");
    	
    }    


    //----------------------------------------------------------------------------------
    // accessors
    
    /**
     * Returns the message key, for retrieving the message text form the
     * message catalog.
     */
    public String getMessageKey(){
          CommonLog.entryExit(CLASS_NAME, "getMessageKey");
          return messageKey;
    }


    /**
     * Returns the message catalog (resource bundle) from which the message text
     * is retrieved when generating the message for logging.
     */
    public String getMessageCatalog(){
          CommonLog.entryExit(CLASS_NAME, "getMessageCatalog");
          return messageCatalog;
    }


    /**
     * Returns the default message text, to be used when there is no
     * resource bundle found or when the message key is not found in the
     * resource bundle. 
     */
    public String getDefaultMessage(){
          CommonLog.entryExit(CLASS_NAME, "getDefaultMessage");
          return defaultMessage;
    }


    /**
     * Returns the list of message parameters, or null, if none were
     * provided.
     */
    public Object[] getMessageParameters(){
          CommonLog.entryExit(CLASS_NAME, "getMessageParameters");
          return messageParameters;
    }
    


}

package com.ibm.jac;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;
import com.ibm.log.Level;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wrapper class for exceptions that will be thrown to the user. The user 
 * then may get the message in local language by calling the method 
 * LocalizedJACException.getMessage(). This works as follows: the bundle Id,
 * message Id and parameters are used to create a message in the default
 * locale.
 * 
 */
public class LocalizedJACException extends JACException {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Sample Systems Inc\n" +
		"\n" +
		"Copyright Sample Systems Inc 2003, 2006.  All Rights Reserved\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Sample Systems Inc\n";
	
	private static final String revision = " @(#)99  1.3  src/java/com/ibm/jac/LocalizedJACException.java, hc, scm5112, 080212a  12/6/06  07:53:44 ";

	private static final long serialVersionUID = 1L;

	private String messageBundle = null;

	private String messageID = null;

	/**
	 * Every constructor overwrites this value, possibly with null; getMessage replaces a null with
	 * an empty array.
	 */
	private Object[] parameters = new Object[0];

	/**
	 * If the bundle or message Id is 'null', getMessage() returns the message
	 * of the parent exception without any further processing. Null parameters
	 * are treated as an empty list.
	 */
	public LocalizedJACException(String theMessageBundle, String theMessageID, Object[] theParameters) {
		messageBundle = theMessageBundle;
		messageID = theMessageID;
		parameters = theParameters;
	}

	public LocalizedJACException(
		String defaultMsg,
		String theMessageBundle,
		String theMessageID,
		Object[] theParameters) {
		super(defaultMsg);
		messageBundle = theMessageBundle;
		messageID = theMessageID;
		parameters = theParameters;
	}

	public LocalizedJACException(
		Exception exception,
		String theMessageBundle,
		String theMessageID,
		Object[] theParameters) {
		super(exception);
		messageBundle = theMessageBundle;
		messageID = theMessageID;
		parameters = theParameters;
	}

	/**
	 * MESSAGE GENERATION OCCURS ON CALL TO THIS METHOD. Tries to get a message in locale
	 * specific language from the messageBundle named by messageBundle. If the bundle or
	 * the message cannot be found, the message from the parents exception will be returned. 
	 * If bundle or message Id are 'null', the message generation will be stopped and the
	 * message from the parent class will be returned.
	 */
	@Override
	public String getMessage() {
		String msg = "";

		if ((messageBundle == null) || (messageID == null)) {
			msg = super.getMessage();
		} else {

			// The empty array is stored in the field, so the replacement happens once.
			if (parameters == null)
				parameters = new Object[0];

			// The bundle and text are looked up in the default locale on every call, so the result
			// follows any locale change made after construction. MissingResourceException can come
			// from the bundle lookup or the key lookup; both fall back to the parent message.
			try {
				// generate message
				msg =
					new FixMessageFormat(
						ResourceBundle.getBundle(
							messageBundle,
							Locale.getDefault()).getString(
							messageID),
						Locale.getDefault())
						.format(parameters);
			} catch (MissingResourceException e) {
				BootStrap.log(e);
				// Logs the bundle, the message ID and the lookup error before falling back.
				CommonLog.logMessage(
					BootStrap.messageLogger,
					Level.ERROR,
					this.getClass().getName(),
					"getMessage",
					"HCVBA00002E",
					"com.ibm.jac.msg.CommonMessages",
					new Object[] { messageBundle, messageID, e.getMessage()});
				msg = super.getMessage();
			}
		}
		return msg;
	}

	@Override
	public String getLocalizedMessage() {
		// Delegates so both accessors, and Throwable.toString, show the same resolved text.
		return getMessage();
	}

}

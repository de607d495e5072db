package com.ibm.scm.client;

import com.ibm.jac.SCMPacket;

import java.io.IOException;

/**
Base class for message handlers.
*/
public abstract class MessageHandler {
	/**
	 * HandlersFactory creates handlers from jars with newInstance. Such classes must extend this
	 * class and have an accessible no-argument constructor.
	 */
	private final static String CLASS_NAME = "com.ibm.jac.server.MessageHandler";
	
	public final static String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n\n" +
		"Copyright Example Vendor Corp. 2003, 2006.  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";

	private static final String revision = " @(#)40  1.1  src/java/com/ibm/scm/client/MessageHandler.java, hc.client, scm5112, 080602a  5/19/08  08:24:44 ";

	/**
	 * Main method. 
	 * @param p_msg Message to process.
	 */
	public abstract boolean processMessage(SCMPacket p_msg) throws IOException;
	
	/**
	 * Main method to handle message. 
	 * Return true if the socket should stay open (if the MessageHandler replies has other messages to send)
	 * @param p_msg Message to process.
	 */
	public abstract boolean processMessage(SCMPacket p_msg, CommunicationSocket p_socket) throws IOException;
	
	
	/**
	 * Method informs the server if any other messages should be sent before the hanlder completes
	 * its work and return the extra messages to the server.
	 * @return <b>true</b> to indicate that server should hold socket open for additional messages.
	 */
	public abstract boolean isSocketRequired();
}

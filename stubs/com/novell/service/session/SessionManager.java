/*
 * Stand-in for Novell's com.novell.service.session.SessionManager (NetWare's Java class
 * library, which can't be had): opens a session with a server of the directory (NDS) that
 * com.novell.java.security.Authenticator describes.
 */
package com.novell.service.session;

import com.novell.java.security.Authenticator;

import java.io.IOException;
import java.util.Properties;

public class SessionManager {

	/**
	 * Open a session with a server; its attributes are the tree name (TREE_NAME) and the
	 * server's distinguished name (SERVER_INFO_DN) the directory file gives.
	 *
	 * @param serverName the server's name (any: the stand-in has one server)
	 * @return the session
	 * @throws IOException if the directory file can't be read
	 */
	public Session getSession(String serverName) throws IOException {
		Properties directory = Authenticator.directory();
		SessionAttrs attributes = new SessionAttrs();
		attributes.put("TREE_NAME", new SessionAttr(directory.getProperty("tree")));
		attributes.put("SERVER_INFO_DN", new SessionAttr(directory.getProperty("server_dn")));
		return new Session(attributes);
	}
}

/*
 * Stand-in for Novell's com.novell.service.session.SessionAttrs (NetWare's Java class library,
 * which can't be had): a session's attributes by name.
 */
package com.novell.service.session;

import java.util.Hashtable;

public class SessionAttrs {

	private Hashtable attributes = new Hashtable();

	void put(String id, SessionAttr attribute) {
		attributes.put(id, attribute);
	}

	/**
	 * @param id the attribute's name
	 * @return the attribute, or null
	 */
	public SessionAttr get(String id) {
		return (SessionAttr) attributes.get(id);
	}
}

/*
 * Stand-in for Novell's com.novell.service.session.Session (NetWare's Java class library,
 * which can't be had): a session with a directory (NDS) server and its attributes.
 */
package com.novell.service.session;

public class Session {

	private SessionAttrs attributes;

	Session(SessionAttrs attributes) {
		this.attributes = attributes;
	}

	/**
	 * @return all the session's attributes
	 */
	public SessionAttrs getAttributes() {
		return attributes;
	}

	/**
	 * @param attrIds the names of the attributes wanted
	 * @return those of the session's attributes
	 */
	public SessionAttrs getAttributes(String[] attrIds) {
		SessionAttrs some = new SessionAttrs();
		for (int i = 0; i < attrIds.length; i++) {
			if (attributes.get(attrIds[i]) != null) {
				some.put(attrIds[i], attributes.get(attrIds[i]));
			}
		}
		return some;
	}
}

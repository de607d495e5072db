/*
 * Stand-in for Novell's com.novell.service.session.SessionAttr (NetWare's Java class library,
 * which can't be had): one attribute of a session.
 */
package com.novell.service.session;

public class SessionAttr {

	private Object value;

	SessionAttr(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}

/*
 * Stand-in for Novell's com.novell.service.security.Password (NetWare's Java class library,
 * which can't be had): a password to log in to the directory (NDS) with.
 */
package com.novell.service.security;

public class Password {

	private String value;

	/**
	 * @param value the password
	 */
	public Password(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

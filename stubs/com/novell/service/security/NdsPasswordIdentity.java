/*
 * Stand-in for Novell's com.novell.service.security.NdsPasswordIdentity (NetWare's Java class
 * library, which can't be had): a directory (NDS) user with the password to log in with.
 * See com.novell.java.security.Authenticator for the directory it is checked against.
 */
package com.novell.service.security;

import com.novell.java.security.IdentityScope;

public class NdsPasswordIdentity {

	private String name;

	private IdentityScope scope;

	private Password password;

	/**
	 * @param name  the user's name
	 * @param scope the container the user is in
	 */
	public NdsPasswordIdentity(String name, IdentityScope scope) {
		this.name = name;
		this.scope = scope;
	}

	public String getName() {
		return name;
	}

	public IdentityScope getScope() {
		return scope;
	}

	public void setPassword(Password password) {
		this.password = password;
	}

	public Password getPassword() {
		return password;
	}
}

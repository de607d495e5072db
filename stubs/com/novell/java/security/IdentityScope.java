/*
 * Stand-in for Novell's com.novell.java.security.IdentityScope (NetWare's Java class
 * library, which can't be had): a named scope inside an enclosing scope.
 */
package com.novell.java.security;

public class IdentityScope {

	private String name;

	private IdentityScope scope;

	/**
	 * @param name  the scope's name
	 * @param scope the enclosing scope, or null
	 */
	public IdentityScope(String name, IdentityScope scope) {
		this.name = name;
		this.scope = scope;
	}

	public String getName() {
		return name;
	}

	public IdentityScope getScope() {
		return scope;
	}
}

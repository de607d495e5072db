/*
 * Stand-in for Novell's com.novell.service.security.NdsIdentityScope (NetWare's Java class
 * library, which can't be had): a container of the NetWare directory (NDS).  The
 * administrative domain is the scope above the tree.
 */
package com.novell.service.security;

import com.novell.java.security.IdentityScope;

public class NdsIdentityScope extends IdentityScope {

	/** The name of the scope above all trees. */
	public static final String ADMINISTRATIVE_DOMAIN_NAME = "NDS";

	/**
	 * @param name  the container's name
	 * @param scope the enclosing scope, or null
	 */
	public NdsIdentityScope(String name, IdentityScope scope) {
		super(name, scope);
	}
}

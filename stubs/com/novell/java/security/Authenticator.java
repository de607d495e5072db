/*
 * Stand-in for Novell's com.novell.java.security.Authenticator (NetWare's Java class
 * library, which can't be had), logging in to the NetWare directory (NDS).  The directory
 * is the properties file $SCMHOME/nds.properties:
 *
 *   tree=ACME_TREE                the tree name
 *   server_dn=CN=FS1.O=acme       the server's distinguished name
 *   user.admin.scm.acme=secret    a user (full typeless name, leaf first) and the password
 *
 * A login succeeds when the user is listed with that password, and fails otherwise.
 */
package com.novell.java.security;

import com.novell.service.security.NdsIdentityScope;
import com.novell.service.security.NdsPasswordIdentity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.security.auth.login.FailedLoginException;

public class Authenticator {

	/**
	 * Log in to the directory.
	 *
	 * @param identity the user and password
	 * @throws FailedLoginException if the user is not in the directory or the password is wrong
	 * @throws IOException if the directory can't be read
	 */
	public static void login(NdsPasswordIdentity identity) throws FailedLoginException, IOException {
		// The user's full name: its name and each enclosing scope's, up to the tree.
		StringBuffer name = new StringBuffer(identity.getName());
		for (IdentityScope s = identity.getScope(); s != null; s = s.getScope()) {
			String up = s.getScope() == null ? null : s.getScope().getName();
			if (NdsIdentityScope.ADMINISTRATIVE_DOMAIN_NAME.equals(up)) {
				break;
			}
			name.append('.').append(s.getName());
		}
		String password = directory().getProperty("user." + name);
		if (password == null || identity.getPassword() == null || !password.equals(identity.getPassword().getValue())) {
			throw new FailedLoginException("NDS login refused for " + name);
		}
	}

	/**
	 * Read the directory file, $SCMHOME/nds.properties.
	 *
	 * @return the directory entries
	 * @throws IOException if the file can't be read
	 */
	public static Properties directory() throws IOException {
		Properties directory = new Properties();
		FileInputStream in = new FileInputStream(System.getProperty("SCMHOME") + File.separator + "nds.properties");
		try {
			directory.load(in);
		}
		finally {
			in.close();
		}
		return directory;
	}
}

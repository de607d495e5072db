/*
 * Stand-in for Novell's com.novell.service.session.SessionManagerFactory (NetWare's Java class
 * library, which can't be had): makes the session manager.
 */
package com.novell.service.session;

public class SessionManagerFactory {

	/**
	 * @param environment the settings
	 * @return a session manager
	 */
	public static SessionManager getSessionManager(SessionEnv environment) {
		return new SessionManager();
	}
}

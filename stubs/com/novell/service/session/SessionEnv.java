/*
 * Stand-in for Novell's com.novell.service.session.SessionEnv (NetWare's Java class library,
 * which can't be had): the settings a session manager is made with.
 */
package com.novell.service.session;

import java.util.Hashtable;

public class SessionEnv extends Hashtable {
}

/*
 * Stand-in for the SCM server's DBPropertiesHome (com.ibm.jac.server.DBPropertiesHome),
 * the database access for the server's global properties, which is part of the SCM
 * server and not of this project.  The properties are kept in a map in memory.
 */
package com.ibm.jac.server;

import com.ibm.jac.JACException;

import java.util.HashMap;
import java.util.Map;

public class DBPropertiesHome {

	private static Map globalProperties = new HashMap();

	/**
	 * @return a copy of all global properties
	 */
	public static synchronized Map getGlobalProperties() {
		return new HashMap(globalProperties);
	}

	/**
	 * Store the given properties, replacing the values of keys already present.
	 *
	 * @param props the keys and values to store
	 * @throws JACException if the properties cannot be written
	 */
	public static synchronized void setGlobalProperties(Map props) throws JACException {
		globalProperties.putAll(props);
	}
}

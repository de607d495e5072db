/*
 * Stand-in for the SCM server's KeystoreHome (com.ibm.jac.server.KeystoreHome), the
 * database access for Keystore records, which is part of the SCM server and not of
 * this project.  The "table" is a map in memory, keyed by record name.
 */
package com.ibm.jac.server;

import com.ibm.jac.security.JACKeyStoreException;

import java.util.Hashtable;

public class KeystoreHome {

	private static Hashtable table = new Hashtable();

	/**
	 * Write a record to the table, replacing the row of the same name.
	 *
	 * @param keystore the record to write
	 * @throws JACKeyStoreException if the record cannot be written
	 */
	public static void update(Keystore keystore) throws JACKeyStoreException {
		byte[] content = keystore.getKeystore();
		table.put(keystore.getName(), content == null ? new byte[0] : (byte[]) content.clone());
	}

	/**
	 * Read a record from the table.
	 *
	 * @param name the record name
	 * @return a new record holding a copy of the stored row, or null if there is none
	 */
	public static Keystore findByName(String name) {
		byte[] content = (byte[]) table.get(name);
		return content == null ? null : new Keystore(name, (byte[]) content.clone());
	}
}

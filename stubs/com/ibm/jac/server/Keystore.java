/*
 * Stand-in for the SCM server's Keystore database record (com.ibm.jac.server.Keystore),
 * which is part of the SCM server and not of this project: a named key store file
 * kept as bytes.  KeystoreHome keeps the records.
 */
package com.ibm.jac.server;

public class Keystore {

	private String name;
	private byte[] keystore;

	/**
	 * @param name the name of the record
	 * @param keystore the key store file, may be null
	 */
	public Keystore(String name, byte[] keystore) {
		this.name = name;
		this.keystore = keystore;
	}

	public String getName() {
		return name;
	}

	public byte[] getKeystore() {
		return keystore;
	}

	public void setKeystore(byte[] keystore) {
		this.keystore = keystore;
	}
}

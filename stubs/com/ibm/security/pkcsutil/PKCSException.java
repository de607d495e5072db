// Stand-in for IBM's com.ibm.security.pkcsutil.PKCSException (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcsutil;

/**
 * Signals an error in PKCS processing (encryption, decryption, bad contents).
 */
public class PKCSException extends Exception {

	public PKCSException(String message) {
		super(message);
	}

	public PKCSException(Throwable cause, String message) {
		super(message, cause);
	}
}

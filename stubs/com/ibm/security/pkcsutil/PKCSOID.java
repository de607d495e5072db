// Stand-in for IBM's com.ibm.security.pkcsutil.PKCSOID (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcsutil;

import com.ibm.security.util.ObjectIdentifier;

/**
 * Object identifiers of PKCS #7, #9 and #12 content types, attributes and bag types.
 */
public final class PKCSOID {

	// PKCS #7 content types
	public static final ObjectIdentifier DATA_OID = oid("1.2.840.113549.1.7.1");
	public static final ObjectIdentifier SIGNED_DATA_OID = oid("1.2.840.113549.1.7.2");
	public static final ObjectIdentifier ENVELOPED_DATA_OID = oid("1.2.840.113549.1.7.3");
	public static final ObjectIdentifier ENCRYPTED_DATA_OID = oid("1.2.840.113549.1.7.6");

	// PKCS #9 attributes and certificate / CRL types
	public static final ObjectIdentifier FRIENDLY_NAME_OID = oid("1.2.840.113549.1.9.20");
	public static final ObjectIdentifier CERT_TYPES_OID = oid("1.2.840.113549.1.9.22");
	public static final ObjectIdentifier X509CERTBAG_OID = oid("1.2.840.113549.1.9.22.1");
	public static final ObjectIdentifier SDSICERTBAG_OID = oid("1.2.840.113549.1.9.22.2");
	public static final ObjectIdentifier X509CRLBAG_OID = oid("1.2.840.113549.1.9.23.1");

	// PKCS #12 bag types
	public static final ObjectIdentifier KEYBAG_OID = oid("1.2.840.113549.1.12.10.1.1");
	public static final ObjectIdentifier SHROUDEDKEYBAG_OID = oid("1.2.840.113549.1.12.10.1.2");
	public static final ObjectIdentifier CERTBAG_OID = oid("1.2.840.113549.1.12.10.1.3");
	public static final ObjectIdentifier CRLBAG_OID = oid("1.2.840.113549.1.12.10.1.4");
	public static final ObjectIdentifier SAFECONTENTSBAG_OID = oid("1.2.840.113549.1.12.10.1.6");

	private static ObjectIdentifier oid(String dotted) {
		try {
			return new ObjectIdentifier(dotted);
		}
		catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private PKCSOID() {
	}
}

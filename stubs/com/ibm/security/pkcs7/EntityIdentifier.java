// Stand-in for IBM's com.ibm.security.pkcs7.EntityIdentifier (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs7;

/**
 * Marks the objects that identify a certificate holder (SubjectKeyIdentifier, IssuerAndSerialNumber).
 */
public interface EntityIdentifier {
}

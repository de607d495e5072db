// Stand-in for IBM's com.ibm.security.x509.PKIXExtensions (IBM JCE, not available here):
// the JDK's sun.security.x509.PKIXExtensions (the extension OIDs, e.g. AuthorityKey_Id) under IBM's name.
package com.ibm.security.x509;

public class PKIXExtensions extends sun.security.x509.PKIXExtensions {
}

// Stand-in for IBM's com.ibm.security.pkcs7.EncapsulatedContentInfo (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs7;

/**
 * The content a SignedData carries (a ContentInfo in PKCS #7 version 1.5).
 */
public class EncapsulatedContentInfo {

	private ContentInfo contentInfo;

	EncapsulatedContentInfo(ContentInfo contentInfo) {
		this.contentInfo = contentInfo;
	}

	public ContentInfo getContentInfo() {
		return contentInfo;
	}
}

// Stand-in for IBM's com.ibm.security.pkcs12.AuthenticatedSafe (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs12;

import com.ibm.security.pkcs7.ContentInfo;
import com.ibm.security.pkcs7.Data;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.pkcsutil.PKCSOID;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * PKCS #12 AuthenticatedSafe: SEQUENCE OF ContentInfo.
 */
public class AuthenticatedSafe extends PKCSDerObject {

	private ContentInfo[] contentInfos;

	public AuthenticatedSafe(byte[] der) throws IOException {
		super(der);
	}

	public AuthenticatedSafe(ContentInfo[] contentInfos) {
		this.contentInfos = (ContentInfo[])contentInfos.clone();
	}

	public ContentInfo[] getContentInfos() {
		return (ContentInfo[])contentInfos.clone();
	}

	/**
	 * Returns a new AuthenticatedSafe holding these ContentInfos followed by the given ones.
	 */
	public AuthenticatedSafe addContentInfo(ContentInfo[] more) {
		ContentInfo[] all = new ContentInfo[contentInfos.length + more.length];
		System.arraycopy(contentInfos, 0, all, 0, contentInfos.length);
		System.arraycopy(more, 0, all, contentInfos.length, more.length);
		return new AuthenticatedSafe(all);
	}

	/**
	 * Returns a Data ContentInfo holding the encoding of this AuthenticatedSafe.
	 */
	public ContentInfo toContentInfo() throws IOException {
		DerOutputStream data = new DerOutputStream();
		data.putOctetString(encode());
		return new ContentInfo(PKCSOID.DATA_OID, new Data(data.toByteArray()));
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		for (int i = 0; i < contentInfos.length; i++) {
			contentInfos[i].encode(seq);
		}
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("AuthenticatedSafe parsing error, not a SEQUENCE.");
		}
		Vector v = new Vector();
		while (dval.getData().available() != 0) {
			v.add(new ContentInfo(dval.getData().getDerValue().toByteArray()));
		}
		contentInfos = new ContentInfo[v.size()];
		v.copyInto(contentInfos);
	}
}

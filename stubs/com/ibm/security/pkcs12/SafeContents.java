// Stand-in for IBM's com.ibm.security.pkcs12.SafeContents (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs12;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * PKCS #12 SafeContents: SEQUENCE OF SafeBag.
 */
public class SafeContents extends PKCSDerObject {

	private SafeBag[] safeBags;

	public SafeContents(byte[] der) throws IOException {
		super(der);
	}

	public SafeContents(SafeBag[] safeBags) {
		this.safeBags = (SafeBag[])safeBags.clone();
	}

	public SafeBag[] getSafeBags() {
		return (SafeBag[])safeBags.clone();
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		for (int i = 0; i < safeBags.length; i++) {
			safeBags[i].encode(seq);
		}
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("SafeContents parsing error, not a SEQUENCE.");
		}
		Vector v = new Vector();
		while (dval.getData().available() != 0) {
			v.add(new SafeBag(dval.getData().getDerValue().toByteArray()));
		}
		safeBags = new SafeBag[v.size()];
		v.copyInto(safeBags);
	}
}

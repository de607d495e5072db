// Stand-in for IBM's com.ibm.security.pkcs12.SafeBag (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs12;

import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PKCS #12 SafeBag: SEQUENCE { bagId OBJECT IDENTIFIER, bagValue [0] EXPLICIT ANY,
 * bagAttributes SET OF Attribute OPTIONAL }.
 */
public class SafeBag extends PKCSDerObject {

	private ObjectIdentifier bagId;
	private byte[] value;
	private PKCSAttributes attributes;

	public SafeBag(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * Returns the bag type.
	 */
	public ObjectIdentifier getObjectIdentifier() {
		return bagId;
	}

	/**
	 * Returns the DER encoding of the bag value.
	 */
	public byte[] getValue() {
		return (byte[])value.clone();
	}

	/**
	 * Returns the bag attributes, or null if there are none.
	 */
	public PKCSAttributes getAttributes() {
		return attributes;
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		seq.putOID(bagId);
		seq.write((byte)0xA0, value);
		if (attributes != null) {
			attributes.encode(seq);
		}
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("SafeBag parsing error, not a SEQUENCE.");
		}
		bagId = dval.getData().getOID();
		value = dval.getData().getDerValue().getData().getDerValue().toByteArray();
		if (dval.getData().available() != 0) {
			attributes = new PKCSAttributes(dval.getData().getDerValue().toByteArray());
		}
	}
}

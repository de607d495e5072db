// Stand-in for IBM's com.ibm.security.pkcsutil.PKCSAttribute (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcsutil;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PKCS #9 attribute: SEQUENCE { type OBJECT IDENTIFIER, values SET OF ANY }.
 */
public class PKCSAttribute extends PKCSDerObject {

	private ObjectIdentifier type;
	private DerValue[] values;

	public PKCSAttribute(byte[] der) throws IOException {
		super(der);
	}

	public ObjectIdentifier getAttributeType() {
		return type;
	}

	/**
	 * Returns the first value: a String for string types, a byte[] for an
	 * OCTET STRING, otherwise the DerValue itself.
	 * @exception IOException if the attribute has no value.
	 */
	public Object getAttributeValue() throws IOException {
		if (values.length == 0) {
			throw new IOException("Attribute has no value.");
		}
		DerValue v = values[0];
		if (v.getTag() == DerValue.tag_OctetString) {
			return v.getOctetString();
		}
		String s = v.getAsString();
		return (s != null) ? s : (Object)v;
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream set = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		for (int i = 0; i < values.length; i++) {
			values[i].encode(set);
		}
		seq.putOID(type);
		seq.write(DerValue.tag_Set, set);
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("PKCSAttribute parsing error, not a SEQUENCE.");
		}
		type = dval.getData().getOID();
		values = dval.getData().getSet(1);
	}
}

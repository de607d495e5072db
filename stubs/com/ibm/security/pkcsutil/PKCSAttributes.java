// Stand-in for IBM's com.ibm.security.pkcsutil.PKCSAttributes (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcsutil;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A set of PKCS #9 attributes: SET OF Attribute.
 */
public class PKCSAttributes extends PKCSDerObject {

	private Vector attributes;

	/**
	 * Creates an empty attribute set.
	 */
	public PKCSAttributes() {
		attributes = new Vector();
	}

	public PKCSAttributes(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * Returns the attribute of the given type, or null if there is none.
	 */
	public PKCSAttribute getAttribute(ObjectIdentifier type) {
		for (int i = 0; i < attributes.size(); i++) {
			PKCSAttribute attr = (PKCSAttribute)attributes.elementAt(i);
			if (attr.getAttributeType().equals(type)) {
				return attr;
			}
		}
		return null;
	}

	/**
	 * Writes the attributes as a SET OF.
	 */
	public void encode(OutputStream os) throws IOException {
		DerOutputStream set = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		for (int i = 0; i < attributes.size(); i++) {
			((PKCSAttribute)attributes.elementAt(i)).encode(set);
		}
		dos.write(DerValue.tag_Set, set);
		os.write(dos.toByteArray());
	}

	/**
	 * Reads a SET OF Attribute (any tag, so [0] IMPLICIT sets are read too).
	 */
	protected void decode(DerValue dval) throws IOException {
		attributes = new Vector();
		while (dval.getData().available() != 0) {
			attributes.add(new PKCSAttribute(dval.getData().getDerValue().toByteArray()));
		}
	}
}

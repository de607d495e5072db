// Stand-in for IBM's com.ibm.security.pkcs12.MacData (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs12;

import com.ibm.security.pkcs7.DigestInfo;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * PKCS #12 MacData: SEQUENCE { mac DigestInfo, macSalt OCTET STRING, iterations INTEGER DEFAULT 1 }.
 */
public class MacData extends PKCSDerObject implements Cloneable {

	private DigestInfo mac;
	private byte[] salt;
	private int iterations;

	public MacData(byte[] der) throws IOException {
		super(der);
	}

	public MacData(DigestInfo mac, byte[] salt, int iterations) {
		this.mac = mac;
		this.salt = (byte[])salt.clone();
		this.iterations = iterations;
	}

	public DigestInfo getMac() {
		return mac;
	}

	public byte[] getSalt() {
		return (byte[])salt.clone();
	}

	public int getIterations() {
		return iterations;
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		mac.encode(seq);
		seq.putOctetString(salt);
		if (iterations != 1) {
			seq.putInteger(BigInteger.valueOf(iterations));
		}
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("MacData parsing error, not a SEQUENCE.");
		}
		mac = new DigestInfo(dval.getData().getDerValue().toByteArray());
		salt = dval.getData().getOctetString();
		iterations = (dval.getData().available() != 0) ? dval.getData().getInteger().intValue() : 1;
	}

	public Object clone() {
		try {
			return new MacData(encode());
		}
		catch (IOException e) {
			return null;
		}
	}

	public String toString() {
		return "PKCS12 MacData:\r\n\tmac: " + mac + "\r\n\titerations: " + iterations;
	}
}

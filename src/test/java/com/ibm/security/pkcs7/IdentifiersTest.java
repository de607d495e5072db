/*
 * Two tests of the PKCS #7 identifier classes. The first builds each value, encodes it, and
 * rebuilds a second object from that encoding. It then checks that the two are equal and that the
 * decoded object's accessors return the original parts. The second test hands each constructor a
 * well-formed encoding of the wrong ASN.1 type and expects an IOException.
 */
package com.ibm.security.pkcs7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

/**
 * SignerIdentifier (both forms), SubjectKeyIdentifier and UserKeyingMaterial encode to
 * DER and decode back to equal values; a value of the wrong ASN.1 type is refused.
 */
public class IdentifiersTest {

	private static final byte[] ID = { 1, 2, 3, 4, 5 };

	@Test
	public void identifiersDecodeToEqualValues() throws Exception {
		SubjectKeyIdentifier ski = new SubjectKeyIdentifier();
		ski.setIdentifier(ID);
		SubjectKeyIdentifier skiBack = new SubjectKeyIdentifier(ski.encode());
		assertEquals(ski, skiBack);
		assertArrayEquals(ID, skiBack.getIdentifier());

		SignerIdentifier byKey = new SignerIdentifier(ski);
		// The subject-key form is rebuilt from the Base64 text of its DER bytes, which exercises
		// the string constructor instead of the byte one.
		SignerIdentifier byKeyBack = new SignerIdentifier(
			java.util.Base64.getEncoder().encodeToString(byKey.encode()), true);
		assertEquals(byKey, byKeyBack);
		assertFalse(byKeyBack.isIssuer());
		assertEquals(ski, byKeyBack.getSubjectKeyIdentifier());

		// IssuerAndSerialNumber is assembled by hand: seq collects the issuer name's DER and
		// INTEGER 4711, and isn wraps those contents under the SEQUENCE tag with their length.
		DerOutputStream isn = new DerOutputStream();
		DerOutputStream seq = new DerOutputStream();
		seq.write(new X500Principal("CN=Test CA, O=IBM").getEncoded());
		seq.putInteger(BigInteger.valueOf(4711));
		isn.write(DerValue.tag_Sequence, seq);
		SignerIdentifier byIssuer = new SignerIdentifier(new IssuerAndSerialNumber(isn.toByteArray()));
		SignerIdentifier byIssuerBack = new SignerIdentifier(byIssuer.encode());
		assertEquals(byIssuer, byIssuerBack);
		assertTrue(byIssuerBack.isIssuer());
		// The issuer form must not equal the subject-key form, even though both are
		// SignerIdentifier objects.
		assertFalse(byIssuerBack.equals(byKey));

		UserKeyingMaterial ukm = new UserKeyingMaterial(AlgorithmId.get("DESede"), ID);
		UserKeyingMaterial ukmBack = new UserKeyingMaterial(ukm.encode());
		assertEquals(ukm, ukmBack);
		assertArrayEquals(ID, ukmBack.getUserKeyringMaterial());
		assertEquals(ukm.getKeyEncryptionAlgorithm().getOID(), ukmBack.getKeyEncryptionAlgorithm().getOID());
	}

	@Test
	public void wrongTagIsRefused() throws Exception {
		SubjectKeyIdentifier ski = new SubjectKeyIdentifier();
		ski.setIdentifier(ID);
		// This is valid DER, a SEQUENCE of length 3 holding INTEGER 0, but not the OCTET STRING
		// that a key identifier decodes from.
		byte[] sequence = { 0x30, 3, 2, 1, 0 };
		try {
			new SubjectKeyIdentifier(sequence);
			fail("SEQUENCE read as a key identifier");
		}
		catch (IOException expected) {
		}
		try {
			new UserKeyingMaterial(ski.encode());
			fail("OCTET STRING read as user keying material");
		}
		catch (IOException expected) {
		}
	}
}

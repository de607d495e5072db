// Stand-in for IBM's com.ibm.security.pkcs7.EnvelopedData (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs7;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.pkcsutil.PKCSException;
import com.ibm.security.pkcsutil.PKCSOID;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PKCS #7 EnvelopedData: SEQUENCE { version, [0] originatorInfo OPTIONAL, recipientInfos SET,
 * encryptedContentInfo }.  Decrypts for RSA key transport recipients named by
 * IssuerAndSerialNumber, with a CBC content cipher whose parameters are the IV.
 */
public class EnvelopedData extends PKCSDerObject {

	private byte[] encoding;
	// per RecipientInfo: the DER encoded IssuerAndSerialNumber and the encrypted content key
	private byte[][] recipientIds;
	private byte[][] encryptedKeys;
	private EncryptedContentInfo encryptedContentInfo;

	public EnvelopedData(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * Decrypts the content for the recipient whose certificate and private key are given.
	 * @return a ContentInfo holding the decrypted Data.
	 * @exception PKCSException if no recipient matches the certificate or decryption fails.
	 */
	public ContentInfo decrypt(PrivateKey key, Certificate cert) throws PKCSException, IOException {
		byte[] rid = new IssuerAndSerialNumber((X509Certificate)cert).encode();
		for (int i = 0; i < recipientIds.length; i++) {
			if (!Arrays.equals(recipientIds[i], rid)) {
				continue;
			}
			try {
				Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsa.init(Cipher.DECRYPT_MODE, key);
				byte[] cek = rsa.doFinal(encryptedKeys[i]);

				AlgorithmId alg = encryptedContentInfo.getContentEncryptionAlgorithm();
				String keyAlg = alg.getName().split("[/_]")[0];
				byte[] iv = new DerValue(alg.getParameters()).getOctetString();
				Cipher c = Cipher.getInstance(keyAlg + "/CBC/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, keyAlg), new IvParameterSpec(iv));
				DerOutputStream data = new DerOutputStream();
				data.putOctetString(c.doFinal(encryptedContentInfo.getEncryptedContent()));
				return new ContentInfo(PKCSOID.DATA_OID, new Data(data.toByteArray()));
			}
			catch (GeneralSecurityException e) {
				throw new PKCSException(e, "EnvelopedData decryption error (" + e.toString() + ")");
			}
		}
		throw new PKCSException("No recipient matches the certificate.");
	}

	public void encode(OutputStream os) throws IOException {
		os.write(encoding);
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("EnvelopedData parsing error, not a SEQUENCE.");
		}
		encoding = dval.toByteArray();
		dval.getData().getInteger();
		if (dval.getData().peekByte() == 0xA0) {
			dval.getData().getDerValue();
		}
		DerValue[] recipientInfos = dval.getData().getSet(1);
		recipientIds = new byte[recipientInfos.length][];
		encryptedKeys = new byte[recipientInfos.length][];
		for (int i = 0; i < recipientInfos.length; i++) {
			DerValue ri = recipientInfos[i];
			ri.getData().getInteger();
			recipientIds[i] = ri.getData().getDerValue().toByteArray();
			ri.getData().getDerValue();
			encryptedKeys[i] = ri.getData().getOctetString();
		}
		encryptedContentInfo = new EncryptedContentInfo(dval.getData().getDerValue().toByteArray());
	}
}

/*
 * Builds small certificate hierarchies and checks how FastCertTreeModel arranges them under its
 * root. Each certificate must end up under the certificate whose key signed it, even when that
 * signer is added later, and certificates without a matching signer stay at the top level. The
 * first test relies on key identifiers and also checks node labels. The second uses certificates
 * without extensions, where two issuers share a name and only the signature can tell them apart.
 */
package com.ibm.jac.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The console's certificate tree.
 */
public class FastCertTreeModelTest {

	/**
	 * Returns the i-th child of a tree node as a SignatureNode; a node of another type makes the
	 * casts throw ClassCastException.
	 */
	private static SignatureNode child(Object parent, int i) {
		return (SignatureNode) ((DefaultMutableTreeNode) parent).getChildAt(i);
	}

	/** Job: each certificate is shown under its signer, found by key identifiers, with its label. */
	@Test
	public void certificatesUnderTheirSigners() throws Exception {
		KeyPair caKeys = TestCerts.keys();
		KeyPair midKeys = TestCerts.keys();
		KeyPair leafKeys = TestCerts.keys();
		X509Certificate ca = TestCerts.selfSigned("CN=Root CA", caKeys);
		X509Certificate mid = TestCerts.signed("CN=Authorizer", midKeys, ca, caKeys.getPrivate());
		X509Certificate leaf = TestCerts.signed("CN=Collector Signer", leafKeys, mid, midKeys.getPrivate());
		X509Certificate other = TestCerts.selfSigned("CN=Other CA", TestCerts.keys());

		FastCertTreeModel model = new FastCertTreeModel();
		model.addSigningCert(leaf); // signers arrive after what they signed
		model.addCert(mid);
		model.addCert(ca);
		model.addCert(other);

		Object root = model.getRoot();
		// Only the two self-signed roots stay at the top level, because mid and leaf have been
		// moved under their signers.
		assertEquals(2, model.getChildCount(root));
		SignatureNode caNode = child(root, 0);
		assertSame(ca, caNode.getCert());
		assertSame(other, child(root, 1).getCert());
		SignatureNode midNode = child(caNode, 0);
		assertSame(mid, midNode.getCert());
		SignatureNode leafNode = child(midNode, 0);
		assertSame(leaf, leafNode.getCert());
		assertEquals(true, model.isLeaf(leafNode));

		// The word that follows the child count is read from the SecurityLabels bundle, so the
		// expected label is built from it instead of being fixed text.
		String childSigs = ResourceBundle.getBundle("com.ibm.jac.msg.SecurityLabels").getString("childSigs");
		assertEquals("CN=Authorizer (1 " + childSigs + ")",
				midNode.toString());
		// Labels differ by node: mid shows its count of one child, the leaf added through
		// addSigningCert is marked signed, and the root CA shows only its name.
		assertEquals("CN=Collector Signer (signed)", leafNode.toString());
		assertEquals("CN=Root CA", caNode.toString());
	}

	@Test
	public void withoutKeyIdentifiersTheSignatureFindsTheSigner() throws Exception {
		KeyPair twin1 = TestCerts.keys();
		KeyPair twin2 = TestCerts.keys();
		KeyPair leafKeys = TestCerts.keys();
		// Both CAs carry the same name and no key identifiers, so the issuer name alone cannot
		// tell which one signed a certificate.
		X509Certificate ca1 = TestCerts.plain("CN=Twin CA", twin1.getPublic(), "CN=Twin CA", twin1.getPrivate());
		X509Certificate ca2 = TestCerts.plain("CN=Twin CA", twin2.getPublic(), "CN=Twin CA", twin2.getPrivate());
		// leaf is signed with twin2's key, so it must end up under ca2, the second top-level node.
		X509Certificate leaf = TestCerts.plain("CN=Leaf", leafKeys.getPublic(), "CN=Twin CA", twin2.getPrivate());
		// The orphan is signed with twin1's key but names an issuer that is not in the model; the
		// test expects it at the top level, so a matching signature alone does not place it under
		// ca1.
		X509Certificate orphan = TestCerts.plain("CN=Orphan", TestCerts.keys().getPublic(), "CN=Unknown CA",
				twin1.getPrivate());

		FastCertTreeModel model = new FastCertTreeModel();
		model.addCert(ca1);
		model.addCert(ca2);
		model.addCert(leaf);
		model.addCert(orphan);

		Object root = model.getRoot();
		// The three top-level nodes are, in the order they were added, ca1 with no children, ca2
		// holding leaf, and orphan.
		assertEquals(3, model.getChildCount(root));
		assertEquals(0, model.getChildCount(child(root, 0)));
		assertSame(leaf, child(child(root, 1), 0).getCert());
		assertSame(orphan, child(root, 2).getCert());
	}
}

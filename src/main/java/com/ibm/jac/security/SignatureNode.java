package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node in a signature tree.
 */
public class SignatureNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private static final String CLASS_NAME = SignatureNode.class.getName();
	
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of Acme Software\n\n" + 
	"Copyright Acme Software 2003, 2006.  All Rights Reserved\n\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Acme Software.\n";
	private static final String revision = " @(#)16" +
	"  1.2  src/java/com/ibm/jac/security/SignatureNode.java, hc, scm5112, 080212a  6/27/06  09:23:01";

	X509Certificate cert;
	boolean signature;
	String akid;
	String skid;
	boolean selfSigned;
	
	/**
	 * Create a node for the specified signer certificate.
	 * 
	 * @param cert A certificate in the chain.
	 */
	public SignatureNode(X509Certificate cert)
	{
		CommonLog.entry(CLASS_NAME, "SignatureNode");
		this.cert = cert;
		
		try
		{
			akid = JACKeyStoreIBM.getAKID(cert);
			skid = JACKeyStoreIBM.getSKID(cert);
		}
		catch(IOException e)
		{
			// Fall back to the signature check below
		}
		
		selfSigned = false;
		
		// Key identifiers decide when both are present: matching AKID and SKID mean self-signed.
		// An IOException from either lookup leaves at least one of them null, which selects the
		// signature check instead.
		if (akid != null && skid != null)
		{
			if (akid.equals(skid)) selfSigned = true;
		}
		else
		{
			try
			{
				// verify throws unless the certificate's signature checks against its own public
				// key, and any exception leaves selfSigned false.
				cert.verify(cert.getPublicKey()); // self-signed
				selfSigned = true;
			}
			catch(Exception e)
			{
			}
		}

		// Nodes start unsigned; only setSignature changes this.
		signature = false;
		CommonLog.exit(CLASS_NAME, "SignatureNode");
	}
	
	/**
	 * Get the certificate for this tree node.
	 * 
	 * @return The certificate for this node.
	 */
	public X509Certificate getCert()
	{
		CommonLog.entryExit(CLASS_NAME, "getCert");
		return cert ;
	}
	
	/**
	 * Set the certificate for this tree node.
	 * 
	 * @param certificate The certificate for this node.
	 */
	public void setCert(X509Certificate certificate)
	{
		CommonLog.entry(CLASS_NAME, "setCert");
		this.cert = certificate;
		CommonLog.exit(CLASS_NAME, "setCert");
	}
	
	/**
	 * Set the signature status for this tree node.
	 * 
	 * @param b True if this node has been signed.
	 */
	public void setSignature(boolean b)
	{
		CommonLog.entry(CLASS_NAME, "setSignature");
		signature = b;
		CommonLog.exit(CLASS_NAME, "setSignature");
	}
	
	/**
	 * Check if this node has been signed.
	 * 
	 * @return True if this node has been signed.
	 */
	public boolean isSigned()
	{
		CommonLog.entryExit(CLASS_NAME, "isSigned");
		return signature;
	}
	
	/**
	 * Generate a display String for this node.
	 */
	@Override
	public String toString()
	{
		CommonLog.entry(CLASS_NAME, "toString");
		Locale locale = Locale.getDefault();
		// The bundle is looked up on every call in the current default locale, and a missing
		// bundle or "childSigs" key throws.
		ResourceBundle labels = ResourceBundle.getBundle("com.ibm.jac.msg.SecurityLabels", locale);
		
		int immediateChildSigs = 0; // Count the number of signed children
		String text = cert.getSubjectDN().toString();
		
		// Count the number of direct children who have signed.
		if (!isLeaf())
		{
			for (Enumeration e = children(); e.hasMoreElements(); )
			{
				// Every child must be a SignatureNode, or this cast throws ClassCastException.
				SignatureNode n = (SignatureNode)e.nextElement();
				if (n.isSigned()) immediateChildSigs++;
			}
		}
		
		// Append number of signed children to the node name
		if (immediateChildSigs > 0)
		{
			text+= " (" + immediateChildSigs + " " + labels.getString("childSigs") + ")";
		}
		
		// This flag counts only this node; signed children are counted above.
		if (signature) text+= " (signed)"; // Append flag if this cert has been signed
		
		CommonLog.exit(CLASS_NAME, "toString");
		return text;
	}
	
	/**
	 * Check if this node contains a self-signed certificate.
	 * 
	 * @return True if the certificate for this node is self-signed.
	 */
	public boolean isSelfSigned()
	{
		CommonLog.entryExit(CLASS_NAME, "isSelfSigned");
		return selfSigned;
	}
}

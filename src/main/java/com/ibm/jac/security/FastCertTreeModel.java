package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A TreeModel for displaying a set of certificates.
 * <p>
 * Each certificate is placed below the node of the certificate that signed it,
 * if that one is known; otherwise it is placed below the root.
 * 
 */
public class FastCertTreeModel implements TreeModel {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";
	private static final String revision = " @(#)02  1.2  src/java/com/ibm/jac/security/FastCertTreeModel.java, hc, scm5112, 080212a  6/27/06  09:22:09";
	private static final String CLASS_NAME = "com.ibm.jac.security.FastCertTreeModel";
	
	/**
	 * HashMap of hex SKIDs to tree nodes
	 */
	HashMap skidMap;
	
	/**
	 * HashMap of Certificate Subject Names to lists of tree nodes
	 */
	HashMap subjectMap;
	
	/**
	 * SHA1 MessageDigest for generating thumbprints
	 */
	MessageDigest md;
	
	/**
	 * The root node for this Tree Model.
	 */
	DefaultMutableTreeNode root;
	
	/**
	 * List of listeners
	 */
	ArrayList listeners;
	
	/**
	 * Creates an empty model.
	 */
	public FastCertTreeModel() {
		CommonLog.entry(CLASS_NAME, "FastCertTreeModel");
		skidMap = new HashMap();
		subjectMap = new HashMap();
		root = new DefaultMutableTreeNode();
		listeners = new ArrayList();
		try {
			// If SHA1 is unavailable, md stays null and the failure is only logged.
			md = MessageDigest.getInstance("SHA1");
		} catch(NoSuchAlgorithmException e) {
			CommonLog.stackTrace(e, CLASS_NAME, "FastCertTreeModel");
		}
		CommonLog.exit(CLASS_NAME, "FastCertTreeModel");
	}		
	/**
	 * Adds a signing Certificate to this TreeModel.
	 * @param cert
	 * @throws CertificateEncodingException
	 * @throws IOException
	 */
	public void addSigningCert(X509Certificate cert) throws CertificateEncodingException, IOException {
		CommonLog.entryExit(CLASS_NAME, "addSigningCert(X509Certificate)");
		add(cert, true);
	}
	
	/**
	 * Adds a Certificate to this TreeModel.
	 * @param cert
	 * @throws CertificateEncodingException
	 * @throws IOException
	 */
	public void addCert(X509Certificate cert) throws CertificateEncodingException, IOException {
		CommonLog.entryExit(CLASS_NAME, "addCert(X509Certificate)");
		add(cert, false);
	}
	
	/**
	 * Adds a Certificate to the model.
	 * This does not validate the Certificate in any way.
	 *  
	 * @param cert The X509Certificates to put into the model.
	 * @param sig true if the cert is a signing certificate
	 * @throws CertificateEncodingException If a certificate, in any given chain, could not be decoded.
	 * @throws IOException 
	 */
	public void add(X509Certificate cert, boolean sig) 
		throws CertificateEncodingException, IOException {
		CommonLog.entry(CLASS_NAME, "add");
		
			// The SKID is the key in skidMap. A certificate without one is keyed by the hex SHA-1
			// of its encoded public key instead. A certificate whose key is already present is
			// skipped entirely, and no listener event is sent.
			String skid = JACKeyStoreIBM.getSKID(cert);
			if (skid == null) {
				skid = JACKeyStoreIBM.toHex(md.digest(cert.getPublicKey().getEncoded()));
			}
			
			// Don't reprocess the same certificates
			if(skidMap.get(skid) == null) {
				
				// Create a Node and determine it's placement in the Tree
				SignatureNode sNode = new SignatureNode(cert);
				sNode.setSignature(sig);
				String subject = cert.getSubjectDN().getName();							
				
				// The parent is looked up before the new node is mapped. So a certificate can
				// never be found as its own parent, and a self-signed one lands under the root.
				DefaultMutableTreeNode parent = findParent(cert);
				// Subordinate the Node to it's signing Certificate
				if(parent != null) {
					parent.add(sNode);					
				} 
				// Or register it as a top level Certificate
				else {
					// 	Any certificate whose signer we don't know about is added to the root
					root.add(sNode);					
				}
				
				// Make the node available to future Nodes
				addMapping(subject, skid, sNode);
				
				// See if we have any Nodes that need to be subordinated to the new Node
				cleanupTree();
				
				// Let the listeners know the structure of the tree has changed
				TreeModelEvent event = new TreeModelEvent(this, new Object[] {root});
				// Listeners are notified from a copy of the list, so a listener that adds or
				// removes listeners during the callback does not disturb the loop. The event names
				// only the root, meaning the whole structure may have changed.
				for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
					((TreeModelListener) i.next()).treeStructureChanged(event);
				}
			}		
		CommonLog.exit(CLASS_NAME, "add");
	}
	
	/**
	 * Reviews the root of the tree, looking for certs that are not self-signed
	 * and whose signer is now in the tree, and moves them below it.
	 *
	 */
	void cleanupTree() throws IOException {
		CommonLog.entry(CLASS_NAME, "cleanupTree");
		// Moves are collected first and applied after the enumeration. Moving a node out of root
		// while enumerating root's children would change the children being enumerated.
		ArrayList reparentedNodes = new ArrayList();
		
		// Consider each child of the root of the tree
		Enumeration childE  = root.children();
		while(childE.hasMoreElements()) {
			// Every child of root is a SignatureNode, since add only ever places those there.
			SignatureNode node = (SignatureNode) childE.nextElement();
			// Self-signed nodes always stay at the root. Only root's direct children are examined,
			// and deeper nodes keep their parent.
			if(!node.isSelfSigned()) {	
				DefaultMutableTreeNode newParent = findParent(node.getCert());
				if(newParent != null) {
					reparentedNodes.add(new Object[] {newParent, node});
				}
			}
		}
		
		// Move any nodes out of the root of the tree
		for(Iterator i = reparentedNodes.iterator(); i.hasNext();) {
			// DefaultMutableTreeNode.add detaches the node from root before attaching it, so no
			// separate remove is needed. No event is sent here; add sends one after this returns.
			Object[] pair = (Object[]) i.next();
			((SignatureNode) pair[0]).add((SignatureNode) pair[1]);
		}
		CommonLog.exit(CLASS_NAME, "cleanupTree");
	}
	
	/**
	 * Adds Node mappings to Subject Names and Subject Key IDentifiers.
	 *   
	 * @param subject
	 * @param skid
	 * @param node
	 */
	void addMapping(String subject, String skid, DefaultMutableTreeNode node) {
		CommonLog.entry(CLASS_NAME, "addMapping");
		// Several certificates may share a subject name, 
		// so a list of nodes is kept for each subject.
		ArrayList nodes = (ArrayList) subjectMap.get(subject);
		// The same node is never listed twice under one subject.
		if (nodes == null) {
			nodes = new ArrayList();
		}
		if(!nodes.contains(node)) {
			nodes.add(node);
		}
		subjectMap.put(subject, nodes);
		
		// Add a mapping for the SKID lookup
		// A duplicate SKID would mean we are working with a duplicate cert.
		skidMap.put(skid, node);
		CommonLog.exit(CLASS_NAME, "addMapping");
	}
	
	/**
	 * Given an X509Certificate, find the Node which signed it
	 * @param cert An X509Certificate, signed by one in the Tree.
	 * @return The SignatureNode corresponding to cert's signing Certificate,
	 * 			or null if none could be found
	 */
	SignatureNode findParent(X509Certificate cert) throws IOException {
		CommonLog.entry(CLASS_NAME, "findParent");
		SignatureNode parent = null;
		
		// Lookup the parent using the AKID
		String akid = JACKeyStoreIBM.getAKID(cert);
		String issuer = cert.getIssuerDN().getName();
		
		// With an AKID, only skidMap is consulted: there is no subject fallback and no signature
		// check. A certificate whose AKID matches no known key stays under the root.
		if (akid != null) {
			parent = (SignatureNode) skidMap.get(akid);
		} else {
			// See if we have any Nodes that would think they are the signing cert
			ArrayList nodes = (ArrayList) subjectMap.get(issuer);
			// Without an AKID, the candidates are nodes whose subject equals this issuer name. The
			// first one whose public key verifies the certificate's signature becomes the parent.
			// Verification failures are logged and the next candidate is tried.
			if (nodes != null) {
				// Verify the signature
				for (Iterator nodesI = nodes.iterator(); nodesI.hasNext();) {
					SignatureNode node = (SignatureNode) nodesI.next();
					try {
						cert.verify(node.getCert().getPublicKey());
						parent = node;						
					} catch (Exception e) {
						CommonLog.stackTrace(e, CLASS_NAME, "findParent");
					}
					if (parent != null)
						break;
				}
			}
		}
		
		CommonLog.exit(CLASS_NAME, "findParent");
		return parent;
	}
	
	/* --------------------- Overridden Methods --------------------*/
	
	/**
	 * @see javax.swing.tree.TreeModel#getRoot()
	 */
	public Object getRoot() {
		CommonLog.entryExit(CLASS_NAME, "getRoot");
		return root;
	}
	
	/**
	 * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
	 */
	public Object getChild(Object parent, int index) {
		CommonLog.entryExit(CLASS_NAME, "getChild");
		// The casts here and below assume nodes handed out by this model. Any other object type
		// throws ClassCastException.
		return ((DefaultMutableTreeNode) parent).getChildAt(index);
	}
	
	/**
	 * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
	 */
	public int getChildCount(Object parent) {
		CommonLog.entryExit(CLASS_NAME, "getChildCount");
		return ((DefaultMutableTreeNode) parent).getChildCount();
	}
	
	/**
	 * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
	 */
	public boolean isLeaf(Object node) {
		CommonLog.entryExit(CLASS_NAME, "isLeaf");
		return ((DefaultMutableTreeNode) node).isLeaf();
	}
	
	/**
	 * @see javax.swing.tree.TreeModel#valueForPathChanged(javax.swing.tree.TreePath, java.lang.Object)
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		// editing values is not supported, the attempt is only logged
		CommonLog.logMessage(Level.ERROR, CLASS_NAME, "valueForPathChanged", "HCVGB0001I", 
				"com.ibm.jac.msg.SecurityMessages");
	}
	
	/**
	 * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
	 */
	public int getIndexOfChild(Object parent, Object child) {
		CommonLog.entryExit(CLASS_NAME, "getIndexOfChild");
		return ((DefaultMutableTreeNode) parent).getIndex((TreeNode) child);
	}
	
	/**
	 * @see javax.swing.tree.TreeModel#addTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	public void addTreeModelListener(TreeModelListener l) {
		CommonLog.entry(CLASS_NAME, "addTreeModelListener");
		// Adding the same listener twice means it is notified twice, and one remove drops only one
		// occurrence.
		listeners.add(l);
		CommonLog.exit(CLASS_NAME, "addTreeModelListener");
	}
	
	/**
	 * @see javax.swing.tree.TreeModel#removeTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	public void removeTreeModelListener(TreeModelListener l) {
		CommonLog.entry(CLASS_NAME, "removeTreeModelListener");
		listeners.remove(l);
		CommonLog.exit(CLASS_NAME, "removeTreeModelListener");
	}
}

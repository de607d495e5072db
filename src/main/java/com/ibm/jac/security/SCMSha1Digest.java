package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Generate a digest value for input to a MessageDigest object.<br>
 */
public class SCMSha1Digest extends DigestGenerator
{
	private static final String CLASS_NAME = SCMSha1Digest.class.getName();
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of Acme Software\n\n" + 
	"Copyright Acme Software 2003, 2006.  All Rights Reserved\n\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Acme Software.\n";
	private static final String revision = " @(#)15" +
	"  1.2  src/java/com/ibm/jac/security/SCMSha1Digest.java, hc, scm5112, 080212a  6/27/06  09:22:58";
	// ----------------- Instance variables -----------------
	private MessageDigest md  = null;
	private String method;
	// ----------------- Constructors ---------------------
	/**
	 * Constructor using the given digest method.
	 *
	 * @param arg The name of the digest algorithm.
	 */
	public SCMSha1Digest(String arg) throws NoSuchAlgorithmException
	{
		CommonLog.entry(CLASS_NAME, "SCMSha1Digest(String)");
		length = 0;
		filename = null;
		method = new String(arg);
		// An unknown algorithm name throws NoSuchAlgorithmException to the caller before any
		// object is usable.
		md = MessageDigest.getInstance(arg);

		CommonLog.exit(CLASS_NAME, "SCMSha1Digest(String)");
	}	
	// ----------------- Instance methods ----------------
	@Override
	public void reset()
	{
		CommonLog.entry(CLASS_NAME, "reset()");
		md.reset();
		length = 0;
		CommonLog.exit(CLASS_NAME, "reset()");
	}
	/**
	 * Input block of bytes into the MessageDigest object.
	 *
	 * @param buffer The bytes to add.
	 * @param offset The start offset in the buffer.
	 * @param len The number of bytes to add.
	 */
	@Override
	public void update(byte[] buffer, int offset, int len)
	{
		CommonLog.entry(CLASS_NAME, "update(byte[], int, int)");
		md.update(buffer, offset, len);
		// length counts the bytes fed since construction or the last reset(), whatever the offset.
		length += len;
		CommonLog.exit(CLASS_NAME, "update(byte[], int, int)");
	}
	/**
	 * Input a single byte into the MessageDigest object.
	 *
	 * @param b The byte to add.
	 */
	public void update(byte b)
	{
		CommonLog.entry(CLASS_NAME, "update(byte)");
		md.update(b);
		length += 1;
		CommonLog.exit(CLASS_NAME, "update(byte)");
	}
	/**
	 * Convert the digest value to a String of Base64 values.
	 */
	@Override
	public String toString()
	{
		CommonLog.entryExit(CLASS_NAME, "toString()");
		return method + "-Digest: " + b64Encoder.encode(currentDigest()) +
			   " " + getFilename();	
	}	
	/**
	 * Compute the digest of the input so far without resetting the MessageDigest object.
	 */
	private byte[] currentDigest()
	{
		try
		{
			// Digesting a clone keeps md's running state, so later update() calls keep extending
			// the same hash; digest() on md itself would reset it.
			return ((MessageDigest) md.clone()).digest();
		}
		catch (CloneNotSupportedException e)
		{
			// Without clone support the digest comes from md directly, which resets it, so any
			// later updates start a fresh hash.
			return md.digest();
		}
	}
	/**
	 * Compare the Base64 encoded digest value with another object.
	 */
	@Override
	public boolean equals(Object obj)
	{
		CommonLog.entry(CLASS_NAME, "equals(obj)");
		String md_hash = b64Encoder.encode(currentDigest());
		CommonLog.exit(CLASS_NAME, "equals(obj)");
		// True only when obj is a String equal to the Base64 text of the current digest.
		return (md_hash.equals(obj));
	}
}

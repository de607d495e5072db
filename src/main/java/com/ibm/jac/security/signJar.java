/*
 * Command-line signer: it takes a keystore, its password, a key name and a JAR path, loads the
 * signing key through JARSigner, reads the whole JAR into memory, signs those bytes and writes the
 * result to the output path.
 */
package com.ibm.jac.security;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class signJar
{
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of Acme Software\n\n" + 
	"Copyright Acme Software 2003, 2006.  All Rights Reserved\n\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Acme Software.\n";
	private static final String revision = " @(#)19" +
	"  1.2  src/java/com/ibm/jac/security/signJar.java, hc, scm5112, 080212a  6/27/06  09:23:04 ";
	
	/** Command line usage */
	public static final String usageMsg = "Usage:  signJar <keystore> <storepass> <keyname> <jarname> [<outputname>]";
	
	public static void main(String args[])
	{
		// Only four or five arguments are accepted; any other count prints the usage and exits
		// with status 1.
		if (args.length<4 || args.length>5)
		{
			System.err.println(usageMsg);
			System.exit(1);
		}
		
		String ksname = args[0];
		String kspass = args[1];
		String keyname = args[2];
		String input = args[3];
		String output = null;
		
		// Without a fifth argument the signed JAR replaces the input file at the same path.
		if (args.length==5) output = args[4];
		else output = input;
		
		File inFile = new File(input);
		try
		{
			if (!inFile.exists())
			{
				throw new FileNotFoundException("File not found: " + input);
			}
	
			JARSigner signer = new JARSigner();
			signer.loadKey(ksname, kspass, keyname);

			// Read the JAR into a byte array
			int len = (int)inFile.length();
			// The buffer is sized to the file length, and readFully fills it completely or throws.
			byte[] jarbytes = new byte[len];
			DataInputStream in = new DataInputStream(new FileInputStream(inFile));
			in.readFully(jarbytes);
			
			// Sign the byte array
			byte[] signedbytes = signer.signJAR(jarbytes);
			
			// Write the byte array as a new and signed JAR
			FileOutputStream out = new FileOutputStream(output);
			out.write(signedbytes, 0, signedbytes.length);
			out.close();
		}
		catch(Exception e)
		{
			// The output file is opened only after signing succeeds, so a missing input, bad key
			// or signing error leaves any existing output untouched.
			e.printStackTrace();
		}
	}

}

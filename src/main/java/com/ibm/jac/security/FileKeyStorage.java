package com.ibm.jac.security;

import com.ibm.jac.JACException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The standard file storage implementation for storing keystore data to a file
 */
public class FileKeyStorage extends KeyStorage {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";
	private static final String revision = " @(#)21  1.3  src/java/com/ibm/jac/security/FileKeyStorage.java, hc, scm5112, 080212a  6/27/06  09:22:12";

	private File keystoreFile;

	/**
	 * Create new file storage. Keystore content is stored to a file. The file
	 * name also identifies the keystore
	 * 
	 * @param keystoreFile file used for storing keystore data
	 */
	public FileKeyStorage(File keystoreFile) {
      // Only the file's name, without its directory, identifies the keystore. Files with the same
      // name in different directories therefore get the same identifier.
      super(keystoreFile.getName());
      this.keystoreFile = keystoreFile;
      log.debug("file storage created");
	}

	/**
	 * update keystore content
	 * 
	 * @param content
	 *            the new content of the key store
	 */
	@Override
	public void setContent(byte[] content) throws JACException {
		FileOutputStream fos;
		try {
			// Opening the stream truncates an existing file or creates a missing one. The
			// directory must already exist.
			fos = new FileOutputStream(keystoreFile);
			fos.write(content);
			fos.close();
		} catch (FileNotFoundException e) {
         log.error(e);
			throw new JACException(e);
		} catch (IOException e) {
         log.error(e);
			throw new JACException(e);
		}
      log.debug("file contents updated: "+name);
	}

	/**
	 * get keystore content
	 * 
	 * @return the content of the keystore file
	 * @throws JACException
	 *             in the case the file cannot be accessed
	 */
	@Override
	public byte[] getContent() throws JACException {
		// An empty file yields a zero-length array, never null.
		byte[] content = new byte[0];
		try {
			FileInputStream fis = new FileInputStream(keystoreFile);
			int available = fis.available();
			if (available > 0) {
				content = new byte[available];
				fis.read(content);
			}
			fis.close();
		} catch (FileNotFoundException e) {
         log.error(e);
			throw new JACException(e);
		} catch (IOException e) {
         log.error(e);
			throw new JACException(e);
		}
      log.debug("got file contents: "+name+", size: "+content.length);
		return content;
	}

	/**
	 * empty the keystore file
	 * 
	 * @throws JACException
	 *             in the case the file cannot be accessed
	 */
	@Override
	public void emptyKeystore() throws JACException {
		FileOutputStream fos;
		try {
			// Opening the stream is what empties the file; writing an empty array adds nothing.
			fos = new FileOutputStream(keystoreFile);
			fos.write(new byte[0]);
			fos.close();
		} catch (FileNotFoundException e) {
         log.error(e);
			throw new JACException(e);
		} catch (IOException e) {
         log.error(e);
			throw new JACException(e);
		}
      log.debug("keystore succesfuly emptied");
	}
}

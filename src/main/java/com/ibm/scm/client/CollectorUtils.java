/*
 * Installs a downloaded collector jar on disk. The jar's non-class, non-metadata entries are
 * extracted under scripts/<domain> and marked user-executable where chmod exists. The whole jar is
 * then written to the collectors directory at the path buildCollectorPathName gives, which is the
 * same path CollectorManager later loads from.
 */
package com.ibm.scm.client;

import com.ibm.jac.JACException;
import com.ibm.jac.JACFile;
import com.ibm.scm.common.Client;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility Class to assist in deploying collectors.
 */
public class CollectorUtils {

	/**
	 * Component Copyright
	 */
	public static final String COPYRIGHT =
			"Licensed Materials - Property of Examplesoft\n\n" +
			"Copyright Examplesoft 2003, 2006" +
			".  All Rights Reserved\n\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Examplesoft.\n";

	/**
	 * Revision
	 */
	private static final String revision = " @(#)19  1.2  src/java/com/ibm/scm/client/CollectorUtils.java, hc, scm5112, 080212a  6/27/06  09:06:22 ";

	public static void installCollector(String rootdir, JACFile file) throws JACException
	{
		try
		{
			// Drops the last four characters, so "Foo.jar" gives domain "Foo"; writeFile extracts
			// entries only when the name equals domain plus ".jar".
			String domain = file.getName().substring(0, file.getName().length() - 4);
			writeFile(rootdir, domain, file.getName(), false, file.getData());
			String className = file.getName();
			if (className.endsWith(".jar")) {
				className = className.substring(0,className.length()-4);
			}
			String fileName = buildCollectorPathName(rootdir, className); 
			File newFile = new File(fileName);
			// Creates the collectors directory on first install so the FileOutputStream below can
			// open.
			if (!newFile.getParentFile().exists()) {
				newFile.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(newFile);
			fos.write(file.getData());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Client.log(e);
			e.printStackTrace();
			// Any failure during extraction or writing is logged and rethrown as a JACException,
			// and loadCollector catches that.
			throw new JACException(e);
		}
	}

	private static void writeFile(String rootdir, String domain, String filename, boolean executable, byte[] data)
			throws IOException
	{
		if (filename.equals(domain + ".jar"))
		{
			ZipInputStream zip_stream;
			ZipEntry zip_entry;
		
			// Uncompress and store each file in the individual file format.
			zip_stream = new ZipInputStream(new ByteArrayInputStream(data));
			
			// Each non-directory entry is read fully into memory in 1024-byte chunks before it is
			// stored.
			while ((zip_entry = zip_stream.getNextEntry()) != null)
			{
				if (!zip_entry.isDirectory())
				{
					byte[] bytes = new byte[1024];
					int byte_count;
					ByteArrayOutputStream out_stream = new ByteArrayOutputStream();
					
					// Read the file
					while ((byte_count = zip_stream.read(bytes)) != -1)
						out_stream.write(bytes, 0, byte_count);
					
					// Store the file
					storeFile(rootdir, domain, zip_entry.getName(), false, out_stream.toByteArray());
					
					out_stream.close();
				}
			}
		
			zip_stream.close();	
			
			return;
		}
	}

	private static void storeFile(String rootdir, String domain, String filename, boolean executable, byte[] data)
		throws IOException
	{
		// Skip class files and manifest entries
		if ((filename.endsWith(".class")) || (filename.endsWith("MANIFEST.MF")) ||
			(filename.indexOf("META-INF") != -1))
		{
			// Class files and anything under META-INF are not written out; only the other
			// resources become script files.
			return;
		}

		String subdir = "scripts" + File.separator;
		
		
		executable = true;
		
		File file = new File(rootdir + File.separator + subdir + File.separator + domain + File.separator + filename);
		// Both paths are made canonical, so an entry name such as "../x" resolves outside
		// scripts/<domain> and is rejected with an IOException, which aborts the whole install.
		String basePath = new File(rootdir + File.separator + subdir + File.separator + domain).getCanonicalPath() + File.separator;
		if (! file.getCanonicalPath().startsWith(basePath))
			throw new IOException("Invalid entry name: " + filename);
		File directory = new File(file.getParent());

		// Build the parent path
		if (! directory.exists())
		{
			if (! directory.mkdirs())
				throw new IOException("Unable to create directory: " + directory.toString());
		}

		BufferedOutputStream outfile = new BufferedOutputStream(new FileOutputStream(file));
		outfile.write(data);
		outfile.flush();
		outfile.close();
		
		if( executable )
		{
			// Tries /usr/bin/chmod first, then /bin/chmod; if neither exists the file keeps its
			// default permissions, and the chmod process is not waited on.
			File chmod = new File("/usr/bin/chmod");
			if( chmod.exists() )
			{
				Runtime.getRuntime().exec(new String[] {"/usr/bin/chmod", "u+x", file.getAbsolutePath()});
			}
			else
			{
				chmod = new File("/bin/chmod");
				if( chmod.exists() )
					Runtime.getRuntime().exec(new String[] {"/bin/chmod", "u+x", file.getAbsolutePath()});	
			}
		}
	}
	
	/**
	 * Builds <rootdir>/collectors/<className>, appending ".jar" only if the name lacks it, so
	 * "/opt/c" and "Foo" give "/opt/c/collectors/Foo.jar".
	 */
	public static String buildCollectorPathName(String rootdir, String className) {
		String path = rootdir + File.separator + "collectors" + File.separator + className;
		if (!path.endsWith(".jar")) {
			path = path + ".jar";
		}
		return path;
	}
}

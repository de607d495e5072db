package com.ibm.scm.client;

import com.ibm.jac.JACException;
import com.ibm.jac.security.JACKeyStore;
import com.ibm.jac.security.JARVerifier;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;
import com.ibm.scm.liveupdate.client.ClientUpdateInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Handles a live-update of the SCM client from the server.  The update archive
 * is only installed if it is signed by a signer whose certificate fingerprint
 * is in the list of accepted fingerprints.
 */
public class UpdateManager
{
	private static final String CLASS_NAME = UpdateManager.class.getName();
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft Ltd.\n\nCopyright Examplesoft Ltd. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n";
	private static final String revision = " @(#)43  1.2  src/java/com/ibm/scm/client/UpdateManager.java, hc, scm5112, 080212a  6/27/06  09:07:50";
	/**
	 * Filled by isUpdateRequired and passed to the installer by startInstaller, so
	 * isUpdateRequired must run first in the same process. It stays null if that never succeeded.
	 */
	private static ArrayList updateList = null;
	private static ArrayList acceptedFPs = new ArrayList();

	static
	{
		// place accepted client update signer fingerprints into the list below, in the same format that is
		// used when displaying certificate fingerprints
		acceptedFPs.add("0A:60:9C:EA:D2:8B:4E:25:9B:B5:46:93:2B:C8:8F:81");
	}

	private UpdateManager()
	{
		CommonLog.entryExit(CLASS_NAME, "UpdateManager");
	}

	/**
	 * Determine if the entries in the manifest file match the files currently installed for this client
	 *
	 * @param data byte array containing manifest contents obtained from the server
	 * @return true if they are different, false if they are the same and no update is needed
	 */
	public static boolean isUpdateRequired(byte[] data)
	{
		CommonLog.entry(CLASS_NAME, "isUpdateRequired");
		boolean updateIsNeeded = false;

		// With null data nothing is checked, updateList is unchanged and no update is reported.
		if (data != null)
		{
			CommonLog.logMessage(Level.DEBUG_MIN, CLASS_NAME, "isUpdateRequired",
					"checkingManifest", "com.ibm.jac.msg.ClientLabels");

			try
			{
				// Replaces the shared updateList that installUpdate later receives. On an
				// IOException the previous list is left in place and false is returned.
				updateList = UpdateFileChecker.generateUpdateList(data, getClientHomeDir());
				if (updateList.size() > 0)
				{
					updateIsNeeded = true;
				}
				else
				{
					updateIsNeeded = false;
				}

				if (!updateIsNeeded)
				{
					CommonLog.logMessage(Level.DEBUG_MIN, CLASS_NAME, "isUpdateRequired",
							"clientVersionCurrent", "com.ibm.jac.msg.ClientLabels");
				}
			}
			catch (IOException ex)
			{
				Client.log("Caught exception in isUpdateRequired: " + ex.getMessage());
				Client.log(ex);
				CommonLog.logMessage(Level.ERROR, CLASS_NAME, "isUpdateRequired",
						"ErrorCheckingUpdates", "com.ibm.jac.msg.ClientLabels",
						new Object[] {ex.getMessage()});
			}
		}

		CommonLog.exit(CLASS_NAME, "isUpdateRequired");
		return updateIsNeeded;
	}


	/**
	 * Writes code retrieved from the server (data) out to a file and forces the installation of that
	 * code locally.
	 *
	 * @param data byte array containing jar file contents obtained from the server
	 */
	public static void updateCode(byte[] data)
	{
		CommonLog.entry(CLASS_NAME, "updateCode");
		String updateFileName = null;
		// The archive is checked before anything is written, so one that isn't accepted never
		// reaches the updates directory or the installer.
		if (updateIsSecure(data))
		{
			try
			{
				updateFileName = writeFile(data);
				startInstaller(updateFileName);
			}
			catch (Throwable e)
			{
				Client.log(e);
				CommonLog.logMessage(Level.ERROR, CLASS_NAME, "updateCode",
						"LiveUpdateError", "com.ibm.jac.msg.ClientMessages",
						new Object[] {e.getMessage()});
			}
		}
		else
		{
			Client.log("The client update will not be installed.");
		}
		CommonLog.exit(CLASS_NAME, "updateCode");
	}

	/**
	 * Checks the signer certs on update code stored in the byte array.
	 *
	 * @param update byte array containing jar file contents obtained from the server
	 * @return true if the jar file contains a cert that we accept, false otherwise
	 */
	private static boolean updateIsSecure(byte[] update)
	{
		boolean accept = false;
		if (!acceptedFPs.isEmpty())
		{
			try
			{
				// Uses JACKeyStore to check signer cert against list of accepted signer certs
				// to determine whether or not we should continue with the update
				// NOTE: This code expects to receive ONLY signed jar files

				CommonLog.logMessage(Level.DEBUG_MIN, CLASS_NAME, "updateIsSecure",
						"verifyingNewCode", "com.ibm.jac.msg.ClientLabels");

				// check the cert on the jar update file to see whether or not it matches what we expect
				JARVerifier verifier = new JARVerifier();
				// If verify throws, control goes to the catch with accept still false, so the
				// update is refused.
				verifier.verify(update);

				CommonLog.logMessage(Level.DEBUG_MIN, CLASS_NAME, "updateIsSecure",
						"examiningCerts", "com.ibm.jac.msg.ClientLabels");

				// verify the cert(s) found in the jar against a list of accepted fingerprints
				Hashtable certs = verifier.getAllCertsSeen();
				Iterator i = certs.keySet().iterator();
				while (i.hasNext())
				{
					String alias = (String)i.next();
					X509Certificate cert = (X509Certificate)certs.get(alias);
					String fp = JACKeyStore.fingerprintCert(cert);
					CommonLog.logMessage(Level.DEBUG_MIN, CLASS_NAME, "updateIsSecure",
							"subject", "com.ibm.jac.msg.ClientLabels", new Object[] {alias});

					// Matching uses String.equals against the output of
					// JACKeyStore.fingerprintCert, so entries in acceptedFPs must match that
					// output exactly, including case and separators.
					if (acceptedFPs.contains(fp))
					{
						CommonLog.logMessage(Level.DEBUG_MIN, CLASS_NAME, "updateIsSecure",
								"fpAcceptedSigner", "com.ibm.jac.msg.ClientLabels", new Object[] {alias});
						accept = true;
					}
					else
					{
						Client.log("Update code from server is not signed correctly.");
						CommonLog.logMessage(Level.DEBUG_MIN, CLASS_NAME, "updateIsSecure",
								"fpUnknownSigner", "com.ibm.jac.msg.ClientLabels",
								new Object[] {alias});
					}
				}
			}
			catch (Exception e)
			{
				Client.log("Error checking signature of update archive: " + e.getMessage());
				CommonLog.logMessage(Level.ERROR, CLASS_NAME, "updateIsSecure",
						"ErrorCheckingUpdateSignature", "com.ibm.jac.msg.ClientLabels",
						new Object[] {e.getMessage()});
				CommonLog.stackTrace(e, CLASS_NAME, "updateCode");
			}
		}
		else
		{
			CommonLog.logMessage(Level.DEBUG_MIN, CLASS_NAME, "updateIsSecure",
					"noAcceptedCertsOnFile", "com.ibm.jac.msg.ClientLabels");
			accept = true;
		}
		return accept;
	}


	/**
	 * Hands the update code jar off to the installer jar for installation.
	 */
	private static void startInstaller(String updateFileName) throws JACException
	{
		try
		{
			Client.log("starting installer..");

			// extract the installer jar file from the update archive and add it to the class path
			String updateInstallerJar = extractUpdateJar(updateFileName);
			File jarToLoad = new File(updateInstallerJar);
			if (jarToLoad.exists())
			{
				Client.log("UpdateInstaller.jar exists");
			}
			else
			{
				Client.log("UpdateInstaller.jar doesn't exist");
			}
			URL jarURL = jarToLoad.toURL();
			// Putting the installer jar on the system class loader's path lets Class.forName below
			// find the installer class. The cast holds only where the system loader is a
			// URLClassLoader; otherwise the ClassCastException is wrapped in a JACException by the
			// catch below.
			URLClassLoader defaultLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
			Class defaultLoaderClass = URLClassLoader.class;
			Method method = defaultLoaderClass.getDeclaredMethod("addURL", URL.class);
			method.setAccessible(true);
			method.invoke(defaultLoader, jarURL);

			// install the new jar
			String installerClassName = getInstallerClassName(updateInstallerJar);
			Client.log("installer class name=" + installerClassName);
			ClientUpdateInstaller installer = (ClientUpdateInstaller) Class.forName(installerClassName).newInstance();
			CommonLog.logMessage(Level.INFO, CLASS_NAME, "startInstaller",
					"StartingLiveUpdateInstaller", "com.ibm.jac.msg.ClientLabels");

			Client.log("Calling testMe method on update installer class " + installerClassName);
			// The testMe result is only logged and has no effect on whether installUpdate runs.
			Client.log(installer.testMe());

			Client.log("Calling installUpdate method on update installer class " + installerClassName);
			installer.installUpdate(getClientHomeDir(), updateFileName, updateList);
		}
		catch (Exception ex)
		{
			Client.log(ex);
			CommonLog.logMessage(Level.ERROR, CLASS_NAME, "startInstaller",
					"LiveUpdateInstallerError", "com.ibm.jac.msg.ClientLabels",
					new Object[] {ex.getMessage()});
			// The cause is kept inside the JACException, and updateCode logs it.
			throw new JACException(ex);
		}
	}

	/**
	 * Writes the contents of the byte array (the update code jar file from the server)
	 * out to a local file for later installation by client.
	 *
	 * @param data byte array containing jar file contents obtained from the server
	 */
	private static String writeFile(byte[] data) throws JACException
	{
		CommonLog.entry(CLASS_NAME, "writeFile(byte[]");

		String updateFileName = getUpdateDir() + File.separator + "clientupdate.jar";
		// With null data nothing is written, but the target file name is still returned.
		if (data != null)
		{
			try
			{
				// Writing the data to a scratch file first means a write failure, such as a full
				// disk, throws before the existing clientupdate.jar is overwritten.
				String tmpFile = getUpdateDir() + File.separator + "TmpFileToCheckSpace.tmp";
				File tmpOutFile = new File(tmpFile);
				FileOutputStream tmpOutstream = new FileOutputStream(tmpOutFile);
				tmpOutstream.write(data);
				tmpOutstream.flush();
				tmpOutstream.close();

				File outfile = new File(updateFileName);
				FileOutputStream outstream = new FileOutputStream(outfile);
				outstream.write(data);
				outstream.flush();
				outstream.close();

				tmpOutFile.delete();
			}
			catch (Exception e)
			{
				Client.log(e.getMessage());
				Client.log(e);
				CommonLog.logMessage(Level.ERROR, CLASS_NAME, "writeFile",
						"LiveUpdateArchiveWriteError", "com.ibm.jac.msg.ClientLabels",
						new Object[] {updateFileName, e.getMessage()});
				CommonLog.stackTrace(e, CLASS_NAME, "writeFile");
				throw new JACException(e);
			}
			finally
			{
				CommonLog.exit(CLASS_NAME, "writeFile(byte[]");
			}
		}

		return updateFileName;
	}


	private static String extractUpdateJar(String updateFileName) throws JACException
	{
		String installedJarName = "";
		try
		{

			String installerJarName = "installer/updateInstaller.jar";
			installedJarName = getUpdateDir() + File.separator + installerJarName;
			extractFileFromArchive(updateFileName, installerJarName, installedJarName);
		}
		catch (Exception e)
		{
			Client.log(e);
			CommonLog.stackTrace(e, CLASS_NAME, "extractUpdateJar");
			throw new JACException(e);
		}
		return installedJarName;
	}

	// gets a particular file (fileToExtract) from a jar/zip file (zipFile) and writes it out to a local file (targetFileName)
	private static void extractFileFromArchive(String zipFile, String fileToExtract, String targetFileName) throws JACException, FileNotFoundException
	{
		boolean fileFoundInArchive = false;
		try
		{
			// get a handle to the archive so we can extract the requested file from it
			File currentArchive = new File(zipFile);
			ZipFile zf = new ZipFile(currentArchive);

			Enumeration entries = zf.entries();

			while(entries.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry)entries.nextElement();
				if(!entry.isDirectory())
				{
					String entryFullName = entry.getName();
					// Matches by suffix, so an entry such as "x/installer/updateInstaller.jar"
					// also qualifies. The first non-directory entry that matches is the one taken.
					if (entryFullName.endsWith(fileToExtract))
					{
						fileFoundInArchive = true;
						InputStream in = zf.getInputStream(entry);

						File outFile = new File(targetFileName);
						Date archiveTime = new Date(entry.getTime());

						String parentDir = outFile.getParent();
						if (parentDir != null)
						{
							File parent = new File(parentDir);
							if((parent != null) && (!parent.exists()))
							{
								parent.mkdirs();
							}
						}

						byte[] buf = new byte[1024];
						int nRead;

						FileOutputStream out = new FileOutputStream(outFile);

						for (;;)
						{
							nRead = in.read(buf, 0, buf.length);
							if (nRead <= 0)
								break;
							out.write(buf, 0, nRead);
						}

						out.close();

						// Gives the extracted file the entry's timestamp rather than the time of
						// extraction.
						outFile.setLastModified(archiveTime.getTime());
						break; // we have what we came to get - time to get outta here.
					}
				}
			}
			zf.close();
		}
		catch (Exception e)
		{
			Client.log("Error extracting " + fileToExtract + " from " + zipFile + " and writing to " + targetFileName + " : " + e.getMessage());
			CommonLog.logMessage(Level.ERROR, CLASS_NAME, "extractFileFromZip",
					"ErrorExtractingFileFromZip", "com.ibm.jac.msg.ClientLabels",
					new Object[] {fileToExtract, zipFile, targetFileName, e.getMessage()});
			CommonLog.stackTrace(e, CLASS_NAME, "extractUpdateJar");
		}
		// A missing entry, or an archive that can't be opened, reaches the caller as
		// FileNotFoundException. getInstallerClassName relies on this to fall back to the default
		// class name.
		if (!fileFoundInArchive)
		{
			throw new FileNotFoundException(fileToExtract + " not found in " + zipFile);
		}
	}

	private static String getInstallerClassName(String installerJarFile) throws JACException
	{
		String installerClassName = "com.ibm.scm.liveupdate.client.UpdateInstaller";

		try
		{
			// extract the class-name file from the archive and read it, if it's there
			// if it's not there then we'll just use the default class name
			String classNameFile = getUpdateDir() + File.separator + "ClientUpdateInstallerClassName";
			extractFileFromArchive(installerJarFile, "ClientUpdateInstallerClassName", classNameFile);

			Client.log("class-name file = " + classNameFile);
			BufferedReader reader = new BufferedReader(new FileReader(classNameFile));
			// Only the first line is used. An empty file gives null from readLine and falls back
			// to the default class.
			installerClassName = reader.readLine();
			if (installerClassName == null)
			{
				installerClassName = "com.ibm.scm.liveupdate.client.UpdateInstaller";
			}
		}
		catch (FileNotFoundException ex)
		{
			// we can ignore this, now we'll use the default install class name
			installerClassName = "com.ibm.scm.liveupdate.client.UpdateInstaller";
		}
		catch (IOException ex)
		{
			// we can ignore this too, now we'll use the default install class name
			installerClassName = "com.ibm.scm.liveupdate.client.UpdateInstaller";
		}
		return installerClassName;
	}

	private static String getClientBaseDir()
	{
		String clientHomeDir = getClientHomeDir();
		String clientBaseDir = clientHomeDir.substring(0, clientHomeDir.lastIndexOf(File.separatorChar));
		return clientBaseDir;
	}

	private static String getClientHomeDir()
	{
		// Order of precedence is the SCMHOME system property, then the client root directory, then
		// the working directory. main sets SCMHOME so that it takes priority.
		String clientHomeDir = System.getProperty("SCMHOME");
		if (clientHomeDir == null)
		{
			clientHomeDir = Client.getRootDirectory();
			if (clientHomeDir == null)
			{
				clientHomeDir = System.getProperty("user.dir");
			}
		}
		return clientHomeDir;
	}


	private static String getUpdateDir()
	{
		// The directory is created on every call if it is absent, so callers can write into it
		// straight away.
		String updateDir = getClientHomeDir() + File.separator + "updates";
		File updateDirFile = new File(updateDir);
		if (!updateDirFile.exists())
		{
			updateDirFile.mkdirs();
		}
		return updateDir;
	}

	public static void main(String[] args)
	{
		try
		{
			if (args.length < 3)
			{
				System.err.println("requires 2 args: test-archive-dir, current-client-home-dir");
				System.exit(0);
			}

			String testArchiveDir = args[0];     // location of the META-INF\MANIFEST.MF and the update archive
			String testArchiveName = args[1];     // example: pscmclient.jar
			String currentClientHomeDir = args[2];  // example: C:\\pscm_nt\\client

			// read the manifest file into a byte array
			String testUpdateManifestName = testArchiveDir + File.separator + "META-INF" + File.separator + "MANIFEST.MF";
			File testUpdateManifest = new File(testUpdateManifestName);
			FileInputStream inputManifest = new FileInputStream(testUpdateManifest);
			byte[] manifestContents = new byte[(int)testUpdateManifest.length()];
			inputManifest.read(manifestContents);

			// read the jar file into a byte array
			String testUpdateArchiveName = testArchiveDir + File.separator + testArchiveName;
			File testUpdateFile = new File(testUpdateArchiveName);
			FileInputStream input = new FileInputStream(testUpdateFile);
			byte[] fileContents = new byte[(int)testUpdateFile.length()];
			input.read(fileContents);

			// Must be set before isUpdateRequired so that the manifest is compared against the
			// given client home rather than the running client's.
			System.setProperty("SCMHOME", currentClientHomeDir);

			if (isUpdateRequired(manifestContents))
			{
				System.out.println("update is required");
				updateCode(fileContents);
			}
			else
			{
				System.out.println("Update not required");
			}
		}
		catch (Exception ex)
		{
			System.err.println(ex.getMessage());
		}
	}

}

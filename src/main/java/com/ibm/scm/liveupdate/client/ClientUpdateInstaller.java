package com.ibm.scm.liveupdate.client;

import java.util.ArrayList;

/**
 * The installer that comes inside a client update archive
 * (installer/updateInstaller.jar) implements this interface; UpdateManager
 * loads it by name and hands it the update to install.
 */
public interface ClientUpdateInstaller {

	/**
	 * Reports that the installer was loaded and can run.
	 * 
	 * @return a line for the client log
	 */
	public String testMe();

	/**
	 * Installs the files of the update archive into the client.
	 * 
	 * @param clientHomeDir the client home directory (SCMHOME)
	 * @param updateFileName the update archive written by the client
	 * @param updateList the manifest entries that differ from the installed files
	 */
	public void installUpdate(String clientHomeDir, String updateFileName, ArrayList updateList);
}

/*
 * Stand-in for the licence toolkit's ITLMApplicationToolkit (com.ibm.it.rome.xslm, shipped as
 * ITLMToolkit.jar, which can't be had): the client of the licence server.  The stand-in's
 * licence server ALWAYS refuses: every licence request fails with ITLMException
 * (return value 1, status NO_LICENSE).
 */
package com.ibm.it.rome.xslm;

import com.ibm.it.rome.xslm.Exceptions.ITLMException;

public class ITLMApplicationToolkit {

	/** The status of a refused request: no licence is available for the product. */
	public static final int NO_LICENSE = 65544;

	/**
	 * @param traceFile the toolkit's trace file
	 * @param logFile   the toolkit's log file
	 * @param timeout   the time allowed for the server to answer, in milliseconds
	 * @return a toolkit
	 */
	public static ITLMApplicationToolkit getInstance(String traceFile, String logFile, int timeout) {
		return new ITLMApplicationToolkit();
	}

	/**
	 * Ask the licence server for a licence.
	 *
	 * @param publisherID the publisher's UUID
	 * @param productID   the product
	 * @param versionID   the product version
	 * @param featureID   the feature
	 * @param userData    any data for the server, or null
	 * @return never: the server refuses
	 * @throws ITLMException always, as the server refuses
	 */
	public ITLMApplicationLicense requestBasicLicense(byte[] publisherID, byte[] productID, byte[] versionID, byte[] featureID,
			byte[] userData) throws ITLMException {
		throw new ITLMException("The licence server refused the licence request: no licence is available.", 1, NO_LICENSE);
	}
}

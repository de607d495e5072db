/*
 * Stand-in for the licence toolkit's ITLMApplicationLicense (com.ibm.it.rome.xslm, shipped as
 * ITLMToolkit.jar, which can't be had): a licence granted by the licence server.  The
 * stand-in's server never grants one (see ITLMApplicationToolkit).
 */
package com.ibm.it.rome.xslm;

public interface ITLMApplicationLicense {

	/**
	 * @return the licence's status code
	 */
	int getStatus();

	/**
	 * Give the licence back to the server.
	 */
	void release();
}

/*
 * Stand-in for the licence toolkit's ITLMConstants (com.ibm.it.rome.xslm, shipped as
 * ITLMToolkit.jar, which can't be had): the constants its callers pass.
 */
package com.ibm.it.rome.xslm;

public interface ITLMConstants {

	/** The publisher's UUID (the stand-in's licence server refuses every publisher alike). */
	byte[] IBM_PUBLISHER_UUID = new byte[16];
}

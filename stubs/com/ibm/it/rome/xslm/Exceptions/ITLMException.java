/*
 * Stand-in for the licence toolkit's ITLMException (com.ibm.it.rome.xslm.Exceptions, shipped
 * as ITLMToolkit.jar, which can't be had): a licence request that failed, with the toolkit's
 * return value and status code.
 */
package com.ibm.it.rome.xslm.Exceptions;

public class ITLMException extends Exception {

	private int returnValue;

	private int status;

	/**
	 * @param message     the reason
	 * @param returnValue the toolkit's return value
	 * @param status      the status code
	 */
	public ITLMException(String message, int returnValue, int status) {
		super(message);
		this.returnValue = returnValue;
		this.status = status;
	}

	public int getReturnValue() {
		return returnValue;
	}

	public int getStatus() {
		return status;
	}
}

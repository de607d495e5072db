package com.ibm.jac.server.aco;

/**
 * Thrown by the server when the caller is not allowed the access it asked for.
 */
public class InvalidAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param msg what access was refused
	 */
	public InvalidAccessException(String msg) {
		super(msg);
	}
}

/*
 * Prints the toolkit's version and build strings to standard output and then exits the JVM with
 * status zero when run as a program.
 */
package com.ibm.log.util;

public class Version {
    private static final String CR = "(C) Copyright IBM Corp. 2000.";
	public static final String JLOG_VERSION = "Version 3.1.6";
    public static final String JLOG_BUILD = "20030822A";
	
	public static void main(String[] args) {
		System.out.println("Logging Toolkit for Java " + JLOG_VERSION + " " + JLOG_BUILD);
		System.exit(0);
	}
}

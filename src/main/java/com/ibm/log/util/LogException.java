package com.ibm.log.util;

/**
 * Thrown when logging configuration is invalid.
 */
public class LogException extends Exception {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    static final long serialVersionUID = 1L;

    public LogException(String message) {
        super(message);
    }
}

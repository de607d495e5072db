package com.ibm.log.mgr;

import java.security.BasicPermission;

/**
 * The permission to access or change the logging configuration
 * (name <code>config</code>), checked when a security manager is installed.
 */
public final class LogPermission extends BasicPermission {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    static final long serialVersionUID = 1L;

    public LogPermission(String name, String actions) {
        super(name, actions);
    }
}

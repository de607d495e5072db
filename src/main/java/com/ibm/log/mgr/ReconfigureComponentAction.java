package com.ibm.log.mgr;

import com.ibm.log.LogComponent;

import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * Reconfigures a log component with the log manager's privileges.
 */
class ReconfigureComponentAction implements PrivilegedAction {
    private final Properties config;
    private final LogComponent obj;

    ReconfigureComponentAction(Properties config, LogComponent obj) {
        this.config = config;
        this.obj = obj;
    }

    /**
     * Changes the existing component in place; an exception from setConfig reaches the caller.
     */
    public Object run() {
        obj.setConfig(config);
        return null;
    }
}

package com.ibm.log.mgr;

import com.ibm.log.LogComponent;

import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * Reconfigures a log component with the log manager's privileges.
 */
class LogManagerClosure4 implements PrivilegedAction {
    private final Properties config;
    private final LogComponent obj;

    LogManagerClosure4(Properties config, LogComponent obj) {
        this.config = config;
        this.obj = obj;
    }

    public Object run() {
        obj.setConfig(config);
        return null;
    }
}

/*
 * Builds a log component from its class name inside a privileged action, then applies its
 * configuration before handing it back.
 */
package com.ibm.log.mgr;

import com.ibm.log.LogComponent;
import com.ibm.log.util.LogUtil;

import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * Creates and configures a log component with the log manager's privileges.
 */
class CreateComponentAction implements PrivilegedAction {
    private final String className;
    private final Properties config;

    CreateComponentAction(String className, Properties config) {
        this.className = className;
        this.config = config;
    }

    public Object run() {
        LogComponent obj = (LogComponent) LogUtil.createObject(className);
        // When creation yields null, setConfig is skipped and run returns null for the caller to
        // handle.
        if (obj != null) {
            obj.setConfig(config);
        }
        return obj;
    }
}

package com.ibm.log.mgr;

import com.ibm.log.LogComponent;

/**
 * The log manager's record of a component it created: the object and
 * the number of callers using it.
 */
public class LogManagerConfig {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    private LogComponent object = null;
    private int inUseCount = 0;

    /**
     * @return The new number of users.
     */
    public synchronized int decrementInUseCount() {
        if (inUseCount > 0) {
            inUseCount--;
        }
        return inUseCount;
    }

    public LogComponent getObject() {
        return object;
    }

    /**
     * @return The new number of users.
     */
    public synchronized int incrementInUseCount() {
        return ++inUseCount;
    }

    public void setObject(LogComponent object) {
        this.object = object;
    }
}

package com.ibm.log.mgr;

import com.ibm.log.cmd.LogCmdServer;

import java.security.PrivilegedAction;

/**
 * Creates the log command server with the log manager's privileges.
 */
class CreateCommandServerAction implements PrivilegedAction {
    private final int port;

    CreateCommandServerAction(int port) {
        this.port = port;
    }

    /**
     * The new LogCmdServer is the action's result; the caller casts it back.
     */
    public Object run() {
        return new LogCmdServer(port);
    }
}

package com.ibm.log.cmd;

import java.net.ServerSocket;
import java.security.PrivilegedExceptionAction;

/**
 * Accepts a connection to the log command server with its privileges.
 */
class AcceptConnectionAction implements PrivilegedExceptionAction {
    private final ServerSocket serverSocket;

    AcceptConnectionAction(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /**
     * Blocks until a client connects; the accepted Socket is the action's result.
     */
    public Object run() throws Exception {
        return serverSocket.accept();
    }
}

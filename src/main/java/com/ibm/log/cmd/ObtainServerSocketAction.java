package com.ibm.log.cmd;

import java.security.PrivilegedExceptionAction;

/**
 * Obtains the server socket of the log command server with its privileges.
 */
class ObtainServerSocketAction implements PrivilegedExceptionAction {
    private final int port;
    private final LogCmdServer server;

    ObtainServerSocketAction(int port, LogCmdServer server) {
        this.port = port;
        this.server = server;
    }

    /**
     * The server keeps the socket itself, so the action returns null and failures come back as
     * exceptions.
     */
    public Object run() throws Exception {
        server.obtainServerSocket(port);
        return null;
    }
}

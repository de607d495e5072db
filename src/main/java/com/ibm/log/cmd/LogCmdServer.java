package com.ibm.log.cmd;

import com.ibm.log.util.LogUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;

public class LogCmdServer implements CommandServer, Runnable {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    public final static int DEFAULT_PORT = 9992;
    public final static int RC_OK = 0;
    public final static int RC_ERROR = 1;
    public final static String CTRL_MSG_CMD = "Cmd:";
    public final static String CTRL_MSG_RC = "RC:";
    public final static String CTRL_MSG_STDERR = "Stderr:";
    public final static String CTRL_MSG_STDOUT = "Stdout:";
    public final static String LOG_CMD_CONFIG = "config"; 
    public final static String LOG_CMD_DUMP = "dump";
    public final static String LOG_CMD_HELP = "help";
    public final static String LOG_CMD_LIST = "list";
    public final static String LOG_CMD_REMOVE = "remove";
    public final static String LOG_CMD_SAVE = "save";    
    public final static String LOG_CMD_SAVE_OPT_ALL = "all";    
    public final static String LOG_CMD_SET = "set";
    public final static String OPTION_HELP = "-h";

    private boolean started = false;
    private boolean stopRequested = false;
    private int serverPort = DEFAULT_PORT;
    private ServerSocket serverSocket = null;

    public LogCmdServer() {
        this(DEFAULT_PORT);
    }

    public LogCmdServer(int port) throws SecurityException {

        //Check first if there is the 'appropriate' policy
        //This will throw SecurityException if there is not.

        SecurityManager s = System.getSecurityManager();
        if(s == null) {
            obtainServerSocket(port);
        } else {
            s.checkListen(port);

            try {
                // obtain the server socket with this class's privileges
                AccessController.doPrivileged(new ObtainServerSocketAction(port, this));

            } 
            catch (PrivilegedActionException priPr) {
                priPr.getException().printStackTrace(System.err);
            }
        }
    }

    public int getPort() {
        return serverPort;
    }

    /*
     * Obtain the server socket in a privileged manner.
     */
    final void obtainServerSocket(int curPort) {
        InetAddress local = null;
        ServerSocket newServerSocket = null;

        try {
            local = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_LOCALHOST_CMD_SOCKET"));
            return;
        }

        // if there was a port specified, try it. Otherwise, generate a port
        if (curPort != 0) {
            try {
                serverSocket = new ServerSocket(curPort, 64, local);
                serverPort = curPort;
            } catch (IOException e) {
                LogUtil.errorMsg(LogUtil.getLogMsg("ERR_PORT_IN_USE",
                                                   new Object[] {new Integer(curPort)}));
            }
            return;
        }

        /*
         * Allocate a server socket in the dynamic port range 49152-65535.
         * The search starts at a time based port and tries every following
         * port, wrapping around, until a free one is found or the whole
         * range has been tried.
         */
        boolean maxTrysReached = false;
        int startPort = 49152;
        int range = 16383;
        int randomPort;
        int tempPort;

        // get a semi-random, 14 bit unsigned value based on time
        // this way the port will be spread across the dynamic range
        randomPort = (int)(System.currentTimeMillis() % (range + 1));
        // compute the port to try
        tempPort = startPort + randomPort;
        // that port will be tried, then the port after it (assuming it
        // is available) all the way through the dynamic port pool
        while (newServerSocket == null && !maxTrysReached) {
            try {
                newServerSocket = new ServerSocket(tempPort, 64, local);
            } catch (IOException e) {
                newServerSocket = null;
                tempPort = startPort + ((tempPort + 1) % (range + 1));
                // If we have reached the port we started with, there 
                // are no free ports.
                if (tempPort == (startPort + randomPort)){
                    maxTrysReached = true;
                }
            }
        }
        if (newServerSocket != null) {
            serverPort = tempPort;
        }

        if (newServerSocket == null) {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_PORT_IN_USE",
                                               new Object[] {"49152-65535"}));
        } else {
            this.serverSocket = newServerSocket;
        }
    }

    public void run() {
        Socket clientSocket = null;

        if (serverSocket == null) {
            started = false;
            return;
        }

        // SO_TIMEOUT is set so we can check stopRequested.
        try {
            serverSocket.setSoTimeout(1000);
        } catch (SocketException se) {
            se.printStackTrace(System.err); // wouldn't expect this
        }

        SecurityManager s = System.getSecurityManager();

        while (stopRequested != true) {
            //accept connections from clients
            try {
                final ServerSocket ss = serverSocket;
                Thread procThread;
                if(s == null) {
                    clientSocket = ss.accept();
                } else {
                    try {
                        clientSocket = (Socket) AccessController.doPrivileged 
                            (new AcceptConnectionAction(ss));

                    } catch (PrivilegedActionException pae) {
                        throw (IOException) pae.getException();
                    }
                }
                
                procThread = new Thread(new LogCmdProcessor(clientSocket));
                procThread.start();
            } catch (InterruptedIOException inte) {
                ; // nothing to do.
            } catch (IOException ioe) {
                ioe.printStackTrace(System.err);
            }
        }

        try {
            serverSocket.close();
        } catch (IOException ioe) {
            ioe.printStackTrace(System.err);
        }
        started = false;
    }

    public synchronized void start() {
        Thread serverThread;
        serverThread = new Thread(this, this.getClass().getName());
        serverThread.setDaemon(true);
        started = true;
        serverThread.start();
    }

    public synchronized void stop() {
        stopRequested = true;
        while (started == true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                ; // nothing to do.
            }
        }
    }
}

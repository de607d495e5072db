package com.ibm.scm.client;

import com.ibm.jac.utils.CommonLog;
import com.ibm.scm.common.Client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLServerSocket;

/**
 * When running in server mode, listens for incoming requests for
 * information, and spawns a {@link ServerRequestHandlerThread} to
 * handle each connection.
 * 
 */
public class ConnectionListenerThread extends Thread {
  /**
   * The fully qualified class name
   */ 
  private static final String CLASS_NAME = ConnectionListenerThread.class.getName();
            
  /**
   * The standard copyright statement
   */
  public static final String COPYRIGHT =
    "Licensed Materials - Property of Example\n\nCopyright Example Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

    /**
     * Revision identifier of this file
     */
    private static final String revision =
        " @(#)21  1.4  src/java/com/ibm/scm/client/ConnectionListenerThread.java, hc, scm5112, 080602a  5/23/08  10:05:26";

      
  /**
   * The address on which to bind
   */ 
  private InetAddress bindAddr;
  
  /**
   * The port on which to bind
   */
  private int port;
  
  /**
   * The main serversocket object
   */
  private ServerSocket ss;
  
  /**
   * The current connection
   */
  private Socket sock = null;
  
  /**
   * Current input stream connection
   */
  private InputStream in = null;
  
  /**
   * Current out stream connection
   */
  private OutputStream out = null;
  
  /**
   * Guards the shutdown flag and the threads vector between the accept loop and shutdown().
   */
  private Object lock = new Object();
  
  /**
   * Handler threads still running; each removes itself through reportShutdown.
   */
  private Vector threads = new Vector();
  
  private boolean shutdown = false;
  
  /**
   * Constructor.  Sets thread name.
   */
  public ConnectionListenerThread() {
    super("Connection Listener");
        
    CommonLog.entryExit(SCMClient.traceLogger, CLASS_NAME, "ConnectionListenerThread()");
  }
  
  
  // setters
  
  /**
   * Sets the Address and port parameters
   * @param bindAddr the address on which to bind
   * @param port the port on which to bind
   * @throws java.io.IOException if the server socket can't be created
   */
  public void setParameters(InetAddress bindAddr, int port) throws IOException {
    final String METHOD = "setParameters(InetAddress,port)";
    
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, METHOD);
    
    this.bindAddr = bindAddr;
    this.port = port;
    // Backlog of 5 pending connections.
    ss = SCMClient.securityManager.getServerSocket(port, 5, bindAddr);
    // The cast requires the security manager to return an SSLServerSocket; otherwise it throws
    // ClassCastException.
    SSLServerSocket sslSock = (SSLServerSocket)ss;
    sslSock.setNeedClientAuth(true);
    // Accepted sockets take the client side of the TLS handshake.
    sslSock.setUseClientMode(true);

    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD);
  }

  
  /**
   * Processes main thread functions
   */
  public void run() {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "run()");
    
    while(!shutdown) {
      try {
        // listen for a connection
        Socket sock = ss.accept();
        Client.log("Inbound connection from: " +
          sock.getInetAddress().getHostAddress());

        // create a handler for the connection
        synchronized(lock){
          ServerRequestHandlerThread thread =
            new ServerRequestHandlerThread(this);
          thread.setConnection(sock);
          // start the handler thread
          thread.start();
          // not shutting down, so add it to the vector
          threads.add(thread);
        }
        
      } catch (IOException ioe) {
        // shutdown() closes the server socket, which makes a blocked accept() throw; the flag
        // tells that apart from a real error.
        if(shutdown) {
          // if we've been shut down, stop accepting connections and kill
          // the server socket 
          doShutdown();
        } else {
          // actual error, so print exception
      CommonLog.stackTrace(SCMClient.traceLogger, ioe, CLASS_NAME, "run()");
        }
      }
    }
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "run()");
  }
  
  /**
   * Initiates shutdown procedure.
   */
  public synchronized void shutdown() {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "shutdown()");
    
    // stop accepting new requests
    synchronized(lock){
      shutdown = true;
    
      // kill the ServerRequestHandlerThreads
      for(int i=0; i<threads.size(); i++) {
        ServerRequestHandlerThread srht =
          (ServerRequestHandlerThread) threads.get(i);
        srht.requestShutdown();
      }
      for(int i=0; i<threads.size(); i++) {
        ServerRequestHandlerThread srht =
          (ServerRequestHandlerThread) threads.get(i);
        srht.interrupt();
      }

      // kill the ConnectionListenerThread
      this.interrupt();
      // close the server socket so a blocked accept() returns
      ServerSocket serverSock = ss;
      // ss is null if setParameters never ran or doShutdown already cleared it.
      if(serverSock != null) {
        try {
          serverSock.close();
        } catch (IOException ioe) {
          CommonLog.stackTrace(SCMClient.traceLogger, ioe, CLASS_NAME, "shutdown()");
        }
      }
    }
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "shutdown()");
  }
  
  /*
   * Performs the actual shutdown procedure, closing the server socket.
   */
  private void doShutdown() {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "doShutdown()");
    
    try {
      // ss may already be closed by shutdown(); closing a closed ServerSocket has no effect.
      ss.close();
      ss = null;
    } catch (IOException ioe) {
      CommonLog.stackTrace(SCMClient.traceLogger, ioe, CLASS_NAME, "doShutdown()");
    }
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "doShutdown()");
  }
  
  /** 
   * Called by the ServerRequestHandlerThreads to report their shutdown
   * @param srht the handler thread that shut down
   */
  public void reportShutdown( ServerRequestHandlerThread srht ) {
    // removes srht from the vector
    threads.remove(srht);
  }
}

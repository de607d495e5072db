/*
 * Carries server requests over a socket that was connected before this object was built, and never
 * opens a connection itself. Each request takes one shared lock, checks that the socket is present
 * and connected, and then hands the socket to the matching superclass method. When the socket is
 * missing or closed, the request only logs a line and returns false or null or nothing, without an
 * exception. shutdown() takes the same lock, sends a close message and disconnects the socket, so
 * it cannot interleave with a request in progress.
 */
package com.ibm.scm.client;

import com.ibm.jac.JACException;
import com.ibm.jac.JACFile;
import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.jac.utils.CommonLog;
import com.ibm.scm.common.Client;

import java.io.IOException;

/**
 * Methods that use a pre-connected socket.
 *
 */
public class ClientToServerOutboundPull extends AbstractClientToServer {
	// Make class name visible for logging.	
	private static final String CLASS_NAME = ClientToServerOutboundPull.class.getName();
	// Copyright and revision.
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";
	private static final String revision = " @(#)15  1.2  src/java/com/ibm/scm/client/ClientToServerOutboundPull.java, hc, scm5112, 080212a  6/27/06  09:06:10";
	// Holds the socket connected to the server.	
	private CommunicationSocket commSocket = null;
	/**
	 * This private monitor serializes every request on the single shared socket, so one exchange
	 * finishes before the next starts. It is created once in the constructor and never replaced.
	 */
	private Object lock;
	
	/**
	 * The socket may be null. In that case every request below takes its "not connected" branch.
	 */
	public ClientToServerOutboundPull(CommunicationSocket connectedSocket)
	{
		CommonLog.entryExit(SCMClient.traceLogger, CLASS_NAME, "ClientToServerOutboundPull(CommunicationSocket)");
		commSocket = connectedSocket;
        lock = new Object();
	}
	
    @Override
    public  void ping() throws IOException {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "ping()");
        synchronized(lock) {
            // This guard is repeated in each request. A null or disconnected socket is logged and
            // skipped rather than reported as an error.
            if(commSocket != null && commSocket.isConnected()) {
                super.ping(commSocket);
            } else {
                Client.log("Not connected, not pinging...");
            }
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "ping()");
    }
    

    @Override
	public boolean testServerConnection() throws IOException {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "testServerConnection()");
        // A false result can mean either that there was no connection or that the superclass check
        // itself returned false.
        boolean returnValue = false;
		synchronized(lock) {
        	if(commSocket != null && commSocket.isConnected()) {
                returnValue = super.testServerConnection(commSocket);
        	} else {
            	Client.log("Not connected to server...");
        	}
		}
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "testServerConnection()");
        return returnValue;
    }
    
    @Override    
    public  void getCollectorConfig() throws IOException {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "getCollectorConfig()");
        synchronized(lock) {
            if(commSocket != null && commSocket.isConnected()) {
                super.getCollectorConfig(commSocket);
            } else {
                Client.log("Not connected, not getting collector configuration");
            }
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "getCollectorConfig()");        
    }
    
    @Override
    public  JACFile downloadCollector(Integer colId)
        throws IOException, JACException {
        // The trace label reads getCollectorCode(Integer), so log searches must use that name
        // rather than downloadCollector.
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "getCollectorCode(Integer)");
        // This stays null when the socket is not connected, so callers must handle a null file.
        JACFile file = null;
        synchronized(lock) {
        	if(commSocket != null && commSocket.isConnected()) {
                file = super.downloadCollectorCode(commSocket, colId);
        	} else {
            	Client.log("Not connected, not get collector code");
        	}
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "getCollectorCode(Integer)");
        return file;
    }
    
    @Override
    public  void checkForUpdates() throws IOException {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "checkForUpdates()");
        synchronized(lock) {
            // Auto-update is checked before the connection. When it is disabled, the method
            // returns without touching the socket or logging anything.
            if(SCMClient.autoUpdateDisabled() == false) {
                if(commSocket != null && commSocket.isConnected()) {
                    super.checkForUpdates(commSocket);
                } else {
                    Client.log("Not connected, not checking for updates");                    
                }
            }
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "checkForUpdates()");
    }

    @Override
    public  void updateClient()throws IOException {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "updateClient()");
        synchronized(lock) {
            if(commSocket != null && commSocket.isConnected()) {
                super.updateClient(commSocket);
            } else {
                Client.log("Not connected, not updating client");
            }
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "updateClient()");        
    }

    @Override
    public  void whoAmI()throws IOException {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "whoAmI()");
        synchronized(lock) {
            if(commSocket != null && commSocket.isConnected()) {
                super.whoAmI(commSocket);
            } else {
                Client.log("Not connected, not querying for whoAmI");
            }
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "whoAmI()");                
    }

    @Override    
    public void flushQueue()throws IOException {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "flushQueue()");
        synchronized(lock) {
            if(commSocket != null && commSocket.isConnected()) {
                super.flushQueue(commSocket);
            } else {
                Client.log("Not connected, not flushing queue");
            }
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "flushQueue()");                        
    }

    @Override
    public void sendOSInfo() throws IOException {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "sendOSInfo()");
        synchronized(lock) {
            if(commSocket != null && commSocket.isConnected()) {
                super.sendOSInfo(commSocket);
            } else {
                Client.log("Not connected, not flushing queue");
            }
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "sendOSInfo()");
    }
    
    @Override
    public  void shutdown() {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "shutdown()");
        synchronized(lock) {
            // The lock ensures no request is using the socket while the close message is written.
            if(commSocket != null && commSocket.isConnected()) {
                // Tell the server the connection is closing.
                SCMPacket msg = SCMMessage.buildClose(Client.getId(), Client.getFingerprint());
                // A failed write of the close message is dropped, so that the disconnect below
                // still runs.
                try {
                    commSocket.writeMessage(msg);
                } catch(IOException ioe) {
                }
                // Close our socket.
                commSocket.disconnect();
            }
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "shutdown()");
    }
}

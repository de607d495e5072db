/*
 * Opens a connection to one of the configured servers on demand, runs the requested superclass
 * operation over it, and afterwards closes it again unless a connection was already open before
 * the call. connect() builds the address list the first time it runs. It takes the comma-separated
 * SERVER value and expands each host name to all of its resolved addresses. Each call to connect()
 * tries just one address, and a failure moves currentAddress on so the next call tries the next
 * address, wrapping back to the start. If a request throws, the connection is closed and the
 * exception is rethrown. connect(), disconnect() and isConnected() are synchronized on the
 * instance, but the request methods are not.
 */
package com.ibm.scm.client;

import com.ibm.jac.JACException;
import com.ibm.jac.JACFile;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;

/**
 * Methods to run on the client.
 *
 */
public class ClientToServerOutboundPush extends AbstractClientToServer 
{
    // Make class name visible for logging.	
    private static final String CLASS_NAME = ClientToServerOutboundPush.class.getName();
	// Copyright and revision.
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";
    private static final String revision = " @(#)16  1.6  src/java/com/ibm/scm/client/ClientToServerOutboundPush.java, hc, scm5112, 080212a  8/3/07  04:47:17";
    // Holds the socket connected to the server.	
    private CommunicationSocket commSocket = null;
    
    /* List of server addresses from the server preference item.*/
    private Vector addresses = 
        new Vector();
    /**
     * This is the index into addresses that the next connection attempt uses. Every failed attempt
     * increments it, and connect() resets it to 0 once it passes the end of the list.
     */
    int currentAddress = 0;

    /**
     * This flag is true only after connect() has wrapped a new socket, and disconnect() or a
     * failed connect() clears it.
     */
    private boolean connected = false;


    public void ping() throws IOException
    {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "ping()");
        // The state is recorded before connecting. For example, with no prior connection this call
        // opens one, pings and closes it again, but if one was already open it is left open.
        boolean wasConnected = isConnected();
		// When connect() fails, the method returns quietly, because connect() has already logged
		// the reason.
		if(connect() == true) {
			try {
				super.ping(commSocket);
			} catch(IOException e) {
				Client.log("Exception: ClientToServerPush:ping:" + e.getMessage());
				// The connection is closed even if it existed before this call, so the next
				// request starts with a fresh connect().
				disconnect();
				CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "ping()");
				throw e;
			}
            if(wasConnected == false) {
                disconnect();
            }
		}
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "ping()");
	}

	/**
	 * The method also returns false when no connection could be made.
	 */
	public boolean testServerConnection() throws IOException {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "testServerConnection()");
        boolean wasConnected = isConnected();
        boolean returnValue = false;
		if(connect() == true) {
			try {
                returnValue = super.testServerConnection(commSocket);
    		} catch(IOException e) {
				Client.log("Exception: ClientToServerPush:testServerConnection:" + e.getMessage());
				disconnect();
				CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "testServerConnection()");                
				throw e;
			}
            if(wasConnected == false) {
                disconnect();
            }
		}
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "testServerConnection()");        
        return returnValue;
	}
    
    public void getCollectorConfig() throws IOException
    {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "getCollectorConfig()");
        boolean wasConnected = isConnected();
		if(connect() == true) {
			try {
				super.getCollectorConfig(commSocket);
    		} catch(IOException e) {
				Client.log("Exception: ClientToServerPush:getCollectorConfig:" + e.getMessage());
				disconnect();
				CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "getCollectorConfig()");                
				throw e;
			}
            if(wasConnected == false) {
                disconnect();
            }
		}
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "getCollectorConfig()");                
    }

    /**
     * The method returns null when connect() fails. Only JACException is caught and rethrown here,
     * after a disconnect.
     */
    public JACFile downloadCollector(Integer colId)
        throws JACException
    {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "getCollectorCode(Integer)");
        boolean wasConnected = isConnected();
        JACFile file = null;
		if(connect() == true) {
			try {
                file = super.downloadCollectorCode(commSocket, colId);                
			} catch(JACException e) {
				Client.log("Exception: ClientToServerPush:downloadCollector:" + e.getMessage());
				disconnect();
				CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "getCollectorCode(Integer)");               
				throw e;
    		}
            if(wasConnected == false) {
                disconnect();            
            }
		}
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "getCollectorCode(Integer)");        
        return file;
    }
    
    public void checkForUpdates() throws IOException
    {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "checkForUpdates()");
        boolean wasConnected = isConnected();
        // wasConnected is read first, but no connection is opened at all when auto-update is
        // disabled.
        if(SCMClient.autoUpdateDisabled() == false) {
    		if(connect() == true) {
    			try {
                    super.checkForUpdates(commSocket);
                } catch(IOException e) {
    				Client.log("Exception: ClientToServerPush:checkForUpdates:" + e.getMessage());
    				disconnect();
    				CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "checkForUpdates()");                    
    				throw e;
    			}
                if(wasConnected == false) {
                    disconnect();
                }
    		}
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "checkForUpdates()");        
    }

    public void updateClient() throws IOException
    {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "updateClient()");
        boolean wasConnected = isConnected();
		if(connect() == true) {    		
			try {
                super.updateClient(commSocket);
            } catch(IOException e) {
				Client.log("Exception: ClientToServerPush:updateClient:" + e.getMessage());
				disconnect();
				CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "updateClient()");                
				throw e;
    		}
            if(wasConnected == false) {
                disconnect();
            }
		}
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "updateClient()");
    }
    
    public void whoAmI() throws IOException {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "whoAmI()");
        boolean wasConnected = isConnected();
		if(connect() == true) {    		
			try {
                super.whoAmI(commSocket);
            } catch(IOException e) {
				Client.log("Exception: ClientToServerPush:whoAmI:" + e.getMessage());
				disconnect();
				CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "whoAmI()");                
				throw e;
    		}
			if (wasConnected == false) {
                disconnect();
			}
		}
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "whoAmI()");
    }

    public void flushQueue() throws IOException {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "flushQueue()");
        boolean wasConnected = isConnected();
		if(connect() == true) {    		
			try {
                super.flushQueue(commSocket);
            } catch(IOException e) {
				Client.log("Exception: ClientToServerPush:flushQueue:" + e.getMessage());
				disconnect();
				CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "flushQueue()");                
				throw e;
    		}
            if(wasConnected == false) {
                disconnect();
            }
		}
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "flushQueue()");
    }
    
    public void sendOSInfo() throws IOException {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "sendOSInfo()");
        boolean wasConnected = isConnected();
        if(connect() == true) {
            try {
                super.sendOSInfo(commSocket);
            } catch(IOException e) {
                Client.log("Exception: ClientToServerPush:sendOSInfo:" + e.getMessage());
                disconnect();
                CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "sendOSInfo()");
                throw e;
            }
            if(wasConnected == false) {
                disconnect();
            }
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "sendOSInfo()");            
    }


    /**
     * Only a trace entry is written here. An open connection stays open until disconnect() is
     * called.
     */
    public void shutdown() {
        CommonLog.entryExit(SCMClient.traceLogger, CLASS_NAME, "shutdown()");
    }

    /**
     * This reports the flag set by connect() and disconnect(), not a live check of the socket.
     */
    public synchronized boolean isConnected() {
        return connected;
    }
    
    public synchronized boolean connect() {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "connect()");
        // If the existing socket is still connected, nothing below runs and the current flag is
        // returned.
        if(commSocket == null || commSocket.isConnected() == false) {
            connected = false;
    	    String serverName = SCMClient.prefs.get(ClientPref.SERVER);
            int serverPort = SCMClient.prefs.getInt(ClientPref.SERVER_PORT);
    		
    		try {
    			// The list is built only while it is empty, and nothing here empties it, so later
    			// changes to SERVER do not reach this instance.
    			if (addresses.size() == 0) {
                    StringTokenizer tokens = new StringTokenizer(serverName, ",");
                    while (tokens.hasMoreTokens()) {
                        String token = tokens.nextToken().trim();
                        try {
                            // One name can resolve to several addresses. For example, "a, b",
                            // where a has two addresses and b has one, gives the list [a1, a2, b1]
                            // at indexes 0 to 2.
                            InetAddress addrs[] = java.net.InetAddress.getAllByName(token);
                            for(int lcv = 0; lcv < addrs.length; lcv++) {
                                addresses.add(addrs[lcv]);
                                Client.log("Added " + addrs[lcv] + " to address list[" + (addresses.size() - 1) + "]");
                            }
                        } catch(java.net.UnknownHostException uhe) {
                            CommonLog.stackTrace(uhe, ClientToServerOutboundPush.class, "connect");
                            Client.log(uhe);
                        }
                    }
                    // This exception is caught by the generic IOException handler below, which
                    // sets connected to false and increments currentAddress.
                    if(addresses.size() == 0) {
                        throw new IOException("No valid SCM servers set");
                    }
    			}

    			// This will start at the beginning or continue wherever we left off last time
    			if (currentAddress >= addresses.size()) {
    				currentAddress = 0;
    			}
    			
    			InetAddress addr = (InetAddress)(addresses.get(currentAddress));
    			Client.log("Attempting to connect to " + addr + ":" + serverPort);
                   
    			// The socket comes from the client's security manager, and its failures arrive as
    			// the exceptions caught below.
    			Socket sock = SCMClient.securityManager.getSocket(addr,serverPort);
                commSocket = new CommunicationSocket(sock);

    			// If tracing is enabled, reconnect messages will contain more detail
    			if (SCMClient.TRACE_NETWORK == false) {
    			    Client.log("Outbound connection to server established");
    			} else {
    			    Client.log("Outbound connection to server established (" + sock.getLocalPort() +
    			               "->" + sock.getInetAddress().getHostAddress() + ":" + sock.getPort() + ")");
    			}
                // The flag is set only after the socket has been wrapped and logged, so a failure
                // in those steps leaves it false.
                connected = true;
                CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "connect()", "connectedToServer", "com.ibm.jac.msg.ClientLabels");
    	    } catch(ConnectException ce) {
    			Client.log("Server connection error: " + ce.getMessage());
    			CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "connect()", "HCVNR0012E", "com.ibm.jac.msg.ClientMessages", new Object[] { serverName, ce.getMessage()});
    			connected = false;
    			++currentAddress;
    		} catch (SSLHandshakeException e) {
    			// Try the next server address on the next attempt
    			Client.log("SSL handshake failed.  Reason: " + e.getMessage());
    			connected = false;
    			++currentAddress;

    		} catch (UnknownHostException e) {
                Client.log("Unknown host exception: " + e.getMessage());
                CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "connect()", "HCVNR0011E", "com.ibm.jac.msg.ClientLabels", new Object[] { serverName });
    			connected = false;
    			++currentAddress;
    		} catch(IOException ioe) {
    			Client.log("IOException: " + ioe.getMessage());
    			connected = false;
    			++currentAddress;
    		}
        }
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "connect()");
        return connected;
    }
    
    /**
     * The method may be called when nothing is open, and then it only clears the flag. Dropping
     * the reference lets the next connect() build a new socket.
     */
    public synchronized void disconnect() {
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "disconnect()");
        if(commSocket != null) {
            commSocket.disconnect();
            commSocket = null;
        }
        connected = false;
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "disconnect()");
    }
    
}

package com.ibm.scm.client;

import com.ibm.jac.Message;
import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.InstanceNotFoundException;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLException;

/**
 * An instance of this class will be started by
 * ConnectionListernerThread when it receives a connection from the server.
 * This class is responsible for getting the messages from the connection and
 * processing them. After processing it will end the thread and report to
 * ConnectionListernerThread.
 */
public class ServerRequestHandlerThread extends Thread
{
	// AutoDoc_Title SCM Client - ServerRequestHandlerThread.java
	// AutoDoc_Component SCM Client
	
	/**
	 * The class name.
	 */
	private static final String CLASS_NAME = ServerRequestHandlerThread.class.getName();
	
	/**
	 * Copyright Statement.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n"; //$NON-NLS-1$
	
	/**
	 * Revision.
	 */
	private static final String revision = " @(#)40  1.9  src/java/com/ibm/scm/client/ServerRequestHandlerThread.java, hc, scm5112, 080602a  6/2/08  07:29:14 "; //$NON-NLS-1$
	
	/**
	 * Return code for processMessages(). True means shutdown the client false
	 * means leave the client running.
	 */
	private boolean shutdown = false;
	
	/**
	 * Indicates whether the ConnectionListenerThread has requested for this
	 * thread to shutdown.
	 */
	private boolean shutdownRequestFromParent = false;
	
	/**
	 * socket that can be used to communicate with the server.
	 */
	private CommunicationSocket commSocket = null;
	
	/**
	 * The ConnectinListenerThread that created this instance of
	 * ServerRequestHandlerThread.
	 */
	private ConnectionListenerThread parent = null;
	
	/**
	 * used in constructor, gets appended to thread's name. Used to make
	 * threa's more identifiable.
	 */
	private static int count = 1;

    /**
     * Lock for count. The constructor raises count and run() lowers it in its finally block, so a
     * name suffix can repeat. For example, with handlers -1 and -2 live, count is 3; when -2 ends
     * it drops to 2, and the next handler is named -2 again.
     */
    private static Object countLock = new Object();
	
	/**
	 * Constructor. Sets thread's name, passes to the Thread constructor, and
	 * remembers the parent, which is notified when this thread is done.
	 * 
	 * @param p_clt
	 *            ConnectionListenerThread instance that is creating this
	 *            instance
	 */
	public ServerRequestHandlerThread(ConnectionListenerThread p_clt)
	{
		// AutoDoc_Title public ServerRequestHandlerThread(ConnectionListenerThread
		// p_clt)
		// AutoDoc_Purpose Constructor. Sets thread's name, passes to the Thread
		// constructor, and remembers the parent, which is notified
		// when this thread is done.
		// AutoDoc_Param p_clt - ConnectionListenerThread instance that is creating
		// this instance
		super("ServerRequestHandler-" + count); //$NON-NLS-1$
        synchronized (countLock) {
            count++;
        }
		// Must not be null: run() always calls parent.reportShutdown in its finally block.
		parent = p_clt;
	}
	
	/**
	 * Set this thread's connection.
	 * 
	 * @param p_socket
	 *            socket connection to use
	 * @throws IOException
	 *             if there is a problem with socket
	 */
	public void setConnection(Socket p_socket) throws IOException
	{
		// AutoDoc_Title public void setConnection(Socket p_socket)
		// AutoDoc_Purpose Set this thread's connection.
		// AutoDoc_Param p_socket - socket connection to use
		// AutoDoc_Exception IOException - if there is problem with socket
		commSocket = new CommunicationSocket(p_socket);
	}
	
	/**
	 * Asks this thread to stop before it reads the next message.
	 */
	public void requestShutdown()
	{
		// AutoDoc_Title public void requestShutdown()
		// AutoDoc_Purpose Asks this thread to stop before it reads the next
		// message.
		shutdownRequestFromParent = true;
	}
	
	/**
	 * Read messages (waits for each message) and process them. When the
	 * processing asks for a shutdown, it will close the socket.
	 */
	@Override
	public void run()
	{
		// AutoDoc_Title public void run()
		// AutoDoc_Purpose Read messages (waits for each message) and process
		// them. When the processing asks for a shutdown, it will close
		// the socket.
		CommonLog.entry(SCMClient.traceLogger,CLASS_NAME, "run()"); //$NON-NLS-1$
		// setConnection must be called before start(), because commSocket stays null until then.
		try
		{
			SCMPacket packet;
			do
			{
				// Checked before each read, so requestShutdown() takes effect only after the
				// current read returns and its message is processed. A parent request leaves
				// shutdown false, so the socket is not disconnected below.
				if (shutdown || shutdownRequestFromParent)
				{
					break;
				}
				// Blocks until the server sends a message.
				packet = commSocket.readMessage();
				// The loop ends after this call only when the packet is non-null, the client type
				// is pull and the code is startpull. In that case processMessage gave the socket
				// to SCMClient.setPull and returned false.
				shutdown = processMessage(packet);
				// a pull client that accepted a startpull message has handed the
				// socket over, so stop reading from it here
			} while ((packet == null)
					|| !SCMClient.prefs.get(ClientPref.CLIENT_TYPE).equals("pull") //$NON-NLS-1$
					|| !"startpull".equals(packet.getCode())); //$NON-NLS-1$
		} catch (SSLException s) {
			// SSL failures go to the message log with only the exception text; other exceptions
			// get a stack trace in the trace log.
			CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR,
					CLASS_NAME, "run()", //$NON-NLS-1$
					"HCVNR0014E", "com.ibm.jac.msg.ClientMessages", //$NON-NLS-1$ //$NON-NLS-2$
					new Object[] { s.getMessage() });
			//If we get here, it means that we tried to read from the socket and
			// got an SSL error, so we close down this session
			shutdown = true;
		} catch (Exception e)
		{
			CommonLog.stackTrace(SCMClient.traceLogger, e, CLASS_NAME, "run()"); //$NON-NLS-1$
			//If we get here, it means that reading or processing a message
			// failed, so we close down this session
			shutdown = true;
		} finally
		{
            // Runs on every exit path, including failures, so count and the parent's bookkeeping
            // are updated once per thread.
            synchronized (countLock) {
                count--;
            }
			// The parent is told before the socket is disconnected.
			parent.reportShutdown(this);
		}
		// False only after an accepted startpull or a parent request. After startpull the socket
		// now belongs to the pull connection, so it must stay open.
		if (shutdown)
		{
			commSocket.disconnect();
		}
		CommonLog.exit(SCMClient.traceLogger,CLASS_NAME, "run()"); //$NON-NLS-1$
	}
	
	/**
	 * Process the message. Return value indicates whether the client should
	 * shutdown or continue running. True means shutdown, False means continue
	 * running.
	 * 
	 * @param msg
	 *            SCMPacket message sent by the server
	 * @return true to shutdown, false to continue
	 * @throws IOException
	 *             if there is problem with socket
	 */
	public boolean processMessage(SCMPacket msg) throws IOException
	{
		// AutoDoc_Title public boolean processMessage(SCMPacket msg)
		// AutoDoc_Purpose Process the message. Return value indicates whether the
		// client should shutdown or continue running. True means
		// shutdown, False means continue running.
		// AutoDoc_Param msg - SCMPacket message sent by the server
		// AutoDoc_ReturnDescr - true to shutdown, false to continue
		// AutoDoc_Exception IOException - if there is problem with socket
		CommonLog.entry(SCMClient.traceLogger,CLASS_NAME, "processMessage(SCMPacket)"); //$NON-NLS-1$
		// Codes are matched exactly and case-sensitively.
		String cmd = msg.getCode();
		// Starts as true, and every built-in command below except startpull leaves it so. After
		// reset, quit, ping, setid and the others, run() therefore ends the session and
		// disconnects. Only an accepted startpull or a handler returning false keeps the
		// connection.
		boolean shutdown = true;
		
		CommonLog.logMessage(SCMClient.msgLogger, Level.INFO,
					CLASS_NAME, "processMessage(SCMPacket)", "HCVNR0019I", //$NON-NLS-1$ //$NON-NLS-2$
					"com.ibm.jac.msg.ClientMessages", //$NON-NLS-1$
					new Object[] { msg });

		if (cmd.equals("startpull")) //$NON-NLS-1$
		{
			Client.log("Command:  initiate pull connection"); //$NON-NLS-1$
			// A refused pull returns true, so the socket is closed.
			if(!SCMClient.prefs.get(ClientPref.CLIENT_TYPE).equals("pull")) { //$NON-NLS-1$
				Client.log("Pull attempt to non-pull client.  Refusing."); //$NON-NLS-1$
				CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR,
						CLASS_NAME, "processMessage(SCMPacket)", //$NON-NLS-1$
						"HCVNR0041E", "com.ibm.jac.msg.ClientMessages", //$NON-NLS-1$ //$NON-NLS-2$
						new Object[] {});
				shutdown = true;
			} else {
				// The socket is handed over here; returning false keeps run() from disconnecting
				// it.
				SCMClient.setPull(commSocket);
				shutdown = false;
			}
		} else if (cmd.equals("reset")) //$NON-NLS-1$
        {
            Client.log("Command:  reset"); //$NON-NLS-1$
            processReset(msg);
        } else if (cmd.equals("quit")) //$NON-NLS-1$
        {
            Client.log("Command:  quit"); //$NON-NLS-1$
            processQuit(msg);
        } else if (cmd.equals("immediateexecute")) //$NON-NLS-1$
		{
			Client.log("Command:  test collector"); //$NON-NLS-1$
			processImmediateExecute(msg);
		} else if (cmd.equals("runnow")) //$NON-NLS-1$
        {
            Client.log("Command:  run collector now"); //$NON-NLS-1$
            processRunCollectorNow(msg);
        } else if (cmd.equals("pingrequest")) //$NON-NLS-1$
        {
            Client.log("Command:  connection check"); //$NON-NLS-1$
            processPingRequest(msg);
        } else if (cmd.equals("setid")) //$NON-NLS-1$
		{
			Client.log("Command:  set id"); //$NON-NLS-1$
			processSetId(msg);
		} else if(cmd.equals("suspend")) //$NON-NLS-1$
		{
			Client.log("Command:  suspend"); //$NON-NLS-1$
			processSuspend(msg);
		} else if(cmd.equals("resume")) //$NON-NLS-1$
		{
			Client.log("Command:  resume"); //$NON-NLS-1$
			processResume(msg);
		} else 
		{
			// Check if there is a Handler for the message
			MessageHandler handler = null;
			try {
				// An IllegalArgumentException from the factory is only logged, so the command is
				// then treated as unknown.
				handler = HandlersFactory.getMessageHandler(cmd);
			} catch(IllegalArgumentException iae) {
				Client.log(iae.getMessage());
			}
			if(handler != null) {
				Client.log("Command: " + cmd); //$NON-NLS-1$
				// Only handlers that report isSocketRequired get the socket. Either way the
				// handler's result decides whether the session ends.
				if (handler.isSocketRequired())
					shutdown = handler.processMessage(msg, commSocket);
				else
				    shutdown = handler.processMessage(msg);
			} else {
			    // An unknown command gets no reply on the socket and ends the session.
			    Client.log("Unknown message: " + msg); //$NON-NLS-1$
			    CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR,
					CLASS_NAME, "processMessage(SCMPacket)", //$NON-NLS-1$
					"HCVNR0013E", "com.ibm.jac.msg.ClientMessages", //$NON-NLS-1$ //$NON-NLS-2$
					new Object[] { msg });
			}
		}
		CommonLog.exit(SCMClient.traceLogger,CLASS_NAME, "processMessage(SCMPacket)"); //$NON-NLS-1$
		return shutdown;
	}
	
	/**
	 * Handle a connection check from server - either send suspended (if we are)
	 * or check the server connection and send synched/NoServerConnection
	 * @param packet SCMPacket id, fingerprint, and status
	 */
	private void processPingRequest(SCMPacket packet) 
		throws IOException
	{
		// AutoDoc_Title private void processPingRequest(SCMPacket packet) 
		// AutoDoc_Purpose Handle a connection check from server - either send
		// suspended (if we are) or check the server connection and send
		// synched/NoServerConnection
		// AutoDoc_Param packet - SCMPacket id, fingerprint, and status
		// AutoDoc_Exception IOException - if there is problem with socket
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processPingRequest(SCMPacket)"); //$NON-NLS-1$
		
		SCMPacket responsePacket = null;

		// First check to see if we are suspended, if yes, send suspended
		if (SCMClient.isSuspended()) {
			// Suspension takes precedence: the server connection is not tested and no error text
			// is sent.
			responsePacket = SCMMessage.buildStatusMessage("suspended"); //$NON-NLS-1$
		} else {
			// If we are not suspended, check the connection to the server.
			String statusCode = "synched"; //$NON-NLS-1$
			String errorMsg = null;
			// A failure while testing counts as no connection, and the exception text goes with
			// the status.
			try {
				if (SCMClient.testServerConnection()) {
					statusCode = "synched"; //$NON-NLS-1$
				} else {
					statusCode = "NoServerConnection"; //$NON-NLS-1$
				}
			} catch (Exception ex) {
				errorMsg = ex.getMessage();
				statusCode = "NoServerConnection"; //$NON-NLS-1$
			}
			responsePacket = SCMMessage.buildStatusMessage(statusCode, errorMsg);
		}
		commSocket.writeMessage(responsePacket);
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processPingRequest(SCMPacket)"); //$NON-NLS-1$
	}
	
	/**
	 * Handle reset message received from server
     * 
     * @param packet contents of messsage
     * 
     * @throws IOException if error talking to server.
	 */
	public void processReset(SCMPacket packet) throws IOException
	{
		// AutoDoc_Title public void processReset(SCMPacket packet)
		// AutoDoc_Purpose Handle reset message received from server
		// AutoDoc_Param packet - SCMPacket id, fingerprint, and status
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processReset(SCMPacket)"); //$NON-NLS-1$

		// The client needs to send the close request to the server.
		commSocket.writeMessage(SCMMessage.buildClose(Client.getId(), 
				Client.getFingerprint()));
		// The close is written first, with the id and fingerprint as they are before
		// SCMClient.reset() runs. If the write fails, the IOException skips the reset.
		SCMClient.reset();
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processReset(SCMPacket)"); //$NON-NLS-1$
	}

    /**
     * Handle quit message received from server
     * 
     * @param packet contents of message
     * 
     * @throws IOException if error talking to server.
     */
    public void processQuit(SCMPacket packet) throws IOException {
        // AutoDoc_Title public void processQuit(SCMPacket packet)
        // AutoDoc_Purpose Handle quit message received from server
        // AutoDoc_Param packet - SCMPacket id, fingerprint, and status
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processQuit(SCMPacket)"); //$NON-NLS-1$

        // The client needs to send the close request to the server.
        commSocket.writeMessage(SCMMessage.buildClose(Client.getId(), Client.getFingerprint()));
        // As with reset: the close goes out before SCMClient.quit(), and a failed write skips the
        // quit.
        SCMClient.quit();
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processQuit(SCMPacket)"); //$NON-NLS-1$
    }

    /**
	 * Handle setid message.
	 * @param packet SCMPacket Information to initialize client
	 */
	protected void processSetId(SCMPacket packet)
	{
		// AutoDoc_Title protected void processSetId(SCMPacket packet)
		// AutoDoc_Purpose Handle setid message.
		// AutoDoc_Param packet - SCMPacket
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processSetId(SCMPacket)"); //$NON-NLS-1$

		String idString = packet.getAttribute("clientid"); //$NON-NLS-1$
		
		CommonLog.logMessage(SCMClient.msgLogger, Level.INFO,
					CLASS_NAME, "processSetId(SCMPacket)", "clientIdReceived",  //$NON-NLS-1$ //$NON-NLS-2$
					"com.ibm.jac.msg.ClientLabels"); //$NON-NLS-1$

		// A missing or non-numeric clientid makes the Integer constructor throw
		// NumberFormatException. That reaches run() and ends the session with no reply.
		SCMClient.setId(new Integer(idString));
		
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processSetId(SCMPacket)"); //$NON-NLS-1$
	}
	
	/**
	 * process immediateexecute message
	 * 
	 * @param packet contents of message
     * 
     * @throws IOException if error talking to server.
	 */
	protected void processImmediateExecute(SCMPacket packet) throws IOException {
        // AutoDoc_Title protected void processImmediateExecute(SCMPacket packet)
        // AutoDoc_Purpose process immediateexecute message
        // AutoDoc_Param packet - SCMPacket instance of the collector to be tested
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processImmediateExecute(SCMPacket)"); //$NON-NLS-1$

        SCMPacket sub = packet.getSubpacket("collectorinstance"); //$NON-NLS-1$

        SCMPacket resp = null;
        // Exactly one reply is written per request. The success path writes and returns early;
        // every other path falls through to the write at the end.
        if (sub != null) {
            // if not busy process request
            if (!SCMClient.isBusy()) {
                // This is outside the try, so a non-numeric body throws NumberFormatException to
                // run() and no reply is sent.
                Integer instanceID = new Integer(sub.getBody());
                Client.log("Calling immediate execute for instance: " + instanceID.toString()); //$NON-NLS-1$

                Message[] msgs = null;
                String failStatusString = null;
                try {
                		// failStatusString names the stage in progress, so the error reply says
                		// where it failed. An exception from buildMessages, for example, yields
                		// "<exception> - cannot process collector data to send it to server".
                		failStatusString = "cannot execute collector";
                        msgs = Client.immediateExecute(instanceID);
                        if (msgs != null) {
                            if (SCMClient.prefs.getBoolean(ClientPref.DEBUG)) {
                                for (int i = 0; i < msgs.length; i++) {
                                    Client.log("Result was: " + msgs[i].toString()); //$NON-NLS-1$
                                }
                            }

                            failStatusString = "cannot process collector data to send it to server";
                            resp = SCMMessage.buildMessages(Client.getId(), Client.getFingerprint(), msgs,
                                        SCMClient.prefs.getBoolean(ClientPref.COMPRESS_MESSAGE));
                            commSocket.writeMessage(resp);
                            CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processImmediateExecute(SCMPacket)"); //$NON-NLS-1$
                            return;
                        } else {
                            Client.log("Result was: <null>"); //$NON-NLS-1$
                            resp = SCMMessage.buildStatusMessage("error"); //$NON-NLS-1$
                        }
                } catch (InstanceNotFoundException e) {
                	resp = SCMMessage.buildStatusMessage("error", e.getMessage()); //$NON-NLS-1$
                } catch (Throwable t) {
                    // catch anything that could go wrong when trying to execute the collector
                	String str = t.toString() + " - " + failStatusString;
                    // Catching Throwable turns Errors raised by a collector into an error reply
                    // instead of ending the thread.
                    resp = SCMMessage.buildStatusMessage("error", str); //$NON-NLS-1$
                } 
            } else {
                Client.log("Client busy, sending busy message"); //$NON-NLS-1$
                resp = SCMMessage.buildStatusMessage("busy"); //$NON-NLS-1$
            }
        } else {
            resp = SCMMessage.buildStatusMessage("error", "No instance sent"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        commSocket.writeMessage(resp);
        CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processImmediateExecute(SCMPacket)"); //$NON-NLS-1$
    }

	/**
	 * Run a specified collector and reply with a status.
	 * 
	 * @param p_packet
	 *            SCMPacket
	 * @throws IOException if cannot send response to server
	 */
	protected void processRunCollectorNow(SCMPacket p_packet) throws IOException
	{
		// AutoDoc_Title protected void processRunCollectorNow(SCMPacket p_packet)
		// AutoDoc_Purpose Run a specified collector and reply with a status.
		// AutoDoc_Param p_packet - SCMPacket
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processRunCollectorNow(SCMPacket)"); //$NON-NLS-1$

		SCMPacket resp = null;

		// if not busy process request
		if (!SCMClient.isBusy())
		{
			// Only InstanceNotFoundException becomes an error reply. Any other exception from
			// parsing or running reaches run() and ends the session without a reply.
			try {
				Client.runCollectorNow(SCMMessage.parseRunCollectorNow(p_packet));
				resp = SCMMessage.buildStatusMessage("ok"); //$NON-NLS-1$
			} catch(InstanceNotFoundException e) {
				resp = SCMMessage.buildStatusMessage("error", e.getMessage());
			}
		} else
		{
			Client.log("Client busy, sending busy message"); //$NON-NLS-1$
			resp = SCMMessage.buildStatusMessage("busy"); //$NON-NLS-1$
		}

		commSocket.writeMessage(resp);
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processRunCollectorNow(SCMPacket)"); //$NON-NLS-1$
	}
	
	/**
	 * Suspend monitoring
	 * 
	 * @param p_packet - SCMPacket
	 * @throws IOException if cannot talk to server
	 */
	protected void processSuspend(SCMPacket p_packet) throws IOException
	{
		// AutoDoc_Title protected void processSuspend(SCMPacket p_packet)
		// AutoDoc_Purpose Suspend monitoring
		// AutoDoc_Param p_packet - SCMPacket
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processSuspend");
        
		SCMPacket resp = null;
		
		// Any exception, including from parsing the packet, becomes an error status, so a reply is
		// always written unless the write itself fails.
		try
		{
			SCMClient.suspend(SCMMessage.parseSuspend(p_packet));
			resp = SCMMessage.buildStatusMessage("ok");
		} catch(Exception e){
			resp = SCMMessage.buildStatusMessage("error",e.getMessage());
		}
		commSocket.writeMessage(resp);
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processSuspend");
	}
	
	/**
	 * Resume monitoring
	 * 
	 * @param p_packet - SCMPacket
	 * @throws IOException if cannot talk to server
	 */
	protected void processResume(SCMPacket p_packet) throws IOException
	{
		// AutoDoc_Title protected void processResume(SCMPacket p_packet)
		// AutoDoc_Purpose Resume monitoring
		// AutoDoc_Param p_packet - SCMPacket
        CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processResume");
        
		SCMPacket resp = null;
		
		try
		{
			// Any exception from resume becomes an error status; the reply is always written.
			SCMClient.resume();
			resp = SCMMessage.buildStatusMessage("ok");
		} catch(Exception e){
			resp = SCMMessage.buildStatusMessage("error",e.getMessage());
		}
		commSocket.writeMessage(resp);
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processResume");
	}

}

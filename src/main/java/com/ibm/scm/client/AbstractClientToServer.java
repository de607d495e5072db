package com.ibm.scm.client;

import com.ibm.jac.Base64;
import com.ibm.jac.JACException;
import com.ibm.jac.JACFile;
import com.ibm.jac.Message;
import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Provides the application level functions that can be performed by the client
 * on the server using the APIs provided by the SCMMessage class, the 
 * CommunicationSocket class and the VHS client application.
 */
public abstract class  AbstractClientToServer
{
  
  /**
   * Name passed as the class name to every trace entry/exit and message-log call in this file.
   */
  private static final String CLASS_NAME = AbstractClientToServer.class.getName();
  
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";    
  private static final String revision = " @(#)11  1.5  src/java/com/ibm/scm/client/AbstractClientToServer.java, hc, scm5112, 080212a  1/15/08  05:34:48 ";


    /**
     * The public no-argument operations are left to subclasses. The protected overloads below
     * carry out the same exchanges over a given CommunicationSocket.
     */
    public abstract void ping() throws IOException;

    public abstract void getCollectorConfig() throws IOException;

    public abstract JACFile downloadCollector(Integer collectorId) throws IOException, JACException;

    public abstract void checkForUpdates() throws IOException;

    public abstract void updateClient() throws IOException;

    public abstract void whoAmI() throws IOException;

    public abstract void flushQueue() throws IOException;

    public abstract void sendOSInfo() throws IOException;

    public abstract void shutdown();

    public abstract boolean testServerConnection() throws IOException;


  /**
   * Sends a test-connection request to the server and reports whether it answered with an ok status.
   */
  protected boolean testServerConnection(CommunicationSocket commSocket) throws IOException
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "testServerConnection(CommunicationSocket)");
    
    // now ask the VHS server.
    Client.log("Testing ability to connect to server...");
    // Each exchange is one request written, then one reply read on the same socket, in that order.
    SCMPacket msg = SCMMessage.buildTestServerConnection(Client.getId());
    commSocket.writeMessage(msg);

    SCMPacket resp = commSocket.readMessage();

    // The trace exit is logged before the reply is interpreted, so the trace does not cover
    // processing.
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "testServerConnection(CommunicationSocket)");
    
    return processTestServerConnectionResponse(resp);
  }


  /**
   * Processes the test server connection response packet coming from the server. 
   *
   * @param response The SCMPacket containing the server 
   * connection test response information.
   */
  private boolean processTestServerConnectionResponse(SCMPacket response) 
  {
    // status code. ok = ok; anything else = error
    boolean retValue = false;

    // get status code from response
    if (response.getCode().equals("status"))
    {
      // Only a "status" packet whose code attribute is exactly "ok" counts as success. Any other
      // code or packet type gives false.
      String status = response.getAttribute("code");

      if (status.equals("ok"))
      {
        retValue = true;
      }
      else
      {
        retValue = false;
      }
    }
    else
    {
      // unknown what this is, so log it.
      Client.log("Expected a STATUS message response, got " + 
                 response.getCode());
      retValue = false;
    }
    
    return retValue;
  }


  /**
   * Handles verifying that the VHS server is alive and communicating with it to 
   * ensure that the client is still being managed by the server. Requests the collectors and in turn their config data.
   */
  protected void ping(CommunicationSocket commSocket) throws IOException
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "ping(CommunicationSocket)");
    Client.log("Pinging server...");
    SCMPacket msg = SCMMessage.buildPing(Client.getId(), Client.getFingerprint(), Client.getAlias(), Client.getDHCP());
    commSocket.writeMessage(msg);
    SCMPacket resp = commSocket.readMessage();
    // Handling the reply may start further exchanges on this socket, such as a collector config
    // request. It must therefore finish before anything else is written.
    processPingResponse(commSocket, resp);  // install what the Server wants us to have
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "ping(CommunicationSocket)");
  }


  /**
   * Gets a list of collectors (and configuration data about each collector) from
   * the server and hands it to the client.
   */
  protected void getCollectorConfig(CommunicationSocket commSocket) throws IOException
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "getCollectorConfig(CommunicationSocket)");

    Client.log("Requesting collector configuration...");
    
    // build and send packet
    SCMPacket req = SCMMessage.buildGetCollectorConfig(Client.getId(), Client.getFingerprint());    
    commSocket.writeMessage(req);

    // read response packet
    SCMPacket resp = commSocket.readMessage();

    // process response packet
    if (resp.getCode().equals("collectorconfig"))
    {
      processCollectorConfig(resp);
    }
    else
    {
      // Any reply other than "collectorconfig" is only logged, and the current collector
      // configuration is left unchanged.
      Client.log("Error: " + resp.toPrettyString());
    }

    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "getCollectorConfig(CommunicationSocket)");
  }


  /**
   * Downloads a collector from server to local directory
   */
  protected JACFile downloadCollectorCode(CommunicationSocket commSocket, Integer colId) throws JACException
  {
    // Stays null when the reply is neither "collectorcode" nor "binaryfileheader". That case is
    // only logged, not thrown.
    JACFile file = null;
    
    // Every failure, including I/O and number parsing errors, reaches the caller wrapped in a
    // JACException.
    try {
	    // send request
	    long startTime = System.currentTimeMillis();
	    Client.log("     Downloading code for collector " + colId + "...");
	    SCMPacket req;
	    // The preference only chooses which request is sent. Either reply type is handled below,
	    // whichever mode was asked for.
	    if (SCMClient.prefs.get(ClientPref.COLLECTORS_DOWNLOAD_MODE).equals("binary")) {
	    	req = SCMMessage.buildGetCollectorBinary(Client.getId(), Client.getFingerprint(), colId);
	    }
	    else {
	    	req = SCMMessage.buildGetCollector(Client.getId(), Client.getFingerprint(), colId);
	    }
	    commSocket.writeMessage(req);
	    
	    // read response packet
	    SCMPacket resp = commSocket.readMessage();
	
	    // process response packet
	    if (resp.getCode().equals("collectorcode"))
	    {
        Client.log("Downloading in Base64 mode");
	      file = processCollectorCode(resp);
	      // Elapsed milliseconds divided by 1000, e.g. 2500 ms is logged as 2.5 seconds.
	      Client.log("Download completed in " + ((double)(System.currentTimeMillis() - startTime))/1000 + " seconds");
	    }
	    else if (resp.getCode().equals("binaryfileheader")) {
	      // get file length and filename
	      Client.log("Downloading in binary mode");
	      String lengthString = resp.getAttribute("length");
	      // A missing or malformed length attribute throws here and is rethrown as a JACException.
	      long length = Long.parseLong(lengthString);	    
	      String name = resp.getAttribute("name");
	
	      Client.log("Collector is " + length + " bytes compressed");
	      
	      // respond ok
	      req = SCMMessage.buildStatusMessage("ok");
	      // The ok acknowledgement must go out before reading. The raw bytes follow it on the same
	      // socket, and exactly length bytes are read.
	      commSocket.writeMessage(req);
	      
	      // Receive collector
	      file = new JACFile(name, commSocket.readBinaryMessage(length));
	      Client.log("Download completed in " + ((double)(System.currentTimeMillis() - startTime))/1000 + " seconds");
	    }
	    else
	    {
	    	CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "getCollectorCode(Integer)", "HCVNR0013E", "com.ibm.jac.msg.ClientMessages", new Object [] { resp });    
	    }
	    
	    return file;
	  }
	  catch(Exception e) {
    	// Throwing a jac exception to propogate it to caller
	  	throw new JACException(e);
	  }
  }

 
  /**
   * Checks for Client updates and, if one is required, downloads and installs it.
   */
  protected void checkForUpdates(CommunicationSocket commSocket) throws IOException
  {
    Client.log("Checking for client updates...");
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "checkForUpdates(CommunicationSocket)");

    // With auto-update disabled, nothing is sent to the server.
    if (SCMClient.autoUpdateDisabled() == false)
    {
	    // Request the update manifest
	    SCMPacket req = SCMMessage.buildGetUpdateManifest(Client.getId());    
	    commSocket.writeMessage(req);
	
	    SCMPacket resp = commSocket.readMessage();
	
	    if (resp.getCode().equals("updatemanifest"))
	    {
        // if an update is required, do so
        if (UpdateManager.isUpdateRequired(Base64.decode(resp.getBody())))
        {
          Client.log("Update available");
          // The update JAR is requested on the same socket straight after the manifest reply.
          updateClient(commSocket);
        }
        else
        {
          Client.log("Client is up to date");
        }
	    }
	    else if (resp.getCode().equals("status")) 
	    {
	    	String code = resp.getAttribute("code");
	    	// A status reply never triggers an update. Its body is logged only when a code
	    	// attribute is present.
	    	if (code != null) {
	    		Client.log("Response: " + resp.getBody());
	    	}
	    }
	    else
	    {
        // Any other reply is treated as no update being available.
        Client.log(resp.toPrettyString());
        Client.log("No update available");
	    }
    }
    else {
        Client.log("Auto-update disabled");    	
    }
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "checkForUpdates(CommunicationSocket)");
  }


  /**
   * Handles communicating with VHS server to get client update and callling the 
   * UpdateManager to perform the update.
   */
  protected void updateClient(CommunicationSocket commSocket) throws IOException
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "updateClient(CommunicationSocket)");
    SCMPacket req = SCMMessage.buildGetUpdateJARBinary(Client.getId());    

    Client.log("Request client update JAR");
    
    // write the file request to the server
    commSocket.writeMessage(req);
    
    // get response from server
    SCMPacket resp = commSocket.readMessage();    


    // Two reply forms are accepted: a binary header followed by raw bytes, or an "updatejar"
    // packet with a Base64 body. Both end in UpdateManager.updateCode.
    if (resp.getCode().equals("binaryfileheader")) {
      Client.log("Preparing to receive binary file");
      // get file length
      String lengthString = resp.getAttribute("length");
      // A missing or malformed length throws NumberFormatException out of this method.
      long length = Long.parseLong(lengthString);
      
      // respond to server
      req = SCMMessage.buildStatusMessage("ok");
      // The server sends the raw JAR bytes only after this ok, so the order must not change.
      commSocket.writeMessage(req);

      // Receive update JAR
      UpdateManager.updateCode(commSocket.readBinaryMessage(length));
    }
    else if (resp.getCode().equals("updatejar"))
    {
      Client.log("Received client update JAR");
      UpdateManager.updateCode(Base64.decode(resp.getBody()));
    }
    else
    {
      Client.log("Request client update JAR error, return message " + resp.getCode());
    }

    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "updateClient(CommunicationSocket)");
  }

  /**
   * Asks the server for this client's id; the fingerprint is sent only for DHCP clients.
   */
  protected void whoAmI(CommunicationSocket commSocket) throws IOException
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "whoAmI(CommunicationSocket)");
    // Only DHCP clients send a fingerprint; for others, null is passed to buildWhoAmI.
    String fp = null;
    if (Client.getDHCP()) { fp = Client.getFingerprint(); }
    SCMPacket packet = SCMMessage.buildWhoAmI(fp);
    commSocket.writeMessage(packet);
    SCMPacket resp = commSocket.readMessage();
    // A null reply is handled like an unknown reply and clears the registered flag.
    if (resp != null)
    {
      if (resp.getCode().equals("setid"))
      {
        processSetId(resp);

      }
      else if (resp.getCode().equals("status"))
      {
        // parse out the status code
        String statuscode = resp.getAttribute("code");
        // "invalid id" is only logged and leaves the registered flag as it was. "not registered"
        // and unknown codes clear it.
        if (statuscode.equals("invalid id"))
        {
          Client.log("Ping response: Invalid ID");
          CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "whoAmI(CommunicationSocket)", "pingInvalidID", "com.ibm.jac.msg.ClientLabels");
        }
        else if (statuscode.equals("not registered"))
        {
          Client.log("Ping response: Not registered");
          CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "whoAmI(CommunicationSocket)", "HCVCA0029E", "com.ibm.jac.msg.ClientMessages");
          SCMClient.setRegistered(false);
        }        
        else
        {
          Client.log("Ping response: Unknown");
          CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "whoAmI(CommunicationSocket)", "pingUnknown", "com.ibm.jac.msg.ClientLabels");
          SCMClient.setRegistered(false);
        }
      }
      else
      {
        Client.log("Ping response: Unknown");
        CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "whoAmI(CommunicationSocket)", "pingUnknown", "com.ibm.jac.msg.ClientLabels");
        SCMClient.setRegistered(false);
      }
    }
    else
    {
      Client.log("Ping response: Unknown");
      CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "whoAmI(CommunicationSocket)", "pingUnknown", "com.ibm.jac.msg.ClientLabels");
      SCMClient.setRegistered(false);
    }
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "whoAmI(CommunicationSocket)");
  }


  /**
   * Handles flushing messages in the message queue to the VHS server.
   */
  protected void flushQueue(CommunicationSocket commSocket) throws IOException
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "flushQueue(CommunicationSocket)");
    // Id and fingerprint are read once, so every message in this flush is sent with the same
    // values.
    int clientid = Client.getId();
    String fp = Client.getFingerprint();
    // Messages are peeked, not removed. The head stays queued until the server answers ok, so a
    // rejected reply or a lost connection leaves it for the next flush. The loop ends on an empty
    // queue or on the first reply that is not ok.
    Message m;
    boolean commError = false;

    // get first message in queue
    while (((m = SCMClient.peekMessage()) != null) && (commError == false))
    {
      SCMPacket msg = null;

      // build packet, one per message
      try
      {
        msg = SCMMessage.buildMessage(clientid, fp, m, SCMClient.prefs.getBoolean(ClientPref.COMPRESS_MESSAGE));
        commSocket.writeMessage(msg);
      }
      catch (IOException ioe)
      {
        // Socket failures abort the whole flush with the current message still queued.
        throw ioe;
      }
      catch (Throwable t)
      {
        // Any other failure to build or send drops this message. An ERROR_LOG message for the same
        // collector instance is queued instead and goes out in a later pass of this loop.
        String str = t.toString() + " - cannot process message to send it to server.";
        Client.log(str);

        // The failing message is removed before the error report is queued.
        SCMClient.dequeue_message();

        // Queue a message to the error client
        m = buildErrorMessage(str, "SCM Client:Col[" + m.getCollectorInstanceId() + "]", m.getCollectorInstanceId());
        SCMClient.queueMessage(m);
        // No reply is read for a message that was dropped.
        continue;
      }

      SCMPacket resp = commSocket.readMessage();

      if (resp.getCode().equals("status"))
      {
        String code = resp.getAttribute("code");
        // A missing code or any code other than ok stops the flush and keeps the message queued.
        if ((code != null) && code.equals("ok"))
        {
          Client.log("Message flush confirmed");

          SCMClient.dequeue_message();
          msg = null;
        }
        else
        {
          Client.log("Error flushing message: " + code);
          commError = true;
        }
      }
      else
      {
        Client.log("Unexpected return from queue flush: " + resp);
        commError = true;
      }
    }
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "flushQueue(CommunicationSocket)");
  }


  /**
   * Builds a JAC Message object to be sent to cluster server 
   * containing an error message.
   *
   * @param p_msg error message to send.
   * @param p_comp component that generated the error
   * @param p_collId collector id associated
   */
  private Message buildErrorMessage(String p_msg, String p_comp, Integer p_collId) 
  {
    // The message holds two rows: a header row of column names, then one data row with the text
    // and component.
    Message errorResult = new Message("ERROR_LOG");
    String[] record;

    //Create Header
    record = new String[2];
    record[0] = "ERROR_MESSAGE";
    record[1] = "COMPONENT";
    errorResult.getDataVector().addElement(record);

    //Create Record
    record = new String[2];
    record[0] = p_msg;
    record[1] = p_comp;
    errorResult.getDataVector().addElement(record);
    errorResult.setRemoveExisting(false);
    errorResult.setPriority(1);
    errorResult.setCollectorInstanceId(p_collId);
    return errorResult;
  }

  /**
   * One-way send: no reply is read here.
   */
  protected void sendOSInfo(CommunicationSocket commSocket) throws IOException
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "sendOSInfo(CommunicationSocket)");
    Client.log("Sending OS info...");
    SCMPacket msg = SCMMessage.buildSendOSInfo(Client.getId(), Client.getFingerprint(), Client.getVersion());
    commSocket.writeMessage(msg);
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "sendOSInfo(CommunicationSocket)");
  }


  /**
   * Processes the ping response packet coming from the server. 
   *
   * @param commSocket The CommunicationSocket to use to talk to the server.
   * @param resp The SCMPacket containing the ping response information.
   */
  private void processPingResponse(CommunicationSocket commSocket, SCMPacket resp) throws IOException
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processPingResponse(CommunicationSocket, SCMPacket)");
    
    if (resp.getCode().equals("pingreply"))
    {
      String replycode = resp.getAttribute("replycode");

      // parse out the setid subpacket
      SCMPacket idPacket = resp.getSubpacket("setid");

      // A setid subpacket is applied whatever the reply code, before any follow-up request is
      // made.
      if (idPacket != null)
      {
        processSetId(idPacket);
      }

      if (replycode.equals("synched"))
      {
        Client.log("Ping response: OK");
        CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "processPingResponse(SCMPacket)", "pingOK", "com.ibm.jac.msg.ClientLabels");
        // When synched, config is requested again only if some collectors are not loaded.
        SCMClient.setRegistered(true);
        
        // Resume if necessary
        if (SCMClient.isSuspended()) {
          SCMClient.resume();
        }
        
        if (!SCMClient.areCollectorsLoaded()) {
        	Client.log("One or more collectors missing, resynchronizing");
        	getCollectorConfig(commSocket);
        }
      }
      else if (replycode.equals("desynched"))
      {
        Client.log("Ping response: Desynchronized");
        CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "processPingResponse(SCMPacket)", "pingDesynched", "com.ibm.jac.msg.ClientLabels");
        // When desynched, config is always requested again after resuming.
        SCMClient.setRegistered(true);

        // Resume if necessary
        if (SCMClient.isSuspended()) {
          SCMClient.resume();
        }

        // if we were desynched, we should request our config
        getCollectorConfig(commSocket);
      }
      else
      {
        Client.log("Ping response: Unknown");
        CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "processPingResponse(SCMPacket)", "pingUnknown", "com.ibm.jac.msg.ClientLabels");
        SCMClient.setRegistered(false);
      }
    }
    else if (resp.getCode().equals("status"))
    {
      // parse out the status code
      String statuscode = resp.getAttribute("code");

      // An invalid id is only logged; the registered flag is not changed.
      if (statuscode.equals("invalid id"))
      {
        Client.log("Ping response: Invalid ID");
        CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "processPingResponse(SCMPacket)", "pingInvalidID", "com.ibm.jac.msg.ClientLabels");
      }
      else if (statuscode.equals("not registered"))
      {
        Client.log("Ping response: Not registered");
        CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "processPingResponse(SCMPacket)", "HCVCA0029E", "com.ibm.jac.msg.ClientMessages");
        SCMClient.setRegistered(false);
      }
      else
      {
        Client.log("Ping response: Unknown");
        CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "processPingResponse(SCMPacket)", "pingUnknown", "com.ibm.jac.msg.ClientLabels");
        SCMClient.setRegistered(false);
      }
    }
    else if (resp.getCode().equals("suspend")) 
    {
      // A suspend reply leaves the registered flag unchanged.
      SCMClient.suspend(SCMMessage.parseSuspend(resp));
    }
    else
    {
      Client.log("Ping response: Unknown");
      CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "processPingResponse(SCMPacket)", "pingUnknown", "com.ibm.jac.msg.ClientLabels");
      SCMClient.setRegistered(false);
    }

    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processPingResponse(CommunicationSocket, SCMPacket)");
  }


  /**
   * Sets the client id to the value carried in the packet.
   */
  private void processSetId(SCMPacket packet)
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processSetId(SCMPacket)");
    String idString = packet.getAttribute("clientid");
    CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "processSetId(SCMPacket)", "clientIdReceived", "com.ibm.jac.msg.ClientLabels");
    Client.log("Client id is: " + idString);
    // The clientid attribute must be a decimal integer; a missing or malformed value throws
    // NumberFormatException.
    SCMClient.setId(new Integer(idString));
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processSetId(SCMPacket)");
  }

  private void processCollectorConfig(SCMPacket resp)
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processCollectorConfig(SCMPacket)");

    // Failures are logged and swallowed. Security info is set before the instances are parsed, so
    // a failure in instance parsing leaves the new security info in place.
    try {
      // Process security info
      SCMPacket secPacket = resp.getSubpacket("secinfo");
      SCMClient.setSecurityInfo(secPacket);
      
      // Add any collector instances
      SCMPacket instancesPacket = resp.getSubpacket("collectorinstances");
      ArrayList instances = SCMMessage.parseCollectorInstances(instancesPacket);
      SCMClient.setCollectorInstances(instances);
    }
    catch (Throwable t) {
      Client.log(t);
    }
    
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processCollectorConfig(SCMPacket)");
  }

  private JACFile processCollectorCode(SCMPacket packet) throws JACException
  {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "processCollectorCode(SCMPacket)");

    // get name
    SCMPacket filePacket = packet.getSubpacket("file");
    String name = filePacket.getAttribute("filename");
    String executableString = filePacket.getAttribute("executable");
    JACFile file;
    file = new JACFile(name, Base64.decode(filePacket.getBody()));
    // Without an executable attribute, the JACFile keeps its default executable setting.
    if (executableString != null) {
      file.setExecutable(Boolean.valueOf(executableString));
    }

    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "processCollectorCode(SCMPacket)");

    return file;
  }
}

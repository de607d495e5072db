package com.ibm.scm.client;

import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLHandshakeException;

/**
 * Provides a simple interface for connection manager to communicate
 * with the server, hiding many of the underlying socket details.
 * 
 */
public class CommunicationSocket {
  /**
   *  Class name for logging
   */
  private static final String CLASS_NAME = CommunicationSocket.class.getName();

  /**
   * The standard copyright statement
   */
  public static final String COPYRIGHT =
    "Licensed Materials - Property of Example\n\nCopyright Example Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

  /**
   * Revision identifier of this file
   */
    private static final String revision =
        " @(#)20  1.6  src/java/com/ibm/scm/client/CommunicationSocket.java, hc, scm5112, 080212a  1/14/08  10:23:50 ";
      
  /**
   * The socket underlying the communication
   */
  private Socket sock = null;
  
  
  /**
   * The input stream attached to the socket
   */
  private InputStream in;
  
  /**
   * The output stream attached to the socket
   */
  private OutputStream out;  
  
  /**
   * Flag indicating whether the socket is currently connected
   */
  private boolean connected = false;
  
  /**
   * Buffer used for reading from the input stream
   */
  private final static int INPUT_BUFFER_SIZE = 4096;
  
  /**
   * Scratch buffer for socket reads; its bytes are copied out after each read, so it is reused for
   * every message.
   */
  private byte[] inputBuffer = new byte[INPUT_BUFFER_SIZE];

  /**
   * Accumulates the bytes of the message currently being read
   */
  private ByteArrayOutputStream baos = new ByteArrayOutputStream(INPUT_BUFFER_SIZE);
  
  /**
   * Constructor.  
   * @param sock the connected socket to communicate over
   * @throws java.io.IOException if the socket streams can't be obtained
   */
  public CommunicationSocket(Socket sock) throws IOException{
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "CommunicationSocket(Socket)");

    // Save the socket and set up the input and output streams.
    this.sock = sock;
    in = sock.getInputStream();
    out = sock.getOutputStream();
    // Set only after both streams were obtained; if either getter throws, no object exists to be
    // marked connected.
    connected = true;
    inputBuffer = new byte[INPUT_BUFFER_SIZE];

    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "CommunicationSocket(Socket)");
  }
  
  /**
   * Indicates whether the socket is currently connected
   * @return true if the socket is connected
   */
  public synchronized boolean isConnected() {
    return connected;
  }

  /**
   * Reads the next message from the input stream.  Blocks until 
   * the message is ready.
   * 
   * @return The message received from the server.
   */
  public synchronized SCMPacket readMessage() throws IOException, SSLHandshakeException {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "readMessage()");

    SCMPacket packet = null;
    // Holds the previous read so a terminator split across two reads is still found, e.g.
    // "...</scm" then "msg>".
    String lastChunk = new String();
    String testChunk = ""; // combination of lastChunk and chunk
    int readlen = 0;
    boolean match = false;
    
    try {
    // scan the input stream for the terminatorToken.
    while (!match && (readlen = in.read(inputBuffer)) != -1) {
      // The raw bytes are kept and decoded once at the end. The per-chunk string is only used for
      // the token search, so a UTF-8 character split between reads cannot damage the parsed text.
      baos.write(inputBuffer, 0, readlen);
      String chunk = new String(inputBuffer, 0, readlen, "UTF-8");
      testChunk = lastChunk.concat(chunk);
      lastChunk = chunk;
      if(testChunk.indexOf(terminatorToken) != -1) {
      	match = true;
      }
    }

    // stream closed
    if(baos.size() <= 0) {
      throw new IOException( "Socket closed" );
    }
    
    // if there is data in the buffer, must be the end of the
    // scmmsg tag, and we should have a complete message.
    packet = SCMMessage.parse(baos.toString("UTF-8"));
    // Cleared so the next call starts with an empty accumulator.
    baos.reset();
    
    if (SCMClient.TRACE_NETWORK && packet!=null) {
      Client.log("Read:  " + packet.toString());
    }
    } catch (SSLHandshakeException sslhex) {
        Client.log ("SSLHandshake error: (" + sslhex.getMessage() + ") disconnecting");
    Client.log (sslhex);      
        disconnect();
    connected = false;
    throw sslhex;        
    } catch (Throwable t) {
    Client.log("Communication error: (" + t.getMessage() +
      ") disconnecting");
    Client.log (t);
    disconnect();
    connected=false;
    throw new IOException( t.getMessage() );
    }

    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "readMessage()");
    if(packet != null) {
      // Unwraps the scmmsg envelope and returns its first subpacket, matching the wrapping done in
      // writeMessage.
      return (SCMPacket) packet.getSubpackets().get(0);
    }
    // Reached only when parse returned null.
    throw new IOException( "No data received" );
  }

  /**
   * Read a specific amount of bytes from the stream
   * @param len the number of bytes to read
   * @return the bytes read
   */
  private byte[] readKnownLength(long len) throws IOException {
    long bytesRemaining = len;
    int desiredChunkSize = 0;
    // Caller must pass a length that fits in an int, because the whole result is allocated at
    // once.
    byte[] output = new byte[(int)len];
    int offset = 0;
    
    // determine the first desired chunk size
    if(len > inputBuffer.length) {
      desiredChunkSize = INPUT_BUFFER_SIZE;
    } else {
      desiredChunkSize = (int)bytesRemaining;
    }
    
    // copy each chunk into the output byte array
    int chunkLen;
    // A desired size of 0 ends the loop once all bytes have arrived, so len 0 returns an empty
    // array without reading.
    while( desiredChunkSize > 0 && (chunkLen = in.read(inputBuffer,0,desiredChunkSize)) != -1) {
      System.arraycopy(inputBuffer,0,output,offset,chunkLen);
      
      offset += chunkLen;
      bytesRemaining -= chunkLen;
      if(bytesRemaining > inputBuffer.length) {
        desiredChunkSize = INPUT_BUFFER_SIZE;
      } else {
        desiredChunkSize = (int)bytesRemaining;
      }
    }
    
    // The stream ended before len bytes arrived.
    if (bytesRemaining > 0) {
      throw new IOException( "Socket closed" );
    }
    
    return output;
  }
    
  
  /**
   * Reads a binary file from the stream
   * 
   * @param length The length of the file to be read
   * @return the bytes read, or null if not connected
   */
  public synchronized byte[] readBinaryMessage(long length) throws IOException {
    try {
      // When not connected, returns null without touching the stream.
      if(!connected)
        return null;
            
      return readKnownLength(length);
    } catch (Throwable t) {
      Client.log("Communication error: (" + t.getMessage() +
        ") disconnecting");
    Client.log (t);
      disconnect();
      connected = false;
      throw new IOException( t.getMessage() );
    }
  }
  
  /**
   * Writes the specified message on the output stream
   * 
   * @param msg The message to be written.
   * @throws IOException if the message can't be written
   */
  public synchronized void writeMessage(SCMPacket msg) throws IOException {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "writeMessage(SCMPacket)");
    
    // When not connected, the message is dropped without an error.
    if (connected) {
      if (SCMClient.TRACE_NETWORK) {
        Client.log("Sending:  " + msg.toString());
      }

      try {
        // wrap client scmpackets in scmmsg tags and ship them
        // directly out stream
        SCMPacket wrapper = new SCMPacket( "scmmsg" );
        // The reader scans for </scmmsg>, so every outgoing packet is sent inside an scmmsg
        // packet.
        wrapper.addSubpacket( msg );
        
        out.write(wrapper.encode());
        // Pushes the bytes out now so the peer is not left waiting on a buffered message.
        out.flush();
      } catch (SSLHandshakeException sslhandshakeex) {
        Client.log ("SSLHandshake error: (" + sslhandshakeex.getMessage() + ") disconnecting");      
        Client.log (sslhandshakeex);        
        disconnect();
    connected = false;
    throw sslhandshakeex;
      }
    }
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "writeMessage(SCMPacket)");
  }

  
  /**
   *  Flags indicating whether a particular exception should still be
   *  logged; each one is logged only once.
   *
   *  Index 2 = UnsupportedOperationException on java.net.Socket.close().
   */
  private static boolean[] EXCEPTION_FLAGS = {true,true,true};
  /**
   * Index into EXCEPTION_FLAGS; must stay within 0..2.
   */
  private static int showSocketCloseException = 2;

  private static void logUnsupportedException(
    UnsupportedOperationException p_exc,
    int p_shouldLogIndex)
  {
    // The flags are static, so each kind is logged once per JVM across all sockets.
    if (EXCEPTION_FLAGS[p_shouldLogIndex])
    {
      Client.log("The following exception will be logged only once.");
      Client.log(p_exc.getMessage());
      Client.log(p_exc);
      EXCEPTION_FLAGS[p_shouldLogIndex] = false;
    }
  }

  
  /**
   * Disconnects the client from the server.  
   */
  public synchronized void disconnect() {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "disconnect()");
    
    if (connected) {
      // Cleared first so a repeated call skips the whole teardown.
      connected = false;

      if (sock!=null) {

            try {
              // SSL sockets may throw UnsupportedOperationException here. Each step has its own
              // try so a failure never skips the close.
              sock.shutdownOutput();
            }
            catch (UnsupportedOperationException uoe) {
              //  No special handling for this code block.
            }
            catch (Exception e) {
              Client.log(
                "Disconnection exception (shutdown output): " +
                e.getMessage());
              Client.log(e);
            }

            try {
              sock.shutdownInput();
            }
            catch (UnsupportedOperationException uoe) {
              //  No special handling for this code block.
            }
            catch (Exception e) {
              Client.log(
                "Disconnection exception (shutdown input): " +
                e.getMessage());
              Client.log(e);
            }
        
  
            try {
              sock.close();
            }
            catch (UnsupportedOperationException uoe) {
              logUnsupportedException(uoe,showSocketCloseException);
            }
            catch (Exception e) {
              Client.log(
                "Disconnection exception (socket close): " + e.getMessage());
          Client.log (e);
            }

            // Dropped so this object no longer refers to the closed socket.
            sock = null;
      }

      CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME,
        "disconnect()",
        "disconnectedFromServer", "com.ibm.jac.msg.ClientLabels");
        
      // add msg to logfile
      Client.log ("Disconnected from server");
    }
    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "disconnect()");
  }
    
  /**
   * Closing tag that marks the end of one message on the stream.
   */
  private static final String terminatorToken = "</scmmsg>";
}

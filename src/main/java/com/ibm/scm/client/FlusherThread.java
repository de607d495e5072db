package com.ibm.scm.client;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;

import java.io.IOException;

/**
 * handles flush requests sequentially and asych to listener thread
 *
 * 
 */
public class FlusherThread implements Runnable {
  /**
   * The fully qualified class name
   */ 
  private static final String CLASS_NAME = FlusherThread.class.getName();
  
  public static final String COPYRIGHT =
    "Licensed Materials - Property of Example\n\nCopyright Example Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

    /**
     * Revision identifier of this file
     */
    private static final String revision =
        " @(#)23  1.2  src/java/com/ibm/scm/client/FlusherThread.java, hc, scm5112, 080212a  6/27/06  09:06:33";
      
  /**
   * Flag indicating whether a flush is currently in progress.
   */
  private boolean isRunning = false;

  /**
   * Starts a flush on a new thread unless one is already running.
   */
  public void flushQueue() {  

    // A request made while a flush is under way is dropped, not queued.
    if(isRunning)
      return;
  
    // Each flush runs on a new thread so the caller does not wait for it.
    Thread thread = new Thread(this,"Queue flusher");
    thread.start();
  }
  
  /**
   * Processes main thread functions
   */
  public void run() {

    // Set by the flusher thread itself once it starts running.
    isRunning = true;
    
  CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, 
    "ScheduleManagerThread(ScheduleManager)",
    "flushStarted", "com.ibm.jac.msg.ClientLabels");
  
    try {
      SCMClient.flushQueue();
    } catch (IOException ioe) {
      Client.log(ioe);
      CommonLog.stackTrace(SCMClient.traceLogger, ioe, CLASS_NAME, 
        "ScheduleManagerThread(ScheduleManager)");
    }
    // Reached after success or an IOException, so the next request can start a new flush.
    isRunning = false;
    
  CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, 
    "ScheduleManagerThread(ScheduleManager)",
    "flushCompleted", "com.ibm.jac.msg.ClientLabels");
  }

  /**
   * Accessor for isRunning flag
   * @return true if a flush is in progress
   */
  public boolean isRunning() {
    return isRunning;
  }
}

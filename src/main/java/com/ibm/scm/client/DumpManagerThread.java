package com.ibm.scm.client;

import com.ibm.scm.common.Client;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Watches for a trigger file in the client's root directory and, when
 * it appears, deletes it and performs a Java dump through
 * com.ibm.jvm.Dump.
 *
 */
public class DumpManagerThread extends Thread {
  /**
   * Revision identifier of this file
   */
    private static final String revision =
        " @(#)22  1.3  src/java/com/ibm/scm/client/DumpManagerThread.java, hc, scm5112, 080212a  11/7/07  06:04:50 ";
      
  /**
   * The standard copyright statement
   */
  public static final String COPYRIGHT =
    "Licensed Materials - Property of Example\n\nCopyright Example Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

  /**
   * {@value} File name to watch for in the root dir
   */
  public static final String TRIGGER_FILE_NAME = 
    "javadump";
  
  /**
   * {@value} Frequency to check on file (in millis)
   */
  public static final int TRIGGER_FILE_CHECK_FREQ = 1000;
  
  private File javadump;
  private Method dumpMethod;

  /**
   * Default constructor.
   */
  public DumpManagerThread() {
    super("Dump Manager");
    
    try {
      // Loaded by reflection so this class works on JVMs without com.ibm.jvm.Dump. In that case
      // dumpMethod stays null and run() returns at once.
      Class klass = Class.forName("com.ibm.jvm.Dump");
      dumpMethod = klass.getMethod("JavaDump", (Class[])null);
      // Only set when the dump method was found; run() uses it only in that case.
      javadump = new File(SCMClient.rootDir + File.separator + TRIGGER_FILE_NAME);
    } catch (Exception e) {
      dumpMethod = null;
      Client.log("Dump Manager not started: " + e.getMessage());
    } 
    // Daemon, so the watcher never keeps the JVM alive.
    setDaemon(true);
  }

  
  /**
   * Processes main thread functions
   */
  public void run() {
    while( dumpMethod != null ) {
      try {
        Thread.currentThread();
        // Polls once per second, so at most one dump per second.
        Thread.sleep(TRIGGER_FILE_CHECK_FREQ);
        if(javadump.exists()) {
          Client.log("PERFORMING JAVA DUMP");
          // Removed before dumping so one trigger file yields one dump.
          javadump.delete();
          // Static method with no arguments, so there is no target and no argument array.
          dumpMethod.invoke(null,(Object [])null);
        }
      } catch (Exception ex) {
         Client.log(ex);
      }
    }
  }
  
}

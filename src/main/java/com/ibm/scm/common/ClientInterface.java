package com.ibm.scm.common;

import com.ibm.jac.Message;

import java.util.ArrayList;
import java.util.Map;

/**
 ** Allows classes to communicate with the client instance
 **
 **/
public interface ClientInterface {

   /**
    * The string fields below are compile-time constants, so classes that use them copy the value
    * into their own class files. A changed value only reaches those classes when they are
    * recompiled. Renaming one of the files or directories also means that a file written by an
    * earlier run under the old name will no longer be found.
    */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   /** Filename of the collector directory */
   public static final String collectorDirName = "collectors";

   /** Filename of the schedule directory */
   public static final String scheduleDirName = "schedules";

   /** Filename of the extra collector message cache directory */
   public static final String msgCacheDirName = "cache";

   /** Filename of the client preferences file */
   public static final String propFile = "client.pref";

   /** Filename of cache index file */
   public static final String cacheIndexFile = "cache.idx";

   /** Filename of client ID file */
   public static final String clientIDFile = "client.id";

   /** Filename of lock file indicating client is running */
   public static final String LOCK_FILE_NAME = "lock";

   /** Name of the shutdown request file */
   public static final String SHUTDOWN_FILENAME = "shutdown";

   /** Filename of user information file */
   public static final String SECURITY_FILENAME = "client.security";

   /** Name of the file that tells client it's been suspended */
   public static final String SUSPENDED_FILENAME = "client.suspended";

   /**
    ** Returns an instance reference
    ** @param instanceId The ID number of the instance of interest
    ** @return The client instance identified
    ** @throws InstanceNotFoundException Thrown if the instance could not be found
    **/
   public ClientCollectorInstance getInstance(Integer instanceId) throws InstanceNotFoundException;
   
   /**
    ** Executes an instance and returns the resultant Message[]
    ** @param instanceId The ID number of the instance of interest
    ** @return The immediate execution result
    ** @throws InstanceNotFoundException Thrown if the instance could not be found
    **/
   public Message[] immediateExecute(Integer instanceId) throws InstanceNotFoundException;

   /**
    ** Logs a string to the error log
    **
    ** @param msg The string to log
    **/
   public void log(String msg);

   /**
    ** Logs a throwable object to the error log
    **
    ** @param t The Throwable to log
    **/
   public void log(Throwable t);

   /**
    ** Sends collected messages up to the cache
    **
    ** @param data The message array to send
    **/
   public void queue_messages(Message[] data);

   /**
    ** Adds a collector to the thread list for execution
    **
    ** @param instance The collector to execute
    **/
   public void runCollector(ClientCollectorInstance instance);

   /**
    ** Forces one or more collector instances to execute immediately
    ** @param instances The list of instances to execute
    ** @throws InstanceNotFoundException Thrown if the instance could not be found
    **/
   public void runCollectorNow(ArrayList instances) throws InstanceNotFoundException;

   /**
    ** Returns a map of all instance numbers and aliases currently loaded
    ** into the system
    ** @return A mapping of instance numbers to aliases
    **/
   public Map getAllInstances();

   /**
    ** Returns whether the client application is in debug mode
    ** @return debug mode status
    **/
   public boolean getDebug();

   /**
    ** Sets whether the client application is in debug mode
    ** @param debug debug mode status
    **/
   public void setDebug(boolean debug);

   /**
    ** Returns whether the client is registered or not
    **
    ** @return status boolean value
    **/
   public boolean isRegistered();

   /**
    ** Fires an event from the client
    ** @param e The event to be fired
    **/
   public void fireClientEvent(ClientEvent e);

   /**
    ** Adds a listener for events
    ** @param l The listener to add
    **/
   public void addClientEventListener(ClientEventListener l);

   /**
    ** Removes a listener from the table
    ** @param l The listener to remove
    ** @return The listener actually removed, or null if not found
    **/
   public ClientEventListener removeClientEventListener(ClientEventListener l);

   /**
    ** Returns the client alias
    ** @return client alias
    **/
   public String getAlias();

   /**
    ** Returns the client fingerprint
    ** @return client fingerprint
    **/
   public String getFingerprint();

   /**
    ** Returns the registered client ID
    ** @return client ID
    **/
   public int getId();

   /**
    ** Returns whether dhcp is in use
    ** @return dhcp status boolean value
    **/
   public boolean getDHCP();

   /**
    ** Returns the client version String
    ** @return client version
    **/
   public String getVersion();

   /**
    ** Returns the root directory of the client installation
    ** @return root directory location
    **/
   public String getRootDirectory();

   /**
    ** Sends a request to gracefully shutdown the client
    **/
   public void requestShutdown();

   /**
    ** Returns whether a shutdown has been requested by the client
    ** @return shutdown requested status
    **/
   public boolean isShutdownRequested();

}

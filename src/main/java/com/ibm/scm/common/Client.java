/*
 * Routes calls from shared code to one process-wide ClientInterface delegate that setGlobalClient
 * stores in a static field. Each static method forwards to that delegate when one is set;
 * otherwise it does nothing or returns a fixed fallback such as null, false, -1, an empty array or
 * an empty map. Logging falls back to standard error instead. Callers must therefore call
 * setGlobalClient before events, listener registrations or instance lookups can reach the real
 * client, and calls made earlier are dropped without error.
 */
package com.ibm.scm.common;

import com.ibm.jac.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used by common classes to communicate with an instance of a
 * ClientInterface implementor
 * 
 */
public abstract class Client {

  public static final String COPYRIGHT = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
  
  private static final String revision =
  " @(#)47  1.2  src/java/com/ibm/scm/common/Client.java, hc, scm5112, 080212a  6/27/06  09:05:27 ";
  /**
   * Read by every static method; it is null until setGlobalClient runs, and each later call
   * replaces it.
   */
  private static ClientInterface client;

  /**
   * Passing null switches every method back to its fallback behaviour.
   */
  public static void setGlobalClient(ClientInterface delegate) {
    client = delegate;
  }

  /**
   * With no delegate the listener is dropped, not held for a delegate installed later.
   */
  public static void addClientEventListener(ClientEventListener listener) {
    if (client != null) {
      client.addClientEventListener(listener);
    }
  }

  /**
   * Returns null when no delegate is set, which a caller cannot tell apart from a null returned by
   * the delegate itself.
   */
  public static ClientEventListener removeClientEventListener(ClientEventListener listener) {
    if (client != null) {
      return client.removeClientEventListener(listener);
    }
    return null;
  }

  /**
   * AbstractSmartCollector.executeV2 fires its posture event through here; with no delegate the
   * event is lost.
   */
  public static void fireClientEvent(ClientEvent event) {
    if (client != null) {
      client.fireClientEvent(event);
    }
  }

  /**
   * With no delegate this returns null instead of throwing InstanceNotFoundException, so callers
   * must check for null as well.
   */
  public static ClientCollectorInstance getInstance(Integer instanceId) throws InstanceNotFoundException {
    if (client != null) {
      return client.getInstance(instanceId);
    }
    return null;
  }

  /**
   * The fallback is an empty array, so callers can loop over the result without a null check.
   */
  public static Message[] immediateExecute(Integer collectorInstanceID) throws InstanceNotFoundException {
    if (client != null) {
      return client.immediateExecute(collectorInstanceID);
    }
    return new Message[0];
  }

  /**
   * Falls back to standard error so messages are not lost before a delegate is set.
   */
  public static void log(String msg) {
    if (client != null) {
      client.log(msg);
    }
    else {
      System.err.println(msg);
    }
  }

  /**
   * The fallback prints only toString(), so no stack trace is written.
   */
  public static void log(Throwable t) {
    if (client != null) {
      client.log(t);
    }
    else {
      System.err.println(t.toString());
    }
  }

  public static void queue_messages(Message[] messages) {
    if (client != null) {
      client.queue_messages(messages);
    }
  }

  public static void runCollector(ClientCollectorInstance instance) {
    if (client != null) {
      client.runCollector(instance);
    }
  }
  
  public static void runCollectorNow(ArrayList instanceIDs) throws InstanceNotFoundException {
    if (client != null) {
      client.runCollectorNow(instanceIDs);
    }
  }

  /**
   * With no delegate, a new empty map is made on each call, and changes to it affect nothing.
   */
  public static Map getAllInstances() {
    if (client != null) {
      return client.getAllInstances();
    }
    return new HashMap();
  }

  public static void setDebug(boolean state) {
    if (client != null) {
      client.setDebug(state);
    }
  }

  public static boolean getDebug() {
    if (client != null) {
      return client.getDebug();
    }
    return false;
  }

  public static boolean isRegistered() {
    if (client != null) {
      return client.isRegistered();
    }
    return false;
  }

  public static String getAlias() {
    if (client != null) {
      return client.getAlias();
    }
    return null;
  }

  public static String getFingerprint() {
    if (client != null) {
      return client.getFingerprint();
    }
    return null;
  }

  /**
   * -1 is returned when no delegate is available to supply an id.
   */
  public static int getId() {
    if (client != null) {
      return client.getId();
    }
    return -1;
  }

  public static boolean getDHCP() {
    if (client != null) {
      return client.getDHCP();
    }
    return false;
  }

  public static String getVersion() {
    if (client != null) {
      return client.getVersion();
    }
    return null;
  }

  public static String getRootDirectory() {
    if (client != null) {
      return client.getRootDirectory();
    }
    return null;
  }

  public static void requestShutdown() {
    if (client != null) {
      client.requestShutdown();
    }
  }

  public static boolean isShutdownRequested() {
    if (client != null) {
      return client.isShutdownRequested();
    }
    return false;
  }

}

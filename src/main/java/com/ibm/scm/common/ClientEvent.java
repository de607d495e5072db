package com.ibm.scm.common;

/**
 * This class encapsulates an event and is passed to listeners that have
 * registered through the Client. Fired events are sent to all listeners.
 * 
 */
public class ClientEvent {

  public static final String COPYRIGHT = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  private final static String revision =
  " @(#)50  1.2  src/java/com/ibm/scm/common/ClientEvent.java, hc, scm5112, 080212a  6/27/06  09:05:35 ";
  private Object src;
  private String name;
  /**
   * Null when the event is built with the two-argument constructor. The field is package-visible.
   */
  byte[] data = null;

  /**
   * The array is kept by reference, so later changes by the caller show in the event.
   */
  public ClientEvent(Object src, String name, byte[] data) {
    this.src = src;
    this.name = name;
    this.data = data;
  }

  public ClientEvent(Object src, String name) {
    this.src = src;
    this.name = name;
    this.data = null;
  }

  public Object getSource() {
    return src;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the stored array, not a copy, or null for events without data.
   */
  public byte[] getData() {
    return data;
  }

}

/*
 * Holds one collector definition. Its id and Java class name are set only through the two-argument
 * constructor, while the filename and release number can be changed later through setters.
 * ClientCollectorInstance keeps one as collectorRef and reads these values from it.
 */
package com.ibm.scm.common;

/**
 * represents a collector definition
 * 
 */
public class ClientCollector {

  private static final String CLASS_NAME = ClientCollector.class.getName();

  public static final String COPYRIGHT = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  private static final String revision =
  " @(#)48  1.2  src/java/com/ibm/scm/common/ClientCollector.java, hc, scm5112, 080212a  6/27/06  09:05:29";
  private String className, filename;
  private Integer id;
  private int releaseNumber;

  /**
   * The no-argument form leaves id and class name null, and no setter can change them afterwards.
   */
  public ClientCollector() {
    initialize();
  }

  public ClientCollector(Integer theId, String className) {
    initialize();
    this.id = theId;
    this.className = className;
  }

  /**
   * Sets the references to null and the release number to 0.
   */
  private void initialize() {
    className = null;
    id = null;
    releaseNumber = 0;
    filename = null;
  }

  public Integer getId() {
    return id;
  }

  public String getClassName() {
    return className;
  }

  public void setFilename(String path) {
    filename = path;
  }

  public String getFilename() {
    return filename;
  }

  public int getReleaseNumber() {
    return releaseNumber;
  }

  public void setReleaseNumber(int i) {
    releaseNumber = i;
  }

}

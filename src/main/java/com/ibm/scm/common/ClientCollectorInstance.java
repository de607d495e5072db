package com.ibm.scm.common;

import com.ibm.jac.AbstractCollectorInstance;
import com.ibm.jac.Collector;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * ClientCollectorInstance represents an instance of a collector.
 * 
 * ClientCollectorInstance implements the basics found in
 * AbstractCollectorInstance.
 * 
 */
public class ClientCollectorInstance extends AbstractCollectorInstance {

  private static final String CLASS_NAME = ClientCollectorInstance.class
    .getName();

  public static final String COPYRIGHT = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  private static final String revision =
  " @(#)49  1.5  src/java/com/ibm/scm/common/ClientCollectorInstance.java, hc, scm5112, 080314a  3/14/08  09:40:33";

  private Integer instanceID;
  private Integer policyID;
  private String instanceName;
  private Collector collector;
  private Hashtable parameters;
  /**
   * Each schedule has two arrays: the requested one, set by setRequested*, and the selected one,
   * set by set*. shouldRun reads only the selected arrays.
   */
  private boolean[] moy, selectedMOY;
  private boolean[] dom, selectedDOM;
  private boolean[] dow, selectedDOW;
  private boolean[] hod, selectedHOD;
  private boolean[] moh, selectedMOH;
  private Date nextRun = null;
  private Date lastRun = null;
  private ClientCollector collectorRef;
  private boolean active = false;
  private boolean local = false;

  /**
   * Leaves collectorRef and all schedule arrays null. setCollectorRef must be called before the
   * collector getters are used, and the selected arrays must be set before shouldRun.
   */
  public ClientCollectorInstance(Integer id, String name) {
    instanceID = id;
    instanceName = name;
  }

  /**
   * The requested and selected arrays both start from the server instance's arrays.
   */
  public ClientCollectorInstance(AbstractCollectorInstance serverInstance) {
    this.instanceID = serverInstance.getInstanceID();
    this.instanceName = serverInstance.getName();
    this.collectorRef = new ClientCollector(serverInstance.getCollectorID(),
      serverInstance.getCollectorClassName());
      // The server's release number must be non-null, since intValue is called on it.
      collectorRef.setReleaseNumber(serverInstance
      .getCollectorReleaseNumber().intValue());
    this.parameters = serverInstance.getParameters();
    this.moy = serverInstance.getMOYArray();
    this.selectedMOY = serverInstance.getMOYArray();
    this.dom = serverInstance.getDOMArray();
    this.selectedDOM = serverInstance.getDOMArray();
    this.dow = serverInstance.getDOWArray();
    this.selectedDOW = serverInstance.getDOWArray();
    this.hod = serverInstance.getHODArray();
    this.selectedHOD = serverInstance.getHODArray();
    this.moh = serverInstance.getMOHArray();
    this.selectedMOH = serverInstance.getMOHArray();
    this.policyID = serverInstance.getPolicyID();
  }

  public void setCollectorRef(ClientCollector ref) {
    collectorRef = ref;
  }

  /**
   * Get Month of the Year Array
   * 
   * @return Returns boolean[13] calendar
   */
  public boolean[] getMOYArray() {
    return moy;
  }

  /**
   * Get Day of the Month Array
   * 
   * @return Returns boolean[32] calendar
   */
  public boolean[] getDOMArray() {
    return dom;
  }

  /**
   * Get Day of the Week Array
   * 
   * @return Returns boolan[8] calendar
   */
  public boolean[] getDOWArray() {
    return dow;
  }

  /**
   * Get Hour of Day Array
   * 
   * @return Returns boolean[25] calendar
   */
  public boolean[] getHODArray() {
    return hod;
  }

  /**
   * Get Minutes of the Hour Array
   * 
   * @return Returns boolean[61] calendar
   */
  public boolean[] getMOHArray() {
    return moh;
  }
  
  /**
   * Get Month of the Year Selection Array
   * 
   * @return Returns boolean[13] calendar
   */
  public boolean[] getSelectedMOYArray() {
    return selectedMOY;
  }

  /**
   * Get Day of the Month Selection Array
   * 
   * @return Returns boolean[32] calendar
   */
  public boolean[] getSelectedDOMArray() {
    return selectedDOM;
  }

  /**
   * Get Day of the Week Selection Array
   * 
   * @return Returns boolan[8] calendar
   */
  public boolean[] getSelectedDOWArray() {
    return selectedDOW;
  }

  /**
   * Get Hour of Day Selection Array
   * 
   * @return Returns boolean[25] calendar
   */
  public boolean[] getSelectedHODArray() {
    return selectedHOD;
  }

  /**
   * Get Minutes of the Hour Selection Array
   * 
   * @return Returns boolean[61] calendar
   */
  public boolean[] getSelectedMOHArray() {
    return selectedMOH;
  }  
  
  /**
   * Get Collection Parameters
   * 
   * @return Returns an hashtable of collector parameters
   */
  public Hashtable getParameters() {
    return this.parameters;
  }

  /**
   * True only when every selected array allows the current local time. Index ranges: month 0-11,
   * day of month 0-30, day of week 0-6 with Sunday at 0, hour 0-23, minute 0-59.
   */
  public boolean shouldRun() {
    Calendar current_time = Calendar.getInstance();
    current_time.setTime(new Date());
    // For example, Tuesday 3 March at 14:05 checks MOY[2], DOM[2], DOW[2], HOD[14] and MOH[5].
    if (selectedMOY[current_time.get(Calendar.MONTH)]
        && selectedDOM[current_time.get(Calendar.DAY_OF_MONTH) - 1]
        && selectedDOW[current_time.get(Calendar.DAY_OF_WEEK) - 1]
        && selectedHOD[current_time.get(Calendar.HOUR_OF_DAY)]
        && selectedMOH[current_time.get(Calendar.MINUTE)]) {
      return true;
    }
    return false;
  }

  /**
   * Sets the last run to the pending next run and clears the next run
   * 
   */
  public void setAsRun() {
    // If no next run was set, lastRun becomes null.
    lastRun = nextRun;
    nextRun = null;
  }

  /**
   * Gets the Date of the last time the collector was run
   * 
   * @return The last date the collector was run
   */
  public Date getLastRun() {
    return lastRun;
  }
  
  public void setLast(Date last) {
    lastRun = last;
  }
  
  public void setNext(Date next) {
    nextRun = next;
  }

  /**
   * Get the ID of the collector
   * @return collector ID
   */
  public Integer getCollectorID() {
    // Throws if collectorRef has not been set.
    return collectorRef.getId();
  }
  
  /**
   * Get the ID of this collector instance
   * @return instance iD
   */
  public Integer getInstanceID() {
    return instanceID;
  }
  
  /**
   * Get the collector release number
   * @return collector release number
   */
  public Integer getCollectorReleaseNumber() {
    // Builds a new Integer on each call.
    return new Integer(collectorRef.getReleaseNumber());
  }
  
  public Collector getCollector() {
    return collector;
  }
  
  /**
   * Set the collector for this collector instance
   * @param collector
   */
  public void setCollector(Collector collector) {
    this.collector = collector;
  }  
  
  /**
   * Returns the collector filename
   * @return String of the filename
   */
  public String getCollectorFilename() {
    return collectorRef.getFilename();
  }  
  
  /**
   * Set the Month Of the Year collection schedule
   * 
   * @param data
   *          boolean[] representing the selected Months of the Year to run
   * @precondition Array must be a size == 13
   */
  public void setMOY(boolean[] data) throws IndexOutOfBoundsException {
    // The check covers only the array size. The array is stored as given, so later changes by the
    // caller alter the schedule.
    if (data.length != 13) {
      throw new IndexOutOfBoundsException();
    }
    selectedMOY = data;
  }

  /**
   * Set the Day Of the Month collection schedule
   * 
   * @param data
   *          boolean[] representing the selected Day Of the Month to run
   * @precondition Array must be a size == 32
   */
  public void setDOM(boolean[] data) throws IndexOutOfBoundsException {
    if (data.length != 32) {
      throw new IndexOutOfBoundsException();
    }
    selectedDOM = data;
  }

  /**
   * Set the Day Of the Week collection schedule
   * 
   * @param data
   *          boolean[] representing the selected Day Of the Week to run
   * @precondition Array must be a size == 8
   */
  public void setDOW(boolean[] data) throws IndexOutOfBoundsException {
    if (data.length != 8) {
      throw new IndexOutOfBoundsException();
    }
    selectedDOW = data;
  }

  /**
   * Set the Hour of the Day collection schedule
   * 
   * @param data
   *          boolean[] representing the selected Hour of the Day to run
   * @precondition Array must be a size == 25
   */
  public void setHOD(boolean[] data) throws IndexOutOfBoundsException {
    if (data.length != 25) {
      throw new IndexOutOfBoundsException();
    }
    selectedHOD = data;
  }

  /**
   * Set the Minutes of the Hour collection schedule
   * 
   * @param data
   *          boolean[] representing the selected Minute to run
   * @precondition Array must be a size == 61
   */
  public void setMOH(boolean[] data) throws IndexOutOfBoundsException {
    if (data.length != 61) {
      throw new IndexOutOfBoundsException();
    }
    selectedMOH = data;
  }

  /**
   * Set the Month Of the Year collection schedule
   * 
   * @param data
   *          boolean[] representing the selected Months of the Year to request
   * @precondition Array must be a size == 13
   */
  public void setRequestedMOY(boolean[] data) throws IndexOutOfBoundsException {
    // Requested arrays are only stored; shouldRun never reads them.
    if (data.length != 13) {
      throw new IndexOutOfBoundsException();
    }
    moy = data;
  }

  /**
   * Set the Day Of the Month collection schedule
   * 
   * @param data
   *          boolean[] representing the selected Day Of the Month to request
   * @precondition Array must be a size == 32
   */
  public void setRequestedDOM(boolean[] data) throws IndexOutOfBoundsException {
    if (data.length != 32) {
      throw new IndexOutOfBoundsException();
    }
    dom = data;
  }

  /**
   * Set the Day Of the Week collection schedule
   * 
   * @param data
   *          boolean[] representing the selected Day Of the Week to request
   * @precondition Array must be a size == 8
   */
  public void setRequestedDOW(boolean[] data) throws IndexOutOfBoundsException {
    if (data.length != 8) {
      throw new IndexOutOfBoundsException();
    }
    dow = data;
  }

  /**
   * Set the Hour of the Day collection schedule
   * 
   * @param data
   *          boolean[] representing the selected Hour of the Day to request
   * @precondition Array must be a size == 25
   */
  public void setRequestedHOD(boolean[] data) throws IndexOutOfBoundsException {
    if (data.length != 25) {
      throw new IndexOutOfBoundsException();
    }
    hod = data;
  }

  /**
   * Set the Minutes of the Hour collection schedule
   * 
   * @param data
   *          boolean[] representing the selected Minutes to request
   * @precondition Array must be a size == 61
   */
  public void setRequestedMOH(boolean[] data) throws IndexOutOfBoundsException {
    if (data.length != 61) {
      throw new IndexOutOfBoundsException();
    }
    moh = data;
  }

  // ////////////////////////
  // Base class overridden //
  // ////////////////////////

  /**
   * Returns the name of the collector instance.
   * 
   * @return name of collector instance
   */
  public String getName() {
    return instanceName;
  }

  /**
   * Get the Java class name of the collector
   * 
   * @return The Java class name of the collector
   */
  public String getCollectorClassName() {
    return collectorRef.getClassName();
  }

  /**
   * Replaces the existing parameters (if any) with the given Hashtable
   * containing the collector parameters
   * 
   * @param params
   *          Hashtable containing the collector parameters
   */
  public void setParameters(Hashtable params) {
    this.parameters = params;
  }
  
  public Integer getPolicyID() {
    return policyID;
  }
  
  public void setActive(boolean state) {
    active = state;
  }
  
  public boolean isActive() {
    return active;
  }
  
  public boolean isLocal() {
    return local;
  }
  
  public void setLocal(boolean state) {
    local = state;
  }

}

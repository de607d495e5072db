package com.ibm.scm.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.Message;
import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;
import com.ibm.scm.nac.common.Workflow;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class extends CollectorV2 to provide advanced features such as status
 * reporting and client events
 *
 */
public abstract class AbstractSmartCollector extends CollectorV2 {

  public static final String COPYRIGHT = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
  
  private final static String revision =
  " @(#)45  1.2  src/java/com/ibm/scm/common/AbstractSmartCollector.java, hc, scm5112, 080212a  6/27/06  09:00:07 ";

  /**
   * Table name without the prefix. createSmartStatus and getTables both prepend getPrefix(), so
   * the status message and its table definition keep the same name.
   */
  public static final String STATUS_TABLE_NAME = "STATUS";
  
  /**
   * Maximum lengths of the status columns. createSmartStatus shortens any longer element name,
   * status, workflow id or message before it goes into a row.
   */
  public static final int ELEMENT_LENGTH = 32;
  public static final int STATUS_LENGTH = 8;
  public static final int WORKFLOW_LENGTH = 20;
  public static final int MSG_LENGTH = 512;
  
  /**
   * The column order here fixes the slot order in every status row: 0 element, 1 status, 2
   * workflow, 3 message.
   */
  public static final CollectorTable.Column[] STATUS_TABLE_DEFINITION =
  {
      new CollectorTable.Column("ELEMENT", java.sql.Types.VARCHAR, ELEMENT_LENGTH),
      new CollectorTable.Column("STATUS", java.sql.Types.VARCHAR, STATUS_LENGTH),
      new CollectorTable.Column("WORKFLOW", java.sql.Types.VARCHAR, WORKFLOW_LENGTH),
      new CollectorTable.Column("MSG", java.sql.Types.VARCHAR, MSG_LENGTH)
  };
  
  private Integer instanceId;
  private String instanceName;
  private Integer collectorId;
  private String collectorName;
  /**
   * Set once loadParams has run, so the reserved parameters are read only once per collector
   * object, whether start or executeV2 runs first.
   */
  private boolean paramsLoaded = false;
  
  private PostureItem item;
  
  /**
   * Returns the prefix applied to all generated tables. This should generally
   * be overridden to use the collector's common name.
   * @return the prefix
   */
  public String getPrefix() {
    return "";
  }
  
  /**
   * Returns a list containing the definition of each data table created by
   * this collector.
   * @return the list
   */
  public List getDataTables() {
    return getSubTables();
  }
  
  /**
   * Returns a list containing the definition of each sub tables created by
   * this collector.
   * @return the list
   */
  public List getSubTables() {
    return new ArrayList();
  }
  
  /**
   * Executes the collection.
   * @return the collection result
   */
  public abstract Message[] smartExecute();

  /**
   * Reads the four reserved parameters. A parameter that is missing, or has anything but exactly
   * one value, falls back to -1 for ids and "" for names. A value of another type fails the cast.
   */
  private void loadParams() {
    if (!paramsLoaded) {
      List values;
      
      values = getParameterValues("__INSTANCE_ID");
      if (values != null && values.size() == 1) {
        instanceId = (Integer) values.get(0);
      }
      else {
        instanceId = new Integer(-1);
      }

      values = getParameterValues("__INSTANCE_NAME");
      if (values != null && values.size() == 1) {
        instanceName = (String) values.get(0);
      }
      else {
        instanceName = "";
      }

      values = getParameterValues("__COLLECTOR_ID");
      if (values != null && values.size() == 1) {
        collectorId = (Integer) values.get(0);
      }
      else {
        collectorId = new Integer(-1);
      }
      
      values = getParameterValues("__COLLECTOR_NAME");
      if (values != null && values.size() == 1) {
        collectorName = (String) values.get(0);
      }
      else {
        collectorName = "";
      }
      
      paramsLoaded = true;
    }
  }
  
  /**
   * Returns null when the named parameter has no value list, so callers must check before using
   * the workflow.
   */
  protected final Workflow getWorkflow(String name) {
    Workflow wf = null;
    List values = getParameterValues(name);
    if (values != null) {
      wf = new Workflow(name, values);
    }    
    return wf;
  }
  
  /**
   * Converts the given message array into a String-keyed Map of values. The
   * keys are the table names and the value is the output of
   * messageToValues(Message).
   * @param msgs The array of messages to convert
   * @return The converted Map of table values
   */
  protected Map messagesToValues(Message[] msgs) {
    // If a table name occurs in more than one message, only the last message's columns are kept.
    Map map = new HashMap();
    for (int i = 0; i < msgs.length; i++) {
      map.put(msgs[i].getTable(), messageToValues(msgs[i]));
    }
    return map;
  }
  
  /**
   * Converts the given message into a String-keyed Map of values. The keys are
   * the column names and the value is the list of values in that column. The vector
   * is populated in the natural order from the message (row 0 is the first element
   * in each ArrayList).
   * @param msg The Message to convert
   * @return The converted Map of column values
   */
  protected Map messageToValues(Message msg) {
    Map map = new HashMap();
    List data = msg.getDataVector();
    // Row 0 of the data vector holds the column names and the later rows hold values. An empty
    // vector throws here.
    Object[] headers = (Object[]) data.get(0);
    ArrayList[] cols = new ArrayList[headers.length];
    for (int i = 0; i < cols.length; i++) {
      cols[i] = new ArrayList();
    }
    
    for (int i = 1; i < data.size(); i++) {
      Object[] row = (Object[]) data.get(i);
      // A row longer than the header row throws, because there is no column list for the extra
      // cells. Shorter rows leave the later columns short.
      for (int j = 0; j < row.length; j++) {
        cols[j].add(row[j]);
      }
    }
    for (int i = 0; i < headers.length; i++) {
      map.put(headers[i], cols[i]);
    }
    return map;
  }
  
  /**
   * Only valid during executeV2, after item is created; before the first run item is null. Each
   * run starts a new item, so elements never carry over between runs.
   */
  protected PostureElement createElement(String name)
  {
    PostureElement element = new PostureElement(name);
    item.addElement(element);
    return element;
  }
  
  protected void addElement(PostureElement element)
  {
    item.addElement(element);
  }
  
  /**
   * Builds one status message: a header row of column names, then one row per posture element in
   * the order the elements were added. With no elements the message holds only the header row.
   */
  private Message[] createSmartStatus()
  {
    List statusList = new ArrayList();
    Message statusMsg = new Message(getPrefix() + STATUS_TABLE_NAME);
    
    Object[] data = new Object[STATUS_TABLE_DEFINITION.length];
    for (int i = 0; i < STATUS_TABLE_DEFINITION.length; i++) {
      data[i] = STATUS_TABLE_DEFINITION[i].getName();
    }
    statusList.add(data);
    
    int index = 0;
    List elements = item.getElements();
    Iterator i = elements.iterator();
    while (i.hasNext())
    {
      PostureElement element = (PostureElement)i.next();
      data = new Object[STATUS_TABLE_DEFINITION.length];
    
      Integer eindex = new Integer(index++);
      
      String ename = element.getName();
      if (ename != null && ename.length() > ELEMENT_LENGTH)
      {
        ename = ename.substring(0, ELEMENT_LENGTH - 1);
      }
      data[0] = ename;
    
      String estatus = element.getStatus();
      if (estatus != null && estatus.length() > STATUS_LENGTH)
      {
        estatus = estatus.substring(0, STATUS_LENGTH - 1);
      }
      data[1] = estatus;
      
      Workflow wf = element.getWorkflow();
      // Without a workflow the WORKFLOW slot stays null.
      if (wf != null)
      {
        String ewf = wf.getId();
        if (ewf != null && ewf.length() > WORKFLOW_LENGTH)
        {
          ewf = ewf.substring(0, WORKFLOW_LENGTH - 1);
        }
        data[2] = ewf;
      }
      
      String emsg = element.getMsg();
      if (emsg != null && emsg.length() > MSG_LENGTH)
      {
        emsg = emsg.substring(0, MSG_LENGTH - 1);
      }
      data[3] = emsg;
      
      statusList.add(data);
    }
    
    // The rows are appended after whatever the new message's data vector already holds.
    statusMsg.getDataVector().addAll(statusList);
    
    return new Message[] { statusMsg };
  }
  
  public final Message[] executeV2() {
    Message[] subMsgs, smartMsgs, msgs;
    
    loadParams();
    // A fresh item for each run, created before smartExecute so that subclasses can add elements
    // to it.
    item = new PostureItem(this.instanceName, this.instanceId, this.collectorName, this.collectorId);
    
    subMsgs = smartExecute();
    if (subMsgs != null) {
      String prefix = getPrefix();
      // Subclass tables get the prefix here, after smartExecute. The status table gets it when it
      // is built, so it is not prefixed twice. For example, prefix "FOO" and table "DATA" give
      // "FOODATA".
      if (prefix != null && prefix.length() > 0) {
        for (int i = 0; i < subMsgs.length; i++) {
          subMsgs[i].setTable(prefix + subMsgs[i].getTable());
        }
      }
    }

    // Built after smartExecute so the rows include every element added during the run.
    smartMsgs = createSmartStatus();
    
    if (subMsgs != null)
    {
      // concatenate results
      msgs = new Message[subMsgs.length + smartMsgs.length];
      // Subclass messages come first and the status message comes last.
      System.arraycopy(subMsgs, 0, msgs, 0, subMsgs.length);
      System.arraycopy(smartMsgs, 0, msgs, subMsgs.length, smartMsgs.length);
    }
    else
    {
      // only smart messages
      msgs = smartMsgs;
    }
    
    // The timestamp is set after collection finishes, just before the posture item is encoded.
    item.setCollectionTime(new Timestamp(System.currentTimeMillis()));
    
    try
    {
      ClientEvent event = new ClientEvent(this, "Posture", item.encode());
      Client.fireClientEvent(event);
    }
    catch(IOException ioe)
    {
      // An encoding failure is only logged; the collected messages are still returned.
      Client.log(ioe);
    }
    
    return msgs;
  }
  
  /**
   * Defines the structure of the CollectorTable(s) that we return.
   * @return the tables
   */
  public final CollectorTable[] getTables() {
    // The status table is always listed first, followed by the subclass data tables, which are
    // empty by default.
    List tables = new ArrayList();
    CollectorTable table = new CollectorTable(getPrefix() + STATUS_TABLE_NAME);
    
    for (int j = 0; j < STATUS_TABLE_DEFINITION.length; j++) {
      table.addColumn(STATUS_TABLE_DEFINITION[j]);
    }

    tables.add(table);
    tables.addAll(getDataTables());
    return (CollectorTable[]) tables.toArray(new CollectorTable[0]);
  }
  
  public Vector getParameters() {
    return new Vector(0);
  }

  /** Hook run when the collector starts; does nothing by default. */
  public void smartStart() throws Exception {    
  }

  public final void start() throws JACException {
    // Loads the parameters before the subclass hook runs, so executeV2 reuses them.
    loadParams();
    try {
      smartStart();
    }
    catch (Exception e) {
      // Any exception from the hook, checked or unchecked, reaches the caller wrapped in a
      // JACException.
      throw new JACException(e);
    }
  }
  
}

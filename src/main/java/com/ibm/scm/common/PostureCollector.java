package com.ibm.scm.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;
import com.ibm.scm.nac.common.Workflow;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class PostureCollector extends CollectorV2 {

   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   private static final String revision = " @(#)54  1.2  src/java/com/ibm/scm/common/PostureCollector.java, hc, scm5112, 080212a  6/27/06  09:05:47 ";

   //////////////////////////////////////////////
   // Constants for the STATUS message

   public static final String STATUS_TABLE_NAME = "STATUS";
   public static final int    ELEMENT_LENGTH    = 32;
   public static final int    STATUS_LENGTH     = 8;
   public static final int    WORKFLOW_LENGTH   = 20;
   public static final int    MSG_LENGTH        = 512;

   /**
    * createSmartStatus fills data[0] to data[3] by position. This order must therefore stay
    * ELEMENT, STATUS, WORKFLOW, MSG.
    */
   public static final CollectorTable.Column[] STATUS_TABLE_DEFINITION = new CollectorTable.Column[] {
      new CollectorTable.Column("ELEMENT",  java.sql.Types.VARCHAR, ELEMENT_LENGTH),
      new CollectorTable.Column("STATUS",   java.sql.Types.VARCHAR, STATUS_LENGTH),
      new CollectorTable.Column("WORKFLOW", java.sql.Types.VARCHAR, WORKFLOW_LENGTH),
      new CollectorTable.Column("MSG",      java.sql.Types.VARCHAR, MSG_LENGTH)
   };

   //////////////////////////////////////////////
   // Data members

   private Integer instanceId;      // Instance numerical ID
   private String instanceName;     // Instance text name
   private Integer collectorId;     // Collector ID number
   private String collectorName;    // Collector text name

   private boolean paramsLoaded     = false;
   /**
    * Created afresh at the start of each executeV2. addElement works only once that has happened,
    * which is normally during executePosture.
    */
   private PostureItem item;        // Data record to build in collector

   //////////////////////////////////////////////
   // Prefix for tables created by this collector
   // - allows multiple tables created by multiple collectors
   //   with multiple instances, etc...
   // - This should be overloaded if you have a specific need,
   //   otherwise an empty prefix is added.

   public String getPrefix() {
      // Every caller here treats a null prefix as empty.
      return "";
   }

   //////////////////////////////////////////////
   // Next series of methods allows the collector writer to
   // create separate collected table(s) if desired.  The
   // posture data table is reserved.

   public List getDataTables() {
      // getTables always adds the STATUS table itself, so it must not appear in this list.
      return new ArrayList();
   }

   //////////////////////////////////////////////
   // This method is overloaded by the subclass and must return all
   // collected tables.

   public abstract Message[] executePosture();

   //////////////////////////////////////////////
   // Sets the instance and collector identification
   
   public final void setInstanceInfo(Integer instanceId, String instanceName, 
         Integer collectorId, String collectorName) {
      this.instanceId = instanceId;
      this.instanceName = instanceName;
      this.collectorId = collectorId;
      this.collectorName = collectorName;
   }

   //////////////////////////////////////////////
   // Selects and returns a workflow structure for the
   // specified workflow ID
   
   protected final Workflow getWorkflow(String id) {
      Workflow wf = null;
      // Returns null when the parameter has no values.
      List values = getParameterValues(id);
      if (values != null) {
         wf = new Workflow(id, values);
      }
      return wf;
   }

   //////////////////////////////////////////////
   // Allows a collector to directly append an
   // element to the evolving posture warehouse item
   
   protected void addElement(PostureElement element) {
      item.addElement(element);
   }

   /////////////////////////////////////////////
   // First element is fixed:  Column names

   private Message[] createSmartStatus() {

      // Builds one STATUS message. Its first row holds the column names, then one row follows per
      // posture element, in element order. A value longer than its column is truncated.
      List statusList = new ArrayList();

      String prefix = getPrefix();
      if (prefix == null) {
         prefix = "";
      }
      Message statusMsg = new Message(prefix + STATUS_TABLE_NAME);
      Object[] data = new Object[STATUS_TABLE_DEFINITION.length];
      for (int i = 0; i < STATUS_TABLE_DEFINITION.length; i++) {
         data[i] = STATUS_TABLE_DEFINITION[i].getName();
      }
      statusList.add(data);

      int index = 0;
      List elements = item.getElements();
      for (Iterator i = elements.iterator(); i.hasNext();) {
         PostureElement element = (PostureElement)i.next();
         data = new Object[STATUS_TABLE_DEFINITION.length];
         Integer idx = new Integer(index++);
         // Element name
         String ename = element.getName();
         if ((ename != null) && (ename.length() > ELEMENT_LENGTH)) {
            ename = ename.substring(0, ELEMENT_LENGTH - 1);
         }
         data[0] = ename;
         // Status
         String estatus = element.getStatus();
         if ((estatus != null) && (estatus.length() > STATUS_LENGTH)) {
            estatus = estatus.substring(0, STATUS_LENGTH - 1);
         }
         data[1] = estatus;
         // Workflow
         Workflow wf = element.getWorkflow();
         // When an element has no workflow, the WORKFLOW cell stays null.
         if (wf != null) {
            String ewf = wf.getId();
            if ((ewf != null) && (ewf.length() > WORKFLOW_LENGTH)) {
               ewf = ewf.substring(0, WORKFLOW_LENGTH - 1);
            }
            data[2] = ewf;
         }
         // Message
         String emsg = element.getMsg();
         if ((emsg != null) && (emsg.length() > MSG_LENGTH)) {
            emsg = emsg.substring(0, MSG_LENGTH - 1);
         }
         data[3] = emsg;
         statusList.add(data);
      }
      statusMsg.getDataVector().addAll(statusList);
      return new Message[]{statusMsg};
   }

   /**
    * Order matters here. The item must exist before executePosture can add elements to it. Table
    * names are prefixed before the STATUS message is appended. The STATUS message is always last:
    * for example, two subclass messages give three, with STATUS at index 2.
    */
   public final Message[] executeV2() {

      item = new PostureItem(instanceName, instanceId, collectorName,
         collectorId);

      // call the subclass (collector) to let it execute its postureness
      // and modify the item
      Message[] subMsgs = executePosture();

      // prefix all of the tables the posture subclasses are creating
      if (subMsgs != null) {
         String prefix = getPrefix();
         if (prefix == null) {
            prefix = "";
         }
         for (int i = 0; i < subMsgs.length; i++) {
            // A null entry in the subclass array would throw here. The prefix is applied on every
            // call and is not kept.
            subMsgs[i].setTable(prefix + subMsgs[i].getTable());
         }
      }

      // fixup the smart status
      Message[] smartMsgs = createSmartStatus();

      // create the real messages to be returned 
      Message[] msgs;
      if (subMsgs != null) {
         msgs = new Message[subMsgs.length + smartMsgs.length];
         System.arraycopy(subMsgs, 0, msgs, 0, subMsgs.length);
         System.arraycopy(smartMsgs, 0, msgs, subMsgs.length,
            smartMsgs.length);
      }
      else {
         msgs = smartMsgs;
      }

      // zap the item via client event
      item.setCollectionTime(new Timestamp(System.currentTimeMillis()));

      // If encoding fails, the error is logged and no event is fired, but the messages are still
      // returned.
      try {
         ClientEvent event = new ClientEvent(this, "Posture", item.encode());
         Client.fireClientEvent(event);
      }
      catch (IOException e) {
         Client.log(e);
      }

      return msgs;
   }

   /**
    * The STATUS table comes first. Tables from getDataTables are added as returned, with no prefix
    * applied here.
    */
   public final CollectorTable[] getTables() {
      List tables = new ArrayList();
      String prefix = getPrefix();
      if (prefix == null) {
         prefix = "";
      }
      CollectorTable table = new CollectorTable(prefix + STATUS_TABLE_NAME);
      for (int j = 0; j < STATUS_TABLE_DEFINITION.length; j++) {
         table.addColumn(STATUS_TABLE_DEFINITION[j]);
      }
      tables.add(table);
      tables.addAll(getDataTables());
      return (CollectorTable[])tables.toArray(new CollectorTable[0]);
   }
   
   //////////////////////////////////////////
   // CollectorV2 OVERRIDE:  subclasses should NOT override this method
   
   public Vector getParameters() {
      // Posture collectors declare no parameters of their own.
      return new Vector();
   }
   
}

package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Abstract class and model of all collectors.
 * <p>
 * This abstract class defines the interface methods that must be
 * implemented by a collector.
 * 
 * 79  1.6  src/java/com/ibm/jac/Collector.java, hc, scm5112, 080314a 3/14/08 09:40:11 
 */

public abstract class Collector
{

   // statics
   private static final String CLASS_NAME = Collector.class.getName();

   public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";
   private final static String revision = " @(#)79  1.6  src/java/com/ibm/jac/Collector.java, hc, scm5112, 080314a  3/14/08  09:40:11";
   //attributes
   private java.util.Hashtable parameters;

   /**
    * this method is a placeholder method - it is OPTIONAL to override it.
    * The default implementation does nothing.
    */
   public void start() throws JACException {
   }

   /**
    * this method is a placeholder method - it is OPTIONAL to override it.
    * The default implementation does nothing.
    */
   public void stop() throws JACException {
   }

   /**
    * this method is a REQUIRED method for any custom collector to be valid.
    * This method should return the name of the agent table to collect data to
    */
   public abstract String getTableName();

   /**
    * this method is a REQUIRED method for any custom collector to be valid.
    * This method should return the structure of the agent table
    */
   public abstract Vector getTableStructure();

   /**
    * This method returns the parameters in a vector.
    */
   public abstract Vector getParameters();

   /**
    * best practice to override this method to return the description of your
    * collector - default implementation returns an empty string
    */
   public String getDescription() {
      CommonLog.entryExit(CLASS_NAME, "getDescription");
      return "";
   }

   public String[] getCompatibleOS() {
      CommonLog.entryExit(CLASS_NAME, "getCompatibleOS()");
      return new String[0];
   }

   /**
    * this method is a required method for any custom collector to be valid.
    * This method should return the value that is assigned for the release of
    * your collector
    */
   abstract public int getReleaseNumber();

   /**
    * Builds an ERROR_LOG message holding the given text and the collector
    * class name, and logs the text at error level.
    */
   public final Message errorMessage(String message) {
      CommonLog.entry(CLASS_NAME, "errorMessage(String)");
      // The message holds two rows: column names first, then the values at the same positions.
      Message error = new Message("ERROR_LOG");
      Object[] record;
      // set column headers
      record = new String[2];
      record[0] = "ERROR_MESSAGE";
      record[1] = "COMPONENT";
      error.getDataVector().addElement(record);

      // set column data
      record = new Object[2];
      record[0] = message;
      record[1] = this.getClass().getName();
      error.getDataVector().addElement(record);

      JL.text(Level.ERROR, this.getClass().getName(), null, message);
      CommonLog.exit(CLASS_NAME, "errorMessage(String)");
      return error;
   }

   /**
    * this method is a mandatory method to override for any implementation of
    * a custom collector. It is considered the abstract execution call for an
    * individual Collector instance.
    */
   public abstract Message execute();

   /**
    * Keeps the caller's table itself rather than a copy, so later changes to it are seen by
    * getParameterValues.
    */
   public final void setParameters(java.util.Hashtable stored_parameters) {
      CommonLog.entry(CLASS_NAME, "setParameters");
      parameters = stored_parameters;
      CommonLog.exit(CLASS_NAME, "setParameters");
   }

   // returns a copy of the values stored for the parameter, or an empty vector
   public final Vector getParameterValues(String parameter) {
      CommonLog.entry(CLASS_NAME, "getParametersValues");
      Vector values = new Vector();
      if (parameters != null) {
         Vector v = (Vector) parameters.get(parameter);
         if (v != null) {
            // The clone keeps callers from changing the stored list, though its elements are
            // shared. A missing key or an unset table gives an empty vector, never null.
            values = (Vector) v.clone();
         }
      }
      CommonLog.exit(CLASS_NAME, "getParametersValues");
      return values;
   }

   /**
    * Traces entry into the given method.
    */
   public final void entry(Object obj, String meth) {
      // The CommonLog call traces this helper itself, and the JL call traces the caller's method.
      CommonLog.entryExit(CLASS_NAME, "entry");
      JL.entry(obj, meth);
   }

   /**
    * Traces exit from the given method.
    */
   public final void exit(Object obj, String meth) {
      CommonLog.entryExit(CLASS_NAME, "exit");
      JL.exit(obj, meth);
   }

   /**
    * Traces entry into and exit from the given method.
    */
   public final void entryExit(Object obj, String meth) {
      CommonLog.entryExit(CLASS_NAME, "entryExit");
      JL.entryExit(obj, meth);
   }

   /**
    * Traces the stack trace of the given throwable.
    */
   public final void stackTrace(Throwable thrown, Object where, String method) {
      CommonLog.entryExit(CLASS_NAME, "stackTrace");
      JL.stackTrace(thrown, where, method);
   }

   /**
    * Builds an ERROR_LOG message holding the formatted text, the collector
    * class name, the message bundle, the message key and the inserts, and
    * logs the message at the level mapped from the key.
    */
   public final Message errorMessage(String message_key, String message_catalog,
         String default_message, Object[] parms) {

      CommonLog.entry(CLASS_NAME,
            "errorMessage(String, String, String, Object[])");

      Message error = new Message("ERROR_LOG");
      Object[] record;
      // set column headers
      int recordSize = 4;
      // Null inserts are treated as none.
      int parmLength = (parms == null) ? 0 : parms.length;

      // There are four fixed columns plus one per insert. With two inserts the headers are
      // ERROR_MESSAGE, COMPONENT, MESSAGE_BUNDLE, MESSAGE_KEY, INSERT_0 and INSERT_1.
      recordSize += parmLength;
      // The header row is a String array. The value row built below is an Object array because
      // inserts can be any object.
      record = new String[recordSize];

      // fill in the record
      record[0] = "ERROR_MESSAGE";
      record[1] = "COMPONENT";
      record[2] = "MESSAGE_BUNDLE";
      record[3] = "MESSAGE_KEY";

      // next add insert numbers as needed
      int i;
      for (i = 0; i < parmLength; i++) {
         record[4 + i] = "INSERT_" + i;
      }

      error.getDataVector().addElement(record);

      // create the text message
      String msgText = new FixMessageFormat(default_message, Locale
            .getDefault()).format(parms);

      // set column data
      record = new Object[recordSize];
      
      // fill in the message
      record[0] = msgText;
      record[1] = this.getClass().getName();
      record[2] = message_catalog;
      record[3] = message_key;

      // now add the insert values
      for (i = 0; i < parmLength; i++) {
         record[4 + i] = parms[i];
      }

      error.getDataVector().addElement(record);

      // The log receives the unformatted default text with the inserts, not msgText, at the level
      // picked from the key's last letter.
      JL.text(mapLevel(message_key, Level.ERROR), this.getClass().getName(), null, default_message, parms);
      CommonLog.exit(CLASS_NAME,
            "errorMessage(String, String, String, Object[])");
      return error;
   }

   /**
    * Builds an ERROR_LOG message holding the default text, the collector
    * class name, the message bundle and the message key, and logs the
    * message at the level mapped from the key.
    */
   public final Message errorMessage(String message_key, String message_catalog,
         String default_message) {

      CommonLog.entry(CLASS_NAME, "errorMessage(String, String, String)");
      Message error = new Message("ERROR_LOG");
      Object[] record;
      // set column headers
      record = new String[4];
      record[0] = "ERROR_MESSAGE";
      record[1] = "COMPONENT";
      record[2] = "MESSAGE_BUNDLE";
      record[3] = "MESSAGE_KEY";

      error.getDataVector().addElement(record);

      // set column data
      record = new Object[4];
      record[0] = default_message;
      record[1] = this.getClass().getName();
      record[2] = message_catalog;
      record[3] = message_key;

      error.getDataVector().addElement(record);

      JL.text(mapLevel(message_key, Level.ERROR), this.getClass().getName(), null, default_message);

      CommonLog.exit(CLASS_NAME, "errorMessage(String, String, String)");
      return error;

   }

   /**
    * Without inserts the three-argument form is used, so the message gets no INSERT_ columns. The
    * exit trace is written before the delegated call runs.
    */
   public final Message errorMessage(LocalizedException exception) {
      CommonLog.entry(CLASS_NAME, "errorMessage(LocalizedException)");
      Object[] parms = exception.getMessageParameters();
      if (parms == null) {
         CommonLog.exit(CLASS_NAME, "errorMessage(LocalizedException)");
         return this.errorMessage(exception.getMessageKey(), exception
               .getMessageCatalog(), exception.getDefaultMessage());
      } else {
         CommonLog.exit(CLASS_NAME, "errorMessage(LocalizedException)");
         return this.errorMessage(exception.getMessageKey(), exception
               .getMessageCatalog(), exception.getDefaultMessage(), parms);
      }
   }

   /**
    * This only logs and builds no Message. The level comes from the key through mapLevel.
    */
   public final void logMessage(String message_key, String message_catalog,
         String default_message, Object[] parms) {

      CommonLog.entryExit(CLASS_NAME,
            "logMessage(String, String, String, Object[])");

      JL.text(mapLevel(message_key, Level.ERROR), this.getClass().getName(), null, default_message, parms);

   }

   public final void logMessage(String message_key, String message_catalog,
         String default_message) {

      CommonLog.entryExit(CLASS_NAME, "logMessage(String, String, String)");

      logMessage(message_key, message_catalog, default_message, null);

   }

   /**
    * Writes a catalog message with inserts to the trace logger.
    */
   public final void traceMessage(Object level, Object source,
         String method_name, String message_key, String message_catalog,
         Object[] parms) {
      CommonLog
            .entryExit(CLASS_NAME,
                  "traceMessage(Object, Object, String, String, String, Object[])");
      // Always written to the scmLogger.trc logger.
      JL.message("scmLogger.trc", level, source, method_name, message_key,
            message_catalog, parms);
   }

   /**
    * Writes a catalog message without inserts to the trace logger.
    */
   public final void traceMessage(Object level, Object source,
         String method_name, String message_key, String message_catalog) {

      CommonLog.entryExit(CLASS_NAME,
            "traceMessage(Object, Object, String, String, String)");

      traceMessage(level, source, method_name, message_key, message_catalog,
            null);
   }

   /**
    * Picks the level from the key's last character: "I" gives INFO, "W" gives WARN, "E" gives
    * ERROR, and anything else gives the passed level. For example, "ABC001W" maps to WARN. The
    * check is case-sensitive, so a lowercase ending falls back to the passed level. A null key
    * throws NullPointerException.
    */
   public static Level mapLevel(String msgString, Level passedLevel) {
      if (msgString.endsWith("I")) {
         return Level.INFO;
      } else if (msgString.endsWith("W")) {
         return Level.WARN;
      } else if (msgString.endsWith("E")) {
         return Level.ERROR;
      } else {
         return passedLevel;
      }
   }
}

package com.ibm.jac.utils;

import java.util.Locale;

public class ExtendedMessageFormat {
   public static final String COPYRIGHT =
      "Licensed Materials - Property of Northwind\n\n" +
      "Copyright Northwind Ltd. 2003, 2006.  All Rights Reserved\n\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

   private static final String revision =
     " @(#)98  1.2  src/java/com/ibm/jac/utils/ExtendedMessageFormat.java, hc, scm5112, 080212a  6/27/06  09:08:12";
   
   /*********************************************************************
   *
   * This wrapper method is an accomodation for the fact that
   * MessageFormatter cannot handle message parts where a variable is
   * specified after the 9th variable, for example {10}, in the message
   * pattern.
   * <p>
   * Example that works: 
   * <br>"ABR0099 "{0} file(s), {1} caches, {2} members locked in the UNIX file: {3}",
   * <p>
   * Example that does not work - an exception is thrown: <br>
   * "ABR0099 "{0} files, {1} caches, {2} members locked in the UNIX file: {3}\n" +
   * "File names: {4}\n"+
   * "{10}\n" +
   * "{11}\n" +
   * "{12}\n" +
   * "{13}\n" +
   * "{14}\n" +
   * "{15}\n" +
   * "{16}\n" +
   * "{17}\n" +
   * "{18}\n" +
   * "{19}\n" +
   * "{20}\n" +
   * "{21}\n" +
   * "{22}\n" +
   * "{23}\n" +
   * "{24}\n" +
   * "{25}\n" +
   * "{26}\n" +
   * "{27}\n" +
   * "{28}\n" +
   * "{29}\n" +
   * "{30}\n" +
   * "{31}\n" +
   * "{32}\n" +
   * "{33}",
   *********************************************************************/
   public static String callMessageFormat(String msg, Locale l, Object[] columns) {

      try {
         return new FixMessageFormat(msg, Locale.getDefault()).format(columns);
      } catch (IllegalArgumentException iae) {
         // Only an IllegalArgumentException triggers the manual substitution path. Any other
         // exception propagates to the caller.
         return processMessagesWithMoreThanTenVariables(msg, columns);
      }
   }
   private static String processMessagesWithMoreThanTenVariables(String msg, Object[] columns) {

      // Placeholders {10} up to {size-1} become plain text before formatting. For example, with 12
      // columns, {10} and {11} are replaced by columns[10].toString() and columns[11].toString(),
      // and {0}..{9} are left for the formatter. The inserted text then becomes part of the
      // pattern.
      int size=columns.length;
      // start processing after tenth variable
      for (int i=10; i<size; i++) {
         msg=replace(msg, "{"+i+"}", columns[i].toString());
      }
      
      //now, process the message here.
      return new FixMessageFormat(msg, Locale.getDefault()).format(columns);
   }
   private static String replace(String msg, String variable, String data) {
      // Replaces every occurrence, searching again from the start after each replacement.
      while(msg.indexOf(variable)!=-1) {
         msg=msg.substring(0, msg.indexOf(variable)) + data + msg.substring(msg.indexOf(variable)+variable.length());
      }
      return msg;
   } 
}

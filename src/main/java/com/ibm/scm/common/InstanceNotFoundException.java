/*
 * Checked exception that carries only a message; the client interface declares it on looking up,
 * running and executing collector instances by ID, so callers must catch or rethrow it.
 */
package com.ibm.scm.common;

/**
 ** Exception raised when a collector instance cannot be found
 **
 **/
public class InstanceNotFoundException extends Exception {

   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   private static final String revision = " @(#)53  1.2  src/java/com/ibm/scm/common/InstanceNotFoundException.java, hc, scm5112, 080212a  6/27/06  09:05:44 ";

   private static final long serialVersionUID = 1L;

   public InstanceNotFoundException(String msg){
      super(msg);
   }

}

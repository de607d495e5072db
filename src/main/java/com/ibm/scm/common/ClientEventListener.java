package com.ibm.scm.common;

/**
 ** This interface allows an object to receive and act on ClientEvents
 ** that are fired.
 **
 **/
public interface ClientEventListener {

   /**
    * Fields in an interface are implicitly public, static and final, so every implementing class
    * inherits this constant.
    */
   static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   /**
    ** Called to pass an event to listeners
    **
    ** @param event The event being fired
    **/
   public void handleEvent(ClientEvent event);

}

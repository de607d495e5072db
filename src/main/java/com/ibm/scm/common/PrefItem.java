/*
 * Each preference item registers itself when it is built, in a class-wide table keyed by stanza
 * name, so the known keys of each stanza grow as items are created. getInstance later finds an
 * item by stanza and key, and the preferences loader and writer both rely on that shared table.
 */
package com.ibm.scm.common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 ** This class is the basic item definition for key-value pairs
 ** expected in the preferences files and must be extended by 
 ** each set of key-value pairs desired
 **
 **/
public abstract class PrefItem {

   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   private static final String revision = " @(#)55  1.2  src/java/com/ibm/scm/common/PrefItem.java, hc, scm5112, 080212a  6/27/06  09:05:53 ";

   /**
    * Maps each stanza name to an ArrayList of its items in creation order; it is shared by every
    * instance and nothing in this class removes entries.
    */
   private static final Hashtable stanzas = new Hashtable();

   private final String key;
   private final String stanza;
   private final String defaultValue;
   private final boolean hideDefault;

   public final String getKey(){
      return key;
   }

   public final String getStanza(){
      return stanza;
   }

   public final String getDefault(){
      return defaultValue;
   }

   public final boolean isDefaultHidden(){
      return hideDefault;
   }

   public static final Hashtable getStanzas(){
      return stanzas;
   }

   /**
    * Scans the stanza's list in order, so if two items share a stanza and key the first one
    * registered is returned; gives null for an unknown stanza or key.
    */
   public static PrefItem getInstance(String stanza, String key) {
      PrefItem prop = null;
      ArrayList keys = (ArrayList)stanzas.get(stanza);
      if (keys != null) {
         for (Iterator i = keys.iterator(); i.hasNext();) {
            prop = (PrefItem)i.next();
            if (prop.getKey().equals(key)) {
               return prop;
            }
         }
      }
      return null;
   }

   /**
    * Items built this way are never registered and hide their default, so getInstance cannot find
    * them and store never writes them.
    */
   protected PrefItem() {
      stanza = null;
      key = null;
      defaultValue = null;
      hideDefault = true;
   }

   /**
    * Reuses the stanza's list or creates it and puts it back, so items of one stanza keep their
    * creation order; the default is written by store when no value is set.
    */
   protected PrefItem(String stanza, String key, String defaultValue) {
      this.stanza = stanza;
      this.key = key;
      this.defaultValue = defaultValue;
      this.hideDefault = false;
      ArrayList entries = (ArrayList)stanzas.get(stanza);
      if (entries == null) {
         entries = new ArrayList();
      }
      entries.add(this);
      stanzas.put(stanza, entries);
   }

   /**
    * Same registration, but a true hideDefault stops store from writing the default for an item
    * that has no value set.
    */
   protected PrefItem(String stanza, String key, String defaultValue, 
         boolean hideDefault) {
      this.stanza = stanza;
      this.key = key;
      this.defaultValue = defaultValue;
      this.hideDefault = hideDefault;
      ArrayList entries = (ArrayList)stanzas.get(stanza);
      if (entries == null) {
         entries = new ArrayList();
      }
      entries.add(this);
      stanzas.put(stanza, entries);
   }

}

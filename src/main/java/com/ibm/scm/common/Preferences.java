/*
 * Holds preference values keyed by registered items and reads and writes them as text with
 * bracketed stanza headers and key=value lines. Loading looks every key up in the item registry,
 * so the items must exist before load runs. get falls back to the item's default when nothing is
 * set, and store writes every registered stanza in sorted order, not only the values that were
 * loaded.
 */
package com.ibm.scm.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class Preferences {

   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   private static final String revision = " @(#)56  1.2  src/java/com/ibm/scm/common/Preferences.java, hc, scm5112, 080212a  6/27/06  09:05:50 ";

   /**
    * Values are Strings or null; a key mapped to null acts like an unset key in the getters and in
    * store.
    */
   private final HashMap props = new HashMap();

   /**
    * Class.forName initializes the named class, so any items it creates in static fields are
    * registered before load looks keys up.
    */
   public Preferences(Class type) throws ClassNotFoundException {
      Class.forName(type.getName());
   }

   public void put(PrefItem key){
      props.put(key, key.getDefault());
   }

   public void put(PrefItem key, String value){
      props.put(key, value);
   }

   /**
    * The int is kept as decimal text so getInt can parse it back.
    */
   public void put(PrefItem key, int value){
      props.put(key, value+"");
   }

   public void put(PrefItem key, boolean value){
      props.put(key, new Boolean(value).toString());
   }

   public String get(PrefItem key){
      String value = (String)props.get(key);
      if(value == null)
         value = key.getDefault();
      return value;
   }

   /**
    * Throws NumberFormatException when neither the stored value nor the default parses, including
    * when both are null.
    */
   public int getInt(PrefItem key){
      String value = (String)props.get(key);
      if(value == null)
         value = key.getDefault();
      return Integer.parseInt(value);
   }

   /**
    * Any text other than true, ignoring case, and also null, reads as false.
    */
   public boolean getBoolean(PrefItem key){
      String value = (String)props.get(key);
      if(value == null)
         value = key.getDefault();
      return Boolean.valueOf(value).booleanValue();
   }

   public void load(InputStream input) throws IOException {
      BufferedReader in = new BufferedReader(new InputStreamReader(input));
      String line = null;
      // Keys that appear before the first header are looked up under the stanza name none.
      String stanza = "none";
      int lineNum = 0;
      while((line = in.readLine()) != null){
         line = line.trim();
         lineNum++;

         // skip comments and blank lines
         if ((line.length() == 0) || (line.charAt(0) == '#')) {
            continue;
         }

         // Stanza
         if(line.charAt(0) == '['){
            // An unclosed header is reported and the previous stanza stays in effect for the lines
            // that follow.
            if(line.charAt(line.length()-1) == ']'){
               stanza = line.substring(1, line.length()-1).trim();
            }
            else{
               System.err.println("ERROR:  Line "+lineNum+"  Unclosed stanza -> "+line);
            }
            continue;
         }

         // Key-Value
         int index = line.indexOf('=');
         // A result of -1 means there is no equals sign and 0 means an empty key; both are
         // reported and skipped.
         if(index < 1){
            System.err.println("ERROR:  Line "+lineNum+"  No key for value -> "+line);
         }
         else{
            // The key is not trimmed, so a line like a =1 looks up "a " and is reported as
            // unknown; a=1 gives index 1, key a and value 1.
            String key = line.substring(0, index);
            PrefItem prop = PrefItem.getInstance(stanza, key);
            if (prop == null) {
               System.err.println("ERROR:  Line " + lineNum + "  Unknown property: " + 
                  stanza + "." + key);
            }
            else if (index + 1 != line.length()) {
               // Only the value is trimmed, and a later line for the same key replaces the earlier
               // value.
               props.put(prop, line.substring(index+1).trim());
            }
            else {
               // An empty value stores null, so get returns the default and store treats the item
               // as unset.
               props.put(prop, null);
            }
         }
      }
   }

   public void store(OutputStream out) throws IOException {
      store(out, null);
   }

   public void store(OutputStream out, String header) throws IOException {
      Hashtable stanzas = PrefItem.getStanzas();
      ArrayList stanzaNames = new ArrayList(stanzas.keySet());
      // Sorting fixes the stanza order in the file regardless of the table's hashing order.
      Collections.sort(stanzaNames);
      PrintWriter output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out)));
      //write optional header
      if (header != null) {
         output.println("#######################");
         output.println("# " + header);
         output.println("#######################");
         output.println();
      }
      for(Iterator i = stanzaNames.iterator();i.hasNext();){
         String stanzaName = (String)i.next();
         // The header is written even when every item in the stanza is skipped.
         output.println("["+stanzaName+"]");
         ArrayList elements = (ArrayList)stanzas.get(stanzaName);
         if(elements != null){
            for(Iterator j = elements.iterator(); j.hasNext();){
               PrefItem prop = (PrefItem)j.next();
               String setProp = (String)props.get(prop);
               if (setProp != null){
                  output.println(prop.getKey()+"="+setProp);
               }else if(!prop.isDefaultHidden()){
                  output.println(prop.getKey()+"="+prop.getDefault());
               }
            }
         }
         output.println();
      }
      // Closing the writer also closes the stream passed in, so callers cannot write to it
      // afterwards.
      output.close();
   }

}

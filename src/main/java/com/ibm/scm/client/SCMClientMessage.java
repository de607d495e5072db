/*
 * Converts client collector instances and client security data to and from SCMPacket trees. An
 * instance becomes a clientcollectorinstance packet holding several parts: identity attributes, a
 * schedule packet with one text row each for moy, dom, dow, hod and moh, and parameter packets.
 * Parameter values are Base64 encoded when they contain angle brackets. Parsing reverses this: it
 * rebuilds a CollectorInstance with its requested schedule and wraps it in a
 * ClientCollectorInstance, which also receives the selected schedule. writeArray, readArray and
 * readSelectedArray share one encoding in which the last array element is the randomize flag
 * rather than a slot.
 */
package com.ibm.scm.client;

import com.ibm.jac.Base64;
import com.ibm.jac.CollectorInstance;
import com.ibm.jac.JACSchedule;
import com.ibm.jac.SAMCollectorSecInfo;
import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientCollectorInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class SCMClientMessage extends SCMMessage
{
   private static final String CLASS_NAME = SCMClientMessage.class.getName();

   public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Vendor\n\n" +
      "Copyright Example Vendor 2003, 2006.  All Rights Reserved\n\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

   private static final String revision = " @(#)30  1.2  src/java/com/ibm/scm/client/SCMClientMessage.java, hc, scm5112, 080212a  6/27/06  09:07:09";

   public static final String CLIENT_COLLECTOR_INSTANCES = "clientcollectorinstances";
   public static final String  CLIENT_COLLECTOR_INSTANCE = "clientcollectorinstance";
   public static final String  CLIENTSECURITY = "clientsecurity";
   public static final String  LOCAL = "local";
   public static final String  SERVERS = "servers";
   public static final String  AUTHORITIES = "authorities";

    // scheduling values
  public static final char  S_SELECTED = 'O';

   public SCMClientMessage()
   {

   }

   /**
    * Subpackets are added in the HashMap's iteration order, so their order is unspecified. Keys
    * are used only to look up values, and each value must be a ClientCollectorInstance.
    */
   public static SCMPacket buildClientCollectorInstances(HashMap instances)
   {
      SCMPacket packet = new SCMPacket(CLIENT_COLLECTOR_INSTANCES);
      Iterator i = instances.keySet().iterator();

      while (i.hasNext())
      {
         ClientCollectorInstance instance = (ClientCollectorInstance)instances.get(i.next());
         packet.addSubpacket(buildClientCollectorInstance(instance));
      }

      return packet;
   }

   public static SCMPacket buildClientCollectorInstance(ClientCollectorInstance instance)
   {
      SCMPacket packet = new SCMPacket(CLIENT_COLLECTOR_INSTANCE);

      packet.addAttribute("instanceid", instance.getInstanceID().intValue() );
      packet.addAttribute("name", instance.getName() );

      instance.getCollector();

      packet.addAttribute("collectorid", instance.getCollectorID().intValue() );
      packet.addAttribute("collectorclassname", instance.getCollectorClassName() );
      packet.addAttribute("collectorversion", instance.getCollectorReleaseNumber().intValue() );

      // local is written only when true, and the parser treats a missing attribute as false.
      if (instance.isLocal())
      {
         packet.addAttribute("local", true );
      }

      Integer policyID = instance.getPolicyID();

      // policyid is optional and left out when null; the parser then leaves the policy unset.
      if (policyID != null)
      {
         packet.addAttribute("policyid", policyID.intValue() );
      }

      // Each row pairs the requested array with the selected one, using the encoding described at
      // writeArray.
      SCMPacket sched = new SCMPacket("schedule");
      sched.addSubpacket(writeArray(instance.getMOYArray(),instance.getSelectedMOYArray(),"moy"));
      sched.addSubpacket(writeArray(instance.getDOMArray(),instance.getSelectedDOMArray(),"dom"));
      sched.addSubpacket(writeArray(instance.getDOWArray(),instance.getSelectedDOWArray(),"dow"));
      sched.addSubpacket(writeArray(instance.getHODArray(),instance.getSelectedHODArray(),"hod"));
      sched.addSubpacket(writeArray(instance.getMOHArray(),instance.getSelectedMOHArray(),"moh"));

      packet.addSubpacket(sched);

      Map params = instance.getParameters();

      if (params != null)
      {
         Iterator j = params.keySet().iterator();

         while (j.hasNext())
         {
            String paramName = (String)j.next();
            // Each parameter maps to a Vector of values. A null Vector still produces a parameter
            // packet that carries only the name, and null entries are skipped.
            Vector values = (Vector)params.get(paramName);
            SCMPacket paramPacket = new SCMPacket("parameter");
            paramPacket.addAttribute("name",paramName);
            if (values != null)
            {
               Iterator k = values.iterator();

               while(k.hasNext())
               {
                  Object o = k.next();
                  if(o!=null)
                  {
                     String value = o.toString();
                     boolean  isBinary = false;
                     // A value containing '<' or '>' is Base64 encoded from its platform default
                     // bytes and flagged binary. The parser decodes it with the same default, so
                     // "a<b" comes back unchanged. Other values travel as plain text.
                     if ((value.indexOf('<') != -1)||(value.indexOf('>') != -1))
                     {
                        isBinary = true;
                         value = Base64.encode(value.getBytes());
                     }
                      SCMPacket valuePacket = new SCMPacket("value",value);
                     if (isBinary)
                     {
                         valuePacket.addAttribute("binary", isBinary );
                     }
                      paramPacket.addSubpacket(valuePacket);
                }
            }
        }
            packet.addSubpacket(paramPacket);
        }
    }

      return packet;
   }

   public static final ArrayList parseClientCollectorInstances(SCMPacket packet)
   {
      ArrayList instances = new ArrayList();

      // When there are no instance subpackets, the result is an empty list, not null.
      ArrayList subpackets = packet.getSubpackets(CLIENT_COLLECTOR_INSTANCE);

      if (subpackets != null)
      {
         Iterator i = subpackets.iterator();

         while (i.hasNext())
         {
            SCMPacket sub = (SCMPacket) i.next();

             instances.add(parseClientCollectorInstance(sub));
         }
      }

      return instances;
   }

   public static final ClientCollectorInstance parseClientCollectorInstance(SCMPacket packet)
   {
      String collectorID = packet.getAttribute("collectorid");
     String collectorVersion = packet.getAttribute("collectorversion");
      String collectorClassName = packet.getAttribute("collectorclassname");
      String instanceName = packet.getAttribute("name");
     String instanceID = packet.getAttribute("instanceid");
      String policyID = packet.getAttribute("policyid");
      String localString = null;
      boolean local = false;

      localString = packet.getAttribute(LOCAL);

      // Boolean.valueOf returns the shared Boolean.TRUE for "true" in any letter case, so this
      // identity test accepts exactly those spellings.
      if (localString != null && Boolean.valueOf(localString) == Boolean.TRUE)
     {
           local = true;
      }

      SCMPacket schedPacket = packet.getSubpacket("schedule");
      // readArray returns null for a missing or blank body. The matching setter below is then
      // skipped, and that row keeps the JACSchedule default.
      boolean[] moy = readArray(schedPacket.getSubpacket("moy"));
      boolean[] dom = readArray(schedPacket.getSubpacket("dom"));
     boolean[] dow = readArray(schedPacket.getSubpacket("dow"));
      boolean[] hod = readArray(schedPacket.getSubpacket("hod"));
      boolean[] moh = readArray(schedPacket.getSubpacket("moh"));

      ArrayList paramPackets = packet.getSubpackets("parameter");
      Hashtable params = new Hashtable();

      if (paramPackets != null)
      {
         Iterator j = paramPackets.iterator();

         while (j.hasNext())
         {
            SCMPacket paramPacket = (SCMPacket)j.next();
            String paramName = paramPacket.getAttribute("name");
            ArrayList paramValues = paramPacket.getSubpackets("value");
            Vector values = new Vector();

            if (paramValues != null)
            {
               Iterator k = paramValues.iterator();

               while (k.hasNext())
               {
                  SCMPacket valuePacket = (SCMPacket)k.next();
                  String value = valuePacket.getBody();
                  String isBinary = valuePacket.getAttribute("binary");
                  // Boolean.valueOf(null) is false, so a value with no binary attribute is kept
                  // exactly as sent.
                  if(Boolean.valueOf(isBinary).booleanValue()){
                      value = new String(Base64.decode(value));
                  }

                  values.add(value);
            }
        }

            // A repeated parameter name overwrites the earlier entry, and Hashtable rejects a null
            // name with NullPointerException.
            params.put(paramName,values);
        }
    }

      CollectorInstance base = new CollectorInstance();
      // new Integer throws NumberFormatException when collectorid, collectorversion or instanceid
      // is missing or not numeric, so these three attributes are required.
      base.setCollectorID(new Integer(collectorID));
      base.setCollectorReleaseNumber(new Integer(collectorVersion));
      base.setCollectorClassName(collectorClassName);
      base.setInstanceID(new Integer(instanceID));
      base.setName(instanceName);
      base.setParameters(params);
      if (policyID != null)
      {
         base.setPolicyID(new Integer(policyID));
      }

      JACSchedule sched = new JACSchedule();

      if (moy != null)
     {
           sched.setMOY(moy);
      }

      if (dom != null)
     {
           sched.setDOM(dom);
     }

      if (dow != null)
     {
         sched.setDOW(dow);
     }

      if (hod != null)
     {
         sched.setHOD(hod);
     }

      if (moh != null)
     {
         sched.setMOH(moh);
     }

      base.setSchedule(sched);

      ClientCollectorInstance instance = new ClientCollectorInstance(base);

      // The selected arrays are read from the same schedule rows as the requested ones and are set
      // after the wrapper is built.
      instance.setMOY(readSelectedArray(schedPacket.getSubpacket("moy")));
      instance.setDOM(readSelectedArray(schedPacket.getSubpacket("dom")));
      instance.setDOW(readSelectedArray(schedPacket.getSubpacket("dow")));
      instance.setHOD(readSelectedArray(schedPacket.getSubpacket("hod")));
      instance.setMOH(readSelectedArray(schedPacket.getSubpacket("moh")));

      instance.setLocal(local);

      return instance;
   }

   /**
    * Servers and authorities go into separate packets of fingerprint subpackets, and each element
    * must be a String. A null list still produces its empty container packet. The base class
    * security info is appended last.
    */
   public static final SCMPacket buildClientSecurity(
      SAMCollectorSecInfo info,
      ArrayList servers,
     ArrayList authorities)
   {
      SCMPacket secInfo = new SCMPacket(CLIENTSECURITY);

      SCMPacket serversPacket = new SCMPacket(SERVERS);

      if (servers != null)
      {
         Iterator i = servers.iterator();

         while (i.hasNext())
         {
            serversPacket.addSubpacket( new SCMPacket("fingerprint", (String)i.next()) );
         }
      }

      secInfo.addSubpacket(serversPacket);

      SCMPacket authoritiesPacket = new SCMPacket(AUTHORITIES);

      if (authorities != null)
      {
         Iterator i = authorities.iterator();

         while (i.hasNext())
         {
            authoritiesPacket.addSubpacket( new SCMPacket("fingerprint", (String)i.next()) );
        }
    }

      secInfo.addSubpacket(authoritiesPacket);
      secInfo.addSubpacket(SCMMessage.buildSecInfo(info));

      return secInfo;
   }

   /**
    * requested holds one flag per slot plus a final randomize flag, so the body has
    * requested.length-1 characters. selected is read only in randomized rows, and only for
    * requested slots. For example, requested {true,false,true,true} with selected
    * {false,false,true} gives the body "x-O" and random="true". If the last flag is false, the
    * same slots give "x-x" and no random attribute.
    */
   public  static SCMPacket writeArray(boolean[] requested, boolean[] selected, String type)
   {
      SCMPacket packet = new SCMPacket(type);

      boolean  randomized = requested[requested.length-1];
      StringBuffer sb = new StringBuffer();

      for(int i=0;i<requested.length-1;i++)
      {
         if(requested[i])
         {
            if ((randomized) && (selected[i]))
            {
               sb.append(S_SELECTED);
            }
            else
            {
               sb.append('x');
            }
         }
         else
         {
            sb.append('-');
         }
      }

      packet.setBody(sb.toString());

      if (randomized)
      {
         packet.addAttribute("random",true);
      }

      return packet;
   }

   /**
    * Rebuilds the requested array, in which 'O' and 'x' both mean requested. So "x-O" with
    * random="true" yields {true,false,true,true}, the extra last element carrying the random
    * attribute. A blank body after trimming returns null.
    */
   public  static boolean[] readArray(SCMPacket packet)
   {
      boolean[] bits = null;
      String array = packet.getBody();

      if (array == null)
      {
         return null;
      }

      array = array.trim();

      if (array.length() > 0)
      {
         bits = new boolean[array.length()+1];

         for(int i=0;i<array.length(); i++)
         {
            char c = array.charAt(i);

            switch (c)
            {
               case S_SELECTED:
                  bits[i] = true;
                  break;
               case 'x':
                  bits[i] = true;
                  break;
               case '-':
                  bits[i] = false;
                  break;
               // An unknown character is logged, and its slot keeps the array default of false.
               default:
                  Client.log("Invalid character at position: " + i + " (" + c + ")");
                  break;
            }
         }

         String random = packet.getAttribute("random");
         bits[bits.length -1] = false;

         if ((random != null) && (Boolean.valueOf(random).booleanValue()))
         {
            bits[bits.length-1] = true;
         }
      }

      return bits;
   }

   /**
    * Rebuilds the selected array from the same row. When random is true only 'O' slots count as
    * selected, so "x-O" yields {false,false,true,true}. Otherwise 'x' slots count too, which makes
    * the selection equal to the request. The last element again holds the randomize flag.
    */
   public static boolean[] readSelectedArray(SCMPacket packet)
   {
      boolean[] bits = null;
      String array = packet.getBody();

      if (array == null)
      {
         return null;
      }

      array = array.trim();

      if (array.length() > 0)
      {
         String random = packet.getAttribute("random");
         boolean randomized = false;

         if (random != null)
         {
            randomized = Boolean.valueOf(random).booleanValue();
         }

         bits = new boolean[array.length()+1];

         for(int i=0;i<array.length(); i++)
         {
            char c = array.charAt(i);

            switch (c)
            {
               case S_SELECTED:
                  bits[i] = true;
                  break;
               case 'x':
                  bits[i] = !randomized;
                  break;
               case '-':
                  bits[i] = false;
                  break;
               default:
                  Client.log("Invalid character at position: " +  i + " (" + c + ")");
                  break;
            }
         }

         bits[bits.length -1] = randomized;
      }

      return bits;
   }
}

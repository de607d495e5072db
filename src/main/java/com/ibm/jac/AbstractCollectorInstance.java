package com.ibm.jac;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/********************************************************************/
/*                                                                  */
/*                    CollectorInstance                             */
/*                                                                  */
/*  This is the abstract class for an individual instance of a      */
/*  collector.  It defines the interface for a Collector instance   */
/*  and how two instances are compared for equality.                */
/*                                                                  */
/* 74  1.3  src/java/com/ibm/jac/AbstractCollectorInstance.java, hc, scm5112, 080212a 9/3/07 01:55:01 */
/********************************************************************/

abstract public class AbstractCollectorInstance
{
   //**********************************************
   // start constants and variables
   //**********************************************
   private static final String CLASS_NAME = AbstractCollectorInstance.class.getName();
   public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";
   private final static String revision =
      " @(#)74  1.3  src/java/com/ibm/jac/AbstractCollectorInstance.java, hc, scm5112, 080212a  9/3/07  01:55:01 ";
   
   
   //**********************************************
   // start methods
   //**********************************************
   
   
   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the ID of the collector                 */
   /*                                                                */
   /* ************************************************************** */
   abstract public Integer getCollectorID();

   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the ID of the collector instance        */
   /*                                                                */
   /* ************************************************************** */
   abstract public Integer getInstanceID();
   
   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the ID of the policy                    */
   /*                                                                */
   /* ************************************************************** */
   abstract public Integer getPolicyID();
   
   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the current collector parameters into a */
   /* hashtable that can be provided for comparison.                 */
   /*                                                                */
   /* ************************************************************** */
   abstract public Hashtable getParameters();   
     
    
   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the name of the collector instance      */
   /*                                                                */
   /* ************************************************************** */
   abstract public String getName();

   
   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the latest release number of the        */
   /* collector that this instance is based on.                      */
   /*                                                                */
   /* ************************************************************** */
   abstract public Integer getCollectorReleaseNumber();

   
   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the Collector class name object         */
   /*                                                                */
   /* ************************************************************** */
   abstract public String getCollectorClassName();
   
   
   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the MOY array                           */
   /*                                                                */
   /* ************************************************************** */
   abstract public boolean[] getMOYArray();
  
  
   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the DOW array                           */
   /*                                                                */
   /* ************************************************************** */
   abstract public boolean[] getDOWArray();
  

   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the DOM array                           */
   /*                                                                */
   /* ************************************************************** */
   abstract public boolean[] getDOMArray();
 

   
   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the HOD array                           */
   /*                                                                */
   /* ************************************************************** */
   abstract public boolean[] getHODArray();
 

   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to get the MOH array                           */
   /*                                                                */
   /* ************************************************************** */
   abstract public boolean[] getMOHArray();

   /* ************************************************************** */
   /* Purpose:                                                       */
   /* ----------------------------------------------    */
   /*                                                                */
   /* method intended to allow the determination of equality between */
   /* two collector instances, to see if they are the same instance. */
   /*                                                                */
   /* ************************************************************** */
   @Override
   public boolean equals(Object obj)
   {
      // Any object that is not an AbstractCollectorInstance, including null, is unequal. The other
      // instance's instance ID, name, collector ID, class name and release number must not be
      // null, because equals is called on each of them directly. A null there throws
      // NullPointerException. The five schedule arrays go through Arrays.equals, so two null
      // arrays count as equal. The policy ID is compared only when the other instance has one. A
      // missing policy ID on the other side therefore matches any policy ID here, and swapping the
      // two objects can change the result.
      if (obj instanceof AbstractCollectorInstance)
      {
         AbstractCollectorInstance o = (AbstractCollectorInstance) obj;

         // first, test for the collector instance ID
         if(!o.getInstanceID().equals(this.getInstanceID()))
            return false;
         
         
         // next, check to see if the policyID matches
         if (o.getPolicyID() != null)
            if(!o.getPolicyID().equals(this.getPolicyID()))
               return false;
         
         
         // next, check the collector instance name
         if(!o.getName().equals(this.getName()))
            return false;
         
         
         // next, check moyArray 
         if(!Arrays.equals(o.getMOYArray(),this.getMOYArray()))
            return false;

         
         // next, check dowArray 
         if(!Arrays.equals(o.getDOWArray(),this.getDOWArray()))
            return false;
         
         
         // next, check domArray 
         if(!Arrays.equals(o.getDOMArray(),this.getDOMArray()))
            return false;
         
         
         // next, check hodArray 
         if(!Arrays.equals(o.getHODArray(),this.getHODArray()))
            return false;
         
         
         // next, check mohArray 
         if(!Arrays.equals(o.getMOHArray(),this.getMOHArray()))
            return false;
 
         
         // next, check the collector ID
         if(!o.getCollectorID().equals(this.getCollectorID()))
            return false;
         
         
         // next, check the name of the class for this collector instance.
         if(!o.getCollectorClassName().equals(this.getCollectorClassName()))
            return false;
         
         
         // next, check the release number.
         if(!o.getCollectorReleaseNumber().equals(this.getCollectorReleaseNumber()))
            return false;
         
         
         // next, check parameter keys and values.  Only check values if keys are equal.
         Hashtable parameters = this.getParameters();
         Hashtable oParameters = o.getParameters();
         if (parameters != null && oParameters != null)
         {
            // The loop below walks only this table's keys. With equal sizes, finding a value in
            // the other table for every key here is enough to prove that both key sets match.
            if (parameters.size() != oParameters.size())
            {
               return false;
            }
            Iterator i = parameters.keySet().iterator();
            while (i.hasNext())
            {
               // Keys are cast to String and values to Vector, so a key or value of another type
               // throws ClassCastException.
               String key = (String) i.next();
               Vector v = (Vector)parameters.get(key);
               // Hashtable never stores null values, so a null here means the key is absent from
               // the other table.
               Vector oV = (Vector)oParameters.get(key);
               if (v != null && oV != null)
               {
                  // Value lists match when they have the same size and this list contains every
                  // element of the other. Order is ignored, duplicates are not counted, and
                  // containment is checked in one direction only. This [a, a, b] and other [a, a,
                  // a] match, while this [a, a, a] and other [a, a, b] do not.
                  if (v.size() == oV.size()) 
                  {
                     // Not requiring an exact match in the order of values.
                     if(!v.containsAll(oV))
                     {
                        return false;
                     }
                  }
                  else 
                  {
                     return false;
                  }
               }
               else
               {
                  // The key comes from this table, so v is set and the other table lacks the key.
                  if (v != null || oV != null)
                  {
                     return false;
                  } 
               }
            }
         }
         else
         {
            // Exactly one of the two tables is null. Two null tables fall through to the final
            // return and count as equal.
            if (parameters != null || oParameters != null)
            {
               return false;
            }
         }

         return true;
      }
      else
         return false;
     }

}

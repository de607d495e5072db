package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 *  This class contains all information to identify a collector instance 
 *  and all the data related to its scheduling.
 *
 */

public class CollectorInstance extends AbstractCollectorInstance
	                           implements Serializable, 
	                           Comparable, 
		                       Cloneable 
{
     static final private long serialVersionUID = 1L;
     
	/** Class Name */
	private static final String CLASS_NAME = "com.ibm.jac.CollectorInstance"; 

	/** Copyright */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Acme\n"
			+ "\n"
			+ "Copyright Acme Corp. 2003, 2006.  All Rights Reserved\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n";

	/** Revision */
	private static final String revision =
		"@(#)81  1.3  src/java/com/ibm/jac/CollectorInstance.java, hc, scm5112, 080212a  6/27/06  08:47:36"; 

	/** Client assignment ID for which this instance is valid. At least this one or groupID or policyCompID must be set! */
	private Integer clientID;
	/**
	 * Policy component IDs may only be present while clientID and groupID are zero. The setters
	 * throw JACException to enforce this.
	 */
	private HashSet policyCompIDs;


	/** Group assignment ID for which this instance is valid. At least this one or clientID or policyCompID must be set! */
	private Integer groupID;

	/** Policy assignment ID for which this instance is valid. At least this one or clientID or policyCompID must be set! */
	private Integer policyID;
	
	/** ID of a collector to define an instance for. */
 	private Integer collectorID;

	/** Release number of the collector class to define an instance for. */
	private Integer collectorReleaseNumber;

	/** Name of the collector class to define an instance for. */
 	private String collectorClassName;
 	
	/** ID of the instance to be used to set parameters for. */
 	private Integer instanceID;

	/** Container for the collector parameters. */
	private Hashtable parameters;

	/** Name of the collector instance. */
	private String name;

	/** Flag to indicate if this instance can be deployed automatically. */
	private Boolean isDeployable;
	
	/** Name of the client. */
	private String clientName;
	
	private String groupName;
	private String policyName;
	/**
	 * Maps a policy component ID (Integer) to its name (String).
	 */
	private HashMap polCompNames;

	/** The schedule. */
 	private JACSchedule schedule;


/**
 * Create a new, empty instance of this class. The parameter table, the policy
 *  component IDs and names are empty, the client, group and policy IDs are 0,
 *  instance ID, collector ID and release number are null and all names are
 *  empty strings.
 *  <br><br>
 *  <ul>
 *    <li><em>Name: </em> empty string </li>
 *    <li><em>Collector Class:</em> empty string </li>
 *    <li><em>Schedule:</em> default empty JACSchedule object</li>
 *    <li><em>Parameters:</em> empty Hashtable</li>
 *    <li><em>Is Deployable:</em> false </li>
 *  </ul>
 *
 *  It is expected that most values will be filled in later after the object is
 *  created.
 */
public CollectorInstance() 
{
        CommonLog.entry (CLASS_NAME, "CollectorInstance()");
	initialize();
        CommonLog.exit (CLASS_NAME, "CollectorInstance()");
}

/**
 * Create a new instance of this class and initialize it from a CollectorSchedule
 *  object. The schedule arrays, the collector ID and the parameters are taken
 *  from the given object; all other fields keep their default values.
 *
 * @param sched is the CollectorSchedule object to initialize from
 */
public CollectorInstance(CollectorSchedule sched)
{
	  CommonLog.entry (CLASS_NAME, "CollectorInstance(CollectorSchedule)");
	// initialize() has to run first because it creates the JACSchedule that the following setters
	// write into. Every field not copied from sched keeps its default.
	initialize();

	  /** Populate the schedule */
	  schedule.setMOY(sched.getMOYArray());
	  schedule.setDOW(sched.getDOWArray());
	  schedule.setDOM(sched.getDOMArray());
	  schedule.setHOD(sched.getHODArray());
	  schedule.setMOH(sched.getMOHArray());

      collectorID = sched.getCollectorId();

	  // This is the same Hashtable object the CollectorSchedule holds, not a copy. A change made
	  // through either object is visible in the other.
	  parameters = sched.getParameters();

        CommonLog.exit (CLASS_NAME, "CollectorInstance(CollectorSchedule)");
}

/**
 * Zero in clientID, groupID and policyID means "not assigned". The exclusivity checks in the
 * setters and the isFor methods rely on this.
 */
private void initialize()
{
    CommonLog.entry (CLASS_NAME, "initialize");
    
	instanceID = null;
    collectorID = null;
	schedule = new JACSchedule();
	parameters = new Hashtable();
	clientID = new Integer (0);
	policyCompIDs = new HashSet ();
	groupID = new Integer (0);			
	policyID = new Integer (0);			
	name = new String("");
	collectorClassName = new String("");
	collectorReleaseNumber = null;
	isDeployable = new Boolean("false");
	clientName = new String("");
	groupName = new String("");
	policyName = new String(""); 
	polCompNames = new HashMap(); 
    
    CommonLog.exit (CLASS_NAME, "initialize");
	
}

/**
 * super.clone() copies fields shallowly, so each mutable container is replaced afterwards to keep
 * the clone from sharing it with this object. If CloneNotSupportedException is caught, null is
 * returned.
 */
public Object clone()
{

	CollectorInstance myClone = null;
	try {
		myClone = (CollectorInstance)super.clone();
		// Starts empty and is replaced only when the original has parameters. Keys must be Strings
		// and values Vectors of Strings, otherwise the casts below throw ClassCastException.
		myClone.parameters = new Hashtable();
		myClone.polCompNames = new HashMap(polCompNames);
		myClone.policyCompIDs = new HashSet(policyCompIDs);


		if (parameters.size() > 0) {
			Hashtable newParams = new Hashtable();
			Enumeration origParamNames = parameters.keys();
			while (origParamNames.hasMoreElements()) {
				// Keys, Vectors and their elements are all new objects. Editing a clone's value
				// list therefore leaves the original untouched. A null Vector becomes an empty one
				// in the clone.
				String newParamName = new String((String)origParamNames.nextElement());
				Vector origParamValues = (Vector)parameters.get(newParamName);
				Vector newParamValues = new Vector();
				if (origParamValues != null) {
					newParamValues.ensureCapacity(origParamValues.size());
					for (int i=0; i<origParamValues.size(); i++) {
						newParamValues.add(new String((String)origParamValues.get(i)));
					}
				}
				newParams.put(newParamName, newParamValues);
			}
			myClone.setParameters(newParams);
		}

		// This replaces the copy made above with one whose Integer keys and String names are also
		// new objects.
		if (polCompNames.size() > 0) {
			HashMap newPolCompNames = new HashMap();
			Iterator nameIter = polCompNames.keySet().iterator();
			while (nameIter.hasNext()) {
				Integer newPolCompID = new Integer(((Integer)nameIter.next()).intValue());
				String newPolCompName = new String((String)polCompNames.get(newPolCompID));
				newPolCompNames.put(newPolCompID, newPolCompName);
			}
			myClone.setPolicyCompNames(newPolCompNames);
		}

		// setPolicyCompIDs throws only when clientID or groupID is non-zero. The setters never let
		// either coexist with policy component IDs, so the exception is ignored.
		if (policyCompIDs.size() > 0) {
			HashSet newPolicyCompIDs = new HashSet();
			Iterator idIter = policyCompIDs.iterator();
			while (idIter.hasNext()) {
				newPolicyCompIDs.add(new Integer(((Integer)idIter.next()).intValue()));
			}
			try {
				myClone.setPolicyCompIDs(newPolicyCompIDs);
			}
			catch (JACException e) {
				// Nothing to be done here. The exception can happen if clientID or
				// groupID is != 0, which can not be if we're cloning a valid CollectorInstance.
			}
		}
		// The clone gets its own JACSchedule, built from the original's values. Both DOM and MOH
		// pass two values.
		myClone.setSchedule(new JACSchedule(schedule.getMOYInt0(), schedule.getDOMInt0(),
											schedule.getDOMInt1(), schedule.getDOWInt0(),
											schedule.getHODInt0(), schedule.getMOHInt0(),
											schedule.getMOHInt1()));
	}
	catch (CloneNotSupportedException e) {
		// Nothing to be done here
	}

	return myClone;
}

private void setPolicyCompNames (HashMap newPolCompNames)
{
	if (newPolCompNames != null)
		polCompNames = newPolCompNames;
}

/**
 * Ordering is by the toString text. For example, "cpu : CpuCollector" sorts before "disk :
 * DiskCollector". Any object can be passed, because only its toString is used.
 */
public int 	compareTo(Object o) 
{			  	
    CommonLog.entryExit (CLASS_NAME, "compareTo"); 
	return toString().compareTo(o.toString());
}

/**
   This method returns a simple String representation of this object,
   made of the instance name and the collector class name.
   */
public String
toString()
{
    // As a side effect, a null name or class name is replaced by an empty string in the field
    // itself.
    CommonLog.entryExit (CLASS_NAME, "toString");
    
  String displayName = null;

  if (name == null)
  {
    name = "";
  }
 
  if (collectorClassName == null)
  {
    collectorClassName = "";
  }
   
  displayName = name + " : " + collectorClassName;
  
  return displayName;
}

public Integer getClientID()
{
	return clientID;
}

public Integer getCollectorID()
{
	return collectorID;
}

public Integer getGroupID()
{
	return groupID;
}

public Integer getInstanceID()
{
	return instanceID;
}

/**
 * Only the outer table is new. The Vector values are still shared with this instance.
 */
public Hashtable getParameters()
{
	return new Hashtable(parameters);
}

/**
 * A copy, so changing the returned set does not alter this instance.
 */
public HashSet getPolicyCompIDs()
{
	return new HashSet(policyCompIDs);
}

/**
 * A new JACSchedule on every call, so callers cannot modify this instance's schedule through the
 * result.
 */
public JACSchedule getSchedule()
{
	return new JACSchedule(schedule.getMOYInt0(), schedule.getDOMInt0(),
						   schedule.getDOMInt1(), schedule.getDOWInt0(),
						   schedule.getHODInt0(), schedule.getMOHInt0(),
						   schedule.getMOHInt1());
}

/**
 * Refuses when a group or any policy component is assigned. The message names the group if one is
 * set, otherwise the policy components. The check runs before the null test, so even null throws
 * when the instance is in use. Null otherwise leaves the value unchanged.
 */
public void setClientID(Integer newID)
	throws JACException
{
	if ( ((groupID != null) && (groupID.intValue() != 0)) ||
	     ((policyCompIDs != null) && (policyCompIDs.size() != 0)) ) {
		JACException e;
		if ((groupID == null) || (groupID.intValue() == 0))
			e = new JACException("This instance is already in use: policyCompID=" + policyCompIDs);
		else
			e = new JACException("This instance is already in use: groupID=" + groupID);
		CommonLog.stackTrace(CommonLog.commonTraceLogger, e, CLASS_NAME, "setClientID");
		throw(e);
	}
	if (newID != null)
		clientID = newID;
}

public void setCollectorID(Integer id)
{
	if (id != null)
		collectorID = id;
}

/**
 * Refuses when a client or any policy component is assigned. The client takes precedence in the
 * message.
 */
public void setGroupID (Integer gid)
           throws JACException
{
	if ( ((clientID != null) && (clientID.intValue() != 0)) ||
	     ((policyCompIDs != null) && (policyCompIDs.size() != 0)) ) {
		JACException e;
		if ((clientID != null) && (clientID.intValue() != 0))
			e = new JACException("This instance is already in use: clientID=" + clientID);
		else
			e = new JACException("This instance is already in use: policyCompID=" + policyCompIDs);
		CommonLog.stackTrace(CommonLog.commonTraceLogger, e, CLASS_NAME, "setGroupID");
		throw(e);
	}
	
	if (gid != null)
		groupID = gid;
}

public void setInstanceID(Integer id)
{
	if (id != null)
		instanceID = id;
}

public void setParameters(Hashtable newParams)
{
	if (newParams != null)
		parameters = newParams;
}

/**
 * Null is ignored without any check. Otherwise client and group must both be zero. The set is
 * stored by reference, and an empty set is accepted.
 */
public void setPolicyCompIDs(HashSet polCompIDs)
        throws JACException
{
	if (polCompIDs != null) {
		if ( ((clientID != null) && (clientID.intValue() != 0)) ||
		     ((groupID != null) && (groupID.intValue() != 0)) ) {
			JACException e;
			if ((clientID != null) && (clientID.intValue() != 0))
				e = new JACException("This instance is already in use: clientID=" + clientID);
			else
				e = new JACException("This instance is already in use: groupID=" + groupID);
			CommonLog.stackTrace(CommonLog.commonTraceLogger, e, CLASS_NAME, "setPolicyCompID");
			throw(e);
		}
		policyCompIDs = polCompIDs;
	}
}

/**
 * Replaces the whole set with this single ID, subject to the same client/group rule.
 */
public void setPolicyCompID(Integer polCompID)
        throws JACException
{
	if (polCompID != null) {
		if ( ((clientID != null) && (clientID.intValue() != 0)) ||
		     ((groupID != null) && (groupID.intValue() != 0)) ) {
			JACException e;
			if ((clientID != null) && (clientID.intValue() != 0))
				e = new JACException("This instance is already in use: clientID=" + clientID);
			else
				e = new JACException("This instance is already in use: groupID=" + groupID);
			CommonLog.stackTrace(CommonLog.commonTraceLogger, e, CLASS_NAME, "setPolicyCompID");
			throw(e);
		}
		if (policyCompIDs == null)
			policyCompIDs = new HashSet();
		policyCompIDs.clear();
		policyCompIDs.add(polCompID);
	}
}

/**
 * A duplicate ID leaves the set unchanged. Removing an absent ID does nothing.
 */
public void addPolicyCompID(Integer policyCompID)
{
		policyCompIDs.add(policyCompID);
}

public void removePolicyCompID(Integer policyCompID)
{
		policyCompIDs.remove(policyCompID);
}

public int getPolCompCount()
{
	return policyCompIDs.size();

}

/**
 * Set the schedule object, <code>newSchedule</code>.
 */

public void	setSchedule (JACSchedule newSchedule)
{
	// Stored by reference, unlike getSchedule, which returns a new object.
	if (newSchedule != null)
		schedule = newSchedule;
}

/**
 * Get the boolean value of the flag, isDeployable.
*/

public Boolean
getIsDeployable ()
{
	return isDeployable;
}

/**
 * Set the boolean value of the flag, isDeployable.
 */

public void setIsDeployable(Boolean deployable)
{
	if (deployable != null)
		isDeployable = deployable;
}


public String getName() 
{
	return name;
}

public void setName(String newName)
{
	if (newName != null)
		name = newName;
}

public Integer getCollectorReleaseNumber()
{
	return collectorReleaseNumber;
}

public void setCollectorReleaseNumber(Integer number)
{
	if (number != null)
		collectorReleaseNumber = number;
}

/**
 * Get the name of the collector class.
 */

public String	getCollectorClassName()
{
	return collectorClassName;
}

public void	setCollectorClassName(String name)
{
	if (name != null)
		collectorClassName = name;
}


/**
 * Retrieve the ID for which this instance is valid.
 */

public Integer isForID()
{
	// Checked in the order client, group, policy components. When none is assigned, a warning is
	// logged and 0 is returned.
	if ((clientID != null) && (clientID.intValue() != 0))
		return (this.getClientID()); 

	else if ((groupID != null) && (groupID.intValue() != 0))
		return (this.getGroupID()); 

	else if ((policyCompIDs != null) && (policyCompIDs.size() != 0))
		return (this.getPolicyID()); 

	// There should be some assignment id set!!!
	else {
		CommonLog.commonTraceLogger.message
		(Level.WARN, CLASS_NAME, "isForID",
		 "CollectorInstance has no assignment id set!");

		return (new Integer(0));
	}
	
}

/**
 * Indicate if this instance is for a client.
 */

public boolean isForClient()
{
	if ((clientID != null) && (clientID.intValue() != 0))
		return (true); 

	else
		return (false); 

}

/**
 * Indicate if this instance is for a group.
 */

public boolean isForGroup()
{
	if ((groupID != null) && (groupID.intValue() != 0))
		return (true); 

	else
		return (false); 

}

/**
 * Indicate if this instance is for a policy.
 */

public boolean isForPolicy()
{
	// Only policyID is consulted, not the policy component IDs.
	if ((policyID != null) && (policyID.intValue() != 0))
		return (true); 

	else
		return (false); 

}


public Integer getPolicyID()
{
	return policyID;
}

public void setPolicyID(Integer pid)
{
	if (pid != null)
		policyID = pid;
}

public String getClientName()
{
	return clientName;
}


public String getGroupName()
{
	return groupName;
}


/**
 * Returns null for an ID that has no name.
 */
public String getPolCompName(Integer polCompID)
{
	return (String)polCompNames.get(polCompID);
}

public String getPolCompName()
{
	return new String("Do Not Use Me");
}


public String getPolicyName()
{
	return policyName;
}



public void setClientName(String newName)
{
	if (newName != null)
		clientName = newName;
}

public void setGroupName(String name)
{
	if (name != null)
		groupName = name;
}

/**
 * No null check. An existing name for the same ID is overwritten.
 */
public void addPolCompName(Integer polCompID, String polCompName)
{
	polCompNames.put(polCompID, polCompName);
}

public void setPolicyName(String name)
{
	if (name != null)
		policyName = name;
}


//--------------------------- JACSchedule methods --------------------------------

/**
 *get DOM array
 */
public boolean[] getDOMArray()
{
	return schedule.getDOMArray();
} 

/**
 *get DOW array
 */
public boolean[] getDOWArray()
{
	return schedule.getDOWArray();
} 

/**
 *get HOD array
 */
public boolean[] getHODArray()
{
	return schedule.getHODArray();
} 
/**
 *get MOH array
 */
public boolean[] getMOHArray()
{
	return schedule.getMOHArray();
} 
/**
 *get MOY array
 */
public boolean[] getMOYArray()
{
	return schedule.getMOYArray();
} 
//end schedule methods

}

package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * <p>
 * The CollectorSchedule object defines the schedule of a collector.
 * Types of information include:
 * <ul>
 * <li>scheduling information for collection of collector data.</li>
 * <li>parameter information for the collector.</li>
 * <li>information to identify the collector.</li>
 * </ul>
 */
public class CollectorSchedule extends com.ibm.jac.JACSchedule
    implements Serializable, Comparable
{
  /** Serialized version identifier
   */
	static final long serialVersionUID = 1570369608911878160L;

	 /** Class Name */
	private static final String CLASS_NAME = "com.ibm.jac.CollectorSchedule";

    /** The class name of the collector implementation. */
    private String className;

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
		" @(#)82  1.2  src/java/com/ibm/jac/CollectorSchedule.java, hc, scm5112, 080212a  6/27/06  08:47:39";
            
    /** The table name */
    private String tableName;
    
    /** The table description */
    private String description;
    
    /** The client ID */ 
    private Integer clientId;
    
    /** The collector ID */
    private Integer collectorId;
    
    /** The group ID */
    private Integer groupId;
    
    /** Hashtable of strings and vectors containing the parameters */
    private Hashtable parameters;
    
    /** The policy ID */
	private Integer policyId; 

    /** The release number */
    private int releaseNumber;

	/**
	 * Create a schedule for the given collector ID.
	 */
	public CollectorSchedule( Integer id )
	{
        // Only collectorId is set. The other object fields stay null and releaseNumber stays 0.
        CommonLog.entry( CLASS_NAME, "CollectorSchedule" );
		collectorId = id;
        CommonLog.exit( CLASS_NAME, "CollectorSchedule" );
	}

	/**
	 * Compares the className field with the string form of the given object.
	 * @return   < 0 => <br>
	 *           0   => ==<br>
	 *           > 0  => > <br>
	 */
	public int compareTo( Object o )
	{			  	
        CommonLog.entryExit( CLASS_NAME, "compareTo" ); 
		// Compares className with o.toString(). Since toString returns className, two schedules
		// are ordered by their class names.
		return className.compareTo(o.toString());
	}

	/**
	 * Create a deep copy of this collector schedule.
	 *
	 * @return   <code>CollectorSchedule</code> object
	 */
	public CollectorSchedule copy()
	{
        CommonLog.entry( CLASS_NAME, "copy" );
		CollectorSchedule theCopy;
		// collectorId must be non-null here. Optional fields that are null stay null in the copy.
		theCopy = new CollectorSchedule(new Integer(collectorId.intValue()));
        theCopy.setReleaseNumber(releaseNumber);
        if ( className != null )
        	theCopy.setClassName( new String(className) );
        if ( tableName != null )
        	theCopy.setTableName( new String(tableName) );
        if ( description != null )
        	theCopy.setDescription( new String(description) );
        if ( clientId != null )
        	theCopy.setClientId( new Integer(clientId.intValue()) );
        if ( groupId != null )
        	theCopy.setGroupId( new Integer(groupId.intValue()) );
        if ( policyId != null )
        	theCopy.setPolicyId( new Integer(policyId.intValue()) );
        // A shallow table copy: the Vector values inside are shared with this schedule.
        if ( parameters != null )
        	theCopy.setParameters( new Hashtable( parameters ) );
      
      // Make a deep copy of the arrays holding the MOY, DOM, DOW, HOD and MOH flags
      theCopy.setMOY( copyArray( getMOYArray() ) );
      theCopy.setDOM( copyArray( getDOMArray() ) );
      theCopy.setDOW( copyArray( getDOWArray() ) );
      theCopy.setHOD( copyArray( getHODArray() ) );
      theCopy.setMOH( copyArray( getMOHArray() ) );
        CommonLog.exit( CLASS_NAME, "copy" );
		return theCopy;
	}

	/**
	 * Copy an array returning a reference to the new array
	 *
	 * @return   new array with the same values as input array.
	 */
   private boolean[] copyArray( boolean[] array )
   {
       CommonLog.entry( CLASS_NAME, "copyArray" );
       // The new array has the same length as the source. For example, a 12-element array yields a
       // 12-element copy.
       boolean[] new_array = new boolean[array.length];
       System.arraycopy(array, 0, new_array, 0, new_array.length );
       CommonLog.exit( CLASS_NAME, "copyArray" );
       return new_array;
   }

 
	/**
	 * This method identifies if one object is equivalent to another.
	 * This is based solely upon the value of collectorId.
	 */
	public boolean equals( com.ibm.jac.CollectorSchedule schedule )
	{
        CommonLog.entryExit( CLASS_NAME, "equals(CollectorSchedule)" );
		// This overload is chosen at compile time when the argument's static type is
		// CollectorSchedule. A null argument or a null collectorId throws NullPointerException.
		return schedule.collectorId.equals( collectorId );
	}

 	/**
	 * This method identifies if one object is equivalent to another.
	 * This is based solely upon the value of collectorId.
	 */
    public boolean equals( Object value )
    {
        CommonLog.entry( CLASS_NAME, "equals(Object)" );
        if (value == null)
        {
            CommonLog.exit( CLASS_NAME, "equals(Object)" );
            return false;
        }
        if (value instanceof CollectorSchedule)
        {
            CollectorSchedule c = (CollectorSchedule)value;
            CommonLog.exit( CLASS_NAME, "equals(Object)" );
            // Two schedules are equal exactly when their collector IDs are equal, which matches
            // hashCode.
            return collectorId.equals(c.collectorId);
        }
        CommonLog.exit( CLASS_NAME, "equals(Object)" );
        return collectorId.equals( value );
    }
 
	/**
	 * This method returns the className field.
	 * @return   String class
	 */
	public String getClassName()
	{
        CommonLog.entryExit( CLASS_NAME, "getClassName" );
		return className;
	}
    
    /** 
     * This method returns the clientId field.
     * @return Integer
     */
    public Integer getClientId()
    {
        CommonLog.entryExit( CLASS_NAME, "getClientId" );
        return clientId;
    }
    
    /** 
    * This method returns the collectorId field.
    * @return Integer
    */
    public Integer getCollectorId()
    {
        CommonLog.entryExit( CLASS_NAME, "getCollectorId" );
        return collectorId;
    }
    
    /** 
     * This method returns the description field.
     * @return String
     */
    public String getDescription()
    {
        CommonLog.entryExit( CLASS_NAME, "getDescription" );
        return description;
    }
    
    /** 
     * This method returns the groupId field.
     * @return Integer
     */
    public Integer getGroupId()
    {
        CommonLog.entryExit( CLASS_NAME, "getGroupId" );
        return groupId;
    }
    
    /** 
     * This method returns the parameters field.
     * @return Hashtable
     */
    public Hashtable getParameters()
    {
        CommonLog.entryExit( CLASS_NAME, "getParameters" );
        // Returns the stored table itself, so changes by callers affect this schedule and any
        // CollectorInstance built from it.
        return parameters;
    }

	/**
	 * This method returns the policyId field.
	 * @return Integer
	 */
	public Integer getPolicyId()
	{
        CommonLog.entryExit( CLASS_NAME, "getPolicyId" );
		return policyId;
	}
    
    /**
     * This method returns the release number field
     */
    public int getReleaseNumber()
    {
        CommonLog.entryExit( CLASS_NAME, "getReleaseNumber" );
        return releaseNumber;
    }

	/**
	 * This method returns the tableName field.
	 * @return String
	 */
	public String getTableName()
	{
        CommonLog.entryExit( CLASS_NAME, "getTableName" );
		return tableName;
	}

    /**
     * This method returns a hash code for this object. The value returned
     * is the hash code of the collectorId field.
     * @return int hash code
     */
	public int hashCode()
	{
        CommonLog.entryExit( CLASS_NAME, "hashCode" );
	    // Consistent with equals, since both use only collectorId. This requires collectorId to be
	    // non-null.
	    return collectorId.hashCode(); 	
	}

	/**
	 * This method sets the className field of the object.
	 * @param className.
	 */
	public void setClassName( String className )
	{
        CommonLog.entry( CLASS_NAME, "setClassName" );
		this.className = className;
        CommonLog.exit( CLASS_NAME, "setClassName" );
	}

    /**
     * This method sets the clientId field.
     * @param clientId
     */
    public void setClientId( Integer clientId )
    {
        CommonLog.entry( CLASS_NAME, "setClientId" );
        this.clientId = clientId;
        CommonLog.exit( CLASS_NAME, "setClientId" );
    }
    
    /**
     * This method sets the collectorId field.
     * @param collectorId
     */
    public void setCollectorId( Integer collectorId )
    {
        CommonLog.entry( CLASS_NAME, "setCollectorId" );
        this.collectorId = collectorId;
        CommonLog.exit( CLASS_NAME, "setCollectorId" );
    }
    
    /**
     * This method sets the description field.
     * @param description
     */
    public void setDescription( String description )
    {
        CommonLog.entry( CLASS_NAME, "setDescription" );
        this.description = description;
        CommonLog.exit( CLASS_NAME, "setDescription" );
    }

    /**
     * This method sets the groupId field.
     * @param groupId
     */
    public void setGroupId( Integer groupId )
    {
        CommonLog.entry( CLASS_NAME, "setGroupId" );
        this.groupId = groupId;
        CommonLog.exit( CLASS_NAME, "setGroupId" );
    }
    
    /**
     * This method sets the parameters field.
     * @param parameters
     */
    public void setParameters( Hashtable parameters )
    {
        CommonLog.entry( CLASS_NAME, "setParameters" );
        // Stored by reference. Null is accepted, and copy() then leaves parameters null.
        this.parameters = parameters;
        CommonLog.exit( CLASS_NAME, "setParameters" );
    }

	/**
	 * This method sets the policyId field.
	 * @param integer
	 */
	public void setPolicyId( Integer integer )
	{
        CommonLog.entry( CLASS_NAME, "setPolicyId" );
		policyId = integer;
        CommonLog.exit( CLASS_NAME, "setPolicyId" );
	}
    
    /**
     * This method sets the release number field
     */
    public void setReleaseNumber( int releaseNumber )
    {
        CommonLog.entry( CLASS_NAME, "setReleaseNumber" );
        this.releaseNumber = releaseNumber;
        CommonLog.exit( CLASS_NAME, "setReleaseNumber" );
    }

	/**
	 * This method sets the tableName field.
	 * @param tableName
	 */
	public void setTableName( String tableName )
	{
        CommonLog.entry( CLASS_NAME, "setTableName" );
		this.tableName = tableName;
        CommonLog.exit( CLASS_NAME, "setTableName" );
	}

	/** This method returns a String representation of the object. The
	 * value returned is the className field.
	 * @return String
	 */
	public String toString()
	{
        CommonLog.entryExit( CLASS_NAME, "toString" );
		// May return null when no class name has been set.
		return className;
	}
	
}

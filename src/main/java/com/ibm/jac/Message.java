package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;

import java.io.Serializable;
import java.util.Vector;

/**
 * <code>Message</code> holds the data rows for one table, together with
 * the client id, priority and routing information.
 * 
 * <ul>
 * <li>setPriority()</li>
 * <li>getPriority()</li>
 * <li>setHostname()</li>
 * <li>getHostname()</li>
 * <li>setClientId()</li>
 * <li>getClientId()</li>
 * <li>setTable()</li>
 * <li>getTable()</li>
 * <li>setDataVector()</li>
 * <li>getDataVector()</li>
 * <li>getRemoveExisting()</li>
 * <li>setRemoveExisting()</li>
 * </ul>
 */
public class Message implements Serializable
{
    private static final String CLASS_NAME = "com.ibm.jac.Message";

	/**
	 * Trailer that contains copyright stuff.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" + 
		"Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" + 
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static final String revision = " @(#)00  1.2  src/java/com/ibm/jac/Message.java, hc, scm5112, 080212a  6/27/06  08:48:36";



	/**
	 * High priority level.
	 */
	public final static int HIGH_PRIORITY = 1;
    /**
     * Normal priority level.
     */
    public final static int NORMAL_PRIORITY = 3;
	/**
	 * Deserialization of a Message only succeeds when the sender and receiver use the same value
	 * here, so changing it breaks exchange with peers that still use the old value.
	 */
	static final long serialVersionUID = 179247951128141522L;
	
	private int priority_;
	private String hostname_;
	private boolean remove_existing_;
	private String table_;
	private Vector values_;
	private String alias;
	private Integer client_id;
	private String jacroute_;
	private Integer CollectorInstanceID;

	/**
	 * Constructor
	 */
	public Message(Integer id, String table)
	{
        CommonLog.entry(CLASS_NAME, "Message(Integer, String)");
		
        // Defaults: normal priority, remove existing set to true, an empty row vector, and
        // collector instance id 0. The route, host name and alias stay null until they are set.
        setPriority(NORMAL_PRIORITY);
		setTable(table);
		setRemoveExisting(true);
		client_id = id;
		// The vector starts empty rather than null, so toString works on a new message without a
		// setDataVector call.
		setDataVector(new Vector());
		CollectorInstanceID = new Integer(0);
        CommonLog.exit(CLASS_NAME, "Message(Integer, String)");
	}

    /**
     * Constructor
     * @param table
     */
    public Message(String table)
    {
        // The client id comes from the client_id system property, or -1 when the property is
        // unset. A non-numeric value makes the Integer constructor throw NumberFormatException
        // before any other field is set.
        this(new Integer(System.getProperty("client_id", "-1")), table);
        
        CommonLog.entryExit(CLASS_NAME, "Message(String)");
    }

	/**
	 * Set the ID associated with the current collector instance
	 * @param id
	 */
	public void setCollectorInstanceId(Integer id)
	{
        CommonLog.entry(CLASS_NAME, "setCollectorInstanceId");
		
		CollectorInstanceID = id;

        CommonLog.exit(CLASS_NAME, "setCollectorInstanceId");
	}

	/**
	 * Get the ID associated with the current collector instance
	 * @return id attached to the message
	 */
	public Integer getCollectorInstanceId()
	{
        CommonLog.entryExit(CLASS_NAME, "getCollectorInstanceId");
		
		return CollectorInstanceID;
	}
	
    /**
     * Set client id
     * @param new_client_id the new client id
     */
    public void setClientId(Integer new_client_id)
    {
        CommonLog.entry(CLASS_NAME, "setClientId");

        this.client_id = new_client_id;

        CommonLog.exit(CLASS_NAME, "setClientId");
    }

	/**
	 * Get client id
	 * @return get client id
	 */
	public Integer getClientId()
	{
        CommonLog.entryExit(CLASS_NAME, "getClientId");
		
		return client_id;
	}
	
    /**
     * Get the name used by the Collector to identify itself
     * @return alias the name used by the Collector to identify itself
     */
    public String getAlias()
    {
        CommonLog.entryExit(CLASS_NAME, "getAlias");

        return this.alias;
    }

    /**
     * Set the name used by the Collector to identify itself
     * @param alias_ the name used by the Collector to identify itself
     */
    public void setAlias(String alias_)
    {
        CommonLog.entry(CLASS_NAME, "setAlias");

        this.alias = alias_;
        
        CommonLog.exit(CLASS_NAME, "setAlias");
    }

    /**
     * Set jac route
     * @param new_route the new route 
     */
    public void setJACRoute(String new_route)
    {
        CommonLog.entry(CLASS_NAME, "setJACRoute");
        
        this.jacroute_ = new_route;
        
        CommonLog.exit(CLASS_NAME, "setJACRoute");
    }

    /**
     * Append jachost to the jac route at the end
     * @param jac_host
     */
    public void appendJACRoute(String jac_host)
    {
        CommonLog.entry(CLASS_NAME, "appendJACRoute");
        
        // Each call adds "/" plus the host, so the route grows in the order hosts are appended.
        // For example, appending "a" and then "b" to a null route gives "/a/b".
        if (this.jacroute_ == null)
        {
            this.jacroute_ = ("/" + jac_host);
        }
        else
        {
            this.jacroute_ += ("/" + jac_host);
        }
        
        CommonLog.exit(CLASS_NAME, "appendJACRoute");
    }
    
    /**
     * Get JAC Route (i.e., the route traversed through the tree)
     * @return get jac route
     */
    public String getJACRoute()
    {
        CommonLog.entryExit(CLASS_NAME, "getJACRoute");

        return jacroute_; 
    }
    
	/**
	 * Get remove existing boolean
	 * @return get remove existing
	 */
	public boolean getRemoveExisting()
	{
        CommonLog.entryExit(CLASS_NAME, "getRemoveExisting");
		
		return remove_existing_;
	}
	
	/**
	 * Set remove existing boolean
	 * @param remove_existing -- set remove existing if true
	 */
	public void setRemoveExisting(boolean remove_existing)
	{
        CommonLog.entry(CLASS_NAME, "setRemoveExisting");
		
		remove_existing_ = remove_existing;
        CommonLog.exit(CLASS_NAME, "setRemoveExisting");
	}
	
	/**
	 * Get table
	 * @return get get table name 
	 */
	public String getTable()
	{
        CommonLog.entryExit(CLASS_NAME, "getTable");

        return table_;
	}
	
	/**
	 * Set table
	 * @param table -- set table to 'table'
	 */
	public void setTable(String table)
	{
        CommonLog.entry(CLASS_NAME, "setTable");

        table_ = table;
        CommonLog.exit(CLASS_NAME, "setTable");
	}
	
	/**
	 * Get data vector
	 * @return get vector of data row(s)
	 */
	public Vector getDataVector()
	{
        CommonLog.entryExit(CLASS_NAME, "getDataVector");

		return values_;
	}
	
	/**
	 * Set data vector
	 * @param values -- set data to 'values'
	 */
	public void setDataVector(Vector values)
	{
        CommonLog.entry(CLASS_NAME, "setDataVector");

        values_ = values;
        CommonLog.exit(CLASS_NAME, "setDataVector");
	}
	
	/**
	 * Get priority
	 * @return get message priority
	 */
	public int getPriority()
	{
        CommonLog.entryExit(CLASS_NAME, "getPriority");

        return priority_;
	}
	
	/**
	 * Get hostname
	 * @return get hostname
	 */
	public String getHostname()
	{
        CommonLog.entryExit(CLASS_NAME, "getHostname");

        return hostname_;
	}
	
	/**
	 * Set hostname
	 * @param hostname -- set hostname to 'hostname'
	 */
	public void setHostname(String hostname)
	{
        CommonLog.entry(CLASS_NAME, "setHostname");

        hostname_ = hostname;

        CommonLog.exit(CLASS_NAME, "setHostname");
	}
	
	/**
	 * Set priority
	 * @param priority -- set priority to 'priority'
	 */
	public void setPriority(int priority)
	{
        CommonLog.entry(CLASS_NAME, "setPriority");

        // Only HIGH_PRIORITY is kept as given. Every other value, such as 2 or 0, is stored as
        // NORMAL_PRIORITY, so priority_ is always 1 or 3.
        if (priority == HIGH_PRIORITY)
		{
			priority_ = HIGH_PRIORITY;
		}
		else
		{
			priority_ = NORMAL_PRIORITY;
		}
        
        CommonLog.exit(CLASS_NAME, "setPriority");
	}
	
	/**
	 * Is the given object a <code>Message</code> object with the same
	 * client id and table name.
	 * @return true if it is the same, otherwise false 
	 */
	public boolean equals(Object object)
	{
        CommonLog.entry(CLASS_NAME, "equals");
		
        // Identity is client id plus table name only. Priority, rows, route and host are ignored.
        // A null client id or table on this message throws NullPointerException.
        if (object instanceof Message)
		{
			Message message = (Message) object;

            CommonLog.exit(CLASS_NAME, "equals");
            
			return 
				getClientId().equals(message.getClientId()) &&
				getTable().equals(message.getTable());
		}
		else
		{
            CommonLog.exit(CLASS_NAME, "equals");
            
			return false;
		}
	}
	
	/**
	 * Get <code>Message</code> object info
	 * @return info of this <code>Message</code> object
	 */
	public String toString()
	{
        CommonLog.entry(CLASS_NAME, "toString");
		
        StringBuffer buffer = new StringBuffer();
		
		buffer.append(" Priority: " + priority_ + "\n");
		buffer.append("Client ID: " + client_id + "\n");
		buffer.append("Collector Instance ID: " + CollectorInstanceID + "\n");
		buffer.append("   Table: " + table_ + "\n");
		buffer.append("=========================================\n");
		
		// Every element of the data vector must be an Object[], or the cast throws
		// ClassCastException. Each row prints as one comma-separated line, so {"a", 1} becomes "a,
		// 1\n". An empty row adds nothing.
		for (int lcv = 0; lcv < values_.size(); lcv++)
		{
			Object vars[] = (Object[]) values_.elementAt(lcv);

			for (int lcv2 = 0; lcv2 < vars.length; lcv2++)
			{
				if (lcv2 == (vars.length - 1))
				{
					buffer.append(vars[lcv2] + "\n");
				}
				else
				{
					buffer.append(vars[lcv2] + ", ");
				}
			}
        }
		
        CommonLog.exit(CLASS_NAME, "toString");

		return buffer.toString();
	}
	
	/**
	 * Print <code>Message</code> object info into current session log
	 */
	public void print()
	{
        // The toString output is the only insert for the "printString" entry of the named bundle,
        // and it is traced at DEBUG_MIN.
        CommonLog.traceMessage(Level.DEBUG_MIN, 
							   CLASS_NAME, 
							   "print",
							   "printString", 
							   "com.ibm.jac.msg.CommonLabels",
							   new Object[] {toString()});
	}
}

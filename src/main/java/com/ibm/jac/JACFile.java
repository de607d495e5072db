package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;

import java.io.Serializable;

/**
 * A single file.
 *
 */
public class JACFile implements Serializable {
	
	/**
	 * Changing this value stops serialized JACFile objects from being read back.
	 */
	private static final long serialVersionUID = -1113234486987635850L;

	private static final String CLASS_NAME = "com.ibm.jac.JACFile";

	/** Data contained in the file. */
	private byte[] data;
	/** Name of the file. */
	private String name;
	/** True if the file is to be executable. */
	private boolean executable;

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  "+
		"All Rights Reserved\n\nUS Government Users Restricted Rights - Use, "+
		"duplication or disclosure\nrestricted by GSA ADP Schedule Contract with "+
		"IBM Corp.\n";

	private static final String revision = " @(#)90  1.2  src/java/com/ibm/jac/JACFile.java, hc, scm5112, 080212a  6/27/06  08:48:05";
		
	/**
	 * Create a file.
	 * 
	 * @param name Name of the file.
	 * @param data Data contained in file.
	 */
	public JACFile(String name, byte[] data) {
		CommonLog.entry(CLASS_NAME, "JACFile(String, byte)");
		this.name       = name;
		// Keeps the caller's array reference without copying it, so later changes to that array
		// show up in this file. A null name or data is accepted.
		this.data       = data;
		this.executable = false;
		CommonLog.exit(CLASS_NAME, "JACFile(String, byte)");
	}
	
	/**
	 * Create a file.
	 * 
	 * @param name Name of the file.
	 * @param data Data contained in file.
	 * @param executable True if this should be made into an executable file.
	 */
	public JACFile(String name, byte[] data, boolean executable) {
		// Runs the two-argument constructor first, which sets executable to false and logs its own
		// entry and exit. The flag is then overwritten below.
		this(name, data);
		CommonLog.entry(CLASS_NAME, "JACFile(String, byte, boolean)");
		this.executable = executable;	
		CommonLog.exit(CLASS_NAME, "JACFile(String, byte, boolean)");
	}
	
	/**
	 * Get the data stored for this file.
	 * 
	 * @return Data in file.
	 */
	public byte[] getData()
	{
		CommonLog.entryExit(CLASS_NAME, "getData");
		// Returns the stored array itself, so changes made by the caller alter this file's data.
		return data;
	}
	
	/**
	 * Get filename of file.
	 * 
	 * @return Name of the file.
	 */
	public String getName()
	{
		CommonLog.entryExit(CLASS_NAME, "getName");
		return name;
	}
	
	/**
	 * Find out if the file is to be made executable.
	 * 
	 * @return Value of executable flag.
	 */
	public boolean isExecutable()
	{
		CommonLog.entryExit(CLASS_NAME, "isExecutable");
		return executable;
	}

	/**
	 * Change the data.
	 * 
	 * @param data New data to put into file object.
	 */
	public void setData(byte[] data)
	{
		CommonLog.entry(CLASS_NAME, "setData");
		// Replaces the reference without copying the array. A null value is accepted.
		this.data = data;	
		CommonLog.exit(CLASS_NAME, "setData");
	}
	
	/**
	 * Set the executable flag.
	 * 
	 * @param val New value for executable flag.
	 */
	public void setExecutable(boolean val)
	{
		CommonLog.entry(CLASS_NAME, "setExecutable");
		this.executable = val;	
		CommonLog.exit(CLASS_NAME, "setExecutable");
	}
	
	/**
	 * Set the name of the file.
	 * 
	 * @param val New file name.
	 */
	public void setName(String val)
	{
		CommonLog.entry(CLASS_NAME, "setName");
		this.name = val;	
		CommonLog.exit(CLASS_NAME, "setName");
	}
}

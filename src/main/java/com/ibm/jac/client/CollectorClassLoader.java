package com.ibm.jac.client;

/** 
 * <p>This interface is implemented by classes that load collector classes. It defines a method
 * to get the collector class name.</p> 
 * 
 */
public interface CollectorClassLoader
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	/**
	 * Returns the name of the collector class this loader serves; the interface sets no rule for
	 * null or empty results.
	 */
	public String getCollectorClassName();

}

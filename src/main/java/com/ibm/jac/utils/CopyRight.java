package com.ibm.jac.utils;

/**
 * A holder of constants only, with no state; other classes read its fields directly.
 */
public class CopyRight {

    // Default Constructor
    // - This class is all static methods and members, so there should be no instances.
    private CopyRight() {}

    private static final String revision = "@(#)97  1.2  src/java/com/ibm/jac/utils/CopyRight.java, hc, scm5112, 080212a  6/27/06  09:08:09";

    /**
     * The notices differ only in their year list and in whether the product line follows the
     * opening line; each ends with a newline, so printing adds a blank line after it.
     */
    public static final String COPYRIGHT_2005 = "Licensed Materials - Property of Northwind\n\n" +
    "5799-SCM\n\n" +
    "Copyright Northwind Ltd. 2005 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_2004 = "Licensed Materials - Property of Northwind\n\n" +
    "5799-SCM\n\n" +
    "Copyright Northwind Ltd. 2004 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_2003 = "Licensed Materials - Property of Northwind\n\n" +
    "5799-SCM\n\n" +
    "Copyright Northwind Ltd. 2003 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_2002 = "Licensed Materials - Property of Northwind\n\n" +
    "5799-SCM\n\n" +
    "Copyright Northwind Ltd. 2002 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    /**
     * Constants from here on leave out the product line that the ones above include.
     */
    public static final String COPYRIGHT_2001 = "Licensed Materials - Property of Northwind\n\n" +
    "Copyright Northwind Ltd. 2001 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_20012004 = "Licensed Materials - Property of Northwind\n\n" +
    "Copyright Northwind Ltd. 2001 2004 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_20032004 = "Licensed Materials - Property of Northwind\n\n" +
    "Copyright Northwind Ltd. 2003 2004 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_199820032004 = "Licensed Materials - Property of Northwind\n\n" +
    "Copyright Northwind Ltd. 1998 2003 2004 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_199920032004 = "Licensed Materials - Property of Northwind\n\n" +
    "Copyright Northwind Ltd. 1999 2003 2004 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_200020032004 = "Licensed Materials - Property of Northwind\n\n" +
    "Copyright Northwind Ltd. 2000 2003 2004 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_200120032004 = "Licensed Materials - Property of Northwind\n\n" +
    "Copyright Northwind Ltd. 2001 2003 2004 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_200220032004 = "Licensed Materials - Property of Northwind\n\n" +
    "Copyright Northwind Ltd. 2002 2003 2004 All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    /**
     * These two use a comma-separated year range ending in a period, unlike the space-separated
     * lists above.
     */
    public static final String COPYRIGHT_20032005 = "Licensed Materials - Property of Northwind\n\n" +
    "Copyright Northwind Ltd. 2003, 2005.  All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT_20032006 = "Licensed Materials - Property of Northwind\n\n" +
    "Copyright Northwind Ltd. 2003, 2006.  All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Northwind Ltd.\n";

    public static final String COPYRIGHT = COPYRIGHT_20032006;
    
    // Main
    // - Prints the Copyright.
    public static final void main(String[] args) {
	System.out.println(CopyRight.COPYRIGHT);
    }
}

/*
 * Checked base exception for the winregistry package; NoSuchKeyException and NoSuchValueException
 * extend it, so one catch of this type covers both.
 */
package com.ibm.jac.utils.winregistry;

public class RegistryException
                extends Exception
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";
    private static final String revision
        = " @(#)07  1.2  src/java/com/ibm/jac/utils/winregistry/RegistryException.java, hc, scm5112, 080212a  6/27/06  09:07:56 ";

    /**
     * Fixed serialization version; each subclass declares its own.
     */
    private static final long serialVersionUID = 1L;

    public RegistryException()
    {
        super();
    }

    public RegistryException(String msg)
    {
        super(msg);
    }

}

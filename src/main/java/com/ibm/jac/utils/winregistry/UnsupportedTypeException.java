package com.ibm.jac.utils.winregistry;

/**
 * This exception is thrown when a registry value's type is unsupported by the registry package parser
 */

public class UnsupportedTypeException extends RegistryException {

    public final static String COPYRIGHT =
        "Licensed Materials - Property of Example Corp" + '\n' +
        "\n" + 
        "Copyright Example Corp. 2003, 2006.  All Rights Reserved" + '\n' +
        "\n" + 
        "US Government Users Restricted Rights - Use, duplication or disclosure" + '\n' +
        "restricted by GSA ADP Schedule Contract with Example Corp."+'\n';
    private static final String revision = " @(#)10  1.2  src/java/com/ibm/jac/utils/winregistry/UnsupportedTypeException.java, hc, scm5112, 080212a  6/27/06  09:08:06 ";

    /**
     * Kept fixed so serialized instances remain readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Extends RegistryException, so callers catching RegistryException also receive failures from
     * getByteData and getByteLength.
     */
    public UnsupportedTypeException() {
        super();
    }

    /**
     * Constructs a UnsupportedTypeException with the explanation specified
     * @param s the detail message
     */
    public UnsupportedTypeException(String s) {
        super(s);
    }

}

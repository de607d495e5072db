package com.ibm.jac;

/**
*  IBM Software Configuration Manager, v5.1.1, Build 090512a release
* <P>&nbsp;
*/
public class Version
{
    /**
     * Kept as the class name in string form; nothing shown in this class reads it.
     */
    private final static String CLASS_NAME=Version.class.getName();

    /**
     * Copyright
     */
    public final static String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    /**
     * Revision info
     */
    private static final String revision = " @(#)88  1.22  src/java/com/ibm/jac/Version.in, hc, scm5112, 090422a  4/22/09  05:11:19 ";

    /**
     * Version
     */
    private static final int s_VERSION = 5;
    
    /**
     * Release
     */
    private static final int s_RELEASE = 1;
    
    /**
     * Modification
     */
    private static final int s_MODIFICATION = 1;
    
    /**
     * Fix
     */
    private static final int s_FIX = 55;
    
    /**
     * V.R.M.F
     */
    private static final String s_VRMF = String.valueOf(s_VERSION)
                                        + "."
                                        + String.valueOf(s_RELEASE)
                                        + "."
                                        + String.valueOf(s_MODIFICATION)
                                        + "."
                                        + String.valueOf(s_FIX);

    /**
     * CMVC Info
     */
    private static final String s_CMVCINFO = "090512a";
    
    /**
    * singleton instance
    */
    public static final Version JAC = new Version();

    /**
    * @return <b>int</b> major version
    */
    public int getVersion() {
        // These getters return static values, so every instance, not only JAC, reports the same
        // numbers.
        return s_VERSION;
    }

    /**
    * @return <b>int</b> minor version
    */
    public int getRelease() {
        return s_RELEASE;
    }

    /**
    * @return <b>int</b> modification 
    */
    public int getModification() {
        return s_MODIFICATION;
    }

    /**
    * @return <b>int</b> fix
    */
    public int getFix() {
        return s_FIX;
    }

    /**
    * @return string version.release.modification.fix
    */
    public String getBuildInfo()
    {
        return s_VRMF;
    }

    /**
    * @return string returns the cmvc info
    */
    public String getCMVCInfo()
    {
        return s_CMVCINFO;
    } 

    /**
     * @return <b>string</b> IBM SCM version + cmvc info
     */
    @Override
    public String toString()
    {
        return "IBM SCM v" + getBuildInfo() + " build-" + getCMVCInfo();
    }

    /**
     * Prints to standard error, so a script reading the version must capture stderr rather than
     * stdout.
     */
    public static void main(String[] args)
    {
        System.err.println(JAC);
    }

}

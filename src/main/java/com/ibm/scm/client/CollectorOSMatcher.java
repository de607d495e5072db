package com.ibm.scm.client;

/**
 * Collector OS Matcher
 * 
 * This class is used to fuzzy-match the various Windows platforms.
 *      Windows Server 2003 (Java 5.0) == Windows 2003 (Java 3 and 4)
 */
public class CollectorOSMatcher {
    private static final String CLASS_NAME = CollectorOSMatcher.class.getName();
    
    /**
     * Component Copyright
     */
    public static final String COPYRIGHT = 
            "Licensed Materials - Property of Examplesoft\n\n" +
            "Copyright Examplesoft 2003, 2006" +
            ".  All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Examplesoft.\n";

    /**
     * Revision
     */
    private static final String revision = " @(#)96  1.1  src/java/com/ibm/scm/client/CollectorOSMatcher.java, hc.client, scm5112, 080212a  10/26/07  08:44:59 ";
    
    
    /**
     * Can Collector Run On?
     * 
     * @param osName - the operating system platoform name reported by Java
     * @param supportedOses - the list of operating systems that this collector is built for.
     * 
     * @return true if it is possible for this collector to run on the specified operating system.
     *         false if the collector is explicitly <b>not</b> able to run on the specified operating
     *         system.
     */
    public static boolean canBeRunOn(String osName, String[] supportedOses) {
        // Constant OS Strings from lowercase for comparision
        String j5win2003 = "Windows Server 2003".toLowerCase();
        // Names are lowercased so that comparisons ignore case.
        String j3win2003 = "Windows 2003".toLowerCase();
        String j3win2kUn = "Windows 2000 (unknown)".toLowerCase();
        
        // Are we running on Java 5?
        String javaVer = System.getProperty("java.version");
        boolean isJava5 = false;
        if (javaVer!=null) {
            // The Server 2003 equivalence below applies only when the runtime version starts with
            // "1.5".
            isJava5 = javaVer.startsWith("1.5");
        }
        
        // Convert all of the strings to lowercase to increase the fuzziness of the match
        String curOS = osName.toLowerCase();
        String[] validOses = supportedOses;

        // See if we found a match
        if (validOses.length>0) {
            boolean found = false;
            for (int lcv=0; lcv<validOses.length; lcv++) {
                String collOS = validOses[lcv].toLowerCase();
                
                // First see if we can do a simple equals comparison
                if (collOS.equals(curOS)) {
                    found = true;
                    break;
                }
                
                // Perform a partial match
                // Windows 2000
                // Windows 2000 (unknown)
                // Windows XP
                // Windows Server 2003 {Java 5}
                // Windows 2003 (unknown) {Java 3 and 4}
                if (collOS.equals("windows") && curOS.startsWith("windows")) {
                    found = true;
                    break;
                }
                // Check special case of Java 5
                if (isJava5 && curOS.equals(j5win2003)) {
                    if (collOS.equals(j3win2003) || collOS.equals(j3win2kUn)) {
                        found = true;
                        break;
                    }
                }
            } // for (int lcv=0; lcv<validOses.length; lcv++)
            // A non-empty list with no match means the collector cannot run. For example, "Linux"
            // against {"Windows 2000"} gives false.
            return found;
        } else {
            // The supportedOses is an empty array,
            // so this collector can be run on any OS.
            return true;
        }
        
    }
}

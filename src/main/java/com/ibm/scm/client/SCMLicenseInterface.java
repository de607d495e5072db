package com.ibm.scm.client;

/**<p>Description SCMLicenseInterface is the interface for 
 * methods of the SCM license class.</p>
 */
public interface SCMLicenseInterface {
    
    /** The copyright notice */
    String       COPYRIGHT = "Licensed Materials - Property of Acme Systems\n\nCopyright Acme Systems 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Systems.\n";
    
    

    /**<p> Get the SCM License.</p>
     * 
     * @return  Returns true if the license was acquired, false otherwise.
     */
    boolean getSCMLicense();


    /**<p> Release the SCM license resources.</p>
     * 
     */
    void releaseSCMLicense();
    

}

/*
 * Starts the SCM client on NetWare: a static initializer can add an extension path to the system
 * class loader, the constructor finds the NetWare password and authenticates, and main builds one
 * instance before calling the inherited start. The password is taken from a system property, then
 * the environment, then the client preferences, where a plain value is rewritten Base64-encoded
 * and saved. Authentication loads an authenticator class by name and publishes the outcome in the
 * SCM_NDS_AUTH_STATUS system property. Each NetWare-specific step is skipped when os.name is
 * anything other than NetWare.
 */
package com.ibm.scm.client;

import com.ibm.jac.security.Base64;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class SCMNetwareClient extends SCMClient {


    /** The class name used by the loggers */
    private static final String CLASS_NAME = SCMNetwareClient.class.getName();

    /** The copyright notice */
    public static final String  COPYRIGHT = "Licensed Materials - Property of Acme Systems\n\nCopyright Acme Systems 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Systems.\n";
    
    /** The release level */
    private static final String      revision =       " @(#)34  1.2  src/java/com/ibm/scm/client/SCMNetwareClient.java, hc, scm5112, 080212a  6/27/06  09:07:23";    
    
    
    // When running on NetWare, add the extension given by SCM_NETWARE_EXTENSION
    // to the system class loader.
    static {
        URLClassLoader defaultLoader = (URLClassLoader)ClassLoader.getSystemClassLoader();
        Class defaultLoaderClass = URLClassLoader.class;
        String osName = System.getProperty("os.name");
        if (osName != null && osName.equalsIgnoreCase("NetWare")) {
            String njclv2 = null;
            njclv2 = System.getProperty("SCM_NETWARE_EXTENSION");
            
            // An unset or empty property means no extension is added.
            if (njclv2 != null && !njclv2.equals("")) {
                try {
                    File file = new File(njclv2);
                    URL url = file.toURL();
                    // addURL is protected in URLClassLoader, so it is looked up reflectively and
                    // made accessible; after the invoke, lookups through the system loader can
                    // also search the extension path.
                    Method method = defaultLoaderClass.getDeclaredMethod("addURL", new Class[]{URL.class});
                    method.setAccessible(true);
                    method.invoke(defaultLoader, new Object[]{url});
                } catch(Throwable t) {
                    // Any failure building the URL or calling addURL is only traced, and class
                    // initialisation continues without the extension.
                    CommonLog.stackTrace(traceLogger, t , CLASS_NAME, "Client");
                }
            }
        }
    }

    
    /**<p> The constructor for the SCMNetwareClient class.</p>
     */
    public SCMNetwareClient() {
        
        CommonLog.entry(traceLogger, CLASS_NAME, "SCMNetwareClient");
        
        // Only authenticate when running on NetWare
        String osName = System.getProperty("os.name");
        if (osName != null && osName.equalsIgnoreCase("NetWare")) {

            // Path of the preferences file, written only when a plain password has to be stored
            // back encoded.
            String clientPrefName = rootDir + File.separator + "client.pref";
            String userContext = prefs.get(ClientPref.NETWARE_USERCONTEXT);
        
            // Check if a password exists either in the java property, the environment or in the client pref
            String userPassword = System.getProperty("SCM_NETWARE_PASSWORD", System.getenv("SCM_NETWARE_PASSWORD"));
            // Erase the password as soon as we have it
            System.setProperty("SCM_NETWARE_PASSWORD", "");
        
            // Preferences are consulted only when neither earlier source gave a non-empty
            // password; a null or empty stored value is passed on unchanged.
            if (userPassword == null || userPassword.equals("")) {
                userPassword = prefs.get(ClientPref.NETWARE_USERPASSWORD);
            
                // Check if the userPassword is base64 encoded
                if (userPassword != null && !userPassword.equals("")) {
                    // A value starting with this marker is treated as output of the encoding
                    // branch below, which Base64-encodes "###" followed by the password.
                    if (userPassword.startsWith("IyMj")) {
                        // The password is encoded, so decode it.
                        userPassword = Base64.decodeToString(userPassword);
                        // Drops the three "###" characters added at encode time. Example: a stored
                        // plain "pw" is saved as the encoding of "###pw"; on a later run decoding
                        // yields "###pw" and substring(3) yields "pw".
                        userPassword = userPassword.substring(3);
                    } else {
                        // The password is not base64 encoded.  We need to encode it
                        // for future use.
                        String encodedPassword = Base64.encodeString("###" + userPassword, false);
                        prefs.put(ClientPref.NETWARE_USERPASSWORD, encodedPassword);
                        try {
                            // A failed save is logged but not fatal: the plain password is still
                            // used for this run, and encoding is attempted again on the next
                            // start.
                            prefs.store(new FileOutputStream(clientPrefName));
                        } catch (IOException e) {
                            CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "SCMClient()", "HCVNR0004E", 
                                    "com.ibm.jac.msg.ClientMessages", new Object[] { clientPrefName, e.getMessage() });   
                            CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "SCMClient()");
                        }                    
                        
                    }
                }
            }
            
            // Runs even when userPassword is null or empty; the boolean result is discarded,
            // leaving only the status property set inside.
            authenticateToNetwareServer(userContext, userPassword);
            
        }

        CommonLog.exit(traceLogger, CLASS_NAME, "SCMNetwareClient");
    } // End SCMNetwareClient
    
    /**<p> Authenticate to the Netware server.</p>
     * 
    * @param  userContext   The user's full context
    * @param  userPassword  The user's password
    * @return  Returns true if authentication is successful, false otherwise.
    */
    public boolean authenticateToNetwareServer(
            String userContext, String userPassword) {
        
        CommonLog.entry(traceLogger, CLASS_NAME, 
                        "authenticateToNetwareServer(String, String)");
        
        // Stays false when not on NetWare, and then the status property is left untouched.
        boolean rc = false;
        
        String osName = System.getProperty("os.name");
        if (osName != null && osName.equalsIgnoreCase("NetWare")) {
        
            log("Authenticating to Netware server");
        
            ClientAuthenticator authenticator = null;
            String authenticatorName = "com.ibm.scm.client.NetwareAuthenticator";

            try {
                // Because the class is loaded by name, it is needed only at run time; any
                // Throwable, including a missing class, goes to the catch below.
                authenticator = (ClientAuthenticator)Class.forName(authenticatorName).newInstance();
                authenticator.init();
            
            } catch(Throwable e) {

                // If newInstance succeeds but init throws, authenticator is already non-null, so
                // the authenticate call below still runs and its outcome overwrites this FAILURE.
                System.setProperty("SCM_NDS_AUTH_STATUS", "FAILURE");
                log("####################################################");
                log("##### Failure initializing Netware Authentication #####");
                log("####################################################");

                log(e.toString());
                CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "SCMClient");
                CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "SCMClient()", 
                                     "HCVNR0032E", "com.ibm.jac.msg.ClientMessages", new Object[]{e.toString()});
            }
            
            if (authenticator != null) {
                // The authenticator's result alone decides which status value and log banner
                // follow.
                rc = authenticator.authenticate(userContext, userPassword);
            
                if (rc) {
                    System.setProperty("SCM_NDS_AUTH_STATUS", "SUCCESS");
                    log("###########################################");
                    log("##### Netware authentication complete #####");
                    log("###########################################");
                } else {
                    System.setProperty("SCM_NDS_AUTH_STATUS", "FAILURE");
                    log("####################################################");
                    log("##### Failure authenticating to Netware server #####");
                    log("####################################################");
                    CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "SCMClient()", "HCVNR0031E", 
                                         "com.ibm.jac.msg.ClientMessages", null);
                }
            }
        }
         
        CommonLog.exit(traceLogger, CLASS_NAME, "authenticateToNetwareServer(String, String)");
         
        return rc;
    } // End authenticateToNetwareServer
    
    
    /**<p> The main method for the SCM client.</p>
     * 
     * @param  args The arguments
     * 
     */
    public static void main(String args[]) {
        
        CommonLog.entry(traceLogger, CLASS_NAME, "main(String[]");       
        
        // The instance is not kept; constructing it is what performs the NetWare authentication
        // before start runs.
        new SCMNetwareClient();

        try {
            // Exceptions from start are only traced, after which main returns normally.
            SCMNetwareClient.start();
        } catch(Exception e) {
            CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "main(String[])");            
        }

        CommonLog.exit(traceLogger, CLASS_NAME, "main(String[]");
    } // End main(String[] args)


} // End SCMNetwareClient

/*
 * Acquires a basic license from the application license toolkit, releases it later, and logs an
 * informational or error message for each toolkit status. The constructor must run first, because
 * it assigns the static trace and message loggers that both methods write to. getSCMLicense
 * requests the license, stores the handle in a static field and marks success on the instance, and
 * releaseSCMLicense frees that handle only if this instance marked success. getSCMLicense returns
 * false only when the toolkit throws an exception outside the single return/status pair it
 * tolerates.
 */
package com.ibm.scm.client;

import com.ibm.it.rome.xslm.Exceptions.ITLMException;
import com.ibm.it.rome.xslm.ITLMApplicationLicense;
import com.ibm.it.rome.xslm.ITLMApplicationToolkit;
import com.ibm.it.rome.xslm.ITLMConstants;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**<p>Description SCMLicense is used to use and release the
 * SCM license.</p>
 */
public class SCMLicense implements SCMLicenseInterface {
    /** The class name used by the loggers */
    private static final String      CLASS_NAME = SCMLicense.class.getName();
    
    /** The copyright notice */
    public static final String       COPYRIGHT = "Licensed Materials - Property of Acme Systems\n\nCopyright Acme Systems 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Systems.\n";
    
    /** The release level */
    private static final String      revision =       " @(#)32  1.2  src/java/com/ibm/scm/client/SCMLicense.java, hc, scm5112, 080212a  6/27/06  09:07:17";    

    /** The trace logger */
    public static PDLogger           traceLogger;

    /** The message logger */
    public static PDLogger           msgLogger;

    /**
     * Shared by all instances, so the most recent successful request overwrites any earlier
     * handle.
     */
    private static ITLMApplicationLicense scmLicense;
    
    /**
     * Per-instance flag, set as soon as requestBasicLicense returns and before its status is read,
     * so a returned license is released whatever status it carries.
     */
    private boolean                  scmLicenseObtained = false;
    
    
    /**<p> The constructor for the SCMLicense class.</p>
     */
    public SCMLicense()  {

        // The loggers are static, so each construction reassigns them for every instance;
        // getSCMLicense and releaseSCMLicense use them unguarded and so rely on a constructor
        // having run.
        CommonLog.setLoggers("scmClientLogger.trc", "scmClientLogger.msg");
        traceLogger = CommonLog.getTraceLogger("scmClientLogger.trc");
        msgLogger = CommonLog.getMessageLogger("scmClientLogger.msg");
        
        CommonLog.entry(traceLogger, CLASS_NAME, "SCMLicense");
        
    } // End SCMLicense

    
    /**<p> Get the SCM License.</p>
     * 
     * @return  Returns true if the license was acquired, false otherwise.
     */
    public boolean getSCMLicense() {
        
        CommonLog.entry(traceLogger, CLASS_NAME, "getSCMLicense()");
        // Starts true and is cleared in one branch only, so a failure caught by the outer handler
        // (for example creating the toolkit) still returns true.
        boolean rc = true;
       
        try {
                                            // Get an ITLMApplicationToolkit object.
            ITLMApplicationToolkit applicationToolkit = ITLMApplicationToolkit.getInstance("itlm.trace",
                                                                                           "itlm.log",
                                                                                           3000);
                
                                            // Set up the bytes[] containing data for the requestBasicLicense call.
            byte[] proudctID = {(byte)0xf5, (byte)0xf7, (byte)0xf2, (byte)0xf4, (byte)0xc6, (byte)0xf8, (byte)0xf2, (byte)0x40};
            // Each identifier is a fixed eight-byte value handed to the toolkit unchanged.
            byte[] versionID = {(byte)0xf5, (byte)0x4B, (byte)0xf1, (byte)0x40, (byte)0x40, (byte)0x40, (byte)0x40, (byte)0x40};
            byte[] featureID = {(byte)0xC3, (byte)0xC3, (byte)0xf0, (byte)0xf0, (byte)0xf1, (byte)0xf4, (byte)0xf3, (byte)0xf8};
            // The inner try separates toolkit rejections (ITLMException) from any other failure,
            // which falls to the outer catch.
            try {
                // call requestBasicLicense in a try block in case an ITLMException occurs 
                scmLicense = applicationToolkit.requestBasicLicense(ITLMConstants.IBM_PUBLISHER_UUID,
                                                                    proudctID, versionID, featureID, null);
                scmLicenseObtained = true;
                // Each listed status logs its own INFO message; any other status logs nothing and
                // the method still returns true.
                int itlm_status = scmLicense.getStatus();
                switch (itlm_status) {
                    case 0:
                        CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "SCMClient()",
                                             "HCVNR0045I", "com.ibm.jac.msg.ClientMessages");
                        break;

                    case 65537:
                        CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "SCMClient()",
                                             "HCVNR0046I", "com.ibm.jac.msg.ClientMessages");
                        break;
 
                    case 65538:
                        CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "SCMClient()",
                                             "HCVNR0047I", "com.ibm.jac.msg.ClientMessages");
                        break;

                    case 65539:
                        CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "SCMClient()",
                                             "HCVNR0048I", "com.ibm.jac.msg.ClientMessages");
                        break;

                    case 65540:
                        CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "SCMClient()",
                                             "HCVNR0049I", "com.ibm.jac.msg.ClientMessages");
                        break;

                    case 65541:
                        CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "SCMClient()",
                                             "HCVNR0050I", "com.ibm.jac.msg.ClientMessages");
                        break;

                    case 65542:
                        CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "SCMClient()",
                                             "HCVNR0051I", "com.ibm.jac.msg.ClientMessages");
                        break;

                    case 65543:
                        CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "SCMClient()",
                                             "HCVNR0052I", "com.ibm.jac.msg.ClientMessages");
                        break;
                }
            } catch (ITLMException itlm_e2) {
                String itlm_msg = itlm_e2.getMessage();
                int itlm_return = itlm_e2.getReturnValue();
                int itlm_exstatus = itlm_e2.getStatus();

                // Only return value 1 together with status 65547 is logged as an error without
                // clearing rc, so the caller carries on as licensed while scmLicenseObtained stays
                // false and a later release does nothing.
                if (itlm_return == 1 && itlm_exstatus == 65547) {
                    CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "SCMClient()",
                            "HCVNR0053E", "com.ibm.jac.msg.ClientMessages");
                } else {
                    rc = false;
                    
                    // Every other rejection logs a generic fatal message with the exception text,
                    // then a second fatal message if the status is one of the three listed below.
                    CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "SCMClient()",
                            "HCVNR0042E", "com.ibm.jac.msg.ClientMessages", new Object[]{itlm_msg});

                    switch (itlm_exstatus) {
                        case 65544:
                            CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "SCMClient()",
                                                 "HCVNR0054E", "com.ibm.jac.msg.ClientMessages");
                        break;

                        case 65545:
                            CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "SCMClient()",
                                                 "HCVNR0055E", "com.ibm.jac.msg.ClientMessages");
                            break;

                        case 65546:
                            CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "SCMClient()",
                                                 "HCVNR0056E", "com.ibm.jac.msg.ClientMessages");
                            break;
                    }
                }
            }
        } catch (Exception itlm_e1) {
            // Catches failures outside the license request itself, such as getInstance, logging
            // only the message text; rc is left unchanged.
            CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "SCMClient()",
                                 "HCVNR0044E", "com.ibm.jac.msg.ClientMessages", new Object[]{itlm_e1.getMessage()});
        }
        CommonLog.exit(traceLogger, CLASS_NAME, "getSCMLicense()");
        return rc;
    }


    /**<p> Release the SCM license resources.</p>
     * 
     */
    public void releaseSCMLicense() {
        CommonLog.entry(traceLogger, CLASS_NAME, "releaseSCMLicense()");
        // Guards against releasing when no license came back; because the flag is per instance,
        // release must be called on the same instance that obtained the license.
        if (scmLicenseObtained) {
            scmLicense.release();
        }
        CommonLog.exit(traceLogger, CLASS_NAME, "releaseSCMLicense()");
    }
}

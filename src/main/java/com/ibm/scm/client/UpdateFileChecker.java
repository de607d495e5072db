package com.ibm.scm.client;

import com.ibm.jac.security.SCMSha1Digest;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The UpdateFileChecker is responsible for determining if any of the local
 * files differ from the version required by the manifest.
 */
public class UpdateFileChecker {

    /**
     * private constant for the UNKNOWN_LINUX OS
     */
    private static final String UNKNOWN_LINUX = "UNKNOWN_LINUX";

    /**
     * class name for tracing purposes.
     */
    private static final String CLASS_NAME = UpdateFileChecker.class.getName();
    /**
     * statement for COPYRIGHT.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";
    /**
     * Revision.
     */
    private static final String revision = "@(#)42  1.4  src/java/com/ibm/scm/client/UpdateFileChecker.java, hc, scm5112, 080617a  6/13/08  04:43:31";
    /**
     * String Representing the OS of the client, set to a value statically so it
     * doesnt need to bne calculated each and every time.
     */
    private static String OS = "";

    /**
     * Static block which initializes the OS string so it doesn't need to be
     * calculated every time an update file is to be checked
     */
    static {
        // Defaults to "undef" when unset, which matches no prefix and yields UNKNOWN.
        String os = System.getProperty("os.name", "undef");
        String arch = System.getProperty("os.arch", "undef");
        Client.log("Java Reported OS '" + os + "' Arch '" + arch + "'");
        // Names are compared in lower case. "hp" covers names such as "HP-UX", and any name ending
        // in 390 maps to 390L.
        if (os.toLowerCase().startsWith("windows"))
            OS = "WIN";
        else if (os.toLowerCase().startsWith("linux")) {
            // Only x86 and ppc prefixes are known. For example, "x86_64" gives X86L while "amd64"
            // gives UNKNOWN_LINUX, which still accepts .UNIX files.
            if (arch.toLowerCase().startsWith("x86"))
                OS = "X86L";
            else if (arch.toLowerCase().startsWith("ppc"))
                OS = "PPCL";
            else {
                Client.log("ERROR: Unknown Linux platform");
                OS = UNKNOWN_LINUX;
                CommonLog.logMessage(Level.ERROR, CLASS_NAME, "UpdateManager-static_block",
                            "UnknownPlatform", "com.ibm.jac.msg.ClientLabels", new Object[] { os, arch });
            }
        } else if (os.toLowerCase().startsWith("solaris") || os.toLowerCase().startsWith("sunos"))
            OS = "SOL";
        else if (os.toLowerCase().startsWith("hp"))
            OS  = "HPUX";
        else if (os.toLowerCase().startsWith("aix"))
            OS = "AIX";
        else if (os.toLowerCase().startsWith("os/390") || os.toLowerCase().endsWith("390"))
            OS = "390L";
        else if (os.toLowerCase().startsWith("netware"))
            OS = "NETWARE";
        else {
            Client.log("ERROR: Unknown platform");
            OS = "UNKNOWN";
            CommonLog.logMessage(Level.ERROR, CLASS_NAME, "UpdateManager-static_block",
                        "UnknownPlatform", "com.ibm.jac.msg.ClientLabels", new Object[] { os, arch });
        }
        Client.log("Calculated OS '" + OS + "' Arch '" + arch + "'");
    }

    /**
     * Build the list of files that need to be updated for a byte[] manifest.
     * 
     * @param manifestData byte[]
     * @param clientHomeDir client home directory
     * @return ArrayList of files keys (i.e. filenames from the manifest) that
     *         need to be updated.
     * @throws IOException if error reading manifest
     */
    public static ArrayList generateUpdateList(byte[] manifestData, String clientHomeDir) throws IOException {
        // Null manifest data returns an empty list rather than throwing.
        ArrayList filesToUpdate = new ArrayList();
        if (manifestData != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(manifestData);
            // A malformed manifest throws IOException to the caller.
            Manifest manifest = new Manifest(bais);
            if (manifest != null) {
                filesToUpdate = UpdateFileChecker.generateUpdateList(manifest, clientHomeDir);
            }
        }
        return filesToUpdate;
    }
    /**
     * Build the list of files that need to be updated
     * 
     * @param manifest Manifest of files needing updating
     * @param clientHomeDir client home directory
     * @return ArrayList of file names (i.e. keys from the manifest) that
     *         need to be updated.
     * @throws IOException if error reading manifest
     */
    public static ArrayList generateUpdateList(Manifest manifest, String clientHomeDir) throws IOException {
        ArrayList filesToUpdate = new ArrayList();
        // getEntries holds only the per-file sections; the main attributes are never checked.
        Map map = manifest.getEntries();

        Iterator elements = map.keySet().iterator();
        String element = null;
        while (elements.hasNext()) {
            element = (String) elements.next();
            
            if ( element == null ) 
                continue;

            // The filters run in this order, and each skip is logged.
            if (!entryIsForThisOS(element)) { // skip entries for other platforms
                Client.log("Update skipping " + element);
                continue;
            }

            if (entryIsInstaller(element)) { // don't ever update the installer
                Client.log("Update skipping " + element);
                continue;
            }

            // Checked on the raw entry name, before the deferred/ mapping below adds its own "..".
            if (entryLeavesBase(element)) { // entry must stay inside its install folder
                Client.log("Update skipping " + element);
                continue;
            }

            Attributes attributes = (Attributes) map.get(element);
            if (attributes == null)
                continue;
            // Entries without attributes or a SHA1-Digest are skipped without logging.
            String sha1_hash = attributes.getValue("SHA1-Digest");

            if (sha1_hash == null)
                continue;

            String installedFile = null;
            // A "deferred/" entry lives beside the client home directory. With home /opt/c,
            // "deferred/lib/a.jar" maps to /opt/c/../lib/a.jar; other entries resolve inside the
            // home.
            if (element.startsWith("deferred/"))
                installedFile = new String(clientHomeDir + File.separator + ".." + File.separator + element.substring("deferred/".length()));
            else
                installedFile = new String(clientHomeDir + File.separator + element);

            try {
                SCMSha1Digest sha1 = new SCMSha1Digest("SHA1");
                sha1.reset();
                sha1.readFile(installedFile);

                // The list collects manifest keys, not local paths.
                if (!sha1.equals(sha1_hash)) {
                    Client.log("Live update: " + installedFile + " needs to be updated.");
                    CommonLog.logMessage(Level.DEBUG_MIN, CLASS_NAME,
                                "isUpdateRequired", "localFileDifferent", "com.ibm.jac.msg.ClientLabels", new Object[] { installedFile });
                    filesToUpdate.add(element);
                } else {
                    Client.log("Live update: " + installedFile + " is up to date.");
                }
            } catch (NoSuchAlgorithmException e) {
                CommonLog.stackTrace(e, CLASS_NAME, "isUpdateRequired");
                // Ends the scan, and the files collected so far are returned. Other IOExceptions
                // propagate to the caller.
                break;
            } catch (FileNotFoundException e) {
                // A missing local file is queued the same way as a changed one.
                Client.log("Live update: " + installedFile + " needs to be installed.");
                CommonLog.logMessage(Level.DEBUG_MIN, CLASS_NAME,
                            "isUpdateRequired", "localFileMissing", "com.ibm.jac.msg.ClientLabels", new Object[] { installedFile });
                filesToUpdate.add(element);
            }
        }
        return filesToUpdate;
    }

    /**
     * Helper method to determine if the entry refers to a parent folder.
     * 
     * @param entry String
     * @return boolean true if the entry contains a ".." path segment.
     */
    private static boolean entryLeavesBase(String entry) {
        // Splits on both / and \, and only a whole ".." segment counts. "lib/../x" and "lib\..\x"
        // leave the base; "lib/a..b" does not.
        String[] segments = entry.split("[/\\\\]");
        for (int i = 0; i < segments.length; i++) {
            if ("..".equals(segments[i]))
                return true;
        }
        return false;
    }

    /**
     * Helper method to determine if the entry is an installer or not.
     * 
     * @param entry String
     * @return boolean true if the entry is for an installer.
     */
    private static boolean entryIsInstaller(String entry) {
        boolean installerEntry = false;
        // These are suffix matches, so any path ending with these names is excluded.
        if (entry.endsWith("ClientUpdateInstallerClassName"))
            installerEntry = true;
        if (entry.endsWith("installer/updateInstaller.jar"))
            installerEntry = true;

        return installerEntry;
    }

    /**
     * Helper method to determine if the entry is for this OS.
     * 
     * @param element String
     * @return boolean
     */
    private static boolean entryIsForThisOS(String element) {
        boolean isForThisOS = true;

        // The first matching suffix decides. Suffixes are case-sensitive except .exe and .bat.
        // .UNIX matches every Unix-like value including UNKNOWN_LINUX, but not UNKNOWN, WIN or
        // NETWARE.
        if (element.endsWith(".UNIX")) {
            if (OS.equals("AIX") ||
                        OS.equals("SOL") ||
                        OS.equals("HPUX") ||
                        OS.equals("PPCL") ||
                        OS.equals("X86L") ||
                        OS.equals("390L") ||
                        OS.equals(UNKNOWN_LINUX))
                isForThisOS = true;
            else
                isForThisOS = false;
        } else if (element.endsWith(".SOL")) {
            if (OS.equals("SOL"))
                isForThisOS = true;
            else
                isForThisOS = false;

        } else if (element.endsWith(".HPUX")) {
            if (OS.equals("HPUX"))
                isForThisOS = true;
            else
                isForThisOS = false;

        } else if (element.endsWith(".AIX")) {
            if (OS.equals("AIX"))
                isForThisOS = true;
            else
                isForThisOS = false;

        } else if (element.endsWith(".PPCL")) {
            if (OS.equals("PPCL"))
                isForThisOS = true;
            else
                isForThisOS = false;

        } else if (element.endsWith(".X86L")) {
            if (OS.equals("X86L"))
                isForThisOS = true;
            else
                isForThisOS = false;

        } else if (element.endsWith(".390L")) {
            if (OS.equals("390L"))
                isForThisOS = true;
            else
                isForThisOS = false;

        } else
        // Windows files
        if (element.endsWith(".WIN") ||
                    element.toLowerCase().endsWith(".exe") ||
        			element.toLowerCase().endsWith(".bat")) {
            if (OS.equals("WIN"))
                isForThisOS = true;
            else
                isForThisOS = false;
        } else if (element.endsWith(".NETWARE")) {
        	        if (OS.equals("NETWARE"))
        	            isForThisOS = true;
        	        else
        	            isForThisOS = false;
        } else
            isForThisOS = true; // Not OS specific, must be common file
        return isForThisOS;
    }

}

/*
 * Installs a client policy archive into a client install directory. main checks that exactly one
 * argument names a readable zip holding the schedule entry, pauses five seconds, reads the target
 * directory from a system property and calls deploy. deploy streams the archive once, handing each
 * Collectors entry to CollectorUtils.installCollector and copying each Schedules entry to a fixed
 * schedule file, with getBytes reading the current entry's bytes. Verification errors surface as
 * ClientPolicyException and exit with code 2, failures inside deploy come back as RuntimeException
 * and also exit with 2, and a wrong argument count prints usage and exits with 1.
 */
package com.ibm.scm.nac.cpfutils;

import com.ibm.jac.JACException;
import com.ibm.jac.JACFile;
import com.ibm.jac.utils.CommonLog;
import com.ibm.scm.client.CollectorUtils;
import com.ibm.scm.utils.DefaultableResourceBundle;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * A tool that deploys a SCM client side policy (cpf/zip) file onto the file system.
 */
public class ClientPolicyDeployer {
    
    /** 
     * The class name.
     */
    private static final String CLASS_NAME =
        ClientPolicyDeployer.class.getName();
    
    /** 
     * Copyright notice string.
     */
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n" +
            "\n" +
            "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" + 
            "\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n"; 
    
    /**
     * Identity
     */
    private static final String revision = " @(#)36  1.2  src/java/com/ibm/scm/nac/cpfutils/ClientPolicyDeployer.java, hc, scm5112, 080212a  6/27/06  09:00:27";
    
    /**
     * The current locale.
     */
    private Locale locale = Locale.getDefault();

    /**
     * The message resource bundle.
     */
    private DefaultableResourceBundle msgs =
        DefaultableResourceBundle.getBundle("com.ibm.jac.msg.CommonMessages", locale);

    /** The labels resource bundle */
    private DefaultableResourceBundle labels = 
        DefaultableResourceBundle.getBundle("com.ibm.jac.msg.CommonLabels", locale);

    /**
     * Loads the trace and log files.
     */
    static {
        // Runs once when the class is initialized, so logging is configured before the
        // constructor, main or any other method runs.
        CommonLog.setLoggers("scmScmcliLogger.trc", "scmScmcliLogger.msg");
    }
    
    /**
     * Constructor.
     */
    public ClientPolicyDeployer() {
    }
    
    /**
     * Verify that the input file exists and is a SCM client policy file.
     * @param name
     * @throws ClientPolicyException
     * @throws IOException
     */
    public void verifyInputFile(String name) throws ClientPolicyException, IOException {
        File file = new File(name); 
        
        // The checks run in order so the message names the first problem found: missing, then
        // unreadable, then not a client policy.
        if(!file.exists()) {
            throw new ClientPolicyException(msgs.getFormattedString("fileNotFound", "{0} not found", name));
        }
        
        if(!file.canRead()) {
            throw new ClientPolicyException(msgs.getFormattedString("cannotReadFile", "Cannot read {0}", name));
        }

        try {
            // Opening as a ZipFile rejects non-zip input with ZipException, which is caught below
            // and reported with the same message as a zip lacking the schedule entry.
            ZipFile zFile = new ZipFile(file);
            // The only mark of a client policy is the Schedules/posture.sch entry; no other
            // entries are checked here.
            if(zFile.getEntry(ClientPolicyConstants.ZIP_ENTRY_SCHEDULES + "/" + ClientPolicyConstants.SCHEDULE_NAME) == null) {
                throw new ClientPolicyException(msgs.getFormattedString("notSCMClientPolicyFile", "{0} does not appear to be a SCM client policy file", name));            
            } else {
                zFile.close();
            }

        } catch(ZipException ze) {
            throw new ClientPolicyException(msgs.getFormattedString("notSCMClientPolicyFile", "{0} does not appear to be a SCM client policy file", name));            
        }
    }
    
    /**
     * This method deploys the client-side collectors.
     * @param targetDir
     * @param filename
     */
    public void deploy(String targetDir, String filename) {
    	ZipInputStream zin = null;
        
        try {
            // A ZipInputStream reads entries in stored order, so each entry's bytes must be
            // consumed by getBytes before getNextEntry moves on.
            zin = new ZipInputStream(new FileInputStream(filename));
            ZipEntry entry = null;  
            while((entry = zin.getNextEntry()) != null) {
                String name = entry.getName();
                // Matches by prefix only, so any entry name beginning with Collectors, with or
                // without a following slash, lands in this branch.
                if(name.startsWith(ClientPolicyConstants.ZIP_ENTRY_COLLECTORS)) {
                    // Drops the prefix and one separator character: Collectors/Foo.jar gives the
                    // name Foo.jar that is passed to JACFile.
                    String cname = name.substring(ClientPolicyConstants.ZIP_ENTRY_COLLECTORS.length() + 1);
                   
                    JACFile file = new JACFile(cname, getBytes(zin));
                    CollectorUtils.installCollector(targetDir, file);
                } else if(name.startsWith(ClientPolicyConstants.ZIP_ENTRY_SCHEDULES)) {
                    // Every Schedules entry is written to the same path,
                    // targetDir/schedules/posture.sch, so if there are several such entries the
                    // last one wins.
                    File scheduleFile = new File(targetDir + File.separator + ClientPolicyConstants.SCHEDULES_DIRECTORY + 
                            File.separator + ClientPolicyConstants.SCHEDULE_NAME);
                    // Creates the schedules directory on first use; without it FileOutputStream
                    // would fail with FileNotFoundException.
                    if(!scheduleFile.getParentFile().exists()) {
                        scheduleFile.getParentFile().mkdirs();
                    }
                    OutputStream outfile = new BufferedOutputStream(new FileOutputStream(scheduleFile));
                    outfile.write(getBytes(zin));
                    
                    outfile.flush();
                    outfile.close();
                }
            }
            
            System.out.println(labels.getString("complete", "Complete"));
            
        } catch(FileNotFoundException fnfe) {
            // Checked failures are printed and then wrapped in RuntimeException, so deploy
            // declares no exceptions and callers see them as unchecked.
            fnfe.printStackTrace();
            throw new RuntimeException(fnfe);
        } catch(IOException ioe) {
            ioe.printStackTrace();
            throw new RuntimeException(ioe);
        } catch(JACException je) {
        	je.printStackTrace();
        	throw new RuntimeException(je);
        } finally {
            // Closing the input in finally runs on both success and failure; a close error is
            // swallowed so it cannot replace the original exception.
            if(zin != null) {
                try {
                    zin.close();
                } catch(Exception e) {

                }
            }
        }
    }

    /**
     * Reads the bytes of the current zip entry.
     * @param zin
     * @return the entry's bytes
     * @throws IOException
     */
    private byte[] getBytes(ZipInputStream zin) throws IOException {
        byte[] bytes = null;
        byte[] buf = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        try {
           // ZipInputStream.available returns 0 once the current entry's data is exhausted, so
           // this loop reads exactly one entry; an empty entry yields an empty array.
           while(zin.available() >= 1) {
                int s = zin.read(buf);
                if(s > 0) {
                    baos.write(buf, 0, s);
                }
            }

            bytes = baos.toByteArray();
        } finally {
            try { baos.close(); } catch(Exception e) {}
        }
        return bytes;
    }
    
    /**
     * Examine the install directory for the client.
     * @return the client install directory
     * @throws ClientPolicyException 
     */
    public String getClientInstDir() throws ClientPolicyException {
    	// Reads a JVM system property of that name, so the value must be supplied as a system
    	// property, for example with -D; a missing value throws ClientPolicyException.
    	String instDir = System.getProperty(ClientPolicyConstants.SCM_CLIENT_INST_DIR_VARIABLE);
    	if(instDir == null) 
    		throw new ClientPolicyException(msgs.getFormattedString("environmentVariableNotSet", "Environment variable {0} not set, cannot deploy", ClientPolicyConstants.SCM_CLIENT_INST_DIR_VARIABLE));
    	return instDir;
    }
    
    /**
     * Print the usage for this program.
     */
    private void printUsage(){
        //Command Line Usage 	
        System.err.println( "Usage: installcpf [-disassociate][-restart] <inputfile>");
        System.err.println();
    }

    public static void main(String argv[]) {
        ClientPolicyDeployer deployer = new ClientPolicyDeployer();
        
        String inputFileName = null;
        String outputFileName = null;
               
        // Exactly one argument, the policy file path, is accepted; any other count prints usage
        // and exits with 1.
        if(argv.length == 1) {
            try {
                deployer.verifyInputFile(argv[0]);
         
                // Sleep for 5 seconds
                try {
                    // Pauses five seconds between verifying the file and deploying it; an
                    // interrupt only ends the pause early.
                    Thread.sleep(5000L);
                } catch (InterruptedException e1) { }

                String targetDir = deployer.getClientInstDir();
                deployer.deploy(targetDir, argv[0]);
                // Exit codes: 0 after deploy returns, and 2 for a ClientPolicyException or any
                // other exception, including the RuntimeException that deploy throws.
                System.exit(0);

            } catch(ClientPolicyException cpe) {            
                System.err.println(cpe.getMessage());
                System.exit(2);
                
            } catch(Exception e) {
                e.printStackTrace();
                System.exit(2);
            }
        } else {
            deployer.printUsage();
            System.exit(1);
        }
        
         System.exit(4);
    }
}

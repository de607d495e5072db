package com.ibm.scm.nac.cpfutils;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorInstance;
import com.ibm.jac.JACSchedule;
import com.ibm.jac.SCMPacket;
import com.ibm.jac.security.ByteClassLoader;
import com.ibm.jac.utils.CommonLog;
import com.ibm.scm.client.SCMClientMessage;
import com.ibm.scm.common.ByteObfuscater;
import com.ibm.scm.common.ClientCollectorInstance;
import com.ibm.scm.utils.DefaultableResourceBundle;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A tool that converts a server side SCM policy (pol) file into a SCM client side policy (cpf/zip) file.
 */
public class ClientPolicyCreator {
    
    /** 
     * The class name.
     */
    private static final String CLASS_NAME =
        ClientPolicyCreator.class.getName();
    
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
    private static final String revision = " @(#)35  1.2  src/java/com/ibm/scm/nac/cpfutils/ClientPolicyCreator.java, hc, scm5112, 080212a  6/27/06  08:59:07";
    
    /**
     * The pol file
     */
    private ZipFile zip;
    
    /**
     * A mapping of collector names to versions for caching
     */
    private Map colVersionMap;
    
    /**
     * The output zip 
     */
    private ZipOutputStream zout;
    
    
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
        // Runs once when the class is loaded, so CommonLog writes to these trace and message files
        // before main or any instance runs.
        CommonLog.setLoggers("scmScmcliLogger.trc", "scmScmcliLogger.msg");
    }
    
    /**
     * Constructor.
     */
    public ClientPolicyCreator() {
        // The version cache lives as long as this instance, so converting several files with one
        // tool loads each collector class name only once.
        colVersionMap = new HashMap();
    }
    
    /**
     * Verify that the input file exists and is a SCM policy file.
     * @param name
     * @throws ClientPolicyException
     * @throws IOException
     */
    public void verifyInputFile(String name) throws ClientPolicyException, IOException {
        File file = new File(name); 
        
        if(!file.exists()) {
            throw new ClientPolicyException(msgs.getFormattedString("fileNotFound", "{0} not found", name));
        }
        
        // Existence is checked before readability so a missing file gets the more specific "not
        // found" message.
        if(!file.canRead()) {
            throw new ClientPolicyException(msgs.getFormattedString("cannotReadFile", "Cannot read {0}", name));
        }

        try {
            // A policy file is any zip holding a top-level "name" entry; a file that is not a zip
            // at all gets the same message through the ZipException handler below.
            ZipFile zFile = new ZipFile(file);
            if(zFile.getEntry(ClientPolicyConstants.ZIP_ENTRY_POLICY_NAME) == null) {
                throw new ClientPolicyException(msgs.getFormattedString("notSCMPolicyFile", "{0} does not appear to be a SCM policy file", name));            
            } else {
                zFile.close();
            }

        } catch(ZipException ze) {
            throw new ClientPolicyException(msgs.getFormattedString("notSCMPolicyFile", "{0} does not appear to be a SCM policy file", name));            
        }
    }
    
    /**
     * Verify that the output file location is available (writable if existing)
     * @param name
     * @throws ClientPolicyException
     */
    public void verifyOutputFile(String name) throws ClientPolicyException {
        File file = new File(name); 
        
        // A path that does not exist yet is accepted; only an existing path has to be a writable
        // regular file.
        if(file.exists()) {
            if(!file.isFile() || !file.canWrite()) {
                throw new ClientPolicyException(msgs.getFormattedString("cannotWriteFile", "Cannot write to {0}", name));
            }
        }
    }
    
    /**
     * Create a default output filename based of the input filename.
     * @param inputName
     * @return String the default output filename
     */
    public String createOutputFileName(String inputName) {
        String outputName = null;
        // The match ignores case but the suffix is cut by length, so "Policy.POL" becomes
        // "Policy.cpf"; any other name keeps its full text, e.g. "a.zip" becomes "a.zip.cpf".
        if(inputName.toLowerCase().endsWith(ClientPolicyConstants.POL_EXT)) {
            outputName = inputName.substring(0, inputName.length() - ClientPolicyConstants.POL_EXT.length());
        } else {
            outputName = inputName;
        }
        outputName += ClientPolicyConstants.CPF_EXT;
        return outputName;
    }
    
    public static void main(String argv[]) {
        ClientPolicyCreator tool = new ClientPolicyCreator();
        
        String inputFileName = null;
        String outputFileName = null;
               
        // Only a wrong argument count exits with 1; a ClientPolicyException prints just its
        // message, and other failures print a stack trace and return normally.
        if(argv.length != 1 && argv.length != 2) {
            tool.printUsage();
            System.exit(1);
        } else {
            try {
                tool.verifyInputFile(argv[0]);
                inputFileName = argv[0];
                if(argv.length == 1) {
                    outputFileName = tool.createOutputFileName(inputFileName);
                } else {
                    outputFileName = argv[1];
                }
                tool.verifyOutputFile(outputFileName);
                    
                tool.convert(inputFileName, outputFileName);
                
            } catch(ClientPolicyException cpe) {            
                System.err.println(cpe.getMessage());

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }       

    /**
     * This is the entry method for converting a pol to a cpf file.
     * @param inputFile
     * @param outputFile
     * @throws OptionalDataException
     * @throws ClassNotFoundException
     * @throws IOException
     */
    public void convert(String inputFile, String outputFile) throws OptionalDataException,
            ClassNotFoundException, IOException {
        HashMap instances = new HashMap();
        HashMap collectorIds = new HashMap();
        try {
            zip = new ZipFile(inputFile);
            zout = new ZipOutputStream(new FileOutputStream(outputFile));

            // Compliance objects are read from index 0 upward, and the first missing index ends
            // the scan, so entries after a gap are never read.
            int index = 0;

            // Fake instance and collector IDs, starting at 100000
            int instanceIndex = 100000;
            int colIdIndex = 100000;

            boolean stop = false;
            while(!stop) {
                ZipEntry entry = zip.getEntry(ClientPolicyConstants.ZIP_ENTRY_COMPLIANCE_OBJECTS + "/" + index);

                // Stop if there is nothing at this index
                if(entry == null) {
                    stop = true;
                } else {
                    // Get info about the collector, including data from this
                    // index
                    // of the zip file
                    Map entries = suckEntry(index);

                    // Process all the instances into the format expected for a
                    // client rule
                    Iterator instanceIter = entries.entrySet().iterator();
                    while(instanceIter.hasNext()) {
                        Map.Entry me = (Map.Entry)instanceIter.next();
                        String classname = (String)me.getKey();
                        CollectorInstance instance = (CollectorInstance)me.getValue();
                        
                        // Make a collector ID based off the classname
                        Integer colId = (Integer)collectorIds.get(classname);
                        // One collector ID per class name across the whole policy: the first class
                        // seen gets 100000, the next new class 100001, and repeats reuse theirs.
                        if(colId == null) {
                            colId = new Integer(colIdIndex++);
                            collectorIds.put(classname, colId);
                        }
                        instance.setCollectorID(colId);
                        
                        // Assign a sequential instance ID
                        Integer instanceId = new Integer(instanceIndex++); 
                        // Instance IDs are not reset per compliance object; two objects with two
                        // instances each get 100000 to 100003.
                        instance.setInstanceID(instanceId);
                        instance.setPolicyID(new Integer(-1));
                        
                        // Set the collector instance
                        ClientCollectorInstance cInstance = new ClientCollectorInstance(instance);
                        cInstance.setLocal(true);
                        instances.put(instanceId, cInstance);
                    }

                    index++;
                }
            }

            // Make a SCM packet to store it in the CPF (pol in ZIP form)
            SCMPacket packet = SCMClientMessage.buildClientCollectorInstances(instances);
            // Write out the schedule
            ZipEntry entry = new ZipEntry(ClientPolicyConstants.ZIP_ENTRY_SCHEDULES
                    + "/" + ClientPolicyConstants.SCHEDULE_NAME);
            zout.putNextEntry(entry);
            // The deployer copies these bytes unchanged into schedules/posture.sch, so this
            // encoding is what ends up on the client.
            zout.write(ByteObfuscater.obfuscate(packet.encode()));

            zout.close();
            // Cleared after a clean close so the finally block does not close it again; on failure
            // the finally block closes the partly written output.
            zout = null;
            
            System.out.println(labels.getString("complete", "Complete"));
        } catch(Exception e) {
            // Failures are printed and not rethrown, so callers, main included, see a normal
            // return; "Complete" is printed only on the success path.
            e.printStackTrace();
        } finally {
            if(zout != null) {
                try {
                    zout.close();
                } catch(Exception e) {

                }
            }
        }
    }

    /**
     * This method gets the collector, its schedule and parameters at the given
     * compliance object location in the zip
     * 
     * @param index
     * @return A Map of instances keyed off collector class name
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IOException
     */
    private Map suckEntry(int index) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, IOException {
        // Reads three serialized HashMaps from "ComplianceObjects/<index>.names", ".schedules" and
        // ".parameters", all keyed by collector class name. The result is keyed the same way, so
        // each compliance object gives at most one instance per collector class.
        HashMap instances = new HashMap();
        ZipEntry entry = zip.getEntry(ClientPolicyConstants.ZIP_ENTRY_COMPLIANCE_OBJECTS + "/" + index
                + ClientPolicyConstants.ZIP_ENTRY_INSTANCE_NAMES_EXT);
        ObjectInputStream objectIn = new ObjectInputStream(zip.getInputStream(entry));

        HashMap map = (HashMap)objectIn.readObject();
        objectIn.close();
        Iterator nameIter = map.entrySet().iterator();
        while(nameIter.hasNext()) {
            Map.Entry me = (Map.Entry)nameIter.next();
            String classname = (String)me.getKey();
            CollectorInstance instance = new CollectorInstance();
            instance.setCollectorClassName(classname);
            instance.setName((String)me.getValue());
            // Null when the policy holds no jar for this class; looking up the version also copies
            // the jar into the output.
            instance.setCollectorReleaseNumber(getCollectorVersion(classname));
            instances.put(classname, instance);
        }

        entry = zip.getEntry(ClientPolicyConstants.ZIP_ENTRY_COMPLIANCE_OBJECTS + "/" + index
                + ClientPolicyConstants.ZIP_ENTRY_INSTANCE_SCHEDULES_EXT);
        objectIn = new ObjectInputStream(zip.getInputStream(entry));

        map = (HashMap)objectIn.readObject();
        objectIn.close();
        Iterator scheduleIter = map.entrySet().iterator();
        while(scheduleIter.hasNext()) {
            Map.Entry me = (Map.Entry)scheduleIter.next();
            JACSchedule sched = (JACSchedule)me.getValue();
            // Schedules and parameters are attached only to instances created from the names map
            // above.
            CollectorInstance instance = (CollectorInstance)instances.get(me.getKey());
            instance.setSchedule(sched);
            instances.put(me.getKey(), instance);
        }

        entry = zip.getEntry(ClientPolicyConstants.ZIP_ENTRY_COMPLIANCE_OBJECTS + "/" + index
                + ClientPolicyConstants.ZIP_ENTRY_INSTANCE_PARAMETERS_EXT);
        objectIn = new ObjectInputStream(zip.getInputStream(entry));

        map = (HashMap)objectIn.readObject();
        objectIn.close();
        Iterator paramIter = map.entrySet().iterator();
        while(paramIter.hasNext()) {
            Map.Entry me = (Map.Entry)paramIter.next();
            Hashtable params = (Hashtable)me.getValue();
            CollectorInstance instance = (CollectorInstance)instances.get(me.getKey());
            instance.setParameters(params);
            instances.put(me.getKey(), instance);
        }

        return instances;
    }

    /**
     * Reads the full contents of an entry in the pol file.
     * @param entry
     * @return byte[] the bytes
     */
    private byte[] getEntry(ZipEntry entry) {
        // Returns whatever was read, never null; on an IOException the trace is printed and the
        // bytes read so far, possibly none, are returned.
        BufferedInputStream in = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            in = new BufferedInputStream(zip.getInputStream(entry));
            byte[] buffer = new byte[1024];
            int len = 0;
            while((len = in.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
        } catch(IOException ioe1) {
            ioe1.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch(IOException ioe2) {
                    //Ignore
                }
            }
        }

        return baos.toByteArray();
    }

    /**
     * Writes a collector jar into the output zip.
     * @param name
     * @param bytes
     * @throws IOException
     */
    private void writeCollectorJAR(String name, byte[] bytes) throws IOException {
        // Stored flat as "Collectors/<name>.jar", not as "Collectors/<name>/<name>.jar" as in the
        // pol file; the deployer strips the "Collectors/" prefix and installs under "<name>.jar".
        ZipEntry entry = new ZipEntry(ClientPolicyConstants.ZIP_ENTRY_COLLECTORS + "/" + name + ".jar");

        zout.putNextEntry(entry);
        zout.write(bytes);
    }

    /**
     * Gets the version from the collector by extracting and instantiating the
     * collector, or if it has already been extracted, getting it from it's map.
     * 
     * @param colName
     * @return Integer the collector version
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IOException
     */
    private Integer getCollectorVersion(String colName) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, IOException {
        Integer ver = (Integer)colVersionMap.get(colName);
        // Only found versions are cached, so a class with no jar entry is looked up again on every
        // call and yields null.
        if(ver == null) {
            ZipEntry entry = zip.getEntry(ClientPolicyConstants.ZIP_ENTRY_COLLECTORS + "/" + colName + "/" + colName
                    + ClientPolicyConstants.JAR_EXT);
            if(entry != null) {
                byte[] colBytes = getEntry(entry);
                if(colBytes != null) {
                    ByteClassLoader bcl = new ByteClassLoader(colBytes);
                    Class klass = bcl.loadClass(colName, true);
                    if(klass != null) {
                        // Instantiating the collector requires its class to implement Collector
                        // and to have a no-argument constructor that the caller can access.
                        Collector col = (Collector)klass.newInstance();
                        ver = new Integer(col.getReleaseNumber());
                        colVersionMap.put(colName, ver);
                    }
                    
                    // Runs only on a cache miss, which keeps each collector jar from being copied
                    // repeatedly into the output.
                    writeCollectorJAR(colName, colBytes);
                }
            }
        }
        return ver;
    }
 
    /**
     * Print the usage for this program.
     */
    private void printUsage(){
        //Command Line Usage 	
        System.err.println( labels.getString("createcpfUsage", "Usage: createcpf &lt;input filename&gt; [output filename]"));
        System.err.println();
    }

}

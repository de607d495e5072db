package com.ibm.scm.nac.cpfutils;

/**
 * A bunch of public constants.
 */
public class ClientPolicyConstants {
    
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
    
    /** revision information for this source file */ 
    private static final String revision =
        " @(#)34  1.2  src/java/com/ibm/scm/nac/cpfutils/ClientPolicyConstants.java, hc, scm5112, 080212a  6/27/06  08:59:04 ";
    
    /** Zip entry for ComplianceObjects */
    public static final String ZIP_ENTRY_COMPLIANCE_OBJECTS = "ComplianceObjects";
    
    /** Zip entry for Collectors */
    public static final String ZIP_ENTRY_COLLECTORS = "Collectors";
    
    /** Zip entry for Schedules */
    public static final String ZIP_ENTRY_SCHEDULES = "Schedules";
    
    /** Zip entry for policy name */
    public static final String ZIP_ENTRY_POLICY_NAME = "name";
    
    /** Zip entry for collector instance names extension */
    public static final String ZIP_ENTRY_INSTANCE_NAMES_EXT = ".names";
    
    /** Zip entry for collector instance schedules extension */
    public static final String ZIP_ENTRY_INSTANCE_SCHEDULES_EXT = ".schedules";
    
    /** Zip entry for collector instance parameters extension */
    public static final String ZIP_ENTRY_INSTANCE_PARAMETERS_EXT = ".parameters";
    
    /** Schedules folder name */
    public static final String SCHEDULES_DIRECTORY = "schedules";
    
    /** Collectors folder name */
    public static final String COLLECTORS_DIRECTORY = "collectors";

    /** Policy extension */
    public static final String POL_EXT = ".pol";
    
    /** Client policy extension */
    public static final String CPF_EXT = ".cpf";
    
    /** Jar extension */
    public static final String JAR_EXT = ".jar";
    
    /** Schedule name */
    public static final String SCHEDULE_NAME = "posture.sch";

    /**
     * Environment Variable to the client install directory.
     */
    public static final String SCM_CLIENT_INST_DIR_VARIABLE = "SCM_CLIENT_INST_DIR";

}

package com.ibm.jac.utils.winregistry;

import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The RegistryKey class is used to present a object view of a key in the
 * Windows registry. Each key contains values. The value names and data are
 * stored as a Hashtable with the same lifetime as the overall object. The keys
 * are accessed by key name and value name. Name comparisons for the values are
 * case insensitive.
 * <p>Registry data is read by running the GetRegistryNameValues and
 * GetRegistrySubKeys executables from the collector's scripts directory.
 */
public class RegistryKey {
    public final static String COPYRIGHT =
        "Licensed Materials - Property of Example Corp" + '\n' +
        "\n" + 
        "Copyright Example Corp. 2003, 2006.  All Rights Reserved" + '\n' +
        "\n" + 
        "US Government Users Restricted Rights - Use, duplication or disclosure" + '\n' +
        "restricted by GSA ADP Schedule Contract with Example Corp."+'\n';
    private static final String revision = " @(#)08  1.2  src/java/com/ibm/jac/utils/winregistry/RegistryKey.java, hc, scm5112, 080212a  6/27/06  09:08:00 ";

    private static final String DEFAULT_VALUE = "(DEFAULT)";
    /**
     * populateValueData lowercases every value name, so a default value printed as "(DEFAULT)" or
     * in any other case is stored under "(default)". The default-value getters look it up by that
     * literal.
     */
    private static final String DEFAULT_VALUE_HASH_KEY = "(default)";

    /**
     * Each line of executable output starts with one of these markers. The text after the marker
     * is the payload, for example "!name=Path" carries "Path".
     */
    private static final String KEY_DELIM = "!key=";
    private static final String NAME_DELIM = "!name=";
    private static final String TYPE_DELIM = "!type=";
    private static final String VALUE_DELIM = "!value=";
    private static final String ERROR_DELIM = "!error=";



    /**
     * The root key name, the path below it, and the full key name.
     */
    private String topLevelKeyName = null;
    private String subLevelKeyName = null;
    private String keyName = null;
    private String collectorName = null;
    
    /**
     * The values hashtable maps lower-case value names to {name, type, data}
     * String arrays. The default value is looked up under "(default)".
     */
    private Hashtable values = null;

    /**
     * The subkeys hashtable is a hash of RegistryKey objects. The hash is keyed
     * on the lower-case subkey name.
     */
    private Hashtable subkeys = null;

    /**
     * A Vector used to hold the subkey names. Can be used to avoid
     * instantiating the actual RegistryKeys if not necessary.
     */
    private Vector subkeyNames = null;

    private static final boolean DEBUG = false;

    /**
     * Constructor
     * 
     * @param name -
     *            the fully qualified key name.
     */
    public RegistryKey(String name) {
        // Set keyName
        keyName = name;

        // Only the first backslash splits the name. "ROOT\A\B" gives top level "ROOT" and sub
        // level "A\B". "ROOT" or "ROOT\" leaves subLevelKeyName null, and the executables are then
        // given only the root argument.
        int index = name.indexOf("\\");
        if (index < 0) {
            topLevelKeyName = name;
        } else {
            topLevelKeyName = name.substring(0, index);
            index++;
            if (index < name.length())
                subLevelKeyName = name.substring(index);
        }
        
  
        
        // Under a CollectorClassLoader, the collector class name picks the scripts subdirectory.
        // Otherwise the scripts folder of the working directory is searched.
        ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader instanceof CollectorClassLoader){        
            collectorName = ((CollectorClassLoader) classLoader).getCollectorClassName();
        } else {
            // This stays empty when no matching subdirectory is found. The executable paths then
            // lead directly into .\scripts.
            collectorName = "";  //use the flat relative scripts dir
            
            //look for a collector scripts directory holding GetRegistryNameValues.exe
            File f = new File("." + "\\scripts\\" );
            // Only subdirectories whose names begin with "win" or "seclivefeed" are candidates.
            // The first one holding GetRegistryNameValues.exe wins, in whatever order listFiles
            // returns them.
            File[] dirs = f.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.startsWith("win") || name.startsWith("seclivefeed")) return true;
                    else return false;
                }
            });
            // listFiles returns null when .\scripts is absent or not a directory, and
            // collectorName then stays empty.
            if (dirs == null) return;
            for (int i=0; i<dirs.length; i++){
            
                File[] names = dirs[i].listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        if (name.equals("GetRegistryNameValues.exe")) 
                            return true;
                        else return false;
                    }
                });
                // The match's parent is dirs[i], so its directory name becomes collectorName. The
                // return ends the constructor.
                if (names != null && names.length > 0 && names[0] != null) {
                   collectorName = names[0].getParentFile().getName();
                   return; 
                }
            }
        }
    }

    /**
     * Returns the name of this key without any parent keys.
     */  
    public String getName() {
        // "ROOT\A\B" yields "B"; a name without a backslash is returned whole.
        int index = keyName.lastIndexOf("\\");
        if (index < 0)   //no parent key
            return keyName;
        else return keyName.substring(index+1);   //last path component
    }

    /**
     * Returns the complete name of this key.
     */
    public String getFullName() {  return keyName;  }

    /**
     * Gets an enumeration of all of the subkeys of this key.
     */
    public Enumeration getSubKeys()  throws NoSuchKeyException, RegistryException {
        // Built once, by one process run, and cached. Later calls do not see registry changes.
        if ( subkeys == null ) populateSubkeys();
        return subkeys.elements();          
    }

    /**
     * Gets the subkey with the specified name.
     */
    public RegistryKey getSubKey(String subkey)  {
        // Nothing is run or checked here. A missing key shows up as NoSuchKeyException only when
        // its values or subkeys are first read.
        return new RegistryKey(keyName+"\\"+subkey);
    }

    /**
     * Gets the type of the value with the specified name.
     */
    public String getType(String valueName)  throws NoSuchValueException, NoSuchKeyException, RegistryException {
        String type = null; 
        // Values are loaded on first use. A missing key throws NoSuchKeyException here, before any
        // value lookup.
        if ( values == null ) populateValues();

        if ((values.isEmpty())) {
            throw new NoSuchValueException("Value "+valueName+" does not exist in key "+ keyName);
        } else {
            // Names are looked up lowercased, so "Path" and "PATH" find the same entry. Entries
            // are {name, type, data}.
            String valueData[] = (String[])values.get(valueName.toLowerCase());

            if (valueData == null)
                throw new NoSuchValueException("Value "+valueName+" does not exist in key "+ keyName);
            else type = valueData[1];
        }
        return type;
    }

    /**
     * Gets the value with the specified name.
     */
    public RegistryValue getValue(String valueName)  throws NoSuchValueException, NoSuchKeyException, RegistryException {
        RegistryValue registryValue = null; 
        if ( values == null ) populateValues();

        if ((values.isEmpty())) {
            throw new NoSuchValueException("Value "+valueName+" does not exist in key "+ keyName);
        } else {
            String valueData[] = (String[]) values.get(valueName.toLowerCase());

            if (valueData == null)
                throw new NoSuchValueException("Value "+valueName+" does not exist in key "+ keyName);
            else {
                // valueData[0] keeps the name's case as the executable printed it, not the
                // caller's spelling.
                registryValue = new RegistryValue(keyName, valueData[0], valueData[1], valueData[2]);
            }
        }
        return registryValue;
    }

    /**
     * Gets the value with the specified name. and returns the value as a String
     */
    public String getStringValue(String valueName)  throws NoSuchValueException, NoSuchKeyException, RegistryException
    {
        String stringValue = null; 
        if ( values == null ) populateValues();

        if ((values.isEmpty())) {
            throw new NoSuchValueException("Value "+valueName+" does not exist in key "+ keyName);
        } else {
            String valueData[] = (String[])values.get(valueName.toLowerCase());

            if (valueData == null)
                throw new NoSuchValueException("Value "+valueName+" does not exist in key "+ keyName);
            else {
                stringValue = valueData[2];
            }
        }
        return stringValue;
    }

    /**
     *  Gets the default value of the key
     * 
     * @return The default value.
     */
    public RegistryValue getDefaultValue()  throws NoSuchValueException, NoSuchKeyException, RegistryException {
        RegistryValue registryValue = null;  
        if ( values == null ) populateValues();

        if ((values.isEmpty())) {
            throw new NoSuchValueException("No default value exists in key "+ keyName);
        } else {
            //note: default value is retrieved with dummy "(default)" and not null
            String valueData[] = (String[])values.get("(default)");

            if (valueData == null)
                throw new NoSuchValueException("No default value exists in key "+ keyName);
            else {
                registryValue = new RegistryValue(keyName, valueData[0], valueData[1], valueData[2]);
            }
        }
        return registryValue;
    }

    /**
     *  Gets the default value of the key as a String
     * 
     * @return The default value.
     */
    public String getDefaultStringValue()  throws NoSuchValueException, NoSuchKeyException, RegistryException {
        String stringValue = null;  
        if ( values == null ) populateValues();

        if ((values.isEmpty())) {
            throw new NoSuchValueException("No default value exists in key "+ keyName);
        } else {
            //note: default value is retrieved with dummy "(default)" and not null
            String valueData[] = (String[])values.get("(default)");

            if (valueData == null)
                throw new NoSuchValueException("No default value exists in key "+ keyName);
            else {
                stringValue = valueData[2];
            }
        }
        return stringValue;
    }

    /**
     * Determines if this RegistryKey has a default value
     */
    public boolean hasDefaultValue() throws NoSuchKeyException, RegistryException {
        String valueData[] = null;

        if ( values == null ) populateValues();

        if ((values.isEmpty())) {
            //no values found in the hashtable
            return false;
        } else {
            //note: default value is checked with dummy "(default)" and not null
            valueData = (String[])values.get("(default)");
            if (valueData == null) //no default value exists; only values exist
                return false;
        }

        return true;

    }

    /**
     * Gets the number of subkeys of the key
     */
    public int getNumberSubkeys() throws NoSuchKeyException, RegistryException {    
        // This uses the name list, not populateSubkeys, so counting creates no RegistryKey
        // objects. The two caches are filled independently.
        if ( subkeyNames == null ) populateSubkeyNames();
        int numberSubkeys = 0;
        if (!subkeyNames.isEmpty())
            numberSubkeys = subkeyNames.size();
        return numberSubkeys;
    }

    /**
     * Gets the number of values in a key
     * @return the number of values in a key
     */
    public int getNumberValues() throws NoSuchKeyException, RegistryException {    
        // This counts distinct lowercased names. Names differing only in case collapse into one
        // entry.
        if ( values == null ) populateValues();
        int numberValues = 0;
        if (!values.isEmpty())
            numberValues = values.size();
        return numberValues;
    }

    /**
     * Gets an enumeration of the subkeys. The subkeys are returned as
     * Strings, in the order the GetRegistrySubKeys executable prints them.
     */
    public Enumeration keyElements()throws NoSuchKeyException, RegistryException {
        if ( subkeyNames == null ) populateSubkeyNames();
        return subkeyNames.elements();
    }


    /**
     * Gets an enumeration of the values set in the key. The values
     * are returned as Strings. 
     */
    public Enumeration valueElements() throws NoSuchKeyException, RegistryException {
        if ( values == null ) populateValues();
        // The keys are the lowercased names, which still work with getType, getValue and
        // getStringValue because those lowercase too.
        return values.keys();
    }


    /**
     * Loads the values hash with data This hashtable is populated the first time
     * an attempt is made to access the values in the key.
     */
    private void populateValues() throws NoSuchKeyException, RegistryException {
        // This is assigned before the process runs. After a failure, values is non-null, so later
        // calls find an empty table and do not rerun the executable.
        values = new Hashtable();

        BufferedReader pid_output = null;
        BufferedReader pid_error = null;
        Process pid = null;
        Vector outputData = new Vector();

        // Run the GetRegistryNameValues.exe routine, returns all names and values in a single key
        try{
            String executable = ".\\scripts\\" + collectorName + "\\GetRegistryNameValues.exe";
            String[] command;
            // Root and path are passed as separate array elements, so the key path travels as its
            // own argument.
            if ( subLevelKeyName != null ) command = new String[] { executable, topLevelKeyName, subLevelKeyName };
            else command = new String[] { executable, topLevelKeyName };
            pid = Runtime.getRuntime().exec(command);
            pid_output = new BufferedReader( new InputStreamReader(pid.getInputStream()) );
            String oneLine = null;
            // Standard output is read to the end before waitFor, so the child cannot block on a
            // full output pipe while this thread waits.
            while( (oneLine = pid_output.readLine()) != null) 
                outputData.addElement(oneLine);

            int rc = pid.waitFor();                

            // Exit code 1 means the key does not exist. Any other nonzero code is an error, and a
            // final "!error=" line supplies its message.
            if(rc!=0) {
                if (rc==1) //key not found
                    throw new NoSuchKeyException("Key "+keyName+" not found in Registry.");
                else {
                    String errorMsg = "Error during processing of GetRegistryNameValues executable.";
                    if (!outputData.isEmpty()){
                        String lastLine = (String)outputData.lastElement();
                        if (lastLine.startsWith(ERROR_DELIM)){
                            errorMsg = lastLine.substring(ERROR_DELIM.length());
                        }
                    }
                    throw new RegistryException(errorMsg);
                }
            }
            //parse the output data and populate the table
            populateValueData(outputData, "GetRegistryNameValues");
        }catch (NoSuchKeyException nske) {
            // These are rethrown unchanged so the catch-all below does not wrap them in a generic
            // RegistryException.
            throw nske;
        } catch (RegistryException re) {
            throw re;
        } catch (Exception e){
            throw new RegistryException("Exception running GetRegistryNameValues: " + e.toString());
        } finally {
            //drain the error stream of the process
            try {
                // If exec itself failed, pid is null and the resulting exception is swallowed
                // here.
                pid_error = new BufferedReader( new InputStreamReader(pid.getErrorStream()) );
                String errorLine = null;
                do{
                    errorLine = pid_error.readLine();
                }while (errorLine != null);
            } catch (Exception e) {
                //ignore 
            }
        }  //finally
    }  //populateValues   


    /**
     * Loads the subkeyNames Vector with data This Vector is populated the first time
     * an attempt is made to access that may need the subkey names
     */
    private void populateSubkeyNames() throws NoSuchKeyException, RegistryException {
        // Each trimmed output line is one subkey name, with no delimiter parsing. The exit codes
        // mean the same as in populateValues.
        subkeyNames = new Vector();
        Process pid = null;
        BufferedReader pid_output = null;
        BufferedReader pid_error = null;

        try{
            String executable =  ".\\scripts\\" + collectorName + "\\GetRegistrySubKeys";
            String[] command;
            if ( subLevelKeyName != null ) command = new String[] { executable, topLevelKeyName, subLevelKeyName };
            else command = new String[] { executable, topLevelKeyName };
            pid = Runtime.getRuntime().exec(command);

            Vector v = new Vector();
            String oneLine = null;
            pid_output = new BufferedReader( new InputStreamReader(pid.getInputStream()) );
            while( (oneLine = pid_output.readLine()) != null)
                v.addElement(oneLine.trim());

            int rc = pid.waitFor();                
            if(rc!=0) {
                if (rc==1) //key not found
                    throw new NoSuchKeyException("Key "+keyName+" not found in Registry.");
                else {
                    String errorMsg = "Error during processing of GetRegistrySubKeys executable.";
                    if (!v.isEmpty()){
                        String lastLine = (String)v.lastElement();
                        if (lastLine.startsWith(ERROR_DELIM)){
                            errorMsg = lastLine.substring(ERROR_DELIM.length());
                        }
                    }
                    throw new RegistryException(errorMsg);
                }
            }
            // This is replaced only on success. On failure the empty Vector assigned above remains
            // cached.
            subkeyNames = v;
        }catch (NoSuchKeyException nske) {
            throw nske;
        } catch (RegistryException se) {
            throw se;
        } catch(Exception e) {
            throw new RegistryException("Exception running GetRegistrySubKeys: " + e.toString());
        } finally {
            //drain the error stream of the process
            try {
                pid_error = new BufferedReader( new InputStreamReader(pid.getErrorStream()) );
                String errorLine = null;
                do{
                    errorLine = pid_error.readLine();
                }while (errorLine != null);
            } catch (Exception e) {
                //ignore
            }
        }
    } //RegistryKey.populateSubkeyNames


    /**
     * Load the subkeys hash with data The value is always a RegistryKey.  The hash
     * is populated the first time the subkeys are requested.
     */
    private void populateSubkeys() throws NoSuchKeyException, RegistryException {
        subkeys = new Hashtable();
        Vector outputData = new Vector();
        Process pid = null;
        BufferedReader pid_output = null;
        BufferedReader pid_error = null;

        // This local shadows the field, so the parent's full name is reached through this.keyName.
        String keyName = null; //saves the current subkey name

        try{
            String executable =  ".\\scripts\\" + collectorName + "\\GetRegistrySubKeys.exe";
            String[] command;
            // "-values" makes the executable print each subkey as a "!key=" line followed by that
            // subkey's name, type and value lines. One process run fills every child's values.
            if ( subLevelKeyName != null ) command = new String[] { executable, "-values", topLevelKeyName, subLevelKeyName };
            else command = new String[] { executable, "-values", topLevelKeyName };

            pid = Runtime.getRuntime().exec(command);

            pid_output = new BufferedReader( new InputStreamReader(pid.getInputStream()) );
            String oneLine = null;
            while( (oneLine = pid_output.readLine()) != null) 
                outputData.addElement(oneLine);

            int rc = pid.waitFor();                

            if(rc!=0) {
                if (rc==1) //key not found
                    throw new NoSuchKeyException("Key "+ this.keyName +" not found in Registry.");
                else {
                    String errorMsg = "Error during processing of GetRegistrySubKeys executable.";
                    if (!outputData.isEmpty()){
                        String lastLine = (String)outputData.lastElement();
                        if (lastLine.startsWith(ERROR_DELIM)){
                            errorMsg = lastLine.substring(ERROR_DELIM.length());
                        }
                    }
                    throw new RegistryException(errorMsg);
                }
            }
            int returnLines = outputData.size();
            int currLine = 0;
            while(currLine < returnLines){
                oneLine = (String)outputData.elementAt(currLine++);
                keyName = null;
                // The first line of every group must be "!key=". Empty output yields an empty
                // table without error.
                if (!oneLine.startsWith(KEY_DELIM)){
                    throw new RegistryException("Bad data from GetRegistrySubKeys parsing key name delimiter: " + oneLine);
                } else {
                    keyName = oneLine.substring(KEY_DELIM.length()).trim();

                    RegistryKey currentRegistryKey = 
                                    new RegistryKey(this.keyName + "\\" + keyName);
                    
                    Vector singleKeyData = new Vector();
                    boolean sameKey = true;
                    // The next line is only peeked, not consumed, so the outer loop starts the
                    // next group on its "!key=" line.
                    while ((currLine < returnLines) && sameKey){  //this keyName data
                        String aline = (String)outputData.elementAt(currLine);  //peek the next line
                        if (aline.startsWith(KEY_DELIM)) sameKey = false;  //don't capture this one
                        else {
                            singleKeyData.addElement(aline);
                            currLine++;  //increment current line
                        }
                    } //while
                    // The child's values come from this output, so the child never runs
                    // GetRegistryNameValues itself. A subkey with no value lines gets an empty
                    // table.
                    currentRegistryKey.populateValueData(singleKeyData, "GetRegistrySubKeys");
                    // Subkey names are stored lowercased; names differing only in case overwrite
                    // each other.
                    subkeys.put(keyName.toLowerCase(),currentRegistryKey);
                } //else

            } //while
        }catch (NoSuchKeyException nske) {
            throw nske;
        } catch (RegistryException re) {
            throw re;
        } catch (Exception e){
            throw new RegistryException("Exception running GetRegistrySubKeys: " + e.toString());
        } finally {
            //drain the error stream of the process
            try {
                pid_error = new BufferedReader( new InputStreamReader(pid.getErrorStream()) );
                String errorLine = null;
                do{
                    errorLine = pid_error.readLine();
                }while (errorLine != null);
            } catch (Exception e) {
                //ignore 
            }
        }  //finally
    }  //populateSubkeys



    /**
     * Parses RegistryValue data
     */
    private void populateValueData(Vector output, String commandName) throws RegistryException{
        // Output holds, per value, a "!name=" line, a "!type=" line, then value lines.
        // "!name=Path", "!type=REG_SZ", "!value=x" store {"Path","REG_SZ","x"} under "path".
        values = new Hashtable();

        String oneLine = null;
        int outputSize = output.size();
        int index = 0;
        while (index < outputSize){
            oneLine = (String)output.elementAt(index++);
            String name = null;
            String type = null;
            String value = null;
            // Parse name delimiter.
            if (!oneLine.startsWith(NAME_DELIM))
                throw new RegistryException("Bad data from "+commandName+" parsing name delimiter: " + oneLine);
            else name = oneLine.substring(NAME_DELIM.length()).trim();

            // Parse type value
            if (index >= outputSize) 
                throw new RegistryException("Type missing for value  "+name+" in key "+keyName);
            oneLine = (String)output.elementAt(index++);
            if (!oneLine.startsWith(TYPE_DELIM)) 
                throw new RegistryException("Bad data from "+commandName+"  parsing type delimiter: " + oneLine);
            else type = oneLine.substring(TYPE_DELIM.length()).trim();

            boolean nextName = false;
            while ((index < outputSize) && !nextName){
                oneLine = (String)output.elementAt(index);
                // Another "!value=" line replaces the earlier data rather than appending.
                // Surrounding spaces are trimmed.
                if (oneLine.startsWith(VALUE_DELIM)){
                    try {
                        value = oneLine.substring(VALUE_DELIM.length()).trim();
                    } catch (IndexOutOfBoundsException e){
                        value = "";
                    }
                    index++;
                } else if (oneLine.startsWith(NAME_DELIM)){
                    nextName = true;  //break out of while to outer while
                    break;
                } else {   //continuation line of a multi-line value
                    // Continuation lines are joined with "\n" and keep their own whitespace.
                    value += "\n"+oneLine;
                    index++;
                }
            }

            // Parse value
            if (value == null) 
                throw new RegistryException("Value missing for value  "+name+" in key "+keyName);

            // Store name, type and value keyed on the lower-case name
            String[] singleEntry = new String[3];
            singleEntry[0] = name;
            singleEntry[1] = type;
            singleEntry[2] = value;
            // A later name differing only in case replaces the earlier entry.
            values.put(name.toLowerCase(), singleEntry);
        } //while

    }  //populateValueData


    /**
     * Main for testing.
     */
    public static void main(String[] args) {
        if(args.length==0) {
            System.out.println("Usage: com.ibm.jac.utils.winregistry.RegistryKey <keyname>");
            System.exit(-1);
        }

        try {
            RegistryKey key = new RegistryKey(args[0]);

            System.out.println("RegistryKey name is "+ key.getName());
            System.out.println("RegistryKey full name is "+ key.getFullName());
            System.out.println("RegistryKey hasDefaultValue is "+ key.hasDefaultValue());
            if (key.hasDefaultValue()){
                System.out.println("Default String value is "+ key.getDefaultStringValue());
                System.out.println("Default value is "+ key.getDefaultValue());
            }
            System.out.println("Number of values is "+ key.getNumberValues());
            Enumeration valueNames = key.valueElements();
            while (valueNames.hasMoreElements()) {
                String valName = (String) valueNames.nextElement(); 
                System.out.println("Value name is "+valName);
                System.out.println("Type is "+ key.getType(valName));
                System.out.println("String data is "+ key.getStringValue(valName));
                RegistryValue val = key.getValue(valName);
                System.out.println("Now using RegistryValue");
                System.out.println("Value name is "+val.getName());
                System.out.println("Type is "+ val.getType());
                System.out.println("String data is "+ val.getData());
                byte[] b = val.getByteData();
                String temp = "";
                // Bytes are concatenated as decimal numbers with no separator.
                for (int i=0; i< b.length; i++){
                    temp += b[i];
                }
                System.out.println("Byte data is "+ temp);
            }			

            Enumeration subkeys = key.keyElements();
            System.out.println("Number of subkeys is "+ key.getNumberSubkeys());
            while (subkeys.hasMoreElements()) {
                String subkeyname = (String) subkeys.nextElement(); 
                System.out.println("Subkey name is "+subkeyname);
                key.getSubKey(subkeyname);
            }
        } catch (RegistryException e) {
            e.printStackTrace();
        }
    }
}

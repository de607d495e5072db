package com.ibm.jac.security;

import com.ibm.jac.JACException;
import com.ibm.jac.TraceLogger;
import com.ibm.jac.server.DBPropertiesHome;
import com.ibm.jac.utils.CommonLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * This class represents a merge of the server properties stored in a file
 * with the global properties stored in the database.
 * <p>
 * Values of keys ending with ".password" are kept Base64 encoded in the file.
 */
public class EncodedProperties {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";
	private static final String revision = " @(#)01  1.4  src/java/com/ibm/jac/security/EncodedProperties.java, hc, scm5112, 080212a  6/27/06  09:22:06";
	
	private static final String CLASS_NAME = "com.ibm.jac.security.EncodedProperties";
	/**
	 * Shared by every caller of getServerInstance. The filename given on the first call is the one
	 * kept.
	 */
	private static EncodedProperties dbEncodedProperties;
	private Map dbProperties = new HashMap();
	private Map fileProperties = new HashMap();
	private String filename;
    private static TraceLogger log = TraceLogger.getInstance();
    
    private EncodedProperties(String filename){
    	this.filename = filename;    	
    }

	/**
	 * Returns the one shared instance. Only the first call's filename is used and later arguments
	 * are ignored, so all callers read and write the same file.
	 */
	public static EncodedProperties getServerInstance(String filename) {
		if(dbEncodedProperties==null) {
			dbEncodedProperties = new EncodedProperties(filename);
		}
		return dbEncodedProperties;
	}
    

	/**
	 * set new value for a property, note that for a property to be set, is should be
	 * in the set of properties this class is managing. Setting new values for properties that are not managed by
	 * this object is simply ignored.
	 * 
	 * @param key
	 * @param value
	 * @throws IOException 
	 */
	public void setProperty(String key, String value) throws IOException {
		
		// Membership is checked against the maps filled by the last getProperties call. Before
		// that call both maps are empty and every key is ignored. A key in both maps is written to
		// the database only, matching the override order in getProperties. A key in neither map is
		// dropped without an error.
		if(dbProperties.containsKey(key)) {
			// a property stored in the database
			Map tmp = new HashMap();
			tmp.put(key, value);
			try {
				// Only the changed key is sent, as a one-entry map.
				DBPropertiesHome.setGlobalProperties(tmp);
			} catch (JACException e) {
				// unify all exceptions into IO exception
				log.error(e);
				throw new IOException(e.toString());
			}
		} else if(fileProperties.containsKey(key)) {
			// The property is managed by this component, but is stored in the properties file
			try {
				// Goes through the static rewrite, so a key ending in ".password" is stored
				// encoded.
				setProperty(filename, key, value);
			} catch (IOException e) {
				log.error(e);
				throw e;
			} 
		} 
	}

	/**
	 * Retrieves the current properties from the file and the database. The combined set 
	 * represents all the properties managed by this object.
	 * 
	 * @return a Properties object containing the file and database properties. Database properties 
	 * override file properties.
	 * @throws IOException 
	 */
	public Properties getProperties() throws IOException {
		// ensure the property maps are empty before loading the data
		fileProperties = new HashMap();
		dbProperties = new HashMap();
		Properties props = null;

		// read properties from file
		props = loadProperties(filename);

		// convert these props to a hashMap with non-encoded passwords
		for (Iterator keysIterator = props.keySet().iterator(); keysIterator.hasNext();) {
			String key = (String) keysIterator.next();
			String value = props.getProperty(key);
			fileProperties.put(key, value);
		}
		log.debug("file props size: " + fileProperties.size());
		
		// read global properties from the database
		// Note: those overwrite the properties in the file
		dbProperties = DBPropertiesHome.getGlobalProperties();
		log.debug("db props size: "+dbProperties.size());
		Properties result = new Properties();
		// Database values are added last, so they win on a shared key. For example, a=1 in the
		// file and a=2 in the database gives a=2.
		result.putAll(fileProperties);
		result.putAll(dbProperties);
		log.debug("total props size: "+result.size());
		return result;
	}

    /**
	 * Scans properties to check for clear-text passwords, and encodes and stores
	 * all of them.
	 * <p>
	 * Loads clear-text passwords into memory from a file in Java properties
	 * format. Examines passwords looking for encoded values. If no encoded
	 * value is found encodes the value and updates the file.
	 * <p>
	 * The passwords are identified based on their keys. If the key ends with
	 * ".password" then the value is a password. Note that a line starting
	 * with '#' is a comment and is ignored.
	 * <p>
	 * Encoded strings are prefixed with the 'IyMj' mask. This is the Base64
	 * encoding of '###' which is prepended for obfuscation.
	 * 
	 * @param filename-
	 *            the full or relative path name of a Java properties file
	 * @return a Properties object containing the properties in
	 *         the specified file, with passwords decoded
	 * @throws IOException
	 *             if the specified file or its directory does not exist, you
	 *             don't have read/write access to the file or directory, if
	 *             content corruption occurrs.
	 */
	public static Properties loadProperties(String filename) throws IOException {
		
		// Loads the file and, as a side effect, rewrites it if any clear-text password was found.
		CommonLog.entry(CLASS_NAME, "loadAndUpdate");
		BufferedReader in = new BufferedReader(new FileReader(filename));
		Properties props = new Properties();
		String rawline = null;
		StringBuffer wholeFile = new StringBuffer();
		boolean modified = false;
		while ((rawline = in.readLine()) != null) {
			String line = rawline.trim();
			// Blank lines, '#' comments, lines without '=' and lines starting with '=' are not
			// parsed. They are still copied back to the file unchanged.
			if (line.length() > 0 && !line.startsWith("#")) {
				int equalIndex = line.indexOf('=');
				if (equalIndex > 0) {
					String key = line.substring(0, equalIndex).trim();
					String value = line.substring(equalIndex + 1).trim();
					// An empty value is stored as "" and is never encoded, even for a password
					// key.
					if (value != null && value.length() > 0) {
						if (key.endsWith(".password")) {
							// A value already carrying the encoded prefix is decoded, and the
							// three characters prepended before encoding are dropped. Any password
							// not starting with that prefix is treated as clear text.
							if (value.startsWith("IyMj")) {
								value = Base64.decodeToString(value);
								value = value.substring(3);
							} else {
								// The line is rebuilt as key=encoded, which drops its original
								// spacing. value keeps the clear text, so props still gets it. For
								// example, x.password=abc is written as the encoding of "###abc"
								// and returned as abc.
								rawline = key + "=" + Base64.encodeString("###" + value, false);
								modified = true;
							}
						}
					}
					// A key repeated in the file keeps its last value.
					props.setProperty(key, value);
				}
			}
			// Every line is written back ending in "\n", whatever line ending the file had.
			wholeFile.append(rawline).append("\n");
		}
		in.close();
		
		// The file is rewritten only when a password was encoded, so loading an already encoded
		// file leaves it untouched.
		if (modified) {
			// rewrite the file to store the (now encoded) passwords
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			String data = wholeFile.toString();
			out.write(data, 0, data.length());
			out.flush();
			out.close();
		}
		CommonLog.exit(CLASS_NAME, "loadAndUpdate");
		log.debug("Properties loaded from "+filename);
		return props;
	}

	/**
	 * Sets the value of a property in a properties file.
	 * <p>
	 * Reads a file in Java properties format, looks for the keyname provided
	 * and replaces its value. If the key ends with ".password" the new value
	 * is stored as an encoded string.
	 * <p>
	 * Encoded strings are prefixed with the 'IyMj' mask. This is the Base64
	 * encoding of '###' which is prepended for obfuscation.
	 * 
	 * @param filename
	 *            - the full or relative path name of a Java properties file
	 * @param keyname
	 *            - the key to find in the file.
	 * @param newvalue
	 *            - the new value to place in the file.
	 * @throws IOException
	 *             if the specified file or its directory does not exist, you
	 *             don't have read/write access to the file or directory, if
	 *             content corruption occurrs.
	 */
	public static void setProperty(String filename, String keyname, String newvalue) throws IOException {
		// The whole file is read into memory and always written back, even when keyname does not
		// occur in it.
		CommonLog.entry(CLASS_NAME, "loadAndSet");
		BufferedReader in = new BufferedReader(new FileReader(filename));
		Properties props = new Properties();
		String rawline = null;
		StringBuffer wholeFile = new StringBuffer();
		while ((rawline = in.readLine()) != null) {
			String line = rawline.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				int equalIndex = line.indexOf('=');
				if (equalIndex > 0) {
					String key = line.substring(0, equalIndex).trim();
					String value = null;
					if (newvalue != null) {
						value = new String(newvalue);
					}
					// Every line with this key is replaced, so duplicates all get the new value. A
					// key that is not present is not appended, and the file then keeps its
					// content.
					if (key.equals(keyname)) {
						// A null or empty newvalue writes "key=" with nothing encoded.
						if (value != null && value.length() > 0) {
							if (key.endsWith(".password")) {
								// Stored as the encoding of "###" plus the value, which is the
								// form loadProperties decodes.
								rawline = key + "=" + Base64.encodeString("###" + value, false);
							} else {
								rawline = key + "=" + value;
							}
						} else {
							rawline = key + "=";
						}
					}
				}
			}
			wholeFile.append(rawline).append("\n");
		}
		in.close();

		// rewrite the file with the new value
		BufferedWriter out = new BufferedWriter(new FileWriter(filename));
		String data = wholeFile.toString();
		out.write(data, 0, data.length());
		out.flush();
		out.close();
		CommonLog.exit(CLASS_NAME, "loadAndSet");
	}

	/**
	 * Utility method for developers: loads "server.ini", encoding any
	 * clear-text passwords in it, and lists its properties.
	 * 
	 * @param args-
	 *            not used
	 */
	public static void main(String[] args) {
		CommonLog.entry(CLASS_NAME, "main");
		try {
			Properties props = loadProperties("server.ini");
			props.list(System.out);

		} catch (Exception e) {
			CommonLog.stackTrace(e, CLASS_NAME, "main");
		}
		CommonLog.exit(CLASS_NAME, "main");
	}
}

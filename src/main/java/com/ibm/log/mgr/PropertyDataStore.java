package com.ibm.log.mgr;

import com.ibm.log.util.LogException;
import com.ibm.log.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Instances of this class store configuration information in a 
 * java.util.Properties object. Capabilities exist in this 
 * implementation to do property tag substitution.
 * Note that each property is of the form:
 *
 *    name.property = value
 *
 * @see java.util.Properties
 */
public class PropertyDataStore extends DataStoreSupport {
    private static final String CR = "(C) Copyright Sample Vendor 2000, 2001.";

    protected Properties props;
    protected String propFileName;
    protected BufferedInputStream is;

    /**
     * Constructs a new PropertyDataStore with the syntax above.
     *
     * @param propFileName Property file name.
     * @exception LogException Thrown when the configuration is invalid.
     */
    public PropertyDataStore(String propFileName)
            throws IOException, LogException, AccessControlException {
        // Loads the properties and applies them immediately. The first malformed key fails
        // construction with LogException.
        this.propFileName = propFileName;
        this.props = loadProperties(propFileName);
        restoreConfig();
    }

    /**
     * Load the Properties from the named resource.
     *
     * @param f The file to be used.
     * @return A newly loaded Properties object.
     */
    protected Properties loadProperties(String f) 
        throws IOException, AccessControlException {

        // The name is a class-path resource, not a file path. A missing resource is reported using
        // the name as given.
        Properties newProps = new Properties();

        // First locate the file, and open an input stream to it.
        ClassLoader classLoader = LogUtil.getClassLoaderForResource(f);
        InputStream is;
        
        if (classLoader == null) {	
            is = this.getClass().getResourceAsStream(f);
        } else {
            // ClassLoader.getResourceAsStream takes names without a leading "/", whereas
            // Class.getResourceAsStream treats "/" as absolute.
            if (f != null && f.startsWith("/")) {
                try {	
                    f = f.substring(1);
                } catch (Exception s) {
                    //can't happen, handled above.
                }
            }
            is = classLoader.getResourceAsStream(f);
        }
        // if the file is not found, write a message.
        if (is == null) {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_FILE_NOT_FOUND", propFileName));
        }
        this.is = new BufferedInputStream(is);

        // Now load the property file.
        newProps.load(this.is);
        this.is.close();

        return newProps;
    }

    /**
     * This method restores all the configuration values from the java.util.Properties 
     * object. The values of their corresponding configuration objects are set. The component 
     * is set to a non-deleted state.
     *
     * name.property = value
     *
     * @exception LogException If configuration information is invalid or corrupted.
     */
    public void restoreConfig() throws LogException {
        // Properties enumerate in hash order. When a malformed key throws, an unpredictable subset
        // has already been applied and initialized stays false.
        Enumeration enumeration = null ;
        String      nameOfProp = "";
        
        enumeration = this.props.propertyNames();
        while (enumeration.hasMoreElements()) {
            nameOfProp = ((String)enumeration.nextElement()).trim();
            restoreProp(nameOfProp, this.props.getProperty(nameOfProp));
        }

        this.initialized = true;
    }

    /**
     * This method restores a property and value of a configuration.
     *
     * @param nameProperty The property name, should always fit the form <br>name.property</br>.
     * @param property     The value to be saved to the property.
     * @exception LogException Passed up if invalid configuration information is detected.
     */
    protected void restoreProp(String nameProperty, String property) throws LogException {
        // Splits at the last dot: "a.b.level=3" sets property "level" of component "a.b". Keys
        // with no dot, or with nothing before or after it, are rejected. The message appends the
        // offending key=value on a new line.
        int index              = 0;
        boolean invalid        = false;
        String invalidProperty = "";
        String nameprop        = null;
        String prop            = null;

        // Check every property to see if it is invalid first:
        if ((index = nameProperty.lastIndexOf('.')) == -1) {
            invalid         = true;
            invalidProperty = invalidProperty + System.getProperty("line.separator") + nameProperty + "=" + property;
        } else {
            nameprop = nameProperty.substring(0, index);
            prop     = nameProperty.substring(index+1);
            if (nameprop.equals("") || prop.equals("")) {
                invalid         = true;
                invalidProperty = invalidProperty + System.getProperty("line.separator") + nameProperty + "=" + property;
            } else {
                // set the value of this property for this component
                DataStoreConfig cfg = getConfig(nameprop);
                cfg.setProperty(prop, property);
                // set the init flag
                cfg.setLoadedFromDataStore(true);
            }
        }
        if (invalid == true) {
            String e = LogUtil.getLogMsg("ERR_DATA_STORE", propFileName);
            throw new LogException(e + invalidProperty);
        }
    }

    /**
     * Saving is not supported by this data store; a warning message
     * is written instead.
     *
     * @param reset Whether all property states should be reset.
     * @exception Exception Declared for saving data stores.
     */
    public void saveConfig(boolean reset) throws Exception {
        // Nothing is written, whatever reset is.
        LogUtil.errorMsg(LogUtil.getLogMsg("WARN_CANNOT_SAVE_CFG"));
    }

    /**
     * This method substitutes in a property token. If a component has a
     * property with this token, then this token is substituted with 
     * the substitution value. Any property currently in this data store
     * that matches this propertyToken spec will have the substitution 
     * spec substituted for that value. This method is for setting up 
     * property configurations that have something in them you want
     * to change dependent upon the machine you are running on. 
     * 
     *
     * @param propertyToken   Some property token spec.
     * @param substitution    Some value to be substituted in.
     */
    public void substitute(String propertyToken, String substitution) 
            throws LogException {
        // Token "host" matches "$(host)" in any value. A changed value is also passed through
        // restoreProp, so component configurations pick it up. Replaced tokens are gone, so a
        // second call with the same token changes nothing. Null arguments are logged and ignored.
        Enumeration propEnum;
        Object key;
        String oldProp;
        String newProp;
        String propertyTokenString;
        
        if (propertyToken == null || substitution == null) {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                               getClass().getName()+".substitute"));
            return;
        }

        // Create the property token with correct syntax. Property values 
        // have tokens of the form: $(propertyToken).
        propertyTokenString = "$(" + propertyToken + ")";

        // Traverse the property enum and read every entry.
        synchronized (props) {
	        // Only values of existing keys are replaced; no keys are added or removed. The
	        // enumeration therefore stays valid, and the props lock keeps other users out
	        // meanwhile.
	        propEnum = props.keys();
	
	        while ((propEnum != null) && (propEnum.hasMoreElements())) {
	            // Get the property tag.
	            key = propEnum.nextElement();
	
	            // See if property token is in there.
	            oldProp = props.getProperty((String)key);
	            if (oldProp.indexOf(propertyTokenString) != -1) {
	                // Yes it is, replace the property token with the substitution.
	                newProp = LogUtil.replace(oldProp, propertyTokenString,
	                                          substitution);
	                // Properly set the new property.
	                props.setProperty((String)key, newProp);
	                // Set the property with this new property.
	                restoreProp((String)key, newProp);
	            }
	        }
	    }
    }   
}

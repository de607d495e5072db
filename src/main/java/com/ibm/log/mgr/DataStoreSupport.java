package com.ibm.log.mgr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps the configuration nodes of a {@link DataStore} in memory and
 * tells the registered listeners of changes once the store is
 * initialized.  Subclasses load and save the nodes.
 */
public abstract class DataStoreSupport implements DataStore {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    /** The configuration nodes by name. */
    protected Hashtable configs = new Hashtable();
    /** Set once the configuration is loaded; changes are reported from then on. */
    protected boolean initialized = false;
    private Vector listeners = new Vector();

    public void addConfig(DataStoreConfig config) {
        String name = config.getProperty("name");
        config.setDataStore(this);
        configs.put(name, config);
        fireConfigChange(config);
    }

    public void addConfigChangeListener(ConfigChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public boolean containsConfig(String name) {
        return name != null && configs.containsKey(name);
    }

    public Enumeration getConfig() {
        return configs.elements();
    }

    /**
     * Returns the named configuration node, creating an empty one
     * (holding only its name) if it does not exist.
     *
     * @param name The node name.
     * @return The configuration node.
     */
    public synchronized DataStoreConfig getConfig(String name) {
        DataStoreConfig cfg = (DataStoreConfig) configs.get(name);
        if (cfg == null) {
            cfg = new DataStoreConfig(name, this);
            configs.put(name, cfg);
        }
        return cfg;
    }

    public void removeConfig(String name) {
        configs.remove(name);
    }

    public void removeConfigChangeListener(ConfigChangeListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Tells the listeners that a node changed, if the store is initialized.
     *
     * @param config The changed node.
     */
    protected void fireConfigChange(Properties config) {
        if (initialized) {
            ConfigChangeEvent event = new ConfigChangeEvent(this, config);
            Vector l = (Vector) listeners.clone();
            for (int i = 0; i < l.size(); i++) {
                ((ConfigChangeListener) l.elementAt(i)).configChange(event);
            }
        }
    }
}

package com.ibm.log.mgr;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Holds the configuration of the log components as named nodes, each a
 * set of key/value properties with a <code>name</code> key.
 */
public interface DataStore {

    /**
     * Adds a configuration node, replacing one of the same name.
     *
     * @param config The configuration, with its <code>name</code> key.
     */
    public void addConfig(DataStoreConfig config);

    public void addConfigChangeListener(ConfigChangeListener listener);

    /**
     * Whether a configuration node exists.
     *
     * @param name The node name.
     * @return <code>true</code> if the node exists.
     */
    public boolean containsConfig(String name);

    /**
     * Returns all configuration nodes.
     *
     * @return An enumeration of {@link DataStoreConfig}.
     */
    public Enumeration getConfig();

    /**
     * Returns the named configuration node.
     *
     * @param name The node name.
     * @return The configuration of the node.
     */
    public Properties getConfig(String name);

    /**
     * Removes a configuration node.
     *
     * @param name The node name.
     */
    public void removeConfig(String name);

    public void removeConfigChangeListener(ConfigChangeListener listener);

    /**
     * Saves the configuration to its persistent store.
     *
     * @param reset Whether all property states should be reset.
     * @exception Exception If the configuration cannot be saved.
     */
    public void saveConfig(boolean reset) throws Exception;
}

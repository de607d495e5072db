package com.ibm.log.mgr;

/**
 * Receives the changes made to the configuration held in a {@link DataStore}.
 */
public interface ConfigChangeListener {

    /**
     * Called after a configuration node has changed.
     *
     * @param event The event naming the changed configuration.
     */
    public void configChange(ConfigChangeEvent event);
}

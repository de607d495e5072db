package com.ibm.log.mgr;

import java.util.EventObject;
import java.util.Properties;

/**
 * Tells a {@link ConfigChangeListener} that a configuration node changed.
 */
public class ConfigChangeEvent extends EventObject {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    static final long serialVersionUID = 1L;

    private Properties config;

    /**
     * @param source The data store holding the configuration.
     * @param config The changed configuration, whose <code>name</code>
     * key names the node.
     */
    public ConfigChangeEvent(Object source, Properties config) {
        super(source);
        this.config = config;
    }

    public Properties getConfig() {
        return config;
    }
}

package com.ibm.log;

import java.io.Serializable;
import java.util.Properties;

/**
 * Base class of the log components.  A node has a name, taken from the
 * <code>name</code> key of its configuration.
 */
public class LogNode implements LogComponent, Serializable {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    static final long serialVersionUID = 1L;

    private String name = null;

    /**
     * Constructs a node without a name.
     */
    public LogNode() {
        super();
    }

    /**
     * Constructs a node.
     *
     * @param name The name of the node.
     */
    public LogNode(String name) {
        super();
        this.name = name;
    }

    /**
     * Returns the configuration of this node: its name and class name.
     *
     * @return The configuration properties.
     */
    public Properties getConfig() {
        Properties p = new Properties();
        if (name != null) {
            p.put("name", name);
        }
        p.put("className", getClass().getName());
        return p;
    }

    public String getName() {
        return name;
    }

    /**
     * Configures this node, reading the <code>name</code> key.
     *
     * @param config The configuration properties.
     */
    public void setConfig(Properties config) {
        String value = config.getProperty("name");
        if (value != null) {
            name = value;
        }
    }

    public String toString() {
        return getClass().getName() + ", name=" + name;
    }
}

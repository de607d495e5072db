package com.ibm.log;

import java.util.Properties;

/**
 * A log component is any object the log manager creates from its
 * configuration: loggers, handlers, formatters and error protocols.
 */
public interface LogComponent {

    /**
     * Returns the name of this component.
     *
     * @return The component name.
     */
    public String getName();

    /**
     * Returns the configuration of this component.
     *
     * @return The configuration properties.
     */
    public Properties getConfig();

    /**
     * Configures this component.
     *
     * @param config The configuration properties.
     */
    public void setConfig(Properties config);
}

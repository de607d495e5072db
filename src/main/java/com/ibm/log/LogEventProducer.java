package com.ibm.log;

/**
 * A source of log events, which it hands to its registered listeners.
 */
public interface LogEventProducer extends LogComponent {

    public void addLogEventListener(LogEventListener listener);

    /**
     * Returns the registered listeners.
     *
     * @return The listeners, never <code>null</code>.
     */
    public LogEventListener[] getLogEventListeners();

    public void removeLogEventListener(LogEventListener listener);
}

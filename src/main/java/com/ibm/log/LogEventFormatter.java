package com.ibm.log;

/**
 * Turns a log event into the text a handler writes.
 */
public interface LogEventFormatter extends LogComponent {

    /**
     * Formats a log event.
     *
     * @param event The log event.
     * @return The text of the event.
     */
    public String format(LogEvent event);

    /**
     * Returns the text written at the start of a new log, or <code>null</code>.
     *
     * @return The header or <code>null</code>.
     */
    public String getHeader();
}

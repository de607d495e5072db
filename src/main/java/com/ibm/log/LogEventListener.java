package com.ibm.log;

/**
 * A receiver of the log events sent by a {@link LogEventProducer}.
 */
public interface LogEventListener extends LogComponent {

    /**
     * Handles a log event.
     *
     * @param event The log event.
     */
    public void logEvent(LogEvent event);
}

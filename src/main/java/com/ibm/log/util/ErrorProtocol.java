package com.ibm.log.util;

import com.ibm.log.Handler;
import com.ibm.log.LogComponent;
import com.ibm.log.LogEvent;

/**
 * What a handler does when it cannot write a log event.
 */
public interface ErrorProtocol extends LogComponent {

    /**
     * Called when the handler is available again after errors.
     *
     * @param handler The handler.
     */
    public void cleanup(Handler handler);

    public void error(Handler handler, LogEvent event);

    /**
     * Reports that the handler could not write the event.
     *
     * @param handler The handler.
     * @param event The event not written.
     * @param t The cause or <code>null</code>.
     */
    public void error(Handler handler, LogEvent event, Throwable t);

    /**
     * Whether {@link #cleanup} must be called after an error.
     *
     * @return <code>true</code> if cleanup is needed.
     */
    public boolean isCleanupRequired();
}

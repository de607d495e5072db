package com.ibm.log;

import com.ibm.log.util.ErrorProtocol;
import com.ibm.log.util.LogUtil;

/**
 * A log event listener that writes the events it receives to some device,
 * using its formatter to turn them into text.  When a write fails the
 * handler's error protocol is told; without one an error message is
 * written to standard error.
 */
public abstract class Handler extends LogNode implements LogEventListener {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    static final long serialVersionUID = 1L;

    private LogEventFormatter formatter = new Formatter();
    private ErrorProtocol errorProtocol = null;

    public Handler() {
        super();
    }

    public Handler(String name) {
        super(name);
    }

    /**
     * Releases the device of this handler.
     */
    public abstract void close();

    public ErrorProtocol getErrorProtocol() {
        return errorProtocol;
    }

    public LogEventFormatter getFormatter() {
        return formatter;
    }

    /**
     * Writes the event, reporting a failure to the error protocol.
     *
     * @param event The log event.
     */
    public void logEvent(LogEvent event) {
        try {
            write(event);
        } catch (Exception e) {
            if (errorProtocol != null) {
                errorProtocol.error(this, event, e);
            } else {
                LogUtil.errorMsg(LogUtil.getLogMsg("ERR_WRITE_MSG", getName())
                                 + System.getProperty("line.separator") + e);
            }
        }
    }

    public void setErrorProtocol(ErrorProtocol errorProtocol) {
        this.errorProtocol = errorProtocol;
    }

    public void setFormatter(LogEventFormatter formatter) {
        if (formatter != null) {
            this.formatter = formatter;
        } else {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                               getClass().getName() + ".setFormatter"));
        }
    }

    /**
     * Writes a log event to the device.
     *
     * @param event The log event.
     * @exception Exception If the event cannot be written.
     */
    public abstract void write(LogEvent event) throws Exception;
}

package com.ibm.log;

import com.ibm.log.util.LogConstants;
import com.ibm.log.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;
import java.util.Vector;

/**
 * The logger the application calls.  It records entry, exit, text,
 * exception and message events whose level is at or above its configured
 * <code>level</code>, while its <code>logging</code> flag is on, and hands
 * each event to its listeners (the handlers).
 * <p>The configuration keys are <code>name</code>, <code>level</code>
 * (ALL, DEBUG_MAX, DEBUG_MID, DEBUG_MIN, INFO, WARN, ERROR, FATAL, OFF;
 * default INFO), <code>logging</code> (default true), <code>messageFile</code>
 * (the message catalog of {@link #message message}), <code>organization</code>,
 * <code>product</code>, <code>productInstance</code>, <code>component</code>,
 * <code>client</code>, <code>server</code> and <code>listenerNames</code>
 * (read by the log manager).</p>
 */
public class PDLogger extends LogNode implements LogEventProducer {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    static final long serialVersionUID = 1L;

    private Level level = Level.INFO;
    private boolean logging = true;
    private String messageFile = null;
    private String organization = null;
    private String product = null;
    private String productInstance = null;
    private String component = null;
    private String client = null;
    private String server = null;
    private transient Vector listeners = new Vector();

    public PDLogger() {
        super();
    }

    public PDLogger(String name) {
        super(name);
    }

    public void addLogEventListener(LogEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /**
     * Logs an entry to a method.
     */
    public void entry(Level lvl, Object obj, String method) {
        text(lvl, obj, method, LogConstants.ENTRY);
    }

    /**
     * Logs a throwable with its stack trace.
     */
    public void exception(Level lvl, Object obj, String method, Throwable t) {
        exception(lvl, obj, method, t, null);
    }

    /**
     * Logs a text followed by the stack trace of a throwable.
     */
    public void exception(Level lvl, Object obj, String method, Throwable t, String text) {
        if (isLoggable(lvl)) {
            LogEvent e = newEvent(lvl, obj, method);
            e.text = text;
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            e.stackTrace = sw.toString();
            fireEvent(e);
        }
    }

    /**
     * Logs an exit from a method.
     */
    public void exit(Level lvl, Object obj, String method) {
        text(lvl, obj, method, LogConstants.EXIT);
    }

    public LogEventListener[] getLogEventListeners() {
        LogEventListener[] result = new LogEventListener[listeners.size()];
        listeners.copyInto(result);
        return result;
    }

    /**
     * Whether an event of the given level would be recorded.
     *
     * @param lvl The level of the event.
     * @return <code>true</code> if logging is on and the level is at or
     * above the configured level.
     */
    public boolean isLoggable(Level lvl) {
        return logging && lvl != null && level != Level.OFF
            && lvl.intValue() >= level.intValue();
    }

    public boolean isLogging() {
        return logging;
    }

    /**
     * Logs a message from the message file configured for this logger.
     */
    public void message(Level lvl, Object obj, String method, String key) {
        msg(lvl, obj, method, key, messageFile, null);
    }

    /**
     * Logs a message, with inserts, from the message file configured for
     * this logger.
     */
    public void message(Level lvl, Object obj, String method, String key, Object[] inserts) {
        msg(lvl, obj, method, key, messageFile, inserts);
    }

    /**
     * Logs a message from the given message file.
     */
    public void msg(Level lvl, Object obj, String method, String key, String file) {
        msg(lvl, obj, method, key, file, null);
    }

    /**
     * Logs a message, with inserts, from the given message file.
     */
    public void msg(Level lvl, Object obj, String method, String key, String file, Object[] inserts) {
        if (isLoggable(lvl)) {
            LogEvent e = newEvent(lvl, obj, method);
            e.messageKey = key;
            e.messageFile = file;
            e.inserts = inserts;
            fireEvent(e);
        }
    }

    public void removeLogEventListener(LogEventListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Configures the logger from the keys listed above.
     */
    public void setConfig(Properties config) {
        super.setConfig(config);
        String value;
        if ((value = config.getProperty(LogConstants.CFG_LEVEL)) != null) {
            Level l = Level.getLevel(value);
            if (l != null) {
                level = l;
            } else {
                LogUtil.errorMsg(LogUtil.getLogMsg("ERR_BAD_PARM", value,
                                                   getClass().getName() + ".setConfig"));
            }
        }
        if ((value = config.getProperty(LogConstants.CFG_LOGGING)) != null) {
            logging = Boolean.valueOf(value.trim()).booleanValue();
        }
        messageFile = config.getProperty(LogConstants.CFG_MESSAGE_FILE, messageFile);
        organization = config.getProperty(LogConstants.CFG_ORGANIZATION, organization);
        product = config.getProperty(LogConstants.CFG_PRODUCT, product);
        productInstance = config.getProperty(LogConstants.CFG_PRODUCT_INSTANCE, productInstance);
        component = config.getProperty(LogConstants.CFG_COMPONENT, component);
        client = config.getProperty(LogConstants.CFG_CLIENT, client);
        server = config.getProperty(LogConstants.CFG_SERVER, server);
    }

    public void setLevel(Level level) {
        if (level != null) {
            this.level = level;
        }
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /**
     * Logs a text.
     */
    public void text(Level lvl, Object obj, String method, String text) {
        text(lvl, obj, method, text, null);
    }

    /**
     * Logs a text with inserts ({0}, {1}, ...).
     */
    public void text(Level lvl, Object obj, String method, String text, Object[] inserts) {
        if (isLoggable(lvl)) {
            LogEvent e = newEvent(lvl, obj, method);
            e.text = text;
            e.inserts = inserts;
            fireEvent(e);
        }
    }

    /*
     * Hand the event to every listener.
     */
    private void fireEvent(LogEvent e) {
        LogEventListener[] l = getLogEventListeners();
        if (l.length == 0) {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NO_LISTENERS", getName()));
        }
        for (int i = 0; i < l.length; i++) {
            l[i].logEvent(e);
        }
    }

    /*
     * Create an event filled with this logger's settings.
     */
    private LogEvent newEvent(Level lvl, Object obj, String method) {
        LogEvent e = new LogEvent();
        if (obj != null) {
            e.loggingClass = (obj instanceof String) ? (String) obj : obj.getClass().getName();
        }
        e.loggingMethod = method;
        e.organization = organization;
        e.product = product;
        e.productInstance = productInstance;
        e.component = component;
        e.client = client;
        e.server = server;
        return e;
    }
}

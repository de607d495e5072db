package com.ibm.log;

/**
 * The data of one logged record, built by a {@link PDLogger} and read by
 * the formatters: time stamp, logging class and method, the text or
 * message key and file with its inserts, a stack trace, and the
 * organization, product, component, client and server it came from.
 */
public class LogEvent {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    long timeStamp = System.currentTimeMillis();
    String loggingClass;
    String loggingMethod;
    String text;
    Object[] inserts;
    String messageKey;
    String messageFile;
    String stackTrace;
    String organization;
    String product;
    String productInstance;
    String component;
    String client;
    String server;
    String serverFormat;
    String correlationId;

    public String getClient() {
        return client;
    }

    public String getComponent() {
        return component;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public Object[] getInserts() {
        return inserts;
    }

    public String getLoggingClass() {
        return loggingClass;
    }

    public String getLoggingMethod() {
        return loggingMethod;
    }

    public String getMessageFile() {
        return messageFile;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getOrganization() {
        return organization;
    }

    public String getProduct() {
        return product;
    }

    public String getProductInstance() {
        return productInstance;
    }

    public String getServer() {
        return server;
    }

    public String getServerFormat() {
        return serverFormat;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getText() {
        return text;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}

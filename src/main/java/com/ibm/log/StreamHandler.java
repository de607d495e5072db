package com.ibm.log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the handlers that write formatted log events to an output
 * stream through a buffered writer, each event followed by a line
 * separator.  Subclasses open the stream and write the events.
 */
public abstract class StreamHandler extends Handler {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    static final long serialVersionUID = 1L;

    public static final String lineSeparator = System.getProperty("line.separator");
    public static final int lineSeparatorLength = lineSeparator.length();

    /** Guards the device; held while writing, opening and closing. */
    protected final transient Object deviceLock = new Object();
    /** Whether the stream is open. */
    protected transient boolean open = false;
    /** The writer on the output stream. */
    protected transient BufferedWriter bWriter = null;
    /** The output stream. */
    protected transient OutputStream outputStream = null;

    public StreamHandler() {
        super();
    }

    public StreamHandler(String name) {
        super(name);
    }

    /**
     * Flushes and closes the stream; a later write opens it again.
     */
    public void close() {
        synchronized (deviceLock) {
            if (open && bWriter != null) {
                try {
                    bWriter.close();
                } catch (IOException e) {
                    // nothing more can be done with the device
                }
            }
            bWriter = null;
            open = false;
        }
    }

    /**
     * Sets the stream written to.
     *
     * @param os The output stream.
     */
    public void setOutputStream(OutputStream os) {
        outputStream = os;
    }
}

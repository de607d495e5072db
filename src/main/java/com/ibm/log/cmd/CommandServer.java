package com.ibm.log.cmd;

/**
 * A server that lets the logging configuration be viewed and changed
 * while the application runs.
 */
public interface CommandServer {

    /**
     * Returns the port the server listens on.
     *
     * @return The port number.
     */
    public int getPort();

    /**
     * Starts serving requests.
     */
    public void start();

    /**
     * Stops serving requests.
     */
    public void stop();
}

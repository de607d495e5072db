/*
 * Sets jlog.logCmdPort to a free port, then builds a LogManager from a properties file that
 * defines one logger at ERROR. The test talks to the manager's command server over a socket and
 * checks the replies to help, list, config and set. It also checks that set changes the logger
 * object the manager had already handed out. tearDown deletes the manager and clears the port
 * property, because both are shared across the JVM.
 */
package com.ibm.log.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.log.mgr.LogManager;
import com.ibm.log.mgr.PropertyFileDataStore;
import com.ibm.scm.client.AgentRun;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the log command server the log manager starts answers help, list,
 * config and set, and set changes the running configuration.
 */
public class LogCmdServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        LogManager.deleteManager();
        System.clearProperty("jlog.logCmdPort");
    }

    /**
     * Sends one "Cmd:" line, then collects the reply lines until one starts with "RC:", the return
     * code. It also stops at end of stream, so a reply without a code still ends the loop.
     */
    private static String send(int port, String cmd) throws Exception {
        Socket s = new Socket(InetAddress.getLocalHost(), port);
        try {
            new PrintWriter(s.getOutputStream(), true).println("Cmd:" + cmd);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append('\n');
                if (line.startsWith("RC:")) {
                    break;
                }
            }
            return sb.toString();
        } finally {
            s.close();
        }
    }

    @Test
    public void answersAndChangesRunningConfig() throws Exception {
        int port = AgentRun.freePort();
        System.setProperty("jlog.logCmdPort", String.valueOf(port));
        File cfg = tmp.newFile("log.properties");
        Files.write(cfg.toPath(), ("app.log.className=com.ibm.log.PDLogger\n"
                                   + "app.log.level=ERROR\n").getBytes("UTF-8"));
        // Removes any manager left in this JVM, so getManager reads this file and the port
        // property.
        LogManager.deleteManager();
        LogManager mgr = LogManager.getManager(new PropertyFileDataStore(cfg.getPath()));
        assertEquals(port, mgr.getCommandServer().getPort());
        PDLogger log = (PDLogger) mgr.getLogger("app.log");
        // At ERROR, DEBUG_MAX is filtered until the set command below.
        assertFalse(log.isLoggable(Level.DEBUG_MAX));

        assertTrue(send(port, "help").contains("Stdout:CJL0037I       Usage:"));
        assertEquals("Stdout:app.log\nRC:0\n", send(port, "list"));
        assertTrue(send(port, "config app.log").contains("Stdout:level=ERROR\n"));
        // A successful set replies with the return code alone. An unknown logger name in config
        // gives RC:1.
        assertEquals("RC:0\n", send(port, "set app.log level=DEBUG_MAX"));
        assertTrue(send(port, "config nosuch").endsWith("RC:1\n"));
        // The same logger instance now passes DEBUG_MAX, so set acts on the running configuration.
        assertTrue(log.isLoggable(Level.DEBUG_MAX));
    }
}

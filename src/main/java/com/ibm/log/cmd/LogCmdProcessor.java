/*
 * Answers text commands from one socket connection, one request line at a time, against the active
 * log manager's data store. run reads each line, strips the command prefix and hands the rest to
 * process, which picks a command, reads or changes the store and reports through stdout and
 * stderr. Both of those go through write, which prefixes every line of a text. stderr also sets
 * the shared rc field, so the return code that run prints after each request shows whether that
 * request failed.
 */
package com.ibm.log.cmd;

import com.ibm.log.mgr.DataStore;
import com.ibm.log.mgr.LogManager;
import com.ibm.log.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Serves one connection to the {@link LogCmdServer}.  Each request is a
 * line <code>Cmd:</code><i>command</i>; the answer is a number of lines
 * <code>Stdout:</code><i>text</i> or <code>Stderr:</code><i>text</i>
 * followed by <code>RC:</code><i>return code</i> (0 for success).  The
 * commands (config, dump, help, list, remove, save, set) work on the
 * {@link DataStore} of the active {@link LogManager}, which passes the
 * changes on to the running log components.
 */
public class LogCmdProcessor implements Runnable {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    private Socket socket;
    /**
     * Created in run with automatic flushing, so each answer line reaches the client as soon as it
     * is printed.
     */
    private PrintWriter out;
    /**
     * Reset to RC_OK at the start of each request and set to RC_ERROR by stderr, so one failed
     * request does not mark the next.
     */
    private int rc;

    /**
     * @param socket The connection to serve.
     */
    public LogCmdProcessor(Socket socket) {
        this.socket = socket;
    }

    /**
     * Reads and answers requests until the client closes the connection.
     */
    public void run() {
        try {
            BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream()));
            out = new PrintWriter(socket.getOutputStream(), true);
            String line;
            while ((line = in.readLine()) != null) {
                rc = LogCmdServer.RC_OK;
                if (line.startsWith(LogCmdServer.CTRL_MSG_CMD)) {
                    process(line.substring(LogCmdServer.CTRL_MSG_CMD.length()).trim());
                } else {
                    stderr(LogUtil.getLogMsg("ERR_LOG_CMD_PROTOCOL",
                                             LogCmdServer.CTRL_MSG_CMD, line));
                }
                // Printed after all output of the request, even for lines without the command
                // prefix, so the client can always tell where an answer ends.
                out.println(LogCmdServer.CTRL_MSG_RC + rc);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            // The socket is closed whether the loop ended because the client closed it or because
            // a read failed.
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /*
     * Carry out one command.
     */
    private void process(String cmdLine) {
        StringTokenizer st = new StringTokenizer(cmdLine);
        // An empty command line is treated as help.
        String cmd = st.hasMoreTokens() ? st.nextToken() : LogCmdServer.LOG_CMD_HELP;
        String name = st.hasMoreTokens() ? st.nextToken() : null;
        // The empty delimiter set returns the whole remainder, so a value may contain spaces: for
        // X a.b key = v, name is a.b and rest is "key = v".
        String rest = st.hasMoreTokens() ? st.nextToken("").trim() : null;
        DataStore ds = LogManager.getManager(false).getDataStore();

        // Help is answered before the data store is checked, so it works without one; list and
        // save come next because they need no node name.
        if (cmd.equals(LogCmdServer.LOG_CMD_HELP) || cmd.equals(LogCmdServer.OPTION_HELP)) {
            stdout(LogUtil.getLogMsg("LOG_CMD_HELP"));
        } else if (ds == null) {
            stderr(LogUtil.getLogMsg("ERR_NO_DATA_STORE"));
        } else if (cmd.equals(LogCmdServer.LOG_CMD_LIST)) {
            Vector names = new Vector();
            Enumeration e = ds.getConfig();
            while (e.hasMoreElements()) {
                String n = ((Properties) e.nextElement()).getProperty("name");
                // Without a name every node is listed; with one, only names below it (the name
                // plus a dot) match, so the node itself is not listed.
                if (name == null || n.startsWith(name + ".")) {
                    names.addElement(n);
                }
            }
            Collections.sort(names);
            if (!names.isEmpty()) {
                for (int i = 0; i < names.size(); i++) {
                    stdout((String) names.elementAt(i));
                }
            } else if (ds.containsConfig(name)) {
                stdout(LogUtil.getLogMsg("LOG_CMD_NO_KIDS", name));
            } else {
                stderr(LogUtil.getLogMsg("LOG_CMD_NO_CFG", name));
            }
        } else if (cmd.equals(LogCmdServer.LOG_CMD_SAVE)) {
            try {
                ds.saveConfig(LogCmdServer.LOG_CMD_SAVE_OPT_ALL.equals(name));
            } catch (Exception e) {
                stderr(e.toString());
            }
        } else if (name == null) {
            stderr(LogUtil.getLogMsg("LOG_CMD_INVALID", cmdLine));
        } else if (!ds.containsConfig(name)
                   && !cmd.equals(LogCmdServer.LOG_CMD_SET)) {
            // Unknown names are refused for every command except set, which goes on to the set
            // branch; dump reports them with its own message.
            if (cmd.equals(LogCmdServer.LOG_CMD_DUMP)) {
                stderr(LogUtil.getLogMsg("ERR_HANDLER_NOT_FOUND", name));
            } else {
                stderr(LogUtil.getLogMsg("LOG_CMD_NO_CFG", name));
            }
        } else if (cmd.equals(LogCmdServer.LOG_CMD_CONFIG)) {
            Properties cfg = ds.getConfig(name);
            Vector keys = new Vector(cfg.stringPropertyNames());
            Collections.sort(keys);
            // At most one key counts as empty, but the loop below still lists that key.
            if (keys.size() <= 1) {
                stdout(LogUtil.getLogMsg("LOG_CMD_EMPTY", name));
            }
            for (int i = 0; i < keys.size(); i++) {
                String key = (String) keys.elementAt(i);
                stdout(key + "=" + cfg.getProperty(key));
            }
        } else if (cmd.equals(LogCmdServer.LOG_CMD_SET)) {
            int eq = (rest == null) ? -1 : rest.indexOf('=');
            // A value of 0 or less covers a missing rest, no equals sign and an empty key such as
            // =v. Key and value are trimmed, so "level = INFO" sets level to INFO.
            if (eq <= 0) {
                stderr(LogUtil.getLogMsg("LOG_CMD_INVALID", cmdLine));
            } else {
                ds.getConfig(name).setProperty(rest.substring(0, eq).trim(),
                                               rest.substring(eq + 1).trim());
            }
        } else if (cmd.equals(LogCmdServer.LOG_CMD_REMOVE)) {
            // Without a key the whole node is removed; with one, rest must match a single key
            // exactly.
            if (rest == null) {
                ds.removeConfig(name);
            } else if (ds.getConfig(name).containsKey(rest)) {
                ds.getConfig(name).remove(rest);
            } else {
                stderr(LogUtil.getLogMsg("LOG_CMD_NO_KEY", name, rest));
            }
        } else if (!cmd.equals(LogCmdServer.LOG_CMD_DUMP)) {
            // a dump of a handler that buffers no events writes nothing
            stderr(LogUtil.getLogMsg("LOG_CMD_INVALID", cmd));
        }
    }

    private void stderr(String text) {
        rc = LogCmdServer.RC_ERROR;
        write(LogCmdServer.CTRL_MSG_STDERR, text);
    }

    private void stdout(String text) {
        write(LogCmdServer.CTRL_MSG_STDOUT, text);
    }

    /*
     * Send each line of the text with the prefix.
     */
    private void write(String prefix, String text) {
        try {
            // Each line of a multi-line text gets its own prefix so the client can sort every
            // line; an empty text sends nothing.
            BufferedReader r = new BufferedReader(new StringReader(text));
            String line;
            while ((line = r.readLine()) != null) {
                out.println(prefix + line);
            }
        } catch (IOException e) {
            // cannot happen reading a string
        }
    }
}

/*
 * Lays out a temporary run directory like an installation and copies the shipped
 * etc/SCMLogger.properties into it with only the log directory changed. It points SCMHOME at the
 * client folder and resets the LogManager so that copy is read. It then logs through JLog and
 * checks the two files. An INFO message must appear with class and method, a DEBUG_MIN message and
 * an INFO trace text must not, and a stack trace must appear with its frames. tearDown drops the
 * manager and both system properties so later tests start fresh.
 */
package com.ibm.jac.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.log.Level;
import com.ibm.log.mgr.LogManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: a program logging through JLog writes trace and message records into
 * the files the shipped SCMLogger.properties names.
 */
public class JLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        LogManager.deleteManager();
        System.clearProperty("SCMHOME");
        System.clearProperty("jlog.noLogCmd");
    }

    @Test
    public void logsThroughShippedConfiguration() throws Exception {
        // RUN/etc/SCMLogger.properties beside RUN/client = SCMHOME; only the log directory changed
        File run = tmp.getRoot();
        File logs = new File(run, "logs");
        new File(run, "etc").mkdirs();
        new File(run, "client").mkdirs();
        String cfg = new String(Files.readAllBytes(Paths.get("etc/SCMLogger.properties")), "UTF-8");
        // Backslashes are turned into forward slashes because a properties file treats a backslash
        // as an escape character.
        cfg = cfg.replace("fileDir=logs", "fileDir=" + logs.getPath().replace('\\', '/'));
        Files.write(new File(run, "etc/SCMLogger.properties").toPath(), cfg.getBytes("UTF-8"));
        System.setProperty("SCMHOME", new File(run, "client").getPath());
        System.setProperty("jlog.noLogCmd", "true");
        // Any manager left from an earlier test is deleted, so JLog builds a new one from the
        // copied configuration.
        LogManager.deleteManager();

        JLog jl = new JLog();
        Object trc = jl.createLogger("scmClientLogger.trc");
        Object msg = jl.createLogger("scmClientLogger.msg");
        jl.message(msg, Level.INFO, this, "run", "cannotReadFile", "com.ibm.jac.msg.CommonMessages", new Object[] {"a.txt"});
        // DEBUG_MIN is expected to fall below the message logger's level, so low.txt must not
        // reach the file.
        jl.message(msg, Level.DEBUG_MIN, this, "run", "fileNotFound", "com.ibm.jac.msg.CommonMessages", new Object[] {"low.txt"});
        // The trace logger is expected to drop INFO records, so this text must not appear in the
        // trace file.
        jl.text(trc, Level.INFO, this, "run", "below ERROR {0}", new Object[] {"x"});
        jl.stackTrace(trc, new IllegalStateException("boom"), this, "run");

        String m = new String(Files.readAllBytes(new File(logs, "scmClient.msg").toPath()), "UTF-8");
        String t = new String(Files.readAllBytes(new File(logs, "scmClient.trc").toPath()), "UTF-8");
        // The message is formatted from the CommonMessages bundle with a.txt as its argument,
        // after the class name and the method name.
        assertTrue(m, m.contains(JLogTest.class.getName() + " run Cannot read a.txt."));
        assertFalse(m, m.contains("low.txt"));
        assertTrue(t, t.contains("An exception occurred during SCM processing: java.lang.IllegalStateException: boom."));
        // The trace file holds the stack frames, not just the exception message.
        assertTrue(t, t.contains("at com.ibm.jac.utils.JLogTest"));
        assertFalse(t, t.contains("below ERROR"));
    }
}

/*
 * Checks the logging toolkit's core rules in this JVM. PDLogger filters by a level read from
 * Properties, and Formatter prints an ISO 8601 offset that follows daylight time.
 * PropertyFileDataStore parses node.key lines, and its $(token) substitution reaches a FileHandler
 * already built by LogManager. FileHandler rolls over by size and file count. The tests that build
 * a LogManager depend on tearDown deleting it, so each test starts from its own data store.
 */
package com.ibm.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.log.mgr.LogManager;
import com.ibm.log.mgr.PropertyFileDataStore;
import com.ibm.log.util.LogException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the logging jobs rest on: level filtering, configuration
 * parsing with $(token) substitution, and file rollover.
 */
public class LogToolkitTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after every test so that a manager built by one test is not the one the next test
        // gets from LogManager.getManager.
        LogManager.deleteManager();
    }

    /**
     * Writes the text as UTF-8 to a fresh temp file and returns it, so each case is parsed from a
     * real path.
     */
    private File props(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void levelFiltering() {
        PDLogger log = new PDLogger("l");
        Properties p = new Properties();
        // The lowercase "warn" is expected to be accepted. Below it, INFO is filtered, while WARN
        // and the more severe FATAL pass.
        p.setProperty("level", "warn");
        log.setConfig(p);
        assertFalse(log.isLoggable(Level.INFO));
        assertTrue(log.isLoggable(Level.WARN));
        assertTrue(log.isLoggable(Level.FATAL));
        // OFF blocks everything, even FATAL.
        p.setProperty("level", "OFF");
        log.setConfig(p);
        assertFalse(log.isLoggable(Level.FATAL));
        p.setProperty("level", "ALL");
        // logging=false turns output off even when the level is ALL.
        p.setProperty("logging", "false");
        log.setConfig(p);
        assertFalse(log.isLoggable(Level.FATAL));
    }

    @Test
    public void iso8601OffsetFollowsDaylightTime() {
        TimeZone old = TimeZone.getDefault();
        // Fixing the zone makes the expected offsets exact: -04:00 for the summer instant and
        // -05:00 for the winter one. The finally block restores the JVM's own zone for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Formatter f = new Formatter();
            assertEquals("12:00:00.000-04:00", f.getTime(new GregorianCalendar(2024, Calendar.JULY, 1, 12, 0).getTimeInMillis()));
            assertEquals("12:00:00.000-05:00", f.getTime(new GregorianCalendar(2024, Calendar.JANUARY, 15, 12, 0).getTimeInMillis()));
        } finally {
            TimeZone.setDefault(old);
        }
    }

    @Test
    public void configParsingAndSubstitution() throws Exception {
        try {
            // A key with no dot has no node name, and the exception message must quote the
            // offending line.
            new PropertyFileDataStore(props("nodot=1\n").getPath());
            fail("a key without a node name is invalid");
        } catch (LogException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nodot=1"));
        }
        PropertyFileDataStore ds = new PropertyFileDataStore(props(
            "app.file.className=com.ibm.log.FileHandler\n"
            + "app.file.fileDir=$(LOGDIR)/trace\n").getPath());
        LogManager mgr = LogManager.getManager(ds, false);
        FileHandler h = (FileHandler) mgr.getObject("app.file");
        assertEquals("$(LOGDIR)/trace", h.getFileDir());
        // The expectation below shows that substitution changes both the stored config and the
        // FileHandler fetched earlier, whose fileDir still held the raw token.
        ds.substitute("LOGDIR", "/var/scm");
        assertEquals("/var/scm/trace", ds.getConfig("app.file").getProperty("fileDir"));
        assertEquals("/var/scm/trace", h.getFileDir());
    }

    @Test
    public void fileRolloverByMaxFileSizeAndMaxFiles() throws Exception {
        FileHandler h = new FileHandler();
        Properties p = new Properties();
        p.setProperty("fileDir", tmp.getRoot().getPath());
        p.setProperty("fileName", "r.log");
        // Each record carries 300 padding characters, so a file fills after a few records. The 20
        // records roll over several times, and maxFiles=3 keeps only r.log, r1.log and r2.log. The
        // newest record, 19, is in r.log and an older one, 15, is in r1.log.
        p.setProperty("maxFileSize", "1");
        p.setProperty("maxFiles", "3");
        h.setConfig(p);
        PDLogger log = new PDLogger("r");
        log.addLogEventListener(h);
        char[] pad = new char[300];
        Arrays.fill(pad, 'x');
        for (int i = 0; i < 20; i++) {
            log.text(Level.ERROR, "C", "m", "record " + i + " " + new String(pad));
        }
        // Closing before listing the folder makes the last record reach r.log.
        h.close();
        String[] names = tmp.getRoot().list();
        // File.list gives no fixed order, so the names are sorted before the comparison.
        Arrays.sort(names);
        assertEquals(Arrays.asList("r.log", "r1.log", "r2.log"), Arrays.asList(names));
        String newest = new String(Files.readAllBytes(new File(tmp.getRoot(), "r.log").toPath()), "UTF-8");
        String older = new String(Files.readAllBytes(new File(tmp.getRoot(), "r1.log").toPath()), "UTF-8");
        assertTrue(newest.contains("record 19 "));
        assertTrue(older.contains("record 15 "));
        assertTrue(new File(tmp.getRoot(), "r1.log").length() >= 1024);
    }
}

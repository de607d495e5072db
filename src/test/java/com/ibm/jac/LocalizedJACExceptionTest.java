package com.ibm.jac;

import static org.junit.Assert.assertEquals;

import com.ibm.jac.server.BootStrap;
import com.ibm.log.Level;
import com.ibm.log.LogEvent;
import com.ibm.log.LogEventListener;
import com.ibm.log.LogNode;
import com.ibm.log.PDLogger;

import java.util.Vector;

import org.junit.Test;

/**
 * Messages of LocalizedJACException, as the server shows and logs them.
 */
public class LocalizedJACExceptionTest {

	/** Job: the message is formatted from the bundle with its inserts. */
	@Test
	public void formatsFromTheBundle() {
		LocalizedJACException e = new LocalizedJACException("com.ibm.jac.msg.CommonMessages", "fileNotFound",
				new Object[] { "server.ini" });
		// Both message getters give the same formatted text.
		assertEquals("server.ini not found.", e.getMessage());
		assertEquals("server.ini not found.", e.getLocalizedMessage());
	}

	/** Job: a missing key gives the plain message, and is logged to the server's message log. */
	@Test
	public void missingKeyIsLoggedThroughBootStrap() {
		final Vector events = new Vector();
		// Records each event into the captured Vector so it can be checked after the exception is
		// built.
		class Recorder extends LogNode implements LogEventListener {
			public void logEvent(LogEvent event) {
				events.add(event);
			}
		}
		PDLogger log = new PDLogger("test.msg");
		// Logging is switched on, else no event would reach the recorder.
		log.setLogging(true);
		log.setLevel(Level.INFO);
		log.addLogEventListener(new Recorder());
		// The exception logs through the static BootStrap.messageLogger, so it is swapped for the
		// test logger and restored in finally for later tests.
		PDLogger serverLog = BootStrap.messageLogger;
		BootStrap.messageLogger = log;
		try {
			LocalizedJACException e = new LocalizedJACException("Key store not found",
					"com.ibm.jac.msg.CommonMessages", "noSuchKey", null);
			assertEquals("Key store not found", e.getMessage());
		} finally {
			BootStrap.messageLogger = serverLog;
		}
		// The first event is the missing-key report; its inserts name the bundle, then the key.
		LogEvent logged = (LogEvent) events.get(0);
		assertEquals("HCVBA00002E", logged.getMessageKey());
		assertEquals("com.ibm.jac.msg.CommonMessages", logged.getInserts()[0]);
		assertEquals("noSuchKey", logged.getInserts()[1]);
	}
}

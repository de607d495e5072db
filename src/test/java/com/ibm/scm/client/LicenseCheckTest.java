package com.ibm.scm.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence check of SCMClient.start: made when $SCMHOME/../jars/ITLMToolkit.jar exists,
 * against the stand-in licence server, which always refuses.
 */
public class LicenseCheckTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Job: with ITLMToolkit.jar present the licence is refused, the refusal is logged and the agent doesn't start. */
	@Test
	public void refusedLicenceStopsTheStart() throws Exception {
		File home = tmp.newFolder("client");
		// The check looks one level above SCMHOME, so jars/ goes beside client/ under the
		// temporary root, not inside it.
		new File(tmp.getRoot(), "jars").mkdirs();
		// An empty JAR is enough, since the check depends only on the file being present.
		new JarOutputStream(new FileOutputStream(new File(tmp.getRoot(), "jars/ITLMToolkit.jar"))).close();
		new File(tmp.getRoot(), "etc").mkdirs();
		// The source path is relative, so the test must run with the project root as its working
		// directory.
		Files.copy(new File("etc/SCMLogger.properties").toPath(), new File(tmp.getRoot(), "etc/SCMLogger.properties").toPath());

		AgentRun agent = AgentRun.agent(home, AgentRun.freePort(), AgentRun.serverPrefs(AgentRun.freePort()));
		try {
			// A refused licence has to end the process by itself within 60 seconds; a timeout
			// fails here with the output so far.
			assertTrue(agent.output(), agent.waitForExit(60000));
			assertFalse(agent.output(), agent.output().contains("Security initialized."));
			String log = new String(Files.readAllBytes(new File(home, "logs/scmClient.msg").toPath()));
			assertTrue(log, log.contains("The SCM licence was refused; no licence is available."));
		}
		finally {
			// Stopping in finally keeps a failed assertion from leaving the agent process running.
			agent.stop();
		}
	}
}

/*
 * Runs the SCM agent end to end. One StandInServer JVM serves a class-level folder for all tests,
 * and its SampleCollector JAR is signed once, with the fingerprint kept. Each test starts
 * SCMClient in its own JVM, with a fresh home and a client.pref that points at that server. It
 * then waits for text in either process's output. After each test, stopAgent stops whatever the
 * agent field holds and resets the server settings, so a restarted agent must be stored in that
 * field.
 */
package com.ibm.scm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent's jobs, each run as a user would: com.ibm.scm.client.SCMClient in its
 * own JVM with a temp SCMHOME, against the stand-in SCM server
 * (com.ibm.scm.server.StandInServer) in another JVM on a free port.
 */
public class AgentJobsTest {

	/**
	 * Shared by all tests and holds the server's files. The per-test home below holds each agent's
	 * SCMHOME.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private static File serverDir;

	private static AgentRun server;

	private static int serverPort;

	private static String providerFp;

	private AgentRun agent;

	private int clientPort;

	/**
	 * Instance 1 runs every minute with ROWS alpha|beta, which the run test looks for in the
	 * server output. Instance 2 uses the Windows-only collector, which the tests expect to be
	 * refused or reported as an OS mismatch.
	 */
	private static final String SETTINGS = "next.client.id=1001\n"
			+ "instance.1.name=Sample rows\ninstance.1.collectorid=10\ninstance.1.class=sample.collector.SampleCollector\n"
			+ "instance.1.version=1\ninstance.1.schedule=* * * * *\ninstance.1.param.ROWS=alpha|beta\n"
			+ "instance.2.name=Windows rows\ninstance.2.collectorid=11\ninstance.2.class=sample.collector.WindowsOnlyCollector\n"
			+ "instance.2.version=1\ninstance.2.schedule=0 0 1 1 *\n";

	@BeforeClass
	public static void startServer() throws Exception {
		serverDir = tmp.newFolder("server");
		serverPort = AgentRun.freePort();
		server = AgentRun.standIn(serverDir, serverPort, SETTINGS);
		// standIn has already built the JARs, so only the SampleCollector JAR carries the provider
		// signature. The WindowsOnlyCollector JAR stays unsigned, which
		// collectorsVerifiedAgainstSecInfo relies on.
		providerFp = AgentRun.sign(new File(serverDir, "collectors/sample.collector.SampleCollector.jar"), tmp.newFolder("provider"));
	}

	private static void writeSettings(String extra) throws Exception {
		// Tests change the server's behaviour by rewriting standin.properties on the same port,
		// with extra lines added after the base settings.
		AgentRun.standInSettings(serverDir, serverPort, SETTINGS + extra);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@After
	public void stopAgent() throws Exception {
		if (agent != null)
			agent.stop();
		// Restores the base settings, so provider or update settings from one test do not reach
		// the next.
		writeSettings("");
	}

	/** Starts the agent in dir with client.pref pointing at the stand-in. */
	private File startAgent(File dir, String prefs) throws Exception {
		// Each start gets a fresh free port for the agent to listen on.
		clientPort = AgentRun.freePort();
		agent = AgentRun.agent(dir, clientPort, AgentRun.serverPrefs(serverPort) + prefs);
		return dir;
	}

	private File startAgent(String prefs) throws Exception {
		return startAgent(home.getRoot(), prefs);
	}

	@Test
	public void startListensWithKeyStores() throws Exception {
		File dir = startAgent("");
		agent.expect("Inbound connection handler started.", 30000);
		new Socket("localhost", clientPort).close();
		assertTrue(new File(dir, "lock").exists());
		assertTrue(new File(dir, "client.jks").exists() && new File(dir, "public.jks").exists());
	}

	@Test
	public void registerCachesScheduleForOfflineRestart() throws Exception {
		File dir = startAgent("");
		agent.expect("Writing instance schedules to disk", 30000);
		// The id the agent saved must match the one the server logged for the new client and for
		// its OS info.
		String id = new String(Files.readAllBytes(new File(dir, "client.id").toPath())).trim();
		assertTrue(server.output(), server.output().contains("New client, id " + id));
		assertTrue(server.output(), server.output().contains("<sendosinfo clientid=\"" + id + "\""));
		assertTrue(new File(dir, "schedules/main.sch").exists());
		agent.stop();

		// restart with no server reachable: the cached schedule and collectors are used
		String pref = new String(Files.readAllBytes(new File(dir, "client.pref").toPath()));
		// The server port is replaced by a fresh free port with nothing listening on it, so the
		// restarted agent cannot reach a server.
		Files.write(new File(dir, "client.pref").toPath(), pref.replace("server.port=" + serverPort, "server.port=" + AgentRun.freePort()).getBytes());
		agent = AgentRun.agent(dir);
		agent.expect("Loading schedules from: main.sch", 30000);
		// A count of 2 means that both instances' collectors were loaded from the local cache.
		agent.expect("Collector loaded", 2, 10000);
	}

	@Test
	public void collectorsVerifiedAgainstSecInfo() throws Exception {
		// one provider signature needed: the signed sample JAR passes, the unsigned one is refused
		writeSettings("providers.threshold=1\nproviders=" + providerFp + "\n");
		File dir = startAgent("[debug]\ndebug=true\n");
		agent.expect("Failed to load collector for: Windows rows (2)", 30000);
		agent.expect("All modified and new instances processed.", 10000);
		// Exactly one collector loads, the signed one. Both JARs are still downloaded, so the
		// refusal happens at load time.
		assertEquals(agent.output(), 1, agent.count("Collector loaded"));
		assertTrue(new File(dir, "collectors/sample.collector.SampleCollector.jar").exists());
		assertTrue(new File(dir, "collectors/sample.collector.WindowsOnlyCollector.jar").exists());
		assertTrue(new File(dir, "scripts/sample.collector.SampleCollector/sample.sh").exists());
		String log = new String(Files.readAllBytes(new File(dir, "client.log").toPath()));
		assertTrue(log, log.contains("Security policy requires 1 provider(s), only found 0"));
	}

	@Test
	public void runResultsAreFlushedAndOsMismatchReported() throws Exception {
		// run.when.started runs the collectors at once, and flush.threshold=1 sends each result as
		// it comes. That is why two flush confirmations are awaited.
		startAgent("[collectors]\nrun.when.started=true\n[queue]\nflush.threshold=1\n");
		server.expect("alpha | ", 30000);
		server.expect("beta | ", 10000);
		server.expect("collector does not run on the", 10000);
		agent.expect("Message flush confirmed", 2, 10000);
	}

	@Test
	public void keepAlivePingRefetchesConfigWhenDesynched() throws Exception {
		startAgent("[scheduler]\nping.interval=1\n");
		agent.expect("Ping response: OK", 2, 30000);
		int configs = agent.count("Requesting collector configuration...");
		// Moving the settings file's time forward is expected to make the server report
		// Desynchronized. The agent must then ask for the configuration one more time than before.
		new File(serverDir, "standin.properties").setLastModified(System.currentTimeMillis() + 2000);
		agent.expect("Ping response: Desynchronized", 10000);
		agent.expect("Requesting collector configuration...", configs + 1, 10000);
	}

	@Test
	public void unsignedUpdateRefusedAndCheckCanBeDisabled() throws Exception {
		File manifest = new File(serverDir, "MANIFEST.MF");
		// The manifest lists an entry whose digest does not match, and the update JAR is a copy of
		// a collector JAR. The agent is expected to refuse to install it.
		Files.write(manifest.toPath(), "Manifest-Version: 1.0\n\nName: lib/new.jar\nSHA1-Digest: AAAA\n\n".getBytes());
		File update = new File(serverDir, "update.jar");
		Files.copy(new File(serverDir, "collectors/sample.collector.SampleCollector.jar").toPath(), update.toPath());
		writeSettings("update.manifest=MANIFEST.MF\nupdate.jar=update.jar\n");
		startAgent("");
		agent.expect("The client update will not be installed.", 30000);
		assertTrue(agent.output().contains("Update available"));
		agent.stop();

		File dir = home.getRoot();
		new File(dir, "disableupdate").createNewFile();
		// The manifest requests are counted before the restart. An unchanged count afterwards
		// shows that the disableupdate file stopped the agent from asking.
		int asked = server.count("<getupdatemanifest");
		agent = AgentRun.agent(dir);
		agent.expect("Automatic update disabled by presence of disableupdate file", 30000);
		agent.expect("Ping response", 10000);
		assertEquals(asked, server.count("<getupdatemanifest"));
	}

	@Test
	public void shutdownFileStopsAgent() throws Exception {
		File dir = startAgent("");
		agent.expect("Scheduler started", 30000);
		// waitForExit returns true only if the agent process ends by itself after the shutdown
		// file appears.
		new File(dir, "shutdown").createNewFile();
		assertTrue(agent.output(), agent.waitForExit(10000));
		assertTrue(agent.output().contains("CLIENT HALTED"));
	}
}

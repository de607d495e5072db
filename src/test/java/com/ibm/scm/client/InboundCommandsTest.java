/*
 * Runs the agent's inbound commands end to end. One StandInServer process, started once for the
 * class, hands out configuration for instances 1 and 3. Each test starts a fresh agent JVM in its
 * own home folder and sends commands over TLS to the agent's client port. Tests then check reply
 * status codes, files the agent leaves in its home, and lines in the agent's or server's output.
 * The server fields are static and shared, while agent, pull and clientPort belong to one test, so
 * startAgent must run before send.
 */
package com.ibm.scm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.scm.server.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.Adler32;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The commands the SCM server sends to an agent's client.port, each run as a
 * user would: the agent (com.ibm.scm.client.SCMClient) in its own JVM, the
 * stand-in server serving server.port in another, and the commands sent as the
 * stand-in's send mode does (StandInServer.sendCommand, the TLS server side).
 */
public class InboundCommandsTest {

	/**
	 * The server directory is shared by every test because send and sslContext both read it for
	 * the TLS set-up.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new home per test, so client.id, client.suspended and modules/ written by one test never
	 * reach the next.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private static File serverDir;

	/**
	 * Shared by all tests, which read its output through expect and count.
	 */
	private static AgentRun server;

	/**
	 * Agents learn this port through AgentRun.serverPrefs.
	 */
	private static int serverPort;

	private AgentRun agent;

	/**
	 * Used only by the pull test, and stopped in stopAgent with the agent.
	 */
	private AgentRun pull;

	/**
	 * Set by startAgent and read by send; it keeps its value across the restart in the suspend
	 * test.
	 */
	private int clientPort;

	@BeforeClass
	public static void startServer() throws Exception {
		serverDir = tmp.newFolder("server");
		serverPort = AgentRun.freePort();
		// Instance 1 returns the rows alpha and beta, and instance 3 names a collector class
		// expected to fail; no instance 99 exists, so the tests use 99 as the unknown id.
		server = AgentRun.standIn(serverDir, serverPort, "next.client.id=1001\n"
				+ "instance.1.name=Sample rows\ninstance.1.collectorid=10\ninstance.1.class=sample.collector.SampleCollector\n"
				+ "instance.1.schedule=0 0 1 1 *\ninstance.1.param.ROWS=alpha|beta\n"
				+ "instance.3.name=Missing\ninstance.3.collectorid=12\ninstance.3.class=sample.collector.MissingCollector\n"
				+ "instance.3.schedule=0 0 1 1 *\n");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@After
	public void stopAgent() throws Exception {
		// Either process may be null when a test failed before starting it, or never started it.
		if (agent != null)
			agent.stop();
		if (pull != null)
			pull.stop();
	}

	/** Starts the agent in the temp home with these client.pref lines. */
	private void startAgent(String prefs) throws Exception {
		// Each agent gets a free port, so a port held by the previous test's agent can't collide.
		clientPort = AgentRun.freePort();
		agent = AgentRun.agent(home.getRoot(), clientPort, prefs);
		// Waiting for this line means the client port is listening before any command is sent.
		agent.expect("Inbound connection handler started.", 30000);
	}

	/** Starts a push agent reporting to the stand-in server. */
	private void startPush() throws Exception {
		startAgent(AgentRun.serverPrefs(serverPort));
	}

	/** Starts a push agent and waits until it has its collector configuration. */
	private void startRegistered() throws Exception {
		startPush();
		// This line appears once the agent has received and stored its configuration, so instances
		// 1 and 3 are known; the short sleep lets the agent finish that step.
		agent.expect("Writing instance schedules to disk", 30000);
		Thread.sleep(500);
	}

	/** Sends one command to the agent; returns its reply or null. */
	private SCMPacket send(String code, String... args) throws Exception {
		// The reply is null for commands the agent doesn't answer, such as setid, startpull and
		// unknown codes.
		return StandInServer.sendCommand(serverDir, "localhost", clientPort, StandInServer.buildCommand(code, args));
	}

	private static String status(SCMPacket reply) {
		return reply.getAttribute(SCMMessage.STATUSCODE);
	}

	private String file(String name) throws Exception {
		// Reads a file from the agent's home, trimmed so a trailing newline doesn't spoil equality
		// checks.
		return new String(Files.readAllBytes(new File(home.getRoot(), name).toPath())).trim();
	}

	@Test
	public void runNowRunsKnownInstancesAndSkipsUnknown() throws Exception {
		startRegistered();
		// The agent answers ok even though one id is unknown; it logs the miss, and instance 1's
		// rows reach the server, which prints "alpha | ".
		assertEquals("ok", status(send("runnow", "1", "99")));
		agent.expect("instance id 99 not found", 10000);
		server.expect("alpha | ", 20000);
	}

	@Test
	public void immediateExecuteAnswersRowsOrErrorLog() throws Exception {
		startRegistered();
		// The rows come back in the reply itself; data vector index 0 holds the header, so index 1
		// is the first row, whose first column is alpha.
		Message[] rows = SCMMessage.parseMessages(send("immediateexecute", "1"));
		assertEquals("SAMPLE_ROWS", rows[0].getTable());
		assertEquals("alpha", ((Object[]) rows[0].getDataVector().get(1))[0]);
		// A collector whose class is missing still answers with messages, here an ERROR_LOG table,
		// while an unknown id answers with the error status.
		Message[] failed = SCMMessage.parseMessages(send("immediateexecute", "3"));
		assertEquals("ERROR_LOG", failed[0].getTable());
		assertEquals("error", status(send("immediateexecute", "99")));
	}

	@Test
	public void pingRequestTestsServerConnection() throws Exception {
		startRegistered();
		// Counted first, since registration may already have sent TestServerConnection packets;
		// the pingrequest must add exactly one.
		int tests = server.count("<TestServerConnection");
		assertEquals("synched", status(send("pingrequest")));
		assertEquals(tests + 1, server.count("<TestServerConnection"));
	}

	@Test
	public void suspendAndResumeKeepStateOverRestart() throws Exception {
		startRegistered();
		// A suspend with no argument stores 0 in client.suspended; while the agent is suspended,
		// runnow answers busy and pingrequest answers suspended.
		assertEquals("ok", status(send("suspend")));
		assertEquals("0", file("client.suspended"));
		assertEquals("busy", status(send("runnow", "1")));
		assertEquals("suspended", status(send("pingrequest")));
		agent.stop();

		// Restarts on the same home, so the client.pref written earlier still carries clientPort
		// and the stored suspension is read at start.
		agent = AgentRun.agent(home.getRoot());
		agent.expect("Client is suspended, so not starting scheduler...", 30000);
		assertEquals("suspended", status(send("pingrequest")));
		// A relative suspend stores an absolute time in milliseconds, checked to lie after now;
		// resume deletes the file and starts the scheduler.
		assertEquals("ok", status(send("suspend", "+3600")));
		assertTrue(Long.parseLong(file("client.suspended")) > System.currentTimeMillis());
		assertEquals("ok", status(send("resume")));
		assertFalse(new File(home.getRoot(), "client.suspended").exists());
		agent.expect("Scheduler started", 10000);
	}

	@Test
	public void suspendInPingReplySuspends() throws Exception {
		// a server that answers every ping with a suspend
		final ServerSocket ss = StandInServer.sslContext(serverDir).getServerSocketFactory().createServerSocket(0);
		Thread fake = new Thread() {
			public void run() {
				try {
					// Each connection is served until readPacket returns null; a ping gets a
					// suspend reply and any other packet gets ok.
					while (true) {
						Socket sock = ss.accept();
						InputStream in = sock.getInputStream();
						SCMPacket req;
						while ((req = StandInServer.readPacket(in)) != null)
							StandInServer.writePacket(sock.getOutputStream(), req.getCode().equals("ping") ? SCMMessage.buildSuspend(null)
									: SCMMessage.buildStatusMessage("ok"));
						sock.close();
					}
				}
				catch (Exception e) {}
			}
		};
		fake.start();
		try {
			// The agent is pointed at this fake server, so its first ping is answered with a
			// suspend, which it stores as 0.
			startAgent(AgentRun.serverPrefs(ss.getLocalPort()));
			agent.expect("CLIENT IS SUSPENDED", 30000);
			assertEquals("0", file("client.suspended"));
		}
		finally {
			// Closing the socket makes accept throw, which ends the fake thread through its empty
			// catch.
			ss.close();
		}
	}

	@Test
	public void resetSetIdAndQuit() throws Exception {
		startRegistered();
		// setid sends no reply and persists the id into client.id.
		assertNull(send("setid", "clientid=4242"));
		assertEquals("4242", file("client.id"));
		assertEquals("close", send("reset").getCode());
		// A count of 2 is awaited because the agent already requested its configuration once at
		// start; reset triggers the second request.
		agent.expect("Requesting collector configuration...", 2, 20000);
		assertEquals("close", send("quit").getCode());
		// The agent's output is the failure message if the JVM doesn't exit within ten seconds.
		assertTrue(agent.output(), agent.waitForExit(10000));
	}

	@Test
	public void pullAgentUsesStartPullSocket() throws Exception {
		// A pull agent has no server prefs, so until a pull connection exists it can't run
		// instances or test a connection.
		startAgent("client.type=pull\n[scheduler]\nstore.locally=false\n");
		assertEquals("busy", status(send("runnow", "1")));
		assertEquals("NoServerConnection", status(send("pingrequest")));

		// StandInServer's send mode with startpull hands the server role to this process over the
		// agent's own connection; its output shows the configuration request and, later, the rows.
		pull = new AgentRun(serverDir, "com.ibm.scm.server.StandInServer", "send", "localhost", "" + clientPort, "startpull");
		pull.expect("<getcollectorconfig", 30000);
		agent.expect("All modified and new instances processed.", 20000);
		// The sleep gives the agent time to settle after processing the instances; then runnow is
		// accepted and its rows appear in the pull process's output rather than the server's.
		Thread.sleep(500);
		assertEquals("ok", status(send("runnow", "1")));
		pull.expect("alpha | ", 20000);
	}

	@Test
	public void pushAgentRefusesStartPullAndUnknownCommand() throws Exception {
		startPush();
		// A push agent gives no reply to startpull or to an unknown code, and only logs each.
		assertNull(send("startpull"));
		agent.expect("Pull attempt to non-pull client.  Refusing.", 10000);
		assertNull(send("nosuchcommand"));
		agent.expect("Unknown message", 10000);
	}

	@Test
	public void handlerModuleLoadedByHashAndDispatched() throws Exception {
		startPush();
		File jar = buildEchoModule(tmp.newFolder());
		// The hash the agent compares is the Adler32 checksum of the whole JAR, written in
		// decimal.
		Adler32 adler = new Adler32();
		adler.update(Files.readAllBytes(jar.toPath()));
		String hash = "" + adler.getValue();

		// The "@" argument makes the JAR the update's payload; status 0 means accepted, and the
		// agent stores the JAR under the module name.
		assertEquals("0", send("update.1", "name=echo", "hash=" + hash, "@" + jar).getAttribute("status"));
		assertTrue(new File(home.getRoot(), "modules/handler.echo.jar").exists());
		assertEquals("0", send("hsh.1", "name=echo", "hash=" + hash).getAttribute("status"));
		// The command named like the module is dispatched to its handler, which echoes the body.
		assertEquals("echo hello", send("echo", "hello").getBody());

		Files.copy(jar.toPath(), new File(home.getRoot(), "modules/handler.other.jar").toPath());
		// A hash one higher than the file's checksum gets status 1 and the module is not used, so
		// its command gets no reply.
		assertEquals("1", send("hsh.1", "name=other", "hash=" + (adler.getValue() + 1)).getAttribute("status"));
		assertNull(send("other", "hello"));
	}

	/** Compiles src/test/module/example/EchoHandler.java into a module JAR. */
	private static File buildEchoModule(File dir) throws Exception {
		AgentRun.compile(dir, "src/test/module/example/EchoHandler.java");
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The agent finds the handler class through this manifest attribute.
		mf.getMainAttributes().putValue("SCM-Message-Handler-Class", "example.EchoHandler");
		File jar = new File(dir, "echo.jar");
		// The JAR holds only the compiled handler class, taken from dir.
		AgentRun.jar(jar, mf, dir, "example/EchoHandler.class").close();
		return jar;
	}
}

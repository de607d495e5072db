package com.ibm.scm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The NetWare start: SCMNetwareClientStartup runs SCMNetwareClient as a child JVM from the
 * command line it builds from client.pref; the child logs in to NDS (the stand-in directory
 * $SCMHOME/nds.properties) before it starts the agent.
 */
public class NetwareClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;

	private Process start;

	private String oldHome = System.getProperty("SCMHOME");

	@After
	public void tearDown() {
		if (start != null) {
			start.descendants().forEach(ProcessHandle::destroyForcibly);
			start.destroyForcibly();
		}
		if (oldHome == null)
			System.clearProperty("SCMHOME");
		else
			System.setProperty("SCMHOME", oldHome);
	}

	/** RUN/client (SCMHOME) with client.pref and nds.properties, RUN/jars with a JAR whose Class-Path is the test class path. */
	private void layout(String pref) throws IOException {
		home = tmp.newFolder("client");
		File jars = tmp.newFolder("jars");
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		StringBuffer cp = new StringBuffer();
		for (StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator); st.hasMoreTokens();)
			cp.append(new File(st.nextToken()).toURI()).append(' ');
		mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, cp.toString());
		new JarOutputStream(new FileOutputStream(new File(jars, "client.jar")), mf).close();
		Files.write(new File(home, "client.pref").toPath(), pref.getBytes());
		Files.write(new File(home, "nds.properties").toPath(), "tree=ACME_TREE\nserver_dn=CN=FS1.O=acme\nuser.admin.scm.acme=secret\n".getBytes());
	}

	/**
	 * Runs SCMNetwareClientStartup. The test JVM's flags reach it and its child through
	 * JDK_JAVA_OPTIONS, with -Dos.name=NetWare for the child only (the startup itself
	 * overrides it, as JDK 17 launches no processes on "NetWare").
	 */
	private Process startup(String... args) throws IOException {
		StringBuffer flags = new StringBuffer("-Djlog.noLogCmd=true -Dos.name=NetWare");
		for (Object arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
			flags.append(' ').append(arg);
		String[] cmd = { System.getProperty("java.home") + "/bin/java", "-Dos.name=Linux", "-DSCMHOME=" + home.getAbsolutePath(), "-cp",
				System.getProperty("java.class.path"), "com.ibm.scm.client.SCMNetwareClientStartup" };
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true);
		pb.command().addAll(java.util.Arrays.asList(args));
		pb.environment().put("JDK_JAVA_OPTIONS", flags.toString());
		return pb.start();
	}

	/** Reads the output until the text, or fails after 60 seconds. */
	private static String readUntil(Process p, String text) throws Exception {
		StringBuffer out = new StringBuffer();
		InputStream in = p.getInputStream();
		long end = System.currentTimeMillis() + 60000;
		while (out.indexOf(text) < 0) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("\"" + text + "\" not seen in:\n" + out);
			if (in.available() > 0)
				out.append((char) in.read());
			else if (!p.isAlive())
				throw new AssertionError("\"" + text + "\" not seen before the end in:\n" + out + new String(in.readAllBytes()));
			else
				Thread.sleep(50);
		}
		return out.toString();
	}

	private String run(String... args) throws Exception {
		Process p = startup(args);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return new String(p.getInputStream().readAllBytes());
	}

	/**
	 * Job: scmclient_startup clears a stale lock and starts the child, whose NetWare branch
	 * logs in with client.pref's password and stores it encoded; status sees the agent;
	 * version runs on the same command line (with the NDS extension after the JARs); stop
	 * ends the agent and the startup, which then prints no usage.
	 */
	@Test
	public void startupStartsStatusVersionStop() throws Exception {
		layout("[server]\nserver=localhost\nserver.port=" + AgentRun.freePort() + "\n[client]\nclient.port=" + AgentRun.freePort()
				+ "\n[jlog]\njlog.port=" + AgentRun.freePort() + "\n[netware user context]\nuser_context=admin.scm.acme\n"
				+ "[netware user password]\nuser_password=secret\n[netware nds extension]\nnetware_extension=" + tmp.getRoot() + "/njclv2.jar\n");
		new File(home, "lock").createNewFile();
		start = startup("scmclient_startup");
		readUntil(start, "The SCM client started.");

		assertTrue(run("status").contains("The client is active."));
		assertTrue(new String(Files.readAllBytes(new File(home, "client.pref").toPath())).contains("user_password=IyMjc2VjcmV0"));
		assertTrue(run("version").contains("IBM SCM v"));

		assertTrue(run("stop").contains("The SCM client stopped."));
		assertTrue(start.waitFor(30, TimeUnit.SECONDS));
		assertFalse(new String(start.getInputStream().readAllBytes()).contains("SCMNetwareClientStartup start"));
		assertFalse(new File(home, "lock").exists());
		File msg = new File(home, "logs/scmClient.msg");
		assertFalse(msg.exists() && new String(Files.readAllBytes(msg.toPath())).contains("NetWare"));
	}

	/** start with a password: the child logs in with it, and its command line does not show it. */
	@Test
	public void startPasswordStaysOffTheCommandLine() throws Exception {
		layout("[server]\nserver=localhost\nserver.port=" + AgentRun.freePort() + "\n[client]\nclient.port=" + AgentRun.freePort()
				+ "\n[jlog]\njlog.port=" + AgentRun.freePort() + "\n[netware user context]\nuser_context=admin.scm.acme\n");
		start = startup("start", "secret");
		readUntil(start, "The SCM client started.");
		start.descendants().forEach(child -> assertFalse(child.info().commandLine().orElse("").contains("secret")));
		readUntil(start, "Netware authentication complete");
		assertTrue(run("stop").contains("The SCM client stopped."));
	}

	/** The NDS login: a user the directory has, with the right password, logs in; a wrong or empty password does not. */
	@Test
	public void ndsLoginAcceptsKnownUserOnly() throws Exception {
		layout("");
		System.setProperty("SCMHOME", home.getPath());
		String[][] logins = { { "admin.scm.acme", "secret", "true" }, { "admin.scm.acme", "wrong", "false" },
				{ "admin.scm.acme", "", "false" } };
		for (int i = 0; i < logins.length; i++) {
			NetwareAuthenticator authenticator = new NetwareAuthenticator();
			authenticator.init();
			assertEquals(logins[i][0] + "/" + logins[i][1], Boolean.valueOf(logins[i][2]),
					Boolean.valueOf(authenticator.authenticate(logins[i][0], logins[i][1])));
		}
		assertEquals("ACME_TREE", System.getProperty("SCM_NDS_TREE"));
		assertEquals("CN=FS1.O=acme", System.getProperty("SCM_NDS_SERVER_DN"));
	}
}

package com.ibm.scm.client;

import com.ibm.jac.security.JACKeyStore;
import com.ibm.jac.security.JarFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

/**
 * A program (the agent or the stand-in server) run in its own JVM on the test
 * class path with the README's flags; its output is kept for the test to wait on.
 */
public class AgentRun {

	private final Process process;

	/**
	 * A StringBuffer, because the reader thread appends while test threads read.
	 */
	private final StringBuffer output = new StringBuffer();

	private final Thread reader;

	public AgentRun(File workDir, String mainClass, String... args) throws IOException {
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// the flags the README gives: the same as this test JVM's (surefire argLine)
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		cmd.add("-Xshare:off");
		cmd.add("-Djlog.noLogCmd=true");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// SCMHOME is both the property and the working directory, so relative paths and SCMHOME
		// files land in the same folder.
		cmd.add("-DSCMHOME=" + workDir.getAbsolutePath());
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout, so expect sees lines written to either stream.
		process = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).start();
		final InputStream in = process.getInputStream();
		reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				int n;
				try {
					// Reading stops at end of stream, when the process exits. A read error also
					// just stops collecting.
					while ((n = in.read(buf)) != -1)
						output.append(new String(buf, 0, n));
				}
				catch (IOException e) {}
			}
		};
		// Daemon, so a child that never closes its output cannot keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits until the output holds the text count times. */
	private boolean waitFor(String text, int count, long millis) throws InterruptedException {
		// Polls every 100 ms over the whole output. Text seen before the call counts too, so
		// callers wait for count(text) + 1 to require a new occurrence.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (count(text) >= count)
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** Waits until the output holds the text count times, else fails with the output. */
	public void expect(String text, int count, long millis) throws InterruptedException {
		if (!waitFor(text, count, millis))
			throw new AssertionError("\"" + text + "\" not seen " + count + " time(s) in:\n" + output());
	}

	public void expect(String text, long millis) throws InterruptedException {
		expect(text, 1, millis);
	}

	public int count(String text) {
		String out = output.toString();
		int n = 0;
		// Searching again from i + 1 lets matches overlap: "aa" is found twice in "aaa".
		for (int i = out.indexOf(text); i >= 0; i = out.indexOf(text, i + 1))
			n++;
		return n;
	}

	public String output() {
		return output.toString();
	}

	/** Waits for the program to end by itself, then for the last of its output. */
	public boolean waitForExit(long millis) throws InterruptedException {
		if (!process.waitFor(millis, TimeUnit.MILLISECONDS))
			return false;
		// After exit the reader may still hold unread bytes. Joining lets the last lines, such as
		// CLIENT HALTED, arrive before output() is checked.
		reader.join(10000);
		return true;
	}

	public void stop() throws InterruptedException {
		// A forced kill gives the program no chance to clean up. A later start in the same home
		// has to cope with the files it left, such as lock.
		process.destroyForcibly();
		process.waitFor(10, TimeUnit.SECONDS);
	}

	public static int freePort() throws IOException {
		// Port 0 makes the system pick a free port. The socket is closed before returning, so the
		// caller can bind the port.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** The client.pref lines that point the agent at a server on localhost:port. */
	public static String serverPrefs(int port) {
		return "[server]\nserver=localhost\nserver.port=" + port + "\n";
	}

	/** Writes home/client.pref: the client.port, then the given lines. */
	public static void clientPref(File home, int clientPort, String prefs) throws IOException {
		// The [client] section comes first, so the given lines may add further sections after it.
		Files.write(new File(home, "client.pref").toPath(), ("[client]\nclient.port=" + clientPort + "\n" + prefs).getBytes());
	}

	/** Starts the agent (SCMClient) with home as SCMHOME and its client.pref as it is. */
	public static AgentRun agent(File home) throws IOException {
		return new AgentRun(home, "com.ibm.scm.client.SCMClient");
	}

	/** Writes client.pref (see clientPref) and starts the agent in home. */
	public static AgentRun agent(File home, int clientPort, String prefs) throws IOException {
		clientPref(home, clientPort, prefs);
		return agent(home);
	}

	/** Writes serverDir/standin.properties: server.port, then the given settings. */
	public static void standInSettings(File serverDir, int port, String settings) throws IOException {
		Files.write(new File(serverDir, "standin.properties").toPath(), ("server.port=" + port + "\n" + settings).getBytes());
	}

	/**
	 * Starts the stand-in SCM server serving serverDir on port, with the sample
	 * collectors in serverDir/collectors and these settings; waits until it listens.
	 */
	public static AgentRun standIn(File serverDir, int port, String settings) throws Exception {
		File collectors = new File(serverDir, "collectors");
		collectors.mkdirs();
		buildSampleCollectors(collectors);
		standInSettings(serverDir, port, settings);
		// Serve mode; the wait below keeps tests from connecting before the server listens.
		AgentRun server = new AgentRun(serverDir, "com.ibm.scm.server.StandInServer", "serve", serverDir.getPath());
		server.expect("listening on port", 30000);
		return server;
	}

	/**
	 * Signs the JAR in place with the project's JARSigner and a new provider key
	 * (a key store made in keyDir); returns the key's certificate fingerprint.
	 */
	public static String sign(File jar, File keyDir) throws Exception {
		File ks = new File(keyDir, "provider.jks");
		// Fingerprint of the first certificate in the provider key's chain.
		String fp = JACKeyStore.fingerprintCert(
				JarFixture.newKeyStore(ks, "CN=Sample collector provider", "provider", "providerpw").getKeyCertChain("provider")[0]);
		JarFixture.sign(jar, ks, "providerpw", "provider");
		return fp;
	}

	/** Compiles the source files against the test class path into classes. */
	public static void compile(File classes, String... sources) throws IOException {
		List args = new ArrayList(Arrays.asList("-nowarn", "-cp", System.getProperty("java.class.path"), "-d", classes.getPath()));
		args.addAll(Arrays.asList(sources));
		// Null streams mean the compiler uses System.in, out and err; 0 means success.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])) != 0)
			throw new IOException("does not compile: " + args);
	}

	/** Opens a JAR with the manifest and the given class files of classes; the caller may add entries and closes it. */
	public static JarOutputStream jar(File file, Manifest manifest, File classes, String... classFiles) throws IOException {
		// The manifest is written as the JAR opens. The caller must close the stream to finish the
		// archive.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(file), manifest);
		for (int i = 0; i < classFiles.length; i++) {
			jar.putNextEntry(new JarEntry(classFiles[i]));
			jar.write(Files.readAllBytes(new File(classes, classFiles[i]).toPath()));
		}
		return jar;
	}

	/**
	 * Compiles the sample collectors of src/test/collector and puts each class,
	 * with the classes it needs and a script, into &lt;class name&gt;.jar in dir.
	 */
	public static void buildSampleCollectors(File dir) throws IOException {
		File classes = new File(dir, "classes");
		classes.mkdirs();
		// A relative path, so the tests must run from the project root.
		File src = new File("src/test/collector/sample/collector");
		compile(classes, new File(src, "SampleCollector.java").getPath(), new File(src, "WindowsOnlyCollector.java").getPath());
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		String[] files = { "sample/collector/SampleCollector.class", "sample/collector/WindowsOnlyCollector.class" };
		for (int i = 0; i < files.length; i++) {
			// "sample/collector/SampleCollector.class" becomes "sample.collector.SampleCollector".
			String name = files[i].substring(0, files[i].length() - ".class".length()).replace('/', '.');
			// copyOf(files, i + 1): the first JAR holds only SampleCollector, and the second holds
			// both classes.
			JarOutputStream jar = jar(new File(dir, name + ".jar"), manifest, classes, Arrays.copyOf(files, i + 1));
			// Every JAR carries sample.sh at its root. AgentJobsTest expects it under
			// scripts/<class name>/.
			jar.putNextEntry(new JarEntry("sample.sh"));
			jar.write("echo sample\n".getBytes());
			jar.close();
		}
	}
}

package com.ibm.scm.client;

import com.ibm.jac.security.JACKeyStore;
import com.ibm.jac.security.JARSigner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * A program (the agent or the stand-in server) run in its own JVM on the test
 * class path with the README's flags; its output is kept for the test to wait on.
 */
public class AgentRun {

	private final Process process;

	private final StringBuffer output = new StringBuffer();

	public AgentRun(File workDir, String mainClass, String... args) throws IOException {
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// the flags the README gives: the same as this test JVM's (surefire argLine)
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		cmd.add("-Xshare:off");
		cmd.add("-Djlog.noLogCmd=true");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-DSCMHOME=" + workDir.getAbsolutePath());
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		process = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).start();
		final InputStream in = process.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				int n;
				try {
					while ((n = in.read(buf)) != -1)
						output.append(new String(buf, 0, n));
				}
				catch (IOException e) {}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits until the output holds the text; returns whether it appeared. */
	public boolean waitFor(String text, long millis) throws InterruptedException {
		return waitFor(text, 1, millis);
	}

	/** Waits until the output holds the text count times. */
	public boolean waitFor(String text, int count, long millis) throws InterruptedException {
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
		for (int i = out.indexOf(text); i >= 0; i = out.indexOf(text, i + 1))
			n++;
		return n;
	}

	public String output() {
		return output.toString();
	}

	/** Waits for the program to end by itself. */
	public boolean waitForExit(long millis) throws InterruptedException {
		return process.waitFor(millis, TimeUnit.MILLISECONDS);
	}

	public void stop() throws InterruptedException {
		process.destroyForcibly();
		process.waitFor(10, TimeUnit.SECONDS);
	}

	public static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Signs the JAR in place with the project's JARSigner and a new provider key
	 * (made with keytool in keyDir); returns the key's certificate fingerprint.
	 */
	public static String sign(File jar, File keyDir) throws Exception {
		File ks = new File(keyDir, "provider.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "provider", "-keyalg", "RSA", "-keysize", "2048", "-dname",
				"CN=Sample collector provider", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "providerpw").start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
		JARSigner signer = new JARSigner();
		signer.loadKey(ks.getPath(), "providerpw", "provider");
		Files.write(jar.toPath(), signer.signJAR(Files.readAllBytes(jar.toPath())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(ks);
		store.load(in, "providerpw".toCharArray());
		in.close();
		return JACKeyStore.fingerprintCert((X509Certificate) store.getCertificate("provider"));
	}

	/**
	 * Compiles the sample collectors of src/test/collector and puts each class,
	 * with the classes it needs and a script, into &lt;class name&gt;.jar in dir.
	 */
	public static void buildSampleCollectors(File dir) throws IOException {
		File classes = new File(dir, "classes");
		classes.mkdirs();
		File src = new File("src/test/collector/sample/collector");
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		int rc = javac.run(null, null, null, "-nowarn", "-cp", System.getProperty("java.class.path"), "-d", classes.getPath(),
				new File(src, "SampleCollector.java").getPath(), new File(src, "WindowsOnlyCollector.java").getPath());
		if (rc != 0)
			throw new IOException("sample collectors do not compile");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		String[] names = { "SampleCollector", "WindowsOnlyCollector" };
		for (int i = 0; i < names.length; i++) {
			JarOutputStream jar = new JarOutputStream(new java.io.FileOutputStream(new File(dir, "sample.collector." + names[i] + ".jar")), manifest);
			for (int j = 0; j <= i; j++) {
				jar.putNextEntry(new JarEntry("sample/collector/" + names[j] + ".class"));
				jar.write(Files.readAllBytes(new File(classes, "sample/collector/" + names[j] + ".class").toPath()));
			}
			jar.putNextEntry(new JarEntry("sample.sh"));
			jar.write("echo sample\n".getBytes());
			jar.close();
		}
	}
}

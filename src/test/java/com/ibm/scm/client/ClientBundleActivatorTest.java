package com.ibm.scm.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The OSGi bundle in Apache Felix: the build's classes with the bundle manifest
 * (META-INF/MANIFEST.MF, the one the bundle JAR carries) installed as a bundle.
 * Felix runs in its own JVM (main below), as the agent's quit() ends the JVM.
 */
public class ClientBundleActivatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Job: starting the bundle makes collectors, scripts and schedules in its data area,
	 * starts the agent (its lock file) and registers it as a service; stopping the bundle
	 * calls quit(), which halts the agent and ends the JVM.
	 */
	@Test
	public void bundleStartsAgentAndStopQuitsIt() throws Exception {
		File home = tmp.newFolder("client");
		// Both ports are free and nothing listens on the server one, so the agent starts but
		// cannot reach a server.
		AgentRun.clientPref(home, AgentRun.freePort(), AgentRun.serverPrefs(AgentRun.freePort()));
		// Runs main below in a child JVM with home as SCMHOME and the cache folder as args[0].
		AgentRun felix = new AgentRun(home, ClientBundleActivatorTest.class.getName(), tmp.newFolder("felix-cache").getPath());
		try {
			// The child ends either through quit() when the bundle stops or through exit 3. The
			// output tells which one happened.
			assertTrue(felix.waitForExit(60000));
			String out = felix.output();
			assertTrue(out, out.contains("data folders: true") && out.contains("agent lock: true") && out.contains("service: true"));
			assertTrue(out, out.contains("CLIENT HALTED"));
			assertFalse(out, out.contains("still running"));
		}
		finally {
			// Kills the child if it did not exit within the 60 s.
			felix.stop();
		}
	}

	/** Starts Felix (storage args[0]) with the bundle, prints what the test checks, and stops the bundle. */
	public static void main(String[] args) throws Exception {
		Map config = new HashMap();
		config.put(Constants.FRAMEWORK_STORAGE, args[0]);
		// Bundle classes get sun.* packages from the boot class path without importing them.
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, "sun.*");
		Framework felix = new FrameworkFactory().newFramework(config);
		felix.start();
		Bundle bundle = felix.getBundleContext().installBundle(
				"reference:" + ClientBundleActivator.class.getProtectionDomain().getCodeSource().getLocation());
		bundle.start();
		// An empty name gives the root of the bundle's data area in Felix storage.
		File data = bundle.getDataFile("");
		System.out.println("data folders: " + (new File(data, "collectors").isDirectory() && new File(data, "scripts").isDirectory()
				&& new File(data, "schedules").isDirectory()));
		System.out.println("agent lock: " + new File(System.getProperty("SCMHOME"), "lock").exists());
		System.out.println("service: " + (bundle.getBundleContext().getServiceReference("com.ibm.scm.client.SCMClient") != null));
		bundle.stop();
		// Reached only if bundle.stop() returned without ending the JVM.
		System.out.println("still running after the bundle stopped");
		System.exit(3);
	}
}

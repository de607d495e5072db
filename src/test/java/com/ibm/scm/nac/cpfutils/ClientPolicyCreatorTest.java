/*
 * Builds a server policy zip, runs ClientPolicyCreator on it, and checks the client policy it
 * writes. The policy holds one instance of the COLLECTOR class, with maps keyed by that class for
 * name, schedule and parameters, plus the class's collector JAR. The output must hold the same JAR
 * bytes under Collectors/ and an encoded Schedules/posture.sch. That schedule is decoded and
 * parsed back into ClientCollectorInstance objects for the checks.
 */
package com.ibm.scm.nac.cpfutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.jac.JACSchedule;
import com.ibm.jac.SCMMessage;
import com.ibm.scm.client.SCMClientMessage;
import com.ibm.scm.common.ByteObfuscater;
import com.ibm.scm.common.ClientCollectorInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientPolicyCreatorTest {

	/**
	 * Its compiled classes must be on the test class path, since collectorJar reads them as
	 * resources.
	 */
	static final String COLLECTOR = "vmware.any.ESXiV1";

	/** A parameter value longer than the 100 characters packet.toString() keeps. */
	static final String LONG_VALUE = "/opt/IBM/SCM/client/vault/" + "esxi_vc_config_for_the_datacentre_hosts_".repeat(3) + ".txt";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The ESXiV1 collector classes as a collector jar. */
	static byte[] collectorJar() throws IOException {
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		JarOutputStream out = new JarOutputStream(jar);
		for (String name : new String[] { "vmware/any/ESXiV1.class", "vmware/any/ESXiV1$JConnection.class" }) {
			ZipEntry entry = new ZipEntry(name);
			// A fixed entry time makes every call produce identical bytes, so the copied JAR can
			// be compared with a fresh one.
			entry.setTime(0); // the same bytes on every call, whatever the clock
			out.putNextEntry(entry);
			try (InputStream in = ClientPolicyCreatorTest.class.getClassLoader().getResourceAsStream(name)) {
				out.write(in.readAllBytes());
			}
		}
		out.close();
		return jar.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, Object content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		// Byte arrays go into the entry as they are, and any other object is Java-serialized.
		if (content instanceof byte[]) {
			zip.write((byte[]) content);
		} else {
			ObjectOutputStream out = new ObjectOutputStream(zip);
			out.writeObject(content);
			// Flushed rather than closed, because closing the ObjectOutputStream would also close
			// the zip.
			out.flush();
		}
	}

	/** Writes a server policy holding one ESXiV1 instance, as the SCM server exports it. */
	static File policy(File file) throws IOException {
		// Each map is keyed by the collector class; parameter values are Vectors, as the
		// instance's parameters are.
		HashMap names = new HashMap();
		names.put(COLLECTOR, "ESXi hosts");
		HashMap schedules = new HashMap();
		schedules.put(COLLECTOR, new JACSchedule());
		Hashtable params = new Hashtable();
		params.put("FILE_NAME", new Vector(Arrays.asList(LONG_VALUE)));
		HashMap parameters = new HashMap();
		parameters.put(COLLECTOR, params);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			put(zip, "name", "ESXi posture".getBytes());
			put(zip, "ComplianceObjects/0", "ESXi checks".getBytes());
			put(zip, "ComplianceObjects/0.names", names);
			put(zip, "ComplianceObjects/0.schedules", schedules);
			put(zip, "ComplianceObjects/0.parameters", parameters);
			// The collector JAR sits under a folder named after its class.
			put(zip, "Collectors/" + COLLECTOR + "/" + COLLECTOR + ".jar", collectorJar());
		}
		return file;
	}

	/** The instances a schedule file (posture.sch) holds. */
	static ArrayList instances(byte[] schedule) throws Exception {
		// The schedule file is decoded, read as UTF-8 and parsed as a packet into a list of
		// instances.
		return SCMClientMessage.parseClientCollectorInstances(
				SCMMessage.parse(new String(ByteObfuscater.deobfuscate(schedule), "UTF-8")));
	}

	/** Job: a server policy becomes a client policy with the collector jar and the obfuscated schedule. */
	@Test
	public void createsClientPolicy() throws Exception {
		File pol = policy(tmp.newFile("esxi.pol"));
		File cpf = new File(tmp.getRoot(), "esxi.cpf");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// main reports on System.out, so output is captured and restored in finally even if main
		// throws.
		System.setOut(new PrintStream(out));
		try {
			ClientPolicyCreator.main(new String[] { pol.getPath(), cpf.getPath() });
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("Complete"));

		try (ZipFile zip = new ZipFile(cpf)) {
			// The JAR must come out byte for byte as it went in, now directly under Collectors/.
			assertArrayEquals(collectorJar(), zip.getInputStream(zip.getEntry("Collectors/vmware.any.ESXiV1.jar")).readAllBytes());
			ArrayList instances = instances(zip.getInputStream(zip.getEntry("Schedules/posture.sch")).readAllBytes());
			ClientCollectorInstance instance = (ClientCollectorInstance) instances.get(0);
			// The name comes from the names map, the instance is marked local, and the long
			// FILE_NAME value survives in full.
			assertEquals("ESXi hosts", instance.getName());
			assertEquals(COLLECTOR, instance.getCollectorClassName());
			assertTrue(instance.isLocal());
			assertEquals(new Vector(Arrays.asList(LONG_VALUE)), instance.getParameters().get("FILE_NAME"));
		}
	}

	/** A missing input or one that is not a policy zip gives its message; the output name follows the input. */
	@Test
	public void wrongInputGivesItsMessage() throws Exception {
		ClientPolicyCreator tool = new ClientPolicyCreator();
		File missing = new File(tmp.getRoot(), "missing.pol");
		File jar = tmp.newFile("collector.jar");
		java.nio.file.Files.write(jar.toPath(), collectorJar());
		String[][] cases = {
			{ missing.getPath(), missing.getPath() + " not found." },
			{ jar.getPath(), jar.getPath() + " does not appear to be an SCM policy file." },
		};
		for (String[] c : cases) {
			try {
				// Each bad input must throw, with the exact message paired with it in cases.
				tool.verifyInputFile(c[0]);
				fail(c[0]);
			} catch (ClientPolicyException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
		// The output name keeps the input's folder and base name and ends in .cpf, even when the
		// input ends in upper-case .POL.
		assertEquals("dir/esxi.cpf", tool.createOutputFileName("dir/esxi.POL"));
	}
}

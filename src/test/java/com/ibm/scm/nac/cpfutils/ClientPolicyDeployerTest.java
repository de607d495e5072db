package com.ibm.scm.nac.cpfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.scm.common.ClientCollectorInstance;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vmware.any.JavaRun;

public class ClientPolicyDeployerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// Cleared so missingDirectoryOrArgumentGivesMessage finds it unset whatever the test
		// order.
		System.clearProperty(ClientPolicyConstants.SCM_CLIENT_INST_DIR_VARIABLE);
	}

	/** Job: the client policy's jar goes to collectors/ and its schedule to schedules/posture.sch. */
	@Test
	public void deploysIntoClientDirectory() throws Exception {
		File cpf = new File(tmp.getRoot(), "esxi.cpf");
		new ClientPolicyCreator().convert(ClientPolicyCreatorTest.policy(tmp.newFile("esxi.pol")).getPath(), cpf.getPath());
		File client = tmp.newFolder("client");
		// The deployer reads the client directory from this system property.
		System.setProperty(ClientPolicyConstants.SCM_CLIENT_INST_DIR_VARIABLE, client.getPath());

		// as main does, without its five second wait
		ClientPolicyDeployer deployer = new ClientPolicyDeployer();
		deployer.verifyInputFile(cpf.getPath());
		deployer.deploy(deployer.getClientInstDir(), cpf.getPath());

		assertTrue(new File(client, "collectors/vmware.any.ESXiV1.jar").isFile());
		ClientCollectorInstance instance = (ClientCollectorInstance) ClientPolicyCreatorTest.instances(
				Files.readAllBytes(new File(client, "schedules/posture.sch").toPath())).get(0);
		assertEquals("vmware.any.ESXiV1", instance.getCollectorClassName());
		assertTrue(instance.isLocal());

		// a file where the schedules directory belongs: the deploy fails instead of ending as done
		File broken = tmp.newFolder("broken");
		// A plain file named schedules means the schedules directory cannot be created.
		new File(broken, "schedules").createNewFile();
		try {
			deployer.deploy(broken.getPath(), cpf.getPath());
			fail("a deploy that cannot write its schedule succeeded");
		} catch (RuntimeException expected) {
		}
	}

	/** No client directory or a file that is not a client policy gives its message; no argument exits with 1. */
	@Test
	public void missingDirectoryOrArgumentGivesMessage() throws Exception {
		ClientPolicyDeployer deployer = new ClientPolicyDeployer();
		try {
			deployer.getClientInstDir();
			fail();
		} catch (ClientPolicyException e) {
			assertEquals("Environment variable SCM_CLIENT_INST_DIR is not set, cannot deploy.", e.getMessage());
		}
		// A server policy is not a client policy, so the deployer refuses it.
		File pol = ClientPolicyCreatorTest.policy(tmp.newFile("esxi.pol"));
		try {
			deployer.verifyInputFile(pol.getPath());
			fail();
		} catch (ClientPolicyException e) {
			assertEquals(pol.getPath() + " does not appear to be an SCM client policy file.", e.getMessage());
		}
		JavaRun java = new JavaRun();
		// A separate JVM lets the exit code be read without ending the test JVM.
		String out = java.run(tmp.getRoot(), null, ClientPolicyDeployer.class.getName());
		assertEquals(1, java.exitCode);
		assertTrue(out, out.contains("Usage: installcpf"));
	}
}

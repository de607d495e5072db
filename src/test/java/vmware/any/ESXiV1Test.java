package vmware.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ESXi scan run through the cmd/PowerShell stand-in (stubs/esxi) in a JVM of its own.
 */
public class ESXiV1Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File run;
	private File bin;
	private JavaRun java = new JavaRun();

	/** Runs psExecuteV2 with the FILE_NAME parameter (if given) and prints each row as "table [cells]". */
	public static class Scan {
		public static void main(String[] args) {
			ESXiV1 collector = new ESXiV1();
			Hashtable params = new Hashtable();
			if (args.length > 0) {
				params.put("FILE_NAME", new Vector(Arrays.asList(args)));
			}
			collector.setParameters(params);
			Message[] msgs = collector.psExecuteV2();
			for (int i = 0; i < msgs.length; i++) {
				Vector data = msgs[i].getDataVector();
				for (int j = 1; j < data.size(); j++) {
					System.out.println(msgs[i].getTable() + " " + Arrays.toString((Object[]) data.get(j)));
				}
			}
		}
	}

	@Before
	public void setUp() throws IOException {
		run = tmp.newFolder("run");
		bin = JavaRun.standIns(tmp.newFolder("bin"), "esxi");
		File scripts = new File(run, "scripts/vmware.any.ESXiV1");
		new File(scripts, "config/output").mkdirs();
		Files.copy(new File(bin, "simplifier.bat").toPath(), new File(scripts, "simplifier.bat").toPath());
		scripts.toPath().resolve("simplifier.bat").toFile().setExecutable(true);
		new File(run, "vault").mkdirs();
		write("vault/esxi_vc_config.txt", "hosts_in_intranet=esxi01.lab.example\n"
				+ "connection.new\ntarget=esxi01.lab.example\nlogin=root\npassword=Esx!Pass1\nconnection.close\n"
				+ "connection.new\ntarget=esxi02.lab.example\nlogin=admin\npassword=wrong\nconnection.close\n");
	}

	private void write(String name, String text) throws IOException {
		Files.write(new File(run, name).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Job: main scans every configured host and reads the defr output files, logging into scripts/<class>/jacx.log. */
	@Test
	public void mainScansHostsAndReadsOutputFiles() throws Exception {
		// a defr file as PowerShell writes it: UTF-16LE with BOM, host field NUL-padded to 29 characters;
		// the field names the scanning host, here esxscan.lab.example through a hosts file
		write("hosts", "127.0.0.1 esxscan.lab.example " + InetAddress.getLocalHost().getHostName() + "\n");
		java.options = new String[] { "-Djdk.net.hosts.file=" + new File(run, "hosts") };
		String line = "esxscan.lab.example\0\0\0\0\0\0\0\0\0\0,Annotations.WelcomeMessage,set,set,pass\r\n";
		byte[] text = line.getBytes(StandardCharsets.UTF_16LE);
		byte[] file = new byte[text.length + 2];
		file[0] = (byte) 0xFF;
		file[1] = (byte) 0xFE;
		System.arraycopy(text, 0, file, 2, text.length);
		Files.write(new File(run, "scripts/vmware.any.ESXiV1/config/output/defr01.txt").toPath(), file);

		java.run(run, bin, "vmware.any.ESXiV1");
		assertEquals(0, java.exitCode);
		File dir = new File(run, "scripts/vmware.any.ESXiV1");
		assertTrue(new File(dir, "config/Log4j.properties").exists());
		String log = new String(Files.readAllBytes(new File(dir, "jacx.log").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(log.contains("cell =SSH service is stopped:"));
		assertTrue(log.contains("Coulnd't establish a connection to hostname=esxi02.lab.example"));
		assertTrue(log.contains("output ps record valuesAnnotations.WelcomeMessage"));

		// a short line, or no line for the scanned host, leaves the table's row empty
		write("scripts/vmware.any.ESXiV1/config/output/defr01.txt", "x,y\r\n");
		java.run(run, bin, "vmware.any.ESXiV1");
		assertEquals(0, java.exitCode);
	}

	/** Protocol lines become rows; the intranet flag, the not-connected row and empty tables follow the code's rules. */
	@Test
	public void scanOutputBecomesRows() throws Exception {
		String out = java.run(run, bin, Scan.class.getName());
		assertTrue(out, out.contains("BusinessUseNotice [esxi01, esxi01.lab.example, 127.0.0.1, Annotations.WelcomeMessage set, pass, true]"));
		assertTrue(out, out.contains("BusinessUseNotice [null, esxi02.lab.example, , null, not connected, null]"));
		assertTrue(out, out.contains("NetworkSSH [esxi01, TSM-SSH running, false, false, pass, SSH service is stopped]"));
		assertTrue(out, out.contains("UsersLockdown [null, null, null, null, null, null]"));
	}

	/** An IP address target, a missing config file and a missing FILE_NAME file give their messages. */
	@Test
	public void configErrorsGiveTheirMessages() throws Exception {
		write("vault/esxi_vc_config.txt", "connection.new\ntarget=127.0.0.1\nlogin=root\npassword=x\nconnection.close\n");
		String out = java.run(run, bin, Scan.class.getName());
		assertTrue(out, out.contains("The hostname '127.0.0.1' provided in the config is not valid"));

		out = java.run(run, bin, Scan.class.getName(), "missing.txt");
		assertTrue(out, out.contains("ERROR_LOG [HCVHC0000E: The vmware.any.ESXiV1 collector encountered an exception in the getRightConfigFile() -  method."));

		new File(run, "vault/esxi_vc_config.txt").delete();
		out = java.run(run, bin, Scan.class.getName());
		assertTrue(out, out.contains("ERROR_LOG [HCVAA0003E: The filename not found, vmware.any.ESXiV1]"));
	}
}

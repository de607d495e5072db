package any.any;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFileActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Job: the config file comes back as its ISO-8859-1 lines, each after a new line; a missing file as "". */
	@Test
	public void processConfigFileReturnsTheLines() throws Exception {
		File config = tmp.newFile("esxi_vc_config.txt");
		// Mixed CRLF and LF endings and a non-ASCII byte check that lines split either way and are
		// read as ISO-8859-1.
		Files.write(config.toPath(), "connection.new\r\ntarget=esxi01\npassword=P\u00e4ss\n".getBytes(StandardCharsets.ISO_8859_1));
		ConfigFileAction action = new ConfigFileAction();
		// Each line comes after a newline, hence the leading \n and no trailing one.
		assertEquals("\nconnection.new\ntarget=esxi01\npassword=P\u00e4ss", action.ProcessConfigFile(config));
		// A missing file gives the empty string, not an exception.
		assertEquals("", action.ProcessConfigFile(new File(tmp.getRoot(), "missing.txt")));
	}
}

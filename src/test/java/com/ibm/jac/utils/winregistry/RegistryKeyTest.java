package com.ibm.jac.utils.winregistry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vmware.any.JavaRun;

/**
 * RegistryKey through the registry helper stand-ins (stubs/winregistry), found on PATH under the
 * names the code runs: .\scripts\\GetRegistryNameValues.exe and so on.
 */
public class RegistryKeyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Job: the key's default value, values and subkeys are printed; a missing key gives NoSuchKeyException. */
	@Test
	public void printsKeyThroughHelpers() throws Exception {
		File bin = JavaRun.standIns(tmp.newFolder("bin"), "winregistry");
		String[][] helpers = { { "GetRegistryNameValues.exe", "GetRegistryNameValues.exe" },
				{ "GetRegistrySubKeys", "GetRegistrySubKeys.exe" }, { "GetRegistrySubKeys.exe", "GetRegistrySubKeys.exe" } };
		for (String[] h : helpers) {
			// Where a backslash is an ordinary file name character, this is one file in bin whose
			// name is the whole command string.
			File named = new File(bin, ".\\scripts\\\\" + h[0]);
			Files.copy(new File(bin, h[1]).toPath(), named.toPath());
			named.setExecutable(true);
		}
		JavaRun java = new JavaRun();
		// RegistryKey runs as its own program with bin on PATH, and its output is returned.
		String out = java.run(tmp.getRoot(), bin, RegistryKey.class.getName(), "HKEY_LOCAL_MACHINE\\SOFTWARE\\Example\\SCM");
		assertTrue(out, out.contains("Default String value is SCM client\n"));
		assertTrue(out, out.contains("Number of values is 8\n"));
		assertTrue(out, out.contains("Value name is Servers\nType is REG_MULTI_SZ\nString data is scm1.lab.example\nscm2.lab.example\n"));
		// Byte data prints one decimal number per hex digit: 0x00003a9d gives 0,0,0,0,3,10,9,13,
		// shown as 0000310913.
		assertTrue(out, out.contains("Value name is Port\nType is REG_DWORD\nString data is 0x00003a9d\nByte data is 0000310913\n"));
		assertTrue(out, out.contains("Number of subkeys is 2\nSubkey name is Collectors\nSubkey name is Schedules\n"));

		out = java.run(tmp.getRoot(), bin, RegistryKey.class.getName(), "HKEY_LOCAL_MACHINE\\SOFTWARE\\Missing");
		assertTrue(out, out.contains("NoSuchKeyException: Key HKEY_LOCAL_MACHINE\\SOFTWARE\\Missing not found in Registry."));
	}

	/** Binary and DWORD data become one byte per hex digit; a type the code doesn't know is refused. */
	@Test
	public void registryValueParsesEachType() throws Exception {
		// One byte per hex digit, with spaces skipped: "0a 1f" gives 0, 10, 1, 15.
		assertArrayEquals(new byte[] { 0, 10, 1, 15 }, new RegistryValue("K", "v", "REG_BINARY", "0a 1f").getByteData());
		// The 0x prefix is dropped, and eight hex digits give eight bytes.
		assertEquals(8, new RegistryValue("K", "v", "REG_DWORD_BIG_ENDIAN", "0x00000001").getByteLength());
		try {
			new RegistryValue("K", "v", "REG_QWORD", "0x1").getByteData();
			fail();
		} catch (UnsupportedTypeException e) {
			assertEquals("Type REG_QWORD is not supported.", e.getMessage());
		}
	}
}

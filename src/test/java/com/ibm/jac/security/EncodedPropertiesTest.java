/*
 * Checks that loading a properties file through EncodedProperties rewrites a clear-text password
 * value in the file to its encoded form. It also checks that an already-encoded value and the
 * other lines, including the comment, stay unchanged, and that every value comes back decoded.
 */
package com.ibm.jac.security;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: EncodedProperties (as its main does with ./server.ini) rewrites clear-text
 * *.password values encoded and returns all properties decoded.
 */
public class EncodedPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encodesClearPasswordsAndDecodesAll() throws Exception {
		File ini = tmp.newFile("server.ini");
		Files.write(ini.toPath(), "# settings\ndb.password=secret\nldap.password=IyMjbGRhcHB3\nport=1951\n"
			.getBytes(StandardCharsets.US_ASCII));

		// A single load is checked twice: the returned values are compared first, then the bytes
		// now on disk.
		Properties props = EncodedProperties.loadProperties(ini.getPath());

		assertEquals("secret", props.getProperty("db.password"));
		assertEquals("ldappw", props.getProperty("ldap.password"));
		assertEquals("1951", props.getProperty("port"));
		// The expected text keeps the comment line and the line order, so the only change the
		// rewrite may make is to the value of db.password.
		assertEquals("# settings\ndb.password=IyMjc2VjcmV0\nldap.password=IyMjbGRhcHB3\nport=1951\n",
			new String(Files.readAllBytes(ini.toPath()), StandardCharsets.US_ASCII));
	}
}

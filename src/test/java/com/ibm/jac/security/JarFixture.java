package com.ibm.jac.security;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Key stores and JARs the security job tests start from.
 */
public class JarFixture {

	/**
	 * Creates a key store file holding a new self-signed key.
	 */
	public static JACKeyStoreIBM newKeyStore(File file, String dn, String alias, String password) throws Exception {
		// store() takes no target, so the storage set below is where it writes.
		JACKeyStoreIBM ks = new JACKeyStoreIBM();
		ks.create(password);
		ks.setKeyStorage(new FileKeyStorage(file));
		// The key is protected by the store password, so one password opens both.
		ks.createSelfSignedCert(dn, alias, password);
		ks.store();
		return ks;
	}

	/**
	 * Writes a JAR with a Main-Class manifest and one class-like entry.
	 */
	public static File newJar(File file, String content) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "com.example.Hello");
		// The manifest given here is written as the first entry, before the class entry.
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(file), mf);
		jos.putNextEntry(new JarEntry("com/example/Hello.class"));
		// The bytes need not be real class code; signing and verifying only read them.
		jos.write(content.getBytes("UTF-8"));
		jos.closeEntry();
		jos.close();
		return file;
	}

	/**
	 * Signs a JAR in place with the key of a key store, as signJar does.
	 */
	public static void sign(File jar, File keystore, String password, String alias) throws Exception {
		JARSigner signer = new JARSigner();
		signer.loadKey(keystore.getPath(), password, alias);
		// The whole JAR is read into memory, and the signed bytes overwrite the input file.
		Files.write(jar.toPath(), signer.signJAR(Files.readAllBytes(jar.toPath())));
	}
}

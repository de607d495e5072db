package com.ibm.scm.client;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A system class loader for JDK 9 and later, given with
 * <code>-Djava.system.class.loader=com.ibm.scm.client.ClientSystemClassLoader</code>.
 * <p>
 * SCMClient, SCMNetwareClient and UpdateManager cast the system class loader to
 * URLClassLoader and call its addURL method to add the JARs in ../jars,
 * ../jars/boot and the update installer. Since JDK 9 the built-in application
 * class loader is no URLClassLoader. This loader is one: it loads the class path
 * itself (its parent is the platform class loader), so whatever those callers add
 * is seen by every client class. Calling addURL through reflection needs
 * <code>--add-opens java.base/java.net=ALL-UNNAMED</code>.
 */
public class ClientSystemClassLoader extends URLClassLoader {

	static {
		// Lets the JVM lock per class name through getClassLoadingLock; without it that lock is
		// the whole loader.
		ClassLoader.registerAsParallelCapable();
	}

	/**
	 * Called by the JVM with the built-in application class loader as parent.
	 * 
	 * @param parent the application class loader
	 */
	public ClientSystemClassLoader(ClassLoader parent) {
		// This loader reads the class path itself, so classes found there are defined here and can
		// see URLs added later.
		super(classPath(), parent);
	}

	/**
	 * Loads from the platform (and boot) loader, then from this loader's URLs,
	 * then from the built-in application loader.
	 */
	protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// The same per-name lock the JVM uses, so two threads cannot define one class twice.
		synchronized (getClassLoadingLock(name)) {
			Class c = findLoadedClass(name);
			if (c == null) {
				try {
					// The JVM passes the application loader as parent, so its parent (the platform
					// loader) is asked first and platform and boot classes win.
					c = getParent().getParent().loadClass(name);
				}
				catch (ClassNotFoundException e) {
					try {
						c = findClass(name);
					}
					catch (ClassNotFoundException e2) {
						// Reached only when neither the platform loader nor this loader's URLs
						// have the class; its ClassNotFoundException ends the search.
						c = getParent().loadClass(name);
					}
				}
			}
			if (resolve)
				resolveClass(c);
			return c;
		}
	}

	/**
	 * Builds the URLs of the entries of java.class.path.
	 */
	private static URL[] classPath() {
		Vector urls = new Vector();
		// An unset class path counts as the current directory.
		String path = System.getProperty("java.class.path", ".");
		// StringTokenizer skips empty entries between adjacent separators.
		StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
		while (st.hasMoreTokens()) {
			try {
				urls.add(new File(st.nextToken()).toURI().toURL());
			} catch (MalformedURLException e) {
				System.err.println("Class path entry skipped: " + e.getMessage());
			}
		}
		return (URL[]) urls.toArray(new URL[urls.size()]);
	}
}

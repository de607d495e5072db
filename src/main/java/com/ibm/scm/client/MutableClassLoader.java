package com.ibm.scm.client;

import com.ibm.jac.Collector;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A Class Loader that can be enhanced with new classes once
 * it is created.  All classes added to this loader are accessible
 * to each other.
 * Classes are looked up with the standard delegation of URLClassLoader.
 */
public class MutableClassLoader extends URLClassLoader implements CollectorClassLoader
	{
	private static final String CLASS_NAME = MutableClassLoader.class.getName();
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";
	private static final String revision = " @(#)25  1.5  src/java/com/ibm/scm/client/MutableClassLoader.java, hc, scm5112, 080314a  3/14/08  09:40:28";

	private String collectorClassName;


	/**
	 * Creates a new instance of the class loader with the
	 * specified parent loader.
	 */
	public MutableClassLoader(ClassLoader loader)
		{
		// empty URL array because all directories will added by the
		// dynamic addition of URLs
		super(new URL[] {}, loader);
		}

	/**
	 * Loads the specified file into the class path of this loader.
	 */
	public void addFile(String s) throws IOException {
		File f = new File(s);
		addFile(f);
	}

	/**
	 * Loads the specified file into the class path of this loader.
	 */
	public void addFile(File f) throws IOException {
		// URLClassLoader asks the parent first, so a class the parent can load is not taken from
		// an added file. Classes already defined here are not reloaded.
		addURL(f.toURL());
	}

	/**
	 * Loads the class using the URLClassLoader implementation.
	 */
	public Class loadClass( String name, boolean resolve )
			throws ClassNotFoundException
		{
		// This keeps the standard parent-first lookup and adds nothing to it.
		Class c = super.loadClass( name, resolve );

		return c;
		}

	public Collector getCollector( String name ) throws InstantiationException, IllegalAccessException, ClassNotFoundException {

		Collector collector = null;
		// The class is loaded and linked through this loader, so it sees every file added so far.
		Class klass = loadClass( name, true );

		// The class must implement Collector or the cast throws ClassCastException. It also needs
		// an accessible no-argument constructor.
		if ( klass != null )
			collector = (Collector)klass.newInstance();

		return collector;
	}


/**
 * @return Returns the collectorClassName.
 */
public String getCollectorClassName() {
	return collectorClassName;
}
/**
 * @param string The collectorClassName to set.
 */
public void setCollectorClassName(String string) {
	// The value is only stored; nothing in this class reads it.
	collectorClassName = string;
}
	}

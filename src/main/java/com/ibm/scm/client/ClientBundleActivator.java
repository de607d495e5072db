package com.ibm.scm.client;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Encapsulates the activation and deactivation of the SCM client bundle. It prepares
 * the bundle's data directories, starts the SCMClient and registers it as an OSGi service.
 */
public class ClientBundleActivator implements BundleActivator {
  public static final String COPYRIGHT =  "Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";    
  private static final String revision = " @(#)13  1.2  src/java/com/ibm/scm/client/ClientBundleActivator.java, hc, scm5112, 080212a  6/27/06  09:05:59 ";
  
	SCMClient client;	
	BundleContext context;
	ServiceRegistration serviceRegistration;
	
	/**
	 *Default Constructor
	 */
	public ClientBundleActivator () {
	}
	
	/**
	 * start() is automatically invoked after the its class is
	 * constructed and is where you do your work of setting up your plugin
	 * extension.  
	 */
	public void start(BundleContext context) throws Exception {
	  this.context = context;
	  // Returns the root of the bundle's private data area, or null when the framework has no file
	  // system support.
	  File scmCurrentDirectory = context.getDataFile("");
	  System.out.println("Current directory for SCM activator=" + scmCurrentDirectory);
    	    
	  // Make sure the data directories exist
	  init();
		client = new SCMClient();
		client.start();
		// Registered under the concrete class name with no properties, so lookups must use that
		// name.
		serviceRegistration = context.registerService(client.getClass().getName(), client, null);		
	}
	
	public void init() {
	    File collectorDir = context.getDataFile("collectors");
	    checkDirectory(collectorDir);
	    File scriptDir = context.getDataFile("scripts");
	    checkDirectory(scriptDir);
	    File scheduleDir = context.getDataFile("schedules");
	    checkDirectory(scheduleDir);
	}
	
	private void checkDirectory(File directory) {
	    if (directory.exists()) {
	      // A plain file in the way is renamed aside, but no directory is created in its place
	      // during this call.
	      if(directory.isFile()) directory.renameTo(new File(directory.getName() + ".bak"));
	    } else {
	      directory.mkdirs();
	    }	  
	}

	public void stop (BundleContext bundleContext) throws Exception {
		// Services registered by a bundle are unregistered by the framework when it stops, so only
		// the client is shut down here.
		client.quit();
	} 
}

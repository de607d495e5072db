package com.ibm.scm.client;

import com.ibm.jac.Collector;
import com.ibm.jac.JACException;
import com.ibm.jac.JACFile;
import com.ibm.jac.Message;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientCollector;
import com.ibm.scm.common.ClientCollectorInstance;
import com.ibm.scm.common.PostureCollector;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class manages the collectors that have been copied down from a server.
 * <p>
 * <b>This class is NOT thread safe</b>
 */
public class CollectorManager {

    private static final String CLASS_NAME = CollectorManager.class.getName();
    
	/**
	 * Copyright notice
	 */
	public static final String COPYRIGHT =
			"Licensed Materials - Property of Examplesoft\n\n" +
			"Copyright Examplesoft 2003, 2006" +
			".  All Rights Reserved\n\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Examplesoft.\n";

	/**
	 * Revision
	 */
	private static final String revision = " @(#)17  1.3  src/java/com/ibm/scm/client/CollectorManager.java, hc, scm5112, 080212a  10/26/07  08:47:15 ";
	
	//Map Integer->ClientCollector
	private HashMap validatedCollectors;

	/**
	 *Constructor for class CollectorManager
	 */
	public CollectorManager()
	{
		super();
		// Maps collector ID (Integer) to its ClientCollector record. An entry is added only after
		// its jar has loaded and the collector class has been instantiated, and it is removed
		// again on a class or release mismatch.
		validatedCollectors = new HashMap();
	}
	
	/**
	 * Remove all collectors from the validatedCollectors map
	 */
	public void clearCollectors() {
		validatedCollectors.clear();
	}
	
	/**
	 * Load the specified collector.
	 * @param id ID of the collector
	 * @param className Classname of the collector
	 * @param releaseNumber Release Number of the collector
	 * @return boolean Was the collector loaded successfully?
	 */
	public boolean loadCollector(Integer id, String className, Integer releaseNumber)
	{
		boolean loaded = false;

		// The local attempt runs first, so a collector that is already validated or on disk is
		// used without contacting the server. Passing true checks the jar's security before it is
		// loaded.
		if (loadCollectorLocal(id, className, releaseNumber, true))
		{
			// Loaded locally so return true
			loaded = true;
		} else {
			// Failed to load locally...so maybe install the collector from server
			Client.log("    Failed to load locally");
			// Only a registered client downloads. Otherwise a failed local load is final and false
			// is returned.
			if (Client.isRegistered())
			{
				try {
					// Download collector from server	
					JACFile file = SCMClient.downloadCollector(id);
					if (file!=null)
					{
						// File downloaded successfully so install and load it
						CollectorUtils.installCollector(Client.getRootDirectory(), file);
						// The downloaded jar goes through the same verification and class and
						// release checks as a local one, so a download with the wrong release
						// still returns false.
						loaded = loadCollectorLocal(id, className, releaseNumber, true);
					}
				} catch (IOException e) {
					// Download and install failures are logged and reported as false rather than
					// thrown.
					Client.log(e);
				} catch (JACException e) {
					Client.log(e);
				}
			}
		}
		return loaded;
	}

	/**
	 * Checks if the validated record for this collector matches the requested class and release.
	 * If there is no record yet, the locally installed jar is loaded (and optionally verified) first.
	 * @param id ID of the collector
	 * @param className Classname of the collector
	 * @param releaseNumber Release Number of the collector
	 * @param verify Whether to verify the security of the local jar before loading it
	 * @return boolean Was the collector loaded successfully?
	 */
	private boolean loadCollectorLocal(Integer id, String className, Integer releaseNumber, boolean verify)
	{
		boolean loaded = false;
		// A cached record skips the disk, so the jar is neither re-read nor re-verified on later
		// calls.
		ClientCollector collectorRef = (ClientCollector) validatedCollectors.get(id);

		if (collectorRef==null)
		{
			// No collector record
			String collectorPath = CollectorUtils.buildCollectorPathName(Client.getRootDirectory(), className);
			File collectorFile = new File(collectorPath);
			// Does the file exist locally?
			if (collectorFile.exists())
			{
				try
				{
					if (verify) {
						// If this throws JACException, loadCollectorFile is skipped and the method
						// returns false.
						SCMClient.verifyCollectorSecurity(collectorFile);
					}

					if (loadCollectorFile(id, className, collectorFile.getAbsolutePath())){
						// get collector record
						collectorRef = (ClientCollector)validatedCollectors.get(id);
					}

				} catch (JACException e) {
					Client.log(e);
				}
			}
		}

		// A cached record and a freshly loaded one must both match the requested class name and
		// release number. releaseNumber must not be null, because it is unboxed below.
		if (collectorRef != null)
		{
			if (collectorRef.getClassName().equals(className))
			{
				if (collectorRef.getReleaseNumber() == releaseNumber.intValue())
				{
					Client.log("    Collector loaded");
					loaded = true;
				} else {
					Client.log("    Release conflict!  Require release " + releaseNumber + ", but have release " + collectorRef.getReleaseNumber() + " at the client.");
				}
			} else {
				Client.log("    Collector ID conflict!  Server considers collector id " + id + " to represent collector class "+className+", but client believes it to be class "+collectorRef.getClassName());
			}
			if (!loaded) {
				// Evicting the mismatched record makes the next call reload from disk or from the
				// server.
				validatedCollectors.remove(id);
			}
		}
		
		return loaded;
	}


	/**
	 * Load a specific Jar file as a collector.
	 * @param path Filepath of the jar
	 * @return boolean Was the collector loaded successfully?
	 */
	private boolean loadCollectorFile(Integer id, String className, String path)
	{
		boolean updateSuccessful = false;
		
		try
		{
			MutableClassLoader loader = new MutableClassLoader(this.getClass().getClassLoader());
			loader.setCollectorClassName(className);
			Client.log("    Loading from " + path);
			loader.addFile(path);		
			// This instance is created only to read its release number. The record keeps the jar
			// path, so getCollector can build fresh instances later.
			Collector collector = loader.getCollector(className);

			ClientCollector collectorRef = new ClientCollector(id, className);
			collectorRef.setFilename(path);
			collectorRef.setReleaseNumber(collector.getReleaseNumber());
			validatedCollectors.put(id, collectorRef);
			updateSuccessful = true;
		} catch (Exception e) {
			Client.log(e);
			updateSuccessful = false;
			
		} catch (Throwable t) {
			Client.log(t);
			updateSuccessful = false;
			
		}
		return updateSuccessful;
	}
	
	/**
	 * This method tests this collector on the local machine
	 * @param instance
	 * @return
	 */
	public Message[] testCollector(ClientCollectorInstance instance)
	{
		// Runs the collector in the calling thread and returns its messages. The result is never
		// null: every failure path builds an ERROR_LOG message.
		Message[] results = null;
		ClientCollector collectorRef = null;
		Collector collector = null;
		
		if (instance!=null)
		{
			Client.log("Testing collector: "+instance.getInstanceID());
			collectorRef = (ClientCollector)validatedCollectors.get(instance.getCollectorID()); 
		} else {
			Client.log("ERROR:  Testing collector: <null instance>");
		}

		if (collectorRef!=null)
		{
			// The record only proves that the collector ID is validated. The collector that runs
			// is the one held by the instance.
			collector = instance.getCollector();
			if (collector != null) {
				// Validate our target operating system
				String osName = System.getProperty("os.name", "undef");
				String[] validOses = collector.getCompatibleOS();
				// No length check is needed here, because canBeRunOn returns true for an empty
				// list.
				if (!CollectorOSMatcher.canBeRunOn(osName, validOses)) {
					Message[] err = new Message[1];
					String msg = "The " + collectorRef.getClassName() + " collector does not run on the " + osName + " operating system platform.";
		            err[0] = collector.errorMessage("HCVCA0012E", "com.ibm.jac.msg.ClientMessages", msg, new String[]
		               {collectorRef.getClassName(), osName});
		            err[0].setCollectorInstanceId(instance.getInstanceID());
		            err[0].setAlias(Client.getAlias());
					return err;
				}

				CollectorThread thread = new CollectorThread();
				thread.setCollector(collector, collectorRef.getClassName(), instance.getInstanceID(), false);
				// runCollector is called directly rather than starting the thread, so the results
				// come back to the caller and are not queued.
				results = thread.runCollector();
			}
		}
		
		if (  collectorRef == null ||
		      collector    == null   )
		{
			
			// The execution of the collector failed or the
			// collector is not installed.
			if (instance != null) {
				Client.log("Failed to get collector for instance " + instance.getName() + " ("+instance.getInstanceID()+")");
			}
		
			Message errorResult = new Message("ERROR_LOG");
			// ERROR_LOG rows are a header row of column names followed by value rows, here a
			// single column.
			String record[] = new String[1];
			record[0] = "ERROR_MESSAGE";
			errorResult.getDataVector().addElement(record);
			String msg = "The collector execution failed or collector not installed";
			errorResult.getDataVector().add(new Object[]{msg});
			if (instance != null) {
				errorResult.setCollectorInstanceId(instance.getInstanceID());
			}
			results = new Message[] { errorResult };
		}
		
		// Set all of the messages with the correct alias
		String alias = Client.getAlias();
		for (int i = 0; i < results.length; i++) {
			results[i].setAlias(alias);
		}
		
		return results;
	}
	
	/**
	 * Run the given collector instance in its own thread.
	 * @param instance
	 */
	public void runCollector(ClientCollectorInstance instance) {
		
		// instance must not be null.
		Client.log("Running instance: "+instance.getInstanceID());
		ClientCollector collectorRef = (ClientCollector)validatedCollectors.get(instance.getCollectorID()); 

		if (collectorRef != null)
		{
			Collector collector = instance.getCollector();

			if (collector != null) {
				// Validate our target operating system
				String osName = System.getProperty("os.name", "undef");
				String[] validOses = collector.getCompatibleOS();
				if (validOses.length>0) {
					boolean found = CollectorOSMatcher.canBeRunOn(osName, validOses);
					if (!found) {
						Message[] err = new Message[1];
						String msg = "The " + collectorRef.getClassName() + " collector does not run on the " + osName + " operating system platform.";
			            err[0] = collector.errorMessage("HCVCA0012E", "com.ibm.jac.msg.ClientMessages", msg, new String[]
			               {collectorRef.getClassName(), osName});
			            err[0].setCollectorInstanceId(instance.getInstanceID());
						// A local instance's OS error is dropped rather than queued, just as its
						// results would be.
						if (!instance.isLocal()) Client.queue_messages(err);
						return;
					}
				}
				CollectorThread thread = new CollectorThread();
				thread.setCollector(collector, collectorRef.getClassName(), instance.getInstanceID(), instance.isLocal());
				// Returns at once. The thread queues the results itself unless the instance is
				// local.
				thread.start();
			}			
		} else {
			Client.log("Cannot run instance ["+instance.getInstanceID()+"] because do not have collector id ["+instance.getCollectorID()+"] installed.");
		}
	}
	
	/**
	 * Create a new collector from the jar referenced by a ClientCollector object.
	 * @param collectorRef
	 * @return newly created collector or null if collector could not be created
	 */
	public Collector getCollector(ClientCollector collectorRef) {
		
		Collector collector = null;
		
		if (collectorRef != null)
		{			
			// Found the collector.
			MutableClassLoader loader = new MutableClassLoader(this.getClass().getClassLoader());
			loader.setCollectorClassName(collectorRef.getClassName());
			try {
				loader.addFile(collectorRef.getFilename());		
				collector = loader.getCollector(collectorRef.getClassName());
			} catch (Throwable t) {
				Client.log(t);
			}

		}
		
		return collector;
	}
	
	
	
	/**
	 * Every Throwable, JACException included, is caught below and turned into a null return.
	 */
	public Collector startCollectorForInstance(ClientCollectorInstance instance, String instanceName) throws JACException
	{
		Collector collector = null;
		
		ClientCollector collectorRef = (ClientCollector)validatedCollectors.get(instance.getCollectorID()); 

		try
		{
			if (collectorRef != null)
			{
				collector = getCollector(collectorRef);
				
				if (collector != null)
				{
					// The instance's own parameter table is changed in place. The reserved __ keys
					// are added only for the duration of start().
					Hashtable params = instance.getParameters();
					
					//Add the instance_id and collector_id too!
					Vector v = new Vector();
					// Each reserved value is a one-element Vector.
					v.add(instance.getInstanceID());
					params.put("__INSTANCE_ID",v);
					v = new Vector();
					v.add(instance.getName());
					params.put("__INSTANCE_NAME",v);
					v = new Vector();
					v.add(instance.getCollectorID());
					params.put("__COLLECTOR_ID",v);
					v = new Vector();
					v.add(instance.getCollectorClassName());
					params.put("__COLLECTOR_NAME",v);
					
					// Parameters must be set before start() so the collector sees the reserved
					// keys.
					collector.setParameters(params);
					if (collector instanceof PostureCollector)
					{
						((PostureCollector)collector).setInstanceInfo(instance.getInstanceID(), 
								instance.getName(),
								instance.getCollectorID(), 
								instance.getCollectorClassName());
					}
					collector.start();					
					
					// Remove the temporary entries again now that the collector is started
					params.remove("__INSTANCE_ID");
					params.remove("__INSTANCE_NAME");
					params.remove("__COLLECTOR_ID");
					params.remove("__COLLECTOR_NAME");
				} else
				{
					Client.log("Failed to start collector for instance ["+instanceName+"]");
				}
				
			} else {
				Client.log("Failed to find instance!");
			}
	
		} catch (Throwable t) {
			Client.log(t);
			collector = null;
		}
		return collector;		
	}
	

}

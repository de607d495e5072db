/*
 * Runs one collector, either on the caller's thread through runCollector or on its own thread
 * through start, and keeps collectors that share a synchronization key from executing at the same
 * time across all instances. setCollector must be called first, because every later step reads the
 * collector and instance ID it stores. runCollector waits on the shared static lock until
 * requestExecution can claim the key in the static set, then runs the collector through
 * runCollectorImpl. It then releases the key and wakes every waiter. run() feeds those results to
 * the client message queue unless the instance is local.
 */
package com.ibm.scm.client;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;

public class CollectorThread extends Thread {

	private static final String GET_SYNCHRONIZATION_STRING = "getSynchronizationString"; //$NON-NLS-1$
	private static final String SYNCHRONIZATION_INTERFACE_NAME_STRING = "com.ibm.scm.client.sync.SynchronizableCollector"; //$NON-NLS-1$
	
    // This is used for logging only
    private String CLASS_NAME = CollectorThread.class.getName();
    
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
	private static final String revision = " @(#)18  1.5  src/java/com/ibm/scm/client/CollectorThread.java, hc, scm5112, 081203a  12/3/08  03:47:13 ";


	private Collector collector;
	private Integer instanceID;
	/**
	 * Defaults to true, so messages are queued unless setCollector is told the instance is local.
	 */
	private boolean queueMsgs = true;
	/**
	 * Shared by every CollectorThread: waiters block on it until a finishing thread calls
	 * notifyAll.
	 */
	private static Object lock = new Object();
	/**
	 * Holds the synchronization keys of collectors currently executing, across all threads.
	 */
	private static HashSet collectorsSet = new HashSet();
	

	public synchronized void setCollector(Collector col, String name, Integer theInstanceID, boolean local)
	{
		// Replaces the logging name with the collector's name, so later trace entries identify the
		// collector rather than this class.
		this.CLASS_NAME = name;
		this.setName("CollectorThread-("+name+")" );
		collector = col;
		instanceID = theInstanceID;
		if (local)
		{
			// Do not send messages from collectors executed locally.
			queueMsgs = false;
		} else {
			queueMsgs = true;
		}
	}

	/**
	 * Builds the error message for a failed or empty collector execution.
	 * @param e Exception from the failed execution.
	 * @return The error message {@link com.ibm.jac.Message} to be returned in this thread.
	 */
	private Message[] buildErrorMessage(Exception e)
	{
		// The first data row is the header (ERROR_MESSAGE, COMPONENT); the second holds the
		// exception text, or "<null>" when no exception is given, plus the collector's class name.
		com.ibm.jac.Message errorResult = new com.ibm.jac.Message("ERROR_LOG");
		String record[] = new String[2];
		record[0] = "ERROR_MESSAGE";
		record[1] = "COMPONENT";
		errorResult.getDataVector().addElement(record);
		record = new String[2];
		record[0] = (e != null) ? e.toString() : "<null>";
		record[1] = collector.getClass().getName();
		errorResult.getDataVector().addElement(record);
		errorResult.setRemoveExisting(false);
		errorResult.setPriority(1);
		return new com.ibm.jac.Message[] { errorResult };
	}

	public Message[] runCollector() {
	    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "runCollector()");
		Message[] ret_val = null;
		
		// Only one thread at a time checks for a free key; a thread that finds its key taken
		// releases the lock in wait() and rechecks after each notifyAll, since the wakeup may come
		// from an unrelated collector.
		synchronized (lock) {
			boolean canExecute = false;
			while (!canExecute) {
				canExecute = requestExecution();
				if (!canExecute) {
					// wait for other collectors execution
					try {
						Client.log("[" + getName() + " (" + instanceID + ")] Waiting...");
						lock.wait();
						Client.log("[" + getName() + " (" + instanceID + ")] Awaken!");
					} catch (InterruptedException e) {
						Client.log(e);
						CommonLog.logMessage(SCMClient.msgLogger,Level.ERROR, CLASS_NAME, "public Message[] runCollector()" ,"HCVA0021E", "com.ibm.jac.msg.ClientMessages",
		                new Object[] {e.getMessage()});
						CommonLog.stackTrace(SCMClient.traceLogger,e,CLASS_NAME, "public Message[] runCollector()");
						// An interrupted wait ends the loop without ever having claimed the key,
						// so ret_val is non-null and the execution and release below are skipped.
						ret_val = buildErrorMessage(e);
						break;
					}
				} else {
					break;
				}
			}
		}
		
		if (ret_val == null) {
			try {
				ret_val = runCollectorImpl();
				// Frees the key before waiters are notified, so a woken thread with the same key
				// can claim it.
				removeCollectorNameFromLockSet();
			} finally {
				synchronized (lock) {
					// notifyAll because we do not know how many other threads are waiting to be notified.
					lock.notifyAll();
				}
				Client.log("[" + getName() + " (" + instanceID + ")] Finished.");
				CommonLog.exit(SCMClient.traceLogger,CLASS_NAME, "runCollector()");
			}
		}
		
		// Stamps every result, including the error message built above, with this thread's
		// instance ID.
		for (int i = 0; i < ret_val.length; i++) {
			ret_val[i].setCollectorInstanceId(instanceID);
		}
		return ret_val;
	}
	
	private String getCollectorSynchronizationString() {
		
		// Falls back to the collector's class name, so instances of the same collector class
		// without a custom key are serialized; for example, a second instance of one class waits
		// until the first finishes.
		String synchroString = getReflectSynchronizationString();
		
		if (null == synchroString) {
			synchroString = collector.getClass().getName();
		}
		
		return synchroString;
	}
	
	private String getReflectSynchronizationString() {
		String synchroString = null;
		
		try {
			// Only interfaces declared directly on the collector's class are examined. They are
			// matched by name rather than by Class object, so the match does not depend on which
			// class loader defined the interface.
			Class[] colInterfaces = collector.getClass().getInterfaces();
			boolean isSynchronizable = false;
			
			for (int i = 0; i < colInterfaces.length; i++) {
				if (SYNCHRONIZATION_INTERFACE_NAME_STRING.equals(colInterfaces[i].getName())) {
					isSynchronizable = true;
					break;
				}
			}
			
			if (isSynchronizable) {
				// Looks up a public no-argument method; if the lookup or the invocation throws,
				// the exception is logged and null is returned, which selects the class-name
				// fallback.
				Method syncMethod = collector.getClass().getMethod(GET_SYNCHRONIZATION_STRING, (Class[]) null);
				
				if ((null != syncMethod) 
						&& Modifier.isPublic(syncMethod.getModifiers())
						&& syncMethod.getReturnType().getName().equals(String.class.getName())) {
					synchroString = (String) syncMethod.invoke(collector, (Object[]) null);
				}
			}
		} catch (Exception e) {
			Client.log("[" + getName() + " (" + instanceID + ")] Error while reading synchronization string.");
			Client.log(e);
		}
		
		return synchroString;
	}
	
	private boolean requestExecution() {
		boolean canExecute = true;
		
		String colClass = getCollectorSynchronizationString();
		// The contains check and the add happen under one monitor, so two threads cannot both
		// claim the same key.
		synchronized (collectorsSet) {
			if (collectorsSet.contains(colClass)) {
				canExecute = false;
			} else {
				collectorsSet.add(colClass);
			}
		}
		
		Client.log("[" + getName() + " (" + instanceID + ")] Execution request for '" + colClass + "' is '" + canExecute + "'");
		return canExecute;
	}
	
	private void removeCollectorNameFromLockSet() {
	    Client.log("[" + getName() + " (" + instanceID + ")] Droping lock.");
		String colClass = getCollectorSynchronizationString();
		synchronized (collectorsSet) {		
			collectorsSet.remove(colClass);
		}
	}
	
	private Message[] runCollectorImpl()
	{
        CommonLog.entry(SCMClient.traceLogger,CLASS_NAME, "runCollectorImpl()");
		Message[] results;
		try {
			Client.log("[" + getName() + " (" + instanceID + ")] About to run collector: "+CLASS_NAME);
			// CollectorV2 collectors return an array of messages; older collectors return a single
			// message, which is wrapped in a one-element array.
			if (collector instanceof CollectorV2) {
				results = ((CollectorV2)collector).executeV2();
			} else {
			    results = new Message[] { collector.execute() };
			}
			
			if (results==null) {
				results = buildErrorMessage(null);
			}
			
		} catch (Exception e) {
            Client.log(e);
			results = buildErrorMessage(e);
			CommonLog.logMessage(SCMClient.msgLogger,Level.ERROR, CLASS_NAME, "public Message[] runCollector()" ,"HCVA0021E", "com.ibm.jac.msg.ClientMessages",
		            new Object[] {e.getMessage()});
			CommonLog.stackTrace(SCMClient.traceLogger,e,CLASS_NAME, "public Message[] runCollectorImpl()");

		} catch (Throwable t) {
            Client.log(t);
			// Errors and other non-Exception throwables are wrapped so the same error-message
			// format is returned for every failure.
			results = buildErrorMessage(new Exception(t.toString()));
			CommonLog.logMessage(SCMClient.msgLogger,Level.ERROR, CLASS_NAME, "public Message[] runCollector()" ,"HCVA0021E", "com.ibm.jac.msg.ClientMessages",
		            new Object[] {t.getMessage()});
			CommonLog.stackTrace(SCMClient.traceLogger,t,CLASS_NAME, "public Message[] runCollectorImpl()");
		}
		CommonLog.exit(SCMClient.traceLogger,CLASS_NAME, "runCollectorImpl()");
		return results;
	}	

	@Override
	public void run() {
        CommonLog.entry(SCMClient.traceLogger,CLASS_NAME, "run()");
		Message[] results = runCollector();
		if (!queueMsgs)
		{
			Client.log("[" + getName() + " (" + instanceID + ")] Suppressing messages from locally installed collector");
		} else if (results != null)
		{
		    Client.queue_messages (results);
		}
        CommonLog.exit(SCMClient.traceLogger,CLASS_NAME, "run()");
	}
}

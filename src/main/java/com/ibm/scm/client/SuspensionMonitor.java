package com.ibm.scm.client;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;

import java.io.File;

/**
 * Monitors a suspended SCM Client.
 * 
 * The instance variable "resumeTime" is 0 if there is no resume time set.
 * Otherwise this variable is set to the point in time when we unsuspend.
 * 
 * Whenever this thread executes, it will check to see if the resumeTime has been reached.  If not,
 * it will check for the "shutdown" flag file in the client root directory, sleep for a preset
 * period of time and check again.
 * 
 * Calling stop() ends the monitoring.
 */

public class SuspensionMonitor implements Runnable {
	
	private static final String CLASS_NAME = SuspensionMonitor.class.getName();
	
	/**
	 * COPYRIGHT Statement.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n"; //$NON-NLS-1$
	
	/**
	 * Revision.
	 */
	private static final String revision = " @(#)41  1.2  src/java/com/ibm/scm/client/SuspensionMonitor.java, hc, scm5112, 080212a  6/27/06  09:07:43"; //$NON-NLS-1$
	
	/**
	 * Milliseconds since the epoch, compared with System.currentTimeMillis(). Zero or negative
	 * means no resume time.
	 */
	private long resumeTime = 0;
	
	private File flagfile = null;
	
	private boolean stop = false;
	
	private long sleepInterval = 60000;
	
	/**
	 * Create a new instance of SuspensionMonitor.  
	 */
	public SuspensionMonitor(long myResumeTime)
	{
		this.resumeTime = myResumeTime;
		this.stop = false;
	}
	
	/**
	 * Execute the monitor.  A resume time of zero will indicate that the resume time has not been set.
	 * Wait until we reach the resume time, or for the "stop()" command to be invoked.  When those 
	 * happen then we are done here.
	 */
	public void run() {
		long currentTime = 0;
		flagfile = new File(Client.getRootDirectory() + File.separator + "shutdown");
		
		 while (!stop) {
			 if (resumeTime > 0) {  // if we are using a resume time, then see if it is met
				 currentTime = System.currentTimeMillis();
				 // Must be strictly later. After resuming, the loop ends without checking the flag
				 // file again.
				 if (currentTime > this.resumeTime) {
					 Client.log("Client resume-time has been reached.  Client will now resume normal operations...");
					 SCMClient.resume();
					 stop = true;
					 continue;
				 }
			 }
			if (flagfile.exists()) {
				Client.log("Shutdown file exists: "+flagfile.toString()+"   Client will now be shutdown...");
				// deleteOnExit removes the file only when the JVM exits, not now.
				flagfile.deleteOnExit();
				CommonLog.logMessage(SCMClient.msgLogger, Level.INFO,
							CLASS_NAME, "SuspensionMonitor.run()", "shutdownDetected", "com.ibm.jac.msg.ClientLabels");
				SCMClient.shutdown();
			}
			// Interrupts are ignored, so stop() takes effect up to one sleep interval later
			// (default 60000 ms, one minute).
			try {Thread.sleep(this.sleepInterval);} catch (InterruptedException e) {}	
		 }
		
	}
	
	/**
	 * Stop monitoring. 
	 *
	 */
	public void stop() {
		this.stop = true;
	}
	
	public void setSleepInterval(long newSleepInterval) {
		// Zero or negative values are ignored and the current interval is kept.
		if (newSleepInterval > 0) {
			this.sleepInterval = newSleepInterval;
		}
	}
	
	public void setResumeTime(long newResumeTime) {
		this.resumeTime = newResumeTime;
	}
}

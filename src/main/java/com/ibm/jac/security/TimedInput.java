package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A helper class for obtaining user input, within a time limit.<br>
 */
public class TimedInput
{
	private static final String CLASS_NAME = TimedInput.class.getName();
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of Acme Software\n\n" + 
	"Copyright Acme Software 2003, 2006.  All Rights Reserved\n\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Acme Software.\n";
	private static final String revision = " @(#)17" +
	"  1.2  src/java/com/ibm/jac/security/TimedInput.java, hc, scm5112, 080212a  6/27/06  09:23:06";
	/**
	 * Input thread to wait for user input.<br>
	 * 
	 */
	private class InputThread extends Thread
	{
		private static final String CLASS_NAME = "com.ibm.jac.security.TimedInput.InputThread";
		public static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme Software\n\n" + 
		"Copyright Acme Software 2003, 2006.  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Acme Software.\n";
		private static final String revision = " @(#)17" +
		"  1.2  src/java/com/ibm/jac/security/TimedInput.java, hc, scm5112, 080212a  6/27/06  09:23:06";
		// ------------------- Instance variables -------------------
		private final Object parent;
		private String value;
		// ------------------- Helper methods -------------------
		/**
		 * Set the value of the input.
		 *
		 * @param value	The user input.
		 */
		synchronized private void setInput(String value)
		{
			CommonLog.entry(CLASS_NAME, "setInput");
			this.value = new String(value);
			CommonLog.exit(CLASS_NAME, "setInput");
		}
		/**
		 * Retrieve the value of the input.
		 * 
		 * @return value	The user input.
		 */
		synchronized public String getValue()
		{
			CommonLog.entry(CLASS_NAME, "getValue");

			if(value!=null)
			{
				CommonLog.exit(CLASS_NAME, "getValue");
				return new String(value);
			}
			else
			{
				CommonLog.exit(CLASS_NAME, "getValue");
				return null;
			}
		}
		/**
		 * Custom constructor.
		 *
		 * @param name	The thread name.
		 * @param parent The parent thread.
		 */
		public InputThread(String name, Object parent)
		{
			super(name);
			CommonLog.entry(CLASS_NAME, "InputThread");
			this.parent = parent;
			value = null;
			CommonLog.exit(CLASS_NAME, "InputThread");
		}
		@Override
		public void run()
		{
			CommonLog.entry(CLASS_NAME, "run");
			// Ignore any I/O errors
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				// Poll for input so that an interrupt can end the wait
				while(!in.ready())
				{
					Thread.sleep(100);
				}
				String val = in.readLine(); // blocking call
				this.setInput(val);
				// notify must be called under the thread's own monitor; it wakes getInput before
				// its timeout runs out.
				synchronized(this)
				{
					this.notify();
				}
			}
			catch(IOException e)
			{
			}
			catch(InterruptedException e)
			{
			}
			CommonLog.exit(CLASS_NAME, "run");
		}
	}
	/**
	 * Obtain input from the console within a specified time limit (in milliseconds).<br>
	 *
	 * @param timeout		The timeout in milliseconds.
	 * @return input		The input entered by the user within timeout, or null if it timed out.
	 */
	public String getInput(int timeout)
	{
		CommonLog.entry(CLASS_NAME, "getInput");
		
		Thread thisThread = Thread.currentThread(); // this thread
		InputThread inputThread = new InputThread("Timed Input Thread", thisThread);
		inputThread.start();
		
		// Wait up to the specified time for the input
		try
		{
			synchronized(inputThread)
			{
				// Object.wait semantics apply: 0 waits until notified, and a negative timeout
				// throws IllegalArgumentException.
				inputThread.wait(timeout);
			}
			// Interrupting stops the polling loop when no line arrived, so the thread exits and
			// value stays null.
			inputThread.interrupt();

		}
		catch(InterruptedException e)
		{
			CommonLog.stackTrace(e, CLASS_NAME, "getInput");
		}
		
		CommonLog.exit(CLASS_NAME, "getInput");
		// null when no complete line was read before the interrupt.
		return inputThread.getValue();
	}
}

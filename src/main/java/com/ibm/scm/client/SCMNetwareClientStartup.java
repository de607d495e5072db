/*
 * Launches, stops, restarts and reports on a client that runs in a separate JVM, coordinating with
 * it only through marker files in the home directory. A lock file there is read as "client
 * running", and creating the daemon and shutdown files requests a stop. setup resolves the home
 * directory, loads preferences and gathers jar lists. buildCmdLine turns those into a java
 * command, which startClient and displayVersion launch with a main class appended. All state lives
 * in static fields, so setup must run before buildCmdLine, and buildCmdLine before startClient or
 * displayVersion.
 */
package com.ibm.scm.client;

import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.scm.common.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The client application.
 *
 */

public class SCMNetwareClientStartup
{
    /**
     * The fully qualified name of the class.
     */
    private static final String CLASS_NAME = SCMNetwareClientStartup.class.getName();

    /**
     * The copyright statement.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n" + "Copyright Example Vendor 2003, 2006.  All Rights Reserved\n\n"
	    + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /**
     * Revision tag.
     */
    private static final String revision = " @(#)35  1.6  src/java/com/ibm/scm/client/SCMNetwareClientStartup.java, hc, scm5112, 080212a  9/5/07  08:58:17 ";

    /**
     * The lock file name
     */
    private static final String lockFileName = "lock";

    /**
     * The shutdown file name
     */
    private static final String shutDownFile = "shutdown";

    /**
     * The Daemon file to establish shutdown
     */
    private static final String daemonFileName = "shutdown.daemon";

    /**
     * The preference properties file.
     */
    private static final String propFile = "client.pref";

    /**
     * The preference settings.
     */
    private static Preferences prefs = null;

    /**
     * Paths of the .jar and .zip files found in the jars directory, plus the extension preference
     * when set; setup fills it and buildCmdLine places it first on -classpath.
     */
    private static String jars = null;

    /**
     * Paths of the .jar and .zip files in jars/boot; buildCmdLine appends them to the same
     * -classpath after jars, not to a boot classpath option.
     */
    private static String exts = null;

    /**
     * Command prefix built by buildCmdLine, ending in a space; it stays null until buildCmdLine
     * runs, and callers append the main class name to it.
     */
    private static String javaCmd = null;

    /**
     * The environment of the client application, null to inherit this one.
     */
    private static String[] javaEnv = null;

    /**
     * The SCMHOME directory.
     */
    private static String rootDir = null;

    /**
     * The shutdown file
     */
    private static File shutdownFile = null;

    /**
     * The daemon file
     */
    private static File daemonFile = null;

    /**
     * The lock file
     */
    private static File lockFile = null;

    /**
     * The trace logger
     */
    public static PDLogger traceLogger;

    /**
     * The message logger.
     */
    public static PDLogger msgLogger;

    /**
     * The nls messages resource bundle.
     */
    public static ResourceBundle nlsMessages;

    /**
     * Second argument of start or restart; when non-empty, buildCmdLine passes it to the child as
     * the SCM_NETWARE_PASSWORD environment variable.
     */
    public static String ndsPassword = null;

    /**
     * Value of the extension preference read in setup; when non-empty it is added to the classpath
     * and passed as the SCM_NETWARE_EXTENSION system property.
     */
    public static String ndsExtension = null;

    /**
     * Configures the two named loggers and then runs setup; main never constructs this class and
     * calls setup directly, so the logger fields are only assigned here.
     */
    public SCMNetwareClientStartup() {
	CommonLog.setLoggers("scmClientLogger.trc", "scmClientLogger.msg");
	traceLogger = CommonLog.getTraceLogger("scmClientLogger.trc");
	msgLogger = CommonLog.getMessageLogger("scmClientLogger.msg");

	final String METHOD_NAME = "SCMNetwareClientStartup";
	CommonLog.entryExit(traceLogger, CLASS_NAME, METHOD_NAME);
	setup();

    }

    /**
     * The main method.
     * 
     * @param args Command line arguments: the action to perform, optionally followed by a password.
     * 
     */

    public static void main(String[] args) {
	final String METHOD_NAME = "main";
	CommonLog.entry(traceLogger, CLASS_NAME, METHOD_NAME);
	// Runs before any action so that preferences, jar lists and the three marker file handles
	// exist for every branch, including status and usage.
	setup();
	if (args.length > 0) {

	    if (args[0].equalsIgnoreCase("scmclient_startup")) {
		// Deletes leftover marker files before launching, so a lock file from an earlier run does
		// not make startClient report the client as already running.
		cleanup();
		buildCmdLine();
		startClient();

	    }

	    else if (args[0].equalsIgnoreCase("start")) {
		// The password is taken only when exactly two arguments are given; any other count leaves
		// ndsPassword null.
		if (args.length == 2) {
		    ndsPassword = args[1];
		}
		buildCmdLine();
		startClient();

	    } else if (args[0].equalsIgnoreCase("stop")) {
		stopClient();

	    } else if (args[0].equalsIgnoreCase("update_restart")) {

		try {
		    // Pauses 20 seconds before launching; an exception from the sleep is ignored and the
		    // launch still proceeds.
		    Thread.sleep(20000);
		}
		catch (Exception ex) {
		    // ignore
		}

		buildCmdLine();
		startClient();

	    } else if (args[0].equalsIgnoreCase("restart")) {

		if (args.length == 2) {
		    ndsPassword = args[1];
		}
		buildCmdLine();
		// The command line is built before restartClient runs, because its startClient step
		// launches with javaCmd.
		restartClient();

	    } else if (args[0].equalsIgnoreCase("status")) {
		// Status of client
		displayStatus();

	    } else if (args[0].equalsIgnoreCase("version")) {
		// displayVersion launches another JVM with the same options and classpath, so javaCmd must
		// be built first.
		buildCmdLine();
		displayVersion();

	    } else
		displayUsage();

	} else
	    displayUsage();

	CommonLog.exit(CLASS_NAME, METHOD_NAME);
	// Every path that reaches here exits with status 0, including the usage cases; only
	// startClient's startup timeout exits with -1.
	System.exit(0);

    }

    public static void displayUsage() {

	CommonLog.entryExit(CLASS_NAME, "displayUsage()");

	System.out.println("SCMNetwareClientStartup start [password] |stop|restart [password]|status|version");
    }

    /**
     * Setups the class
     */
    static void setup() {
	CommonLog.entry(CLASS_NAME, "setup()");
	// Falls back to the working directory and writes it back as SCMHOME, so later readers of the
	// property see the same home.
	rootDir = System.getProperty("SCMHOME");
	if (rootDir == null) {
	    rootDir = System.getProperty("user.dir");
	    System.setProperty("SCMHOME", rootDir);
	}

	// Load the preferences and configure.
	try {
	    // If this fails, the error is logged and setup carries on.
	    prefs = new Preferences(ClientPref.class);
	}
	catch (ClassNotFoundException e2) {

	    CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "setup()", "HCVNR0002E",
		    "com.ibm.jac.msg.ClientMessages");

	}

	// Preferences come from client.pref directly in the home directory; an unreadable file is
	// logged with its path and error text, and setup continues.
	String clientPrefs = rootDir + File.separator + propFile;
	try {
	    FileInputStream fis = new FileInputStream(clientPrefs);
	    prefs.load(fis);
	}
	catch (Exception e) {

	    CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "setup()", "HCVNR0004E",
		    "com.ibm.jac.msg.ClientMessages", new Object[] { clientPrefs, e.getMessage() });

	    CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "setup()");

	}

	// Populate the classpath
	File[] extDirs = new File[2];
	// Both jar directories sit beside the home directory, at home/../jars and home/../jars/boot; a
	// missing directory is skipped.
	extDirs[0] = new File(rootDir + File.separator + ".." + File.separator + "jars");
	extDirs[1] = new File(rootDir + File.separator + ".." + File.separator + "jars" + File.separator + "boot");
	StringBuffer classes = new StringBuffer(); // classpath
	StringBuffer extras = new StringBuffer(); // boot classpath

	// The index picks the target buffer: 0 fills classes and 1 fills extras.
	for (int i = 0; i < extDirs.length; i++) {
	    if (!extDirs[i].exists() || !extDirs[i].isDirectory()) {
		continue;
	    }
	    File[] files = extDirs[i].listFiles();

	    for (int lcv = 0; lcv < files.length; lcv++) {
		try {
		    // Only regular files whose names end in ".jar" or ".zip" (case-sensitive) are taken;
		    // subdirectories are not searched.
		    if (files[lcv].isFile()) { // only add files, not sub-directories
			if (files[lcv].getName().endsWith(".jar") || files[lcv].getName().endsWith(".zip")) {
			    if (i == 0) {
				classes.append(files[lcv].getAbsolutePath());
				// A separator is added unless the entry is last in the listing, so listing [a.jar,
				// b.jar] on Unix gives "/abs/a.jar:/abs/b.jar".
				if (lcv < files.length - 1) {
				    classes.append(File.pathSeparator);
				}
			    } else {
				extras.append(files[lcv].getAbsolutePath());
				if (lcv < files.length - 1) {
				    extras.append(File.pathSeparator);
				}
			    }
			}
		    }
		}
		catch (Exception ex) {
		    // ignore bad libs
		}

	    }
	}
	ndsExtension = prefs.get(ClientPref.NETWARE_EXTENSION);
	if (ndsExtension != null && !ndsExtension.equals("")) {
	    // The extension path is appended with a leading separator after all jars from the jars
	    // directory.
	    classes.append(File.pathSeparator + ndsExtension);
	}

	jars = classes.toString();
	exts = extras.toString();

	// All three marker files live directly in the home directory, which is what the client and
	// this launcher share.
	shutdownFile = new File(rootDir + File.separator + shutDownFile);
	daemonFile = new File(rootDir + File.separator + daemonFileName);
	lockFile = new File(rootDir + File.separator + lockFileName);
	CommonLog.exit(CLASS_NAME, "setup()");

    }

    /**
     * Builds command line arguments.
     */
    static void buildCmdLine() {
	CommonLog.entry(CLASS_NAME, "buildCmdLine()");
	StringBuffer javaCommand = new StringBuffer();
	javaCommand.append("java");
	javaCommand.append(" -Djava.compiler=NONE");

	if (ndsExtension != null && !ndsExtension.equals("")) {
	    javaCommand.append(" -DSCM_NETWARE_EXTENSION=" + ndsExtension);
	}
	// javaEnv is set only for a non-empty password; otherwise it stays null and the child inherits
	// this process's environment. Runtime.exec takes the environment as KEY=VALUE strings, so the
	// copied map is flattened.
	if (ndsPassword != null && !ndsPassword.equals("")) {
	    // in the environment, as other users can read the command line
	    Map env = new HashMap(System.getenv());
	    env.put("SCM_NETWARE_PASSWORD", ndsPassword);
	    javaEnv = new String[env.size()];
	    int n = 0;
	    for (Iterator i = env.entrySet().iterator(); i.hasNext();) {
		Map.Entry entry = (Map.Entry) i.next();
		javaEnv[n++] = entry.getKey() + "=" + entry.getValue();
	    }
	}

	// Check for Java Stack Size.
	String temp = null;
	// Preference values are appended verbatim after -Xss, -Xms and -Xmx, so they must carry a unit
	// the JVM accepts; for example "512m" as max heap gives -Xmx512m.
	temp = prefs.get(ClientPref.JAVA_STACK);
	if (temp != null && !temp.equals("")) {
	    javaCommand.append(" -Xss" + temp);
	}

	// Check for Java Init Heap
	temp = null;
	temp = prefs.get(ClientPref.JAVA_INIT_HEAP);
	if (temp != null && !temp.equals("")) {
	    javaCommand.append(" -Xms" + temp);
	}

	// Check for Java Max Heap
	temp = null;
	temp = prefs.get(ClientPref.JAVA_MAX_HEAP);
	if (temp != null && !temp.equals("")) {
	    javaCommand.append(" -Xmx" + temp);
	}

	javaCommand.append(" -Djlog.logCmdPort=");

	temp = null;
	// An empty or missing port preference falls back to 1953.
	temp = prefs.get(ClientPref.JLOG_PORT);
	if (temp != null && !temp.equals("")) {
	    javaCommand.append(temp);
	} else {
	    javaCommand.append("1953");
	}

	javaCommand.append(" -DSCMHOME=" + rootDir);

	// jars and exts are joined with a separator, so an empty exts leaves a trailing separator on
	// the classpath.
	javaCommand.append(" -classpath " + jars + File.pathSeparator + exts);

	// The trailing space lets callers append a class name; both callers also add their own space.
	javaCommand.append(" ");
	javaCmd = javaCommand.toString();
	CommonLog.exit(CLASS_NAME, "buildCmdLine()");

    }

    /**
     * Start the client application
     */
    static void startClient() {
	CommonLog.entry(CLASS_NAME, "startClient()");
	BufferedReader pin = null;
	BufferedReader perr = null;
	Process pid = null;
	int startCount = 0;
	// A daemon file left from an earlier stop is removed first, because the monitoring loop below
	// ends as soon as that file exists.
	if (daemonFile.exists()) {

	    // Delete the daemon file;
	    daemonFile.delete();
	}

	// An existing lock file counts as a running client, so nothing is launched.
	if (!lockFile.exists()) {

	    // Each pass either watches a running client or launches a new one, until stopClient
	    // creates the daemon file or an exception breaks out.
	    while (!daemonFile.exists()) {
		try {

		    if (lockFile.exists()) {
			// startCount is 1 only on the pass right after a launch saw the lock file appear, so
			// the success message prints once per launch.
			if (startCount == 1) {

			    System.out.println(getNlsMsg("HCVNR0029I", null, "The Tivoli Security Compliance Manager client started successfully."));
			}

			// Every 5 seconds, relays one line of child stdout and, only when stdout had data, one
			// line of stderr. If the lock file disappears without a daemon file, the outer loop
			// launches the client again.
			while (lockFile.exists() && !daemonFile.exists()) {

			    if (pid != null) {
				String line = null;
				if (pin.ready()) {
				    if ((line = pin.readLine()) != null) {

					System.out.println(line);
					line = null;
				    }
				    if (perr.ready()) {
					if ((line = perr.readLine()) != null) {

					    System.err.println(line);
					    line = null;
					}
				    }

				}

				Thread.sleep(5000);
			    }

			}
		    } else {
			// Start the client application

			startCount = 0;

			System.out.println(getNlsMsg("HCVNR0028I", null, "Starting the Tivoli Security Compliance Manager client."));

			final String command = javaCmd + " " + "com.ibm.scm.client.SCMNetwareClient";

			// The child runs in the home directory with javaEnv, which is null unless a password
			// was given.
			pid = Runtime.getRuntime().exec(command, javaEnv, new File(rootDir));
			pin = new BufferedReader(new InputStreamReader(pid.getInputStream()));
			perr = new BufferedReader(new InputStreamReader(pid.getErrorStream()));

			// Wait for the client to create the lock file
			while (startCount <= 10) {
			    // Polls for the lock file up to 10 times at 5-second intervals, about 50 seconds.
			    // When it appears, startCount becomes 1; after the tenth miss the next pass prints
			    // an error and exits with -1.
			    if (!lockFile.exists()) {
				if (startCount < 10) {
				    startCount++;
				    Thread.sleep(5000);
				    if (lockFile.exists()) {
					startCount = 1;
					break;
				    }
				} else {
				    System.err.println(getNlsMsg("HCVNR0027E", null,
					    "An error occurred attempting to start the client. The client did not start."));
				    CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "displayVersion()", "HCVNR00027E",
					    "com.ibm.jac.msg.ClientMessages", null);

				    System.exit(-1);
				}
			    }

			}
		    }
		}
		catch (Exception ex) {
		    // Any failure, such as exec throwing, ends the monitoring loop instead of retrying.
		    System.err.println(getNlsMsg("HCVNR0026E", null, "An error occurred attempting to start the client. The client did not start."));
		    CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "displayVersion()", "HCVNR00026E",
			    "com.ibm.jac.msg.ClientMessages", null);

		    CommonLog.stackTrace(SCMClient.traceLogger, ex, CLASS_NAME, "startClient()");
		    break;
		}
	    }
	} else {

	    System.out.println(getNlsMsg("HCVNR0030I", null, "The Tivoli Security Compliance Manager client is already running. To restart the client, use restart option"));

	}
	// Removes the stop request so the next start is not ended at once by a leftover daemon file.
	if (daemonFile.exists()) {

	    // Delete the daemon file;
	    daemonFile.delete();
	}
	CommonLog.exit(CLASS_NAME, "startClient()");

    }

    /**
     * Stop the client application
     */
    static void stopClient() {
	CommonLog.entry(CLASS_NAME, "stopClient()");
	System.out.println(getNlsMsg("HCVNR0026I", null, "Stopping the Tivoli Security Compliance Manager client."));
	try {
	    // Creating the daemon file ends startClient's monitoring loop. Stop success is judged only
	    // by the lock file disappearing. deleteOnExit removes both files if this JVM exits before
	    // the explicit deletes below.
	    shutdownFile.createNewFile();
	    daemonFile.createNewFile();
	    shutdownFile.deleteOnExit();
	    daemonFile.deleteOnExit();

	    int count = 0;
	    if (lockFile.exists()) {
		// count is incremented before each check, so a timeout leaves it at 11 after about 55
		// seconds of 5-second waits. Once the lock file is gone, success is printed and the loop
		// ends after a 1-second pause.
		while (count <= 10) {
		    count++;
		    try {
			if (lockFile.exists()) {
			    Thread.sleep(5000);
			} else {
			    if (!lockFile.exists()) {
				// Success shutting down the client

				System.out.println(getNlsMsg("HCVNR0025I", null, "The Tivoli Security Compliance Manager client stopped successfully."));
			    }
			    Thread.sleep(1000);
			    break;
			}
		    }
		    catch (Exception ex) {
		    }
		}
		if (count >= 10 && lockFile.exists()) {

		    System.err.println(getNlsMsg("HCVNR0024E", null, "An error occurred attempting to stop the client. The client did not stop."));

		}
	    } else {

		// With no lock file, the files are still created and then deleted, and only "not active"
		// is reported.
		System.out.println(getNlsMsg("HCVNR0023I", null, "The Client is not active!!"));

	    }
	    shutdownFile.delete();
	    daemonFile.delete();
	}
	catch (Exception e) {

	    System.err.println(getNlsMsg("HCVNR0024E", null, "An error occurred attempting to stop the client. The client did not stop."));
	    CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "stopClient()", "HCVNR00024E",
		    "com.ibm.jac.msg.ClientMessages", null);

	    CommonLog.stackTrace(SCMClient.traceLogger, e, CLASS_NAME, "stopClient()");
	}

	CommonLog.exit(CLASS_NAME, "stopClient()");
    }

    /**
     * Restart the client application
     */
    static void restartClient() {
	CommonLog.entry(CLASS_NAME, "restartClient()");
	// If the stop times out with the lock file still present, startClient reports the client as
	// already running and does not launch.
	stopClient();
	startClient();
	CommonLog.exit(CLASS_NAME, "restartClient()");
    }

    /**
     * Check the status of the client application
     */
    static void displayStatus() {
	CommonLog.entry(CLASS_NAME, "displayStatus()");

	// Status rests only on the lock file, so one left behind by a client that did not remove it
	// still reads as active.
	if (lockFile.exists()) {

	    System.out.println(getNlsMsg("HCVNR0022I", null, "The Client is active!!"));
	} else {

	    System.out.println(getNlsMsg("HCVNR0023I", null, "The Client is not active!!"));
	}
	CommonLog.exit(CLASS_NAME, "displayStatus()");
    }

    /**
     * Display the version of the client application
     */
    static void displayVersion() {
	CommonLog.entry(CLASS_NAME, "displayVersion()");

	final String command = javaCmd + " " + "com.ibm.jac.Version";

	try {
	    // The environment argument is null here, so no password is passed; only the child's error
	    // stream is read, and it is copied to standard output.
	    Process process = Runtime.getRuntime().exec(command, null, new File(rootDir));
	    BufferedReader perror = new BufferedReader(new InputStreamReader(process.getErrorStream()));
	    String line = null;
	    while ((line = perror.readLine()) != null) {
		System.out.println(line);
	    }
	}
	catch (Exception ex) {

	    System.err.println(getNlsMsg("HCVNR0021E", new Object[] { ex.getMessage(), command }, "Error running command!!"));
	    CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "displayVersion()", "HCVNR00021E",
		    "com.ibm.jac.msg.ClientMessages", new Object[] { ex.getMessage(), command });

	    CommonLog.stackTrace(SCMClient.traceLogger, ex, CLASS_NAME, "displayVersion()");
	}
	CommonLog.exit(CLASS_NAME, "displayVersion()");
    }

    public static String getNlsMsg(String messageID, Object[] parameters, String defaultMsg) {
	String message = null;
	// The bundle is looked up once and cached in the static field. The message for the ID is
	// formatted with the parameters, and defaultMsg is returned only when no message was produced.
	if (nlsMessages == null) {
	    nlsMessages = ResourceBundle.getBundle("com.ibm.jac.msg.ClientMessages", Locale.getDefault());
	}
	if (nlsMessages != null) {
	    message = new FixMessageFormat(nlsMessages.getString(messageID), Locale.getDefault()).format(parameters);
	}
	if (message == null) {
	    message = defaultMsg;
	}
	return message;
    }

    /**
     * Removes the lock, shutdown and daemon files if they exist, ignoring any error, so stale
     * markers neither block a new start nor stop it at once.
     */
    public static void cleanup() {
	try {
	    if (lockFile.exists()) {
		lockFile.delete();
	    }
	    if (shutdownFile.exists()) {
		shutdownFile.delete();
	    }
	    if (daemonFile.exists()) {
		daemonFile.delete();
	    }

	}
	catch (Exception ex) {
	    // ignore
	}
    }

}

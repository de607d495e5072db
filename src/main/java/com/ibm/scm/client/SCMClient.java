package com.ibm.scm.client;

import com.ibm.jac.Collector;
import com.ibm.jac.JACException;
import com.ibm.jac.JACFile;
import com.ibm.jac.Message;
import com.ibm.jac.SCMPacket;
import com.ibm.jac.TraceLogger;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientCollectorInstance;
import com.ibm.scm.common.ClientEvent;
import com.ibm.scm.common.ClientEventListener;
import com.ibm.scm.common.ClientInterface;
import com.ibm.scm.common.InstanceNotFoundException;
import com.ibm.scm.common.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Main class for the SCM Client.
 *
 */

public class SCMClient implements ClientInterface {
	/**
	 * All client state lives in static fields. The constructor fills them and start() depends on
	 * them, so main creates an instance before calling start().
	 */
	private static final String CLASS_NAME = SCMClient.class.getName();

	/**
	 * Copyright notice.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n" + "Copyright Example Corp. 2003, 2006.  All Rights Reserved\n\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with Example Corp.\n";

	/**
	 * revision
	 */
	private static final String revision = " @(#)29  1.9  src/java/com/ibm/scm/client/SCMClient.java, hc, scm5112, 080811a  7/25/08  07:45:14 ";

	/**
	 * Loggers for trace output and messages.
	 */
	public static PDLogger traceLogger, msgLogger;

	/**
	 * a class for ITLM license
	 */
	private static SCMLicenseInterface license;

	/**
	 * set check result of ITLM license
	 */
	private static boolean licenseOK = false;

	/**
	 * store an OK to continue start client
	 */
	private static boolean continueStart = false;

	//***************************************************************************
	// ***********************************************************************//

	/**
	 * A file name for security file, in JKS.
	 */
	public static final String CLIENT_JKS_FILE = "client.jks";
	/**
	 * Used with CLIENT_JKS_FILE under the root directory to initialise the SecurityManager in
	 * start().
	 */
	public static final String CLIENT_KEY_NAME = "clientkey";
	public static final String CLIENT_KEY_PASSWD = "client";
	protected static final String IBM_CERT_FP = "0A:60:9C:EA:D2:8B:4E:25:9B:B5:46:93:2B:C8:8F:81";

	/**
	 * A flag file to signal whether the client should automatically attempt
	 * updates.
	 */
	private static final String DISABLE_UPDATE_FILE = "disableupdate";

	/*
	 * A local variable to store preference for automatically updating. Used to
	 * trigger updates in logging.
	 */
	private static boolean DISABLE_UPDATE_LAST = false;

	//***************************************************************************
	// ***********************************************************************//

	/**
	 * A unique identifier for this client.
	 */
	private static Integer id = new Integer( -1);

	/**
	 * A boolean indicating if this client has registered itself with the server.
	 */
	private static boolean registered = false;

	/**
	 * A lock guarding the registered state.
	 */
	private static Object lock = new Object();

	/**
	 * A reference to a Collector schedule thread.
	 */
	private static ScheduleManager scheduler = null;

	/**
	 * A queue for storing messages to be sent to our SCM server.
	 * @see QueueManager.java
	 */
	private static QueueManager messageQueue = null;

	/**
	 * A thread which is a simple server to listen for server contact.
	 */
	private static ConnectionListenerThread connectionHandler = null;

	/**
	 * Preferences for the client start up
	 */
	public static Preferences prefs;

	/**
	 * A reference to the interface that provides direct communication to the server.
	 */
	private static AbstractClientToServer serverComm = null;

	/**
	 * A class which handles collector instances and creates Collector objects.
	 */
	public static CollectorManager collectorManager = null;

	/**
	 * The string that will be used as the alias of the client.
	 */
	private static String alias = "";
	/**
	 * A string which fingerprints the client's .jks file
	 */
	private static String fingerprint = null;

	/**
	 * A boolean indicating if this client is dhcp
	 */
	private static Boolean dhcp = new Boolean(false);

	/**
	 * The version of the client.
	 */
	private static String version = "";

	/**
	 * An object which handles security and encryption duties.
	 */
	protected static SecurityManager securityManager = null;

	//***************************************************************************
	// ***********************************************************************//

	/**
	 * A thread which monitors the suspension of the client.
	 */
	private static Thread suspensionMonitorThread = null;
	/**
	 * Non-null only while a suspension monitor has been started; resume() clears it together with
	 * the thread.
	 */
	private static SuspensionMonitor monitor = null;

	/**
	 * Kept in step with the client.suspended file by suspend(), resume() and loadSuspendedValue().
	 */
	private static boolean suspended = false;

	/**
	 * A root directory of client application.
	 */
	protected static String rootDir = null;

	public static boolean TRACE_NETWORK = false;
	public static boolean TRACE_QUEUE = false;

	private static Object busyLock = new Object();
	/**
	 * Starts true; only setBusy() changes it, always under busyLock.
	 */
	protected static boolean busy = true;

	public static boolean debug = false;

	private static PrintStream debugStream = null;
	private static SimpleDateFormat debugFormatter = new SimpleDateFormat("[yyyyMMdd HH:mm:ss.SSS] ");
	/**
	 * Filled by setDebug() before debug is turned on.
	 */
	private static String debugPadding = null;

	/**
	 * Once set it is never cleared in this class.
	 */
	private static boolean shutdownRequested = false;
	private static final Object shutdownRequestLock = new Object();

	/*
	 * Stores the state of whether or not an initial knowledge-based collector
	 * run has been performed or not. It is a safeguard against running collectors
	 * on subsequent connections from the server.
	 */
	private static boolean initialBootRun = false;

	/**
	 * The list also serves as its own lock for add, remove and event dispatch.
	 */
	private List clientEventListeners;

	static {
		// Add any jar or zip files found in ../jars and ../jars/boot to the
		// system class loader. Directories that don't exist are skipped.
		URLClassLoader defaultLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Class defaultLoaderClass = URLClassLoader.class;
		File[] extDirs = new File[] {
				new File(".." + File.separator + "jars"), new File(".." + File.separator + "jars" + File.separator + "boot")
		};
		for (int i = 0; i < extDirs.length; i++) {
			// Each directory is scanned only if it exists. Only plain files ending in .jar or .zip
			// are added.
			if (extDirs[i].exists() && extDirs[i].isDirectory()) {
				File[] files = extDirs[i].listFiles();
				for (int lcv = 0; lcv < files.length; lcv++) {
					try {
						if (files[lcv].isFile() && (files[lcv].getName().endsWith(".jar") || files[lcv].getName().endsWith(".zip"))) {
							URL url = files[lcv].toURL();
							// addURL is protected on URLClassLoader, so it is looked up on that
							// class and made accessible. This relies on the system class loader
							// being a URLClassLoader, which the cast above requires.
							Method method = defaultLoaderClass.getDeclaredMethod("addURL", new Class[] {
								URL.class
							});
							method.setAccessible(true);
							method.invoke(defaultLoader, new Object[] {
								url
							});
						}
					}
					catch (Throwable t) {
						// Static initialisation runs before any constructor, so traceLogger has
						// not been assigned yet. A failure on one file skips only that file.
						CommonLog.stackTrace(traceLogger, t, CLASS_NAME, "Client");
					}
				}
			}
		}
	}

	// end of static
	//***************************************************************************
	// ***********************************************************************//
	/**
	 * Default constructor for this class.
	 */
	public SCMClient() {

		CommonLog.setLoggers("scmClientLogger.trc", "scmClientLogger.msg");
		traceLogger = CommonLog.getTraceLogger("scmClientLogger.trc");
		msgLogger = CommonLog.getMessageLogger("scmClientLogger.msg");

		CommonLog.entry(traceLogger, CLASS_NAME, "SCMClient");

		clientEventListeners = new ArrayList();

		Client.setGlobalClient(this);

		// set our SCMHOME directory before anything else
		rootDir = System.getProperty("SCMHOME");
		if (rootDir == null) {
			rootDir = System.getProperty("user.dir");
			CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "SCMClient()", "HCVNR0000E", "com.ibm.jac.msg.ClientMessages", new Object[] {
				rootDir
			});
		}
		// Written back so that code reading the SCMHOME property later sees the fallback as well.
		// start() builds the license toolkit path from it.
		System.setProperty("SCMHOME", rootDir);

		// Write our lock file as the very first thing.
		File pidfile = new File(rootDir + File.separator + "lock");
		try {
			// An existing lock file is left in place and the return value is ignored, so a stale
			// lock does not stop startup. deleteOnExit removes the file on normal JVM exit,
			// including the System.exit() in shutdown().
			pidfile.createNewFile();
			pidfile.deleteOnExit();
		}
		catch (IOException e) {
			CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "SCMClient()", "HCVNR0001E", "com.ibm.jac.msg.ClientMessages", new Object[] {
				pidfile.getPath()
			});
		}

		//
		// Create a Preferences object which contains all valid preference values.
		//
		try {
			prefs = new Preferences(ClientPref.class);
		}
		catch (ClassNotFoundException e2) {
			CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "SCMClient()", "HCVNR0002E", "com.ibm.jac.msg.ClientMessages");
		}

		// Before creating our preferences objects check to see if we are being
		// invoked over a
		// ClientJAC prefs file by reading [JAC] section.
		String clientPrefName = rootDir + File.separator + "client.pref";
		// Must run before prefs.load(). A legacy file containing a [JAC] section is renamed to
		// client.pref.OLD and replaced by a new client.pref. The load below then reads that new
		// file.
		migratePrefs(clientPrefName);

		//
		// Now create or load the preferences.
		//
		try {
			FileInputStream fis = new FileInputStream(clientPrefName);
			prefs.load(fis); // load values
			// Writing back right after loading adds default values for keys missing from the file.
			prefs.store(new FileOutputStream(clientPrefName)); // just in case
																// saved default
																// values
		}
		catch (FileNotFoundException e) {
			// There is no preferences file so create one.
			try {
				prefs.store(new FileOutputStream(clientPrefName));
				log("Default client preferences created");
			}
			catch (Exception e1) {
				CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "SCMClient()", "HCVNR0003E", "com.ibm.jac.msg.ClientMessages", new Object[] {
						clientPrefName, e1.getMessage()
				});
				CommonLog.stackTrace(traceLogger, e1, CLASS_NAME, "SCMClient()");
			}
		}
		catch (IOException e) {
			CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "SCMClient()", "HCVNR0004E", "com.ibm.jac.msg.ClientMessages", new Object[] {
					clientPrefName, e.getMessage()
			});
			CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "SCMClient()");
		}

		// set Trace Logger trace level
		setupTraceLogger(prefs.getBoolean(ClientPref.DEBUG));

		// Turn on debugging if configured.
		if (prefs.getBoolean(ClientPref.DEBUG)) {
			// TRACE_NETWORK and TRACE_QUEUE are only honoured when DEBUG is also on.
			setDebug(true);
			if (prefs.getBoolean(ClientPref.DEBUG_NETWORK))
				TRACE_NETWORK = true;
			if (prefs.getBoolean(ClientPref.DEBUG_QUEUE))
				TRACE_QUEUE = true;
		}

		if (debug) {
			log("############################################");
			log("##         STARTING CLIENT                ##");
			log("############################################");
		}

		if (prefs.getBoolean(ClientPref.DHCP)) {
			dhcp = new Boolean(true);
		}
		// Get alias.
		alias = prefs.get(ClientPref.ALIAS);
		// An empty alias falls back to the host name. If the lookup fails, the alias stays empty.
		if (alias.length() == 0) {
			try {
				alias = InetAddress.getLocalHost().getHostName();
			}
			catch (UnknownHostException e) {
				CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "SCMClient()");
			}
		}
		else if (alias.length() > 100) {
			alias = alias.substring(0, 99);
		}

		
		try {
			Method toStringMethod = Class.forName("com.ibm.jac.Version").getDeclaredMethod("toString", (Class[]) null);
			Object instance = Class.forName("com.ibm.jac.Version").newInstance();
			// If the Version class cannot be loaded or invoked, version stays "" and is logged as
			// such.
			version = (String) toStringMethod.invoke(instance, (Object[]) null);
		} catch (Exception  e1) {
			
			Client.log(e1);
		}

		// Log the client version.
		log("Version: " + version);

		// Start the dump manager.
		DumpManagerThread dm = new DumpManagerThread();
		dm.start();

		// figure out if we have an ID/previous state stored.
		loadId();
		// Must run after loadId() and before the scheduler, queue and collector manager exist. A
		// suspension restored here depends on suspended being set first, as noted in
		// loadSuspendedValue().
		loadSuspendedValue();

		// Ensure that we have a collector directory.
		File collectorDir = new File(rootDir + File.separator + "collectors");
		if (!collectorDir.exists())
			collectorDir.mkdirs();

		// Create the security manager.
		securityManager = new SecurityManager();

		// Create our communication object.
		if (!prefs.get(ClientPref.CLIENT_TYPE).equals("pull")) {
			// Any CLIENT_TYPE other than exactly "pull" selects push, including an empty value.
			log("Communication type: PUSH");
			serverComm = new ClientToServerOutboundPush();
		}
		else {
			// In pull mode serverComm stays null until setPull() receives a socket. Until then
			// flushQueue(), ping(), whoAmI() and the other server calls do nothing.
			log("Communication type: PULL");
		}

		// Created last. start() needs prefs, securityManager and messageQueue, so the constructor
		// must run before start().
		messageQueue = new QueueManager();

		// Create our instance of the scheduler.
		scheduler = new ScheduleManager();

		// Create our instance of the collector manager
		collectorManager = new CollectorManager();

		CommonLog.exit(traceLogger, CLASS_NAME, "SCMClient()");
	}

	/**
	 * Start up the client.  This method starts up various worker threads and prepares the client to start sending messages.
	 * @return boolean - true if starting up the client was successful; false otherwise.
	 */
	public static boolean start() throws Exception {
		CommonLog.entry(traceLogger, CLASS_NAME, "start()");

		boolean rc = false; // for return

		// perform ITLM Trail License Manager before startup
		continueStart = true;

		try {

			// make full toolkit path name
			String toolkitFile = System.getProperty( "SCMHOME" ) + File.separator + ".." + File.separator + "jars" + File.separator + "ITLMToolkit.jar";

			File fileITLM = new File( toolkitFile );
			// Without the toolkit jar no license check is made and startup continues. Any
			// exception while loading or querying the license class also continues startup. Only
			// an explicit false from getSCMLicense() stops it.
			if (fileITLM.exists()) {
				// load the license class by name
				String licenseClassName = "com.ibm.scm.client.SCMLicense";

				license = (SCMLicenseInterface) Class.forName( licenseClassName ).newInstance();
				if (license.getSCMLicense()) {
					// licenseOK is what makes shutdown() release the license, so it is set only
					// when one was obtained.
					licenseOK = true;
				}
				else {
					continueStart = false;
				}

			}

		}
		catch (Exception e) {

			// no license object available, continue to start the client
			continueStart = true;

		}

		if (continueStart) {

			// If we aren't the kind of client that initiates our own connections
			// then test to see if we are configured.
			if (!prefs.get(ClientPref.CLIENT_TYPE).equals("pull") && prefs.get(ClientPref.SERVER).length() == 0) {
				// A push client cannot start without a server name. A pull client may start
				// without one, since the server opens the connection.
				Client.log("No server configured, start aborted.");
				CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "start()", "HCVNR0005F", "com.ibm.jac.msg.ClientMessages");
				rc = false;
			}
			else {
				// Initialize the SecurityManager.
				securityManager.init(rootDir + File.separator + CLIENT_JKS_FILE, CLIENT_KEY_NAME, CLIENT_KEY_PASSWD);
				// Read after init(); getFingerprint() and whoAmI-style exchanges use this value.
				fingerprint = securityManager.getFingerprint();
				Client.log("Security initialized.");

				// Set the communication buffer max size.
				setDropQueueDepth(prefs.getInt(ClientPref.QUEUE_MAX));

				// Set the flush threshold.
				setFlushQueueDepth(prefs.getInt(ClientPref.FLUSH_THRESHOLD));

				// Adjust the resolver cache time.
				String resolverTTL = prefs.get(ClientPref.CLIENT_RESOLVER_TTL);
				// This property sets the JVM's name-lookup cache time in seconds.
				System.setProperty("sun.net.inetaddr.ttl", resolverTTL);

				// If automatic "stdout" logging by the collectors if requested
				// set it.
				System.setProperty("collector.debug", prefs.getBoolean(ClientPref.ACLOGGER_STDOUT) ? "true" : "false");

				// Create our server threads now.
				// Listen on the configured port.
				int clientPort = prefs.getInt(ClientPref.CLIENT_PORT);
				// UnknownHostException and BindException are both subclasses of IOException. Their
				// catch clauses must stay above the IOException clause, or they would never be
				// reached.
				try {
					// Set up the connection handler thread.
					connectionHandler = new ConnectionListenerThread();

					// Bind to an interface if one is specified - otherwise bind
					// to all interfaces.
					InetAddress bindAddr = null;
					String bindName = prefs.get(ClientPref.CLIENT_BINDADDR);
					// An empty bind address leaves bindAddr null, which means listen on all
					// interfaces.
					if (bindName.length() != 0) {
						bindAddr = InetAddress.getByName(bindName);
						Client.log("Configuring on: " + bindAddr.getHostAddress() + ":" + clientPort);

					}
					else {
						Client.log("Configuring on: 0.0.0.0:" + clientPort);
					}

					// setup of the threads socket, depending on the currently
					// loaded preferences. may throw if something goes wrong.
					connectionHandler.setParameters(bindAddr, clientPort);
					connectionHandler.start();
					Client.log("Inbound connection handler started.");

					// If we are not suspended start the scheduler.
					if (!suspended)
						scheduler.start();
					else
						Client.log("Client is suspended, so not starting scheduler...");
					// Only reached once the inbound listener thread has started. Every failure
					// path above and below leaves rc false.
					rc = true;
				}
				catch (UnknownHostException e) {
					CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "start()", "HCVNR00016F", "com.ibm.jac.msg.ClientMessages", new Object[] {
						e.getMessage()
					});
					rc = false;
				}
				catch (BindException e) {
					// We probably got in here because we failed to bind to the
					// port.
					Client.log("Fatal:  Failed to bind, is another instance of the client running?");
					CommonLog.logMessage(msgLogger, Level.FATAL, CLASS_NAME, "start()", "HCVNR00017F", "com.ibm.jac.msg.ClientMessages", new Object[] {
						e.getMessage()
					});
					rc = false;
				}

				catch (IOException e) {
					CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "start()");
					rc = false;
				}
			}
		}

		CommonLog.exit(traceLogger, CLASS_NAME, "start()");
		return rc;
	}

	/**
	 * Save the id to disk.
	 */
	protected static void storeId() {
		CommonLog.entry(traceLogger, CLASS_NAME, "storeId()");

		File idFile = new File(rootDir + File.separator + "client.id");
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(idFile));
			// Written as a single decimal line; loadId() parses only the first line.
			out.println(id.intValue());
		}
		catch (FileNotFoundException e) {
			CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "storeId()");
		}
		finally {
			try {
				out.close();
			}
			catch (Exception e) {}
		}
		CommonLog.exit(traceLogger, CLASS_NAME, "storeId()");

	}

	/**
	 * Load the id from disk.
	 */
	protected static void loadId() {
		CommonLog.entry(traceLogger, CLASS_NAME, "loadId()");

		String idFileName = rootDir + File.separator + "client.id";
		File idFile = new File(idFileName);
		if (idFile.exists()) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(idFile));
				String line = in.readLine();
				try {
					Client.log("Client ID loaded as: " + line);
					// setId() also rewrites client.id. A bad value is therefore replaced on disk
					// by -1, meaning no id assigned.
					setId(new Integer(line));
				}
				catch (NumberFormatException e) {
					CommonLog.logMessage(msgLogger, Level.WARN, CLASS_NAME, "loadId()", "HCVNR0018W", "com.ibm.jac.msg.ClientMessages", new Object[] {
							idFileName, e.getMessage()
					});
					setId(new Integer( -1));
				}
			}
			catch (FileNotFoundException e) {
				// A read error other than a missing file leaves id unchanged, -1 unless set
				// earlier.
				setId(new Integer( -1));
			}
			catch (IOException e) {
				CommonLog.logMessage(msgLogger, Level.WARN, CLASS_NAME, "loadId()", "HCVNR0018W", "com.ibm.jac.msg.ClientMessages", new Object[] {
						idFileName, e.getMessage()
				});
			}
			finally {
				try {
					in.close();
				}
				catch (Exception e) {}
			}
		}
		else {
			setId(new Integer( -1));
		}
		CommonLog.exit(traceLogger, CLASS_NAME, "loadId()");
	}

	/**
	 * Adds the given messages to the outgoing message queue.
	 * @param messages -Message objects containing data items to be sent to the server.
	 */
	public void queue_messages(Message messages[]) {
		CommonLog.entry(traceLogger, CLASS_NAME, "queue_message(Message)");

		messageQueue.enqueue(messages);

		CommonLog.exit(traceLogger, CLASS_NAME, "queue_message(Message)");
	}

	public static void queueMessage(Message message) {
		CommonLog.entry(traceLogger, CLASS_NAME, "queue_message(Message)");

		messageQueue.enqueue(new Message[] {
			message
		});

		CommonLog.exit(traceLogger, CLASS_NAME, "queue_message(Message)");
	}

	protected static Message peekMessage() throws IOException {
		return messageQueue.peek();
	}

	/**
	 * Remove a message from the message queue.
	 * @return Message - the removed message
	 */
	protected static Message dequeue_message() throws IOException {
		CommonLog.entryExit(traceLogger, CLASS_NAME, "dequeue_message()");

		return messageQueue.dequeue();
	}

	/**
	 * Set the value of the id of this client.
	 * @param i -Integer representation of the client's id.
	 */
	public static void setId(Integer i) {
		CommonLog.entry(traceLogger, CLASS_NAME, "setId(Integer)");
		id = i;
		storeId();
		CommonLog.exit(traceLogger, CLASS_NAME, "setId(Integer)");
	}

	/**
	 * Get the id assigned to this Client.
	 * @return int - integer id if this client.
	 */
	public int getId() {
		CommonLog.entry(traceLogger, CLASS_NAME, "getId()");
		if (id != null) {
			CommonLog.exit(traceLogger, CLASS_NAME, "getId()");
			return id.intValue();
		}
		else {
			CommonLog.exit(traceLogger, CLASS_NAME, "getId()");
			return -1;
		}
	}

	/**
	 * Sends all queued messages to the SCM server.
	 */
	public static void flushQueue() throws IOException {
		CommonLog.entry(traceLogger, CLASS_NAME, "flushQueue()");
		// Nothing is sent while the queue is empty or before a server connection object exists.
		if (messageQueue.getDepth() > 0 && serverComm != null) {
			if (TRACE_QUEUE)
				Client.log("Flushing begun");
			serverComm.flushQueue();
			if (TRACE_QUEUE) {
				messageQueue.printQueue();
				Client.log("Flushing complete");
			}
		}
		CommonLog.entry(traceLogger, CLASS_NAME, "flushQueue()");
	}

	/**
	 * Swap our interface to the server so instead of using push to the server
	 * we will use a pull method.
	 * @param sock
	 */
	public static void setPull(CommunicationSocket sock) throws IOException {
		CommonLog.entry(traceLogger, CLASS_NAME, "setPull(CommunicationSocket)");

		// Replaces any push connection. From here on, every server call goes over the socket the
		// server opened.
		serverComm = new ClientToServerOutboundPull(sock);

		// This causes a ping to pop out the other side of the conduit.
		serverComm.ping();

		CommonLog.exit(traceLogger, CLASS_NAME, "setPull(CommunicationSocket)");
	}

	//***************************************************************************
	// ***********************************************************************//

	/**
	 * Send a ping as defined by the ping protocol.
	 * A ping will generate a THANKS message from
	 * the server and is normally used to signal the
	 * communication socket has stayed alive.
	 */
	public static void ping() throws IOException {
		CommonLog.entry(traceLogger, CLASS_NAME, "ping()");

		if (serverComm != null) {
			serverComm.ping();
		}

		CommonLog.exit(traceLogger, CLASS_NAME, "ping()");
	}

	/**
	 * Test the connection to the server.
	 */
	public static boolean testServerConnection() throws IOException {
		CommonLog.entryExit(traceLogger, CLASS_NAME, "testServerConnection()");

		if (serverComm != null) {
			return serverComm.testServerConnection();
		}
		//If we get here then we have no valid serverComm.
		//return false.
		return false;
	}

	/**
	 * Send some information about the OS that we are running on.
	 */
	public static void sendOSInfo() throws IOException {
		CommonLog.entry(traceLogger, CLASS_NAME, "sendOSInfo()");
		if (serverComm != null) {
			serverComm.sendOSInfo();
		}
		CommonLog.exit(traceLogger, CLASS_NAME, "sendOSInfo()");
	}

	/**
	 * Send the server our standard identification information.
	 */
	public static void whoAmI() throws IOException {
		CommonLog.entry(traceLogger, CLASS_NAME, "whoAmI()");
		if (serverComm != null) {
			serverComm.whoAmI();
		}
		CommonLog.exit(traceLogger, CLASS_NAME, "whoAmI()");
	}

	/**
	 * Send a message to the server requesting a list of assigned 
	 * collectors that will run on this client.
	 */
	public static void getCollectors() throws IOException {
		CommonLog.entry(traceLogger, CLASS_NAME, "getCollectors()");
		if (serverComm != null) {
			serverComm.getCollectorConfig();
		}
		CommonLog.exit(traceLogger, CLASS_NAME, "getCollectors()");
	}

	/**
	  * Request a collector from the server.
	  * @param colId
	  * @return JACFile - the downloaded collector, or null if there is no server connection.
	  */
	public static JACFile downloadCollector(Integer colId) throws IOException, JACException {
		CommonLog.entry(traceLogger, CLASS_NAME, "getCollectorCode(Integer)");

		JACFile file = null;
		if (serverComm != null) {
			file = serverComm.downloadCollector(colId);
		}

		CommonLog.exit(traceLogger, CLASS_NAME, "getCollectorCode(Integer)");
		return file;
	}

	/**
	 * Retrieve the actual DA responsible for running the collector whether cached or new.
	 * @param instance
	 * @return Collector - an initialized Collector DA.
	 * @throws JACException
	 */
	public static Collector startCollectorForInstance(ClientCollectorInstance instance, String instanceName) throws JACException {
		return collectorManager.startCollectorForInstance(instance, instanceName);
	}

	/**
	 * Removes any collector references held by the collector manager.
	 */
	public static void clearCollectors() {
		collectorManager.clearCollectors();
	}

	/**
	 * Cause the passed collector instance to be run again with the existing properties.
	 * @param instance - a ClientCollectorInstance that contains the information needed to run the collector.
	 */
	public void runCollector(ClientCollectorInstance instance) {
		CommonLog.entry(traceLogger, CLASS_NAME, "runCollector(ClientCollectorInstance)");

		collectorManager.runCollector(instance);

		CommonLog.exit(traceLogger, CLASS_NAME, "runCollector(ClientCollectorInstance)");
	}

	/**
	 * Load the given collector through the collector manager.
	 * @param collectorID
	 * @return boolean - status of whether successful or not.
	 */
	public static boolean loadCollector(Integer collectorID, String className, Integer releaseNumber) {
		CommonLog.entryExit(traceLogger, CLASS_NAME, "verifyCollector(Integer, String, Integer)");
		return collectorManager.loadCollector(collectorID, className, releaseNumber);
	}

	/**
	  * Verify a collector's validity.
	  * Throws an exception if not valid as to why
	  * @param collectorFileName
	  */
	public static void verifyCollectorSecurity(File collectorFileName) throws JACException {
		CommonLog.entry(traceLogger, CLASS_NAME, "verifyCollectorSecurity(File)");

		try {
			SecurityManager.verifyCollectorSecurity(collectorFileName);
		}
		catch (Exception e) {
			CommonLog.exit(traceLogger, CLASS_NAME, "verifyCollectorSecurity(File)");
			throw new JACException(e.getMessage());
		}

		CommonLog.exit(traceLogger, CLASS_NAME, "verifyCollectorSecurity(File)");
	}

	/**
	 * Causes client to attempt to run the given collector instances immediately.
	 * @param instanceIDs - an ArrayList of instance IDs
	 */
	public void runCollectorNow(ArrayList instanceIDs) throws InstanceNotFoundException {
		CommonLog.entry(traceLogger, CLASS_NAME, "runCollectorNow(ArrayList)");

		ArrayList instanceExecutionThreads = new ArrayList();

		Iterator instancesToRun = instanceIDs.iterator();
		while (instancesToRun.hasNext()) {
			Integer instanceId = (Integer) instancesToRun.next();
			log("Trying to find: " + instanceId);
			// Ids not present in the scheduler's map are logged and skipped; no
			// InstanceNotFoundException is thrown here.
			final ClientCollectorInstance instance = (ClientCollectorInstance) scheduler.getAllInstances().get(instanceId);
			if (instance != null) {
				log("Instance found as: " + instance.getName());
				// Create a thread to execute this collector and run the thread.
				Thread executor = new Thread( "RunCollectorNow - " + instance.getName() + "(" + instance.getInstanceID() + ")" ) {
					public void run() {
						// Results go through the outgoing queue rather than back to the caller. A
						// null result queues nothing.
						Message[] results = collectorManager.testCollector( instance );
						if( results != null )
							queue_messages( results );
					}
				};
				instanceExecutionThreads.add(executor);
				executor.start();
			}
			else {
				Client.log("runCollectorNow() - instance id " + instanceId + " not found.");
			}
		}
		// The flusher waits for every executor thread, polling once per second, and then flushes
		// the queue once. With no matching instances the array is empty, so it sleeps one second
		// and flushes.
		final Object[] instanceThreads = instanceExecutionThreads.toArray();

		Thread flusher = new Thread("RunCollectorNow - flush results") {
			public void run() {

				Client.log( "RunCollectorNow - monitoring when the " + instanceThreads.length + " collectors have completed." );
				boolean allComplete = false;
				while (!allComplete) {
					try {
						Thread.sleep(1000);
					}
					catch (InterruptedException ex) {
						allComplete = true;
					}
					allComplete = true;
					for (int i = 0; i < instanceThreads.length; i++) {
						Thread instanceThread = (Thread) instanceThreads[i];
						if (instanceThread.isAlive()) {
							Client.log("RunCollectorNow - thread " + instanceThread.getName() + " is still alive");
							allComplete = false;
						}
					}
				}
				Client.log( "RunCollectorNow - the collectors have all completed" );
				try {
					SCMClient.flushQueue();
				}
				catch (IOException ex) {
					Client.log(ex);
				}
			}
		};

		flusher.start();
		CommonLog.exit(traceLogger, CLASS_NAME, "runCollectorNow(ArrayList)");
	}

	public ClientCollectorInstance getInstance(Integer instanceId) throws InstanceNotFoundException {
		return scheduler.getInstance(instanceId);
	}

	public Map getAllInstances() {
		return scheduler.getAllInstances();
	}

	/**
	 * Cause the passed collector instance to be run again with the existing properties.
	 * @param collectorInstanceID - collection instance id
	 * @return Message[] - A Message containing the information requested, null otherwise.
	 */
	public Message[] immediateExecute(Integer collectorInstanceID) throws InstanceNotFoundException {
		CommonLog.entryExit(traceLogger, CLASS_NAME, "immediateExecute(Integer)");
		return collectorManager.testCollector(scheduler.getInstance(collectorInstanceID));
	}

	/**
	 * Cause the client to attempt to re-register with the server.
	 */
	public static void reset() throws IOException {

		CommonLog.entry(traceLogger, CLASS_NAME, "reset()");

		// Do this in its natural order.
		scheduler.stop();
		// The scheduler is stopped first so nothing new is queued during the flush. Registration
		// is cleared only after pending messages have gone out.
		flushQueue();
		setRegistered(false);

		// Skipped after requestShutdown(), so a reset during shutdown does not restart collection.
		if (!Client.isShutdownRequested()) {
			scheduler.start();
		}

		CommonLog.exit(traceLogger, CLASS_NAME, "reset()");
	}

	//***************************************************************************
	// ***********************************************************************//

	public static boolean isSuspended() {
		if (suspended)
			return true;
		return false;
	}

	public static synchronized void suspend(Long resumeTime) throws IOException {
		CommonLog.entry(traceLogger, CLASS_NAME, "suspend()");
		// On the first call, stop collection and flush. On later calls, only the resume time and
		// the monitor change.
		boolean alreadySuspended = suspended;

		// Is it currently on?
		if (!suspended) {
			suspended = true;

			// Shutdown the scheduler and flush out any messages we should send.
			scheduler.stop();
			flushQueue();
		}
		// Always rewritten, so the file matches the latest request. A null resume time is stored
		// as 0, meaning indefinite.
		createSuspenedFile(resumeTime);

		// Check if we need to be jostled to a new suspension state.
		if (alreadySuspended && suspensionMonitorThread != null && suspensionMonitorThread.isAlive()) {
			if (resumeTime == null) {
				Client.log("Replacing the current resume-time with zero");
				CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "suspend(Long)", "ManualResumeSet", "com.ibm.jac.msg.ClientLabels");
				// A live monitor is retargeted instead of starting a second monitor thread.
				monitor.setResumeTime(0L);
			}
			else {
				Client.log("Replacing the current resume-time with " + new Date(resumeTime.longValue()));
				CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "suspend(Long)", "AutoResumeSetFor", "com.ibm.jac.msg.ClientLabels", new Object[] {
					new Date(resumeTime.longValue())
				});
				monitor.setResumeTime(resumeTime);
			}
		}
		else {
			if (resumeTime != null) {
				Client.log("Starting a SuspensionMonitor with a resume-time of " + new Date(resumeTime.longValue()));
				CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "suspend(Long)", "AutoResumeSetFor", "com.ibm.jac.msg.ClientLabels", new Object[] {
					new Date(resumeTime.longValue())
				});
				monitor = new SuspensionMonitor(resumeTime);
			}
			else {
				Client.log("Starting a SuspensionMonitor with a resume-time of zero");
				CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "suspend(Long)", "ManualResumeSet", "com.ibm.jac.msg.ClientLabels");
				monitor = new SuspensionMonitor(0L);
			}
			// Reached on a first suspension, or when the previous monitor thread has already
			// ended.
			suspensionMonitorThread = new Thread(monitor, "Suspended Client Monitor");
			suspensionMonitorThread.start();
		}

		// Report the suspension.
		if (!alreadySuspended) {
			Client.log("***********************************************");
			Client.log("******   CLIENT IS SUSPENDED   ****************");
			Client.log("***********************************************");
			CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "suspend(Long)", "ClientIsSuspended", "com.ibm.jac.msg.ClientLabels");
		}
		else {
			Client.log("****** CLIENT SUSPENSION UPDATED **************");
		}

		CommonLog.exit(traceLogger, CLASS_NAME, "suspend()");
	}

	public static synchronized void resume() {
		CommonLog.entry(traceLogger, CLASS_NAME, "resume()");

		// If we have already been resumed return.
		if (!suspended)
			return;
		// The file is removed before the scheduler restarts, so a restart of the process does not
		// suspend again.
		suspended = false;

		// We need to delete the suspension file.
		removeSuspendedFile();

		// Shutdown the timer thread.
		if (suspensionMonitorThread != null && suspensionMonitorThread.isAlive()) {
			monitor.stop();
			suspensionMonitorThread.interrupt();
		}
		// Cleared so that the next suspend() starts a fresh monitor.
		monitor = null;
		suspensionMonitorThread = null;

		// Restart the scheduler.
		scheduler.start();

		CommonLog.logMessage(msgLogger, Level.INFO, CLASS_NAME, "resume()", "ClientHasResumed", "com.ibm.jac.msg.ClientLabels");
		Client.log("***********************************************");
		Client.log("***  CLIENT HAS RESUMED NORMAL OPERATIONS  ****");
		Client.log("***********************************************");
		CommonLog.exit(traceLogger, CLASS_NAME, "resume()");
	}

	/**
	 * Save the resume time to the suspension file.
	 */
	private static void createSuspenedFile(Long resumeTime) {
		CommonLog.entry(traceLogger, CLASS_NAME, "createSuspenedFile()");

		File suspendedFile = new File(rootDir + File.separator + "client.suspended");
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(suspendedFile));

			// If we have a resumeTime use it else 0.
			if (resumeTime != null) {
				out.println(resumeTime.longValue());
			}
			else {
				out.println(0L);
			}
		}
		catch (FileNotFoundException e) {
			CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "createSuspenedFile()");
		}
		finally {
			try {
				out.close();
			}
			catch (Exception e) {}
		}
		CommonLog.exit(traceLogger, CLASS_NAME, "createSuspenedFile()");
	}

	/**
	 * Delete the suspension file.
	 */
	private static void removeSuspendedFile() {
		File suspendedFile = new File(rootDir + File.separator + "client.suspended");
		suspendedFile.delete();
	}

	/**
	 * Load the suspension state from disk.
	 */
	private static void loadSuspendedValue() {
		CommonLog.entry(traceLogger, CLASS_NAME, "loadSuspendedValue()");

		String suspendFileName = rootDir + File.separator + "client.suspended";
		File suspendedFile = new File(suspendFileName);
		Long resumeTime = null;
		suspended = false;

		// Check to see if there is a valid resume file.
		if (suspendedFile.exists()) {
			// Load the file.
			BufferedReader in = null;
			try {
				// Attempt to load the resume time.
				in = new BufferedReader(new FileReader(suspendedFile));
				String line = in.readLine();
				try {
					Client.log("Client resume time read as: " + line);
					// An empty file makes readLine() return null, and new Long(null) throws
					// NumberFormatException. That lands in the handler below, which deletes the
					// file.
					resumeTime = new Long(line);
					// The file holds one line with a resume time in epoch milliseconds. A value
					// above zero is a timed suspension. Zero or a negative value means suspended
					// until an explicit resume(). For example, "0" suspends indefinitely, and a
					// time already in the past deletes the file and leaves the client running.
					if (resumeTime > 0) {
						// Compare it to the current time and see if we
						// need to really suspend.
						long currentTime = System.currentTimeMillis();
						// A resume time that has already passed needs no suspension.
						if (currentTime > resumeTime) {
							suspendedFile.delete();
							suspended = false;
						}
						else {
							// Set before calling suspend() so that suspend() treats this as an
							// already-suspended client and skips scheduler.stop() and
							// flushQueue(). This runs from the constructor before scheduler and
							// messageQueue are created. suspend() still rewrites the file and,
							// with no monitor thread yet, starts a new monitor. The same holds for
							// the indefinite case below.
							suspended = true;
							suspend(resumeTime);
						}
					}
					else {
						// This is a suspend indefinitely.
						suspended = true;
						suspend(null);
					}
				}
				catch (NumberFormatException e) {
					CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "loadSuspendedValue", "HCVNR0020W", "com.ibm.jac.msg.ClientMessages", new Object[] {
							suspendFileName, e.getMessage()
					});
					// An unreadable resume time is discarded, so the client starts unsuspended
					// rather than staying suspended forever.
					suspendedFile.delete();
				}
			}
			catch (FileNotFoundException e) {
			}
			catch (IOException e) {
				CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "loadSuspendedValue", "HCVNR0020W", "com.ibm.jac.msg.ClientMessages", new Object[] {
						suspendFileName, e.getMessage()
				});
				suspendedFile.delete();
			}
			finally {
				try {
					in.close();
				}
				catch (Exception e) {}
			}
		}
		else {
			suspended = false;
		}

		CommonLog.exit(traceLogger, CLASS_NAME, "loadSuspendedValue()");
	}

	//***************************************************************************
	// ***********************************************************************//

	public static void quit() throws IOException {
		CommonLog.entry(traceLogger, CLASS_NAME, "quit()");

		// Effectively isolate ourselves and shut down.
		scheduler.stop();
		flushQueue();
		// shutdown() calls System.exit(0) and does not return.
		shutdown();

		CommonLog.exit(traceLogger, CLASS_NAME, "quit()");
	}

	/**
	 * Cleans up and terminates this program.
	 */
	public static synchronized void shutdown() {
		CommonLog.entry(traceLogger, CLASS_NAME, "shutdown()");

		// serverComm is shut down only when start() got as far as creating the listener.
		if (connectionHandler != null) {
			connectionHandler.shutdown();
			if (serverComm != null)
				serverComm.shutdown();

		}
		scheduler.stop();
		setRegistered(false);

		if (licenseOK) {
			license.releaseSCMLicense();
		}

		Client.log("############################################");
		Client.log("##         CLIENT HALTED                  ##");
		Client.log("############################################");

		// Ends the JVM; deleteOnExit hooks such as the lock file run now.
		System.exit(0);

		CommonLog.exit(traceLogger, CLASS_NAME, "shutdown()");
	}

	/**
	 * Add information about the server that should be trusted to
	 * the client.
	 * @param info
	 * @throws IOException
	 */
	public static synchronized void setSecurityInfo(SCMPacket info) throws IOException {
		CommonLog.entry(traceLogger, CLASS_NAME, "setSecurityInfo(SCMPacket)");

		securityManager.setSecurityInfo(info);

		CommonLog.exit(traceLogger, CLASS_NAME, "setSecurityInfo(SCMPacket)");
	}

	/**
	 * Load an ArrayList of collector instances into this client.
	 * @param instances
	 */
	public static void setCollectorInstances(ArrayList instances) {
		CommonLog.entry(traceLogger, CLASS_NAME, "setCollectorInstances(Hashtable)");

		scheduler.setCollectorInstances(instances);

		CommonLog.exit(traceLogger, CLASS_NAME, "setCollectorInstances(Hashtable)");
	}

	/**
	 * Set the registered status of this client to the given state.
	 * @param state
	 */
	public static void setRegistered(boolean state) {
		CommonLog.entry(traceLogger, CLASS_NAME, "setRegistered(boolean)");

		synchronized (lock) {
			// Only a false-to-true transition talks to the server. It sends the OS info and asks
			// for collectors, which a pull client without serverComm skips. The network calls run
			// while holding lock, so isRegistered() waits for them.
			boolean lastState = registered;

			registered = state;
			if (registered && !lastState) {
				try {
					sendOSInfo();
					getCollectors();

					// On the first registration decide if we should
					// forward along collector runs.
					if (!initialBootRun) {
						// Runs every known instance immediately on the first registration of this
						// process.
						if (prefs.getBoolean(ClientPref.COLLECTORS_RUN_WHEN_STARTED)) {
							Client.log("Performining initial collector runs");
							try {
								Client.runCollectorNow(new ArrayList(Client.getAllInstances().keySet()));
							}
							catch (InstanceNotFoundException e1) {
								Client.log(e1);
							}
						}
						// Set even when COLLECTORS_RUN_WHEN_STARTED is off. Later registrations in
						// the same process therefore never trigger the initial runs.
						initialBootRun = true;
					}
				}
				catch (IOException e) {
					Client.log(e);
					// A failed exchange reverts to unregistered, so the next setRegistered(true)
					// retries the whole sequence.
					registered = false;
				}
			}
		}

		CommonLog.exit(traceLogger, CLASS_NAME, "setRegistered(boolean)");
	}

	/**
	 * Get registration status of this client.
	 * @return boolean - whether the client is registered to its SCM server.
	 */
	public boolean isRegistered() {
		synchronized (lock) {
			return registered;
		}
	}

	public String getAlias() {
		synchronized (alias) {
			return alias.toString();
		}
	}

	public String getFingerprint() {
		synchronized (fingerprint) {
			return fingerprint.toString();
		}
	}

	public boolean getDHCP() {
		synchronized (dhcp) {
			return dhcp.booleanValue();
		}
	}

	public String getVersion() {
		synchronized (version) {
			return version.toString();
		}
	}

	/**
	 * Set the depth of the queue before messages are dropped.
	 * @param depth
	 */
	public static void setDropQueueDepth(int depth) {
		CommonLog.entry(traceLogger, CLASS_NAME, "setDropQueueDepth(int)");
		messageQueue.setDropDepth(depth);
		CommonLog.exit(traceLogger, CLASS_NAME, "setDropQueueDepth(int)");
	}

	/**
	 * Set the depth of the queue before a flush is performed.
	 * @param depth
	 */
	public static void setFlushQueueDepth(int depth) {
		CommonLog.entry(traceLogger, CLASS_NAME, "setFlushQueueDepth(int)");
		messageQueue.setFlushDepth(depth);
		CommonLog.exit(traceLogger, CLASS_NAME, "setFlushQueueDepth(int)");
	}

	// ***********************************************************************//
	//***************************************************************************
	// METHODS ONLY PERTINENT TO MIGRATING FROM A ClientJAC PREFERENCES FILE
	//***************************************************************************
	// ***********************************************************************//

	/**
	 * Utility method to read [JAC] section, if it exists to see if we are
	 * running against an old ClientJAC client preferences file.
	 * <p>
	 * If we are we save the old file and transfer the old preference's values
	 * over to the new Preferences object.
	 * 
	 * @param filename
	 */
	private void migratePrefs(String filename) {
		CommonLog.entry(traceLogger, CLASS_NAME, "migratePrefs(String)");

		//
		// Read the preferences [JAC] section anyway to see if we are running
		// against the
		// old preferences file.
		//
		BufferedReader in = null;
		boolean migrating = false;
		File input = new File(filename);

		if (input.exists()) {
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(input)));
				String line;
				while ((line = in.readLine()) != null) {
					// Find the correct section.
					if (line.trim().equals("[JAC]"))
						migrating = true;

					// Parse and store the options.
					if (migrating) {
						// We will ignore sections since we are only looking for
						// [JAC].
						String subline = line.trim();
						// From the first line that is exactly "[JAC]" after trimming, every later
						// non-blank line not starting with '#' is treated as a key=value pair.
						if (subline.length() > 0 && subline.charAt(0) != '#') {
							int equalIndex = subline.indexOf('=');
							// A line without '=' or starting with '=' is skipped. The split is at
							// the first '=', so the value may contain more of them. The key is not
							// trimmed: "jac_host=a=b" gives key "jac_host" and value "a=b", but
							// "jac_host = a" gives key "jac_host ", which is reported as unknown.
							// The two sleep-time keys are converted with integer division, so
							// 90500 ms becomes 90 s.
							if (equalIndex > 0 && equalIndex < subline.length()) {
								String key = subline.substring(0, equalIndex);
								String value = subline.substring(equalIndex + 1);
								// Assuming we have a key-value pair now store
								// historical value
								// and new keyed value.
								if (key.equals("jac_host")) {
									prefs.put(ClientPref.SERVER, value);
								}
								else if (key.equals("jac_port")) {
									// We can discard this value.
								}
								else if (key.equals("export_port")) {
									// CLIENT_PORT
									prefs.put(ClientPref.CLIENT_PORT, value);
								}
								else if (key.equals("client_type")) {
									// CLIENT_TYPE
									prefs.put(ClientPref.CLIENT_TYPE, value);
								}
								else if (key.equals("debug")) {
									// DEBUG
									prefs.put(ClientPref.DEBUG, value);
								}
								else if (key.equals("max_messages")) {
									// FLUSH_THRESHOLD
									prefs.put(ClientPref.FLUSH_THRESHOLD, value);
								}
								else if (key.equals("max_queue_size")) {
									// QUEUE_MAX
									prefs.put(ClientPref.QUEUE_MAX, value);
								}
								else if (key.equals("flusher_sleep_time")) {
									// FLUSH_INTERVAL - convert from millis to
									// sec.
									prefs.put(ClientPref.FLUSH_INTERVAL, Integer.parseInt(value) / 1000);
								}
								else if (key.equals("pinger_sleep_time")) {
									// PING_INTERVAL - convert from millis to sec.
									prefs.put(ClientPref.PING_INTERVAL, Integer.parseInt(value) / 1000);
								}
								else if (key.equals("base_directory")) {
									// We can discard this value.
								}
								else if (key.equals("dhcp")) {
									prefs.put(ClientPref.DHCP, value);
								}
								else if (key.equals("alias")) {
									prefs.put(ClientPref.ALIAS, value);
								}
								else if (key.equals("jvm.heap.max")) {
									prefs.put(ClientPref.JAVA_MAX_HEAP, value);
								}
								else if (key.equals("jvm.thread.stack.size")) {
									prefs.put(ClientPref.JAVA_STACK, value);
								}
								else if (key.equals("jvm.heap.init")) {
									prefs.put(ClientPref.JAVA_INIT_HEAP, value);
								}
								else if (key.equals("jlog.port")) {
									prefs.put(ClientPref.JLOG_PORT, value);
								}
								else {
									// Unknown legacy key.
									CommonLog.logMessage(msgLogger, Level.WARN, CLASS_NAME, "migratePrefs(String)", "unknownLegacyPreference",
											"com.ibm.jac.msg.ClientLabels", new Object[] {
										key
											});
								}
							}
						}
					}
					// End if-migrating
				}
				// End while-line

				if (migrating) {
					File output = new File(filename + ".OLD");
					// The old file is moved aside first, so the new client.pref written below does
					// not overlay the legacy content. The rename result is not checked.
					input.renameTo(output);

					FileOutputStream fos = new FileOutputStream(filename);
					try {
						prefs.store(fos);
					}
					catch (Exception e1) {
						CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "migratePrefs(String)", "HCVNR0003E", "com.ibm.jac.msg.ClientMessages", new Object[] {
							filename
						});
					}
					finally {
						fos.close();
					}
				}
			}
			catch (IOException e) {}
			finally {
				try {
					in.close();
				}
				catch (IOException e1) {
					CommonLog.stackTrace(traceLogger, e1, CLASS_NAME, "migratePrefs(String)");
				}
			}
		}
		// else we can't find the file - don't do anything else.

		CommonLog.exit(traceLogger, CLASS_NAME, "migratePrefs(String)");
	}

	//***************************************************************************
	// ***********************************************************************//

	/**
	 * Method which causes the client to download and install updated versions of itself.
	 */
	public static void updateClientCode() throws IOException {
		CommonLog.entry(traceLogger, CLASS_NAME, "updateClientCode()");
		if (serverComm != null) {
			serverComm.checkForUpdates();
		}
		CommonLog.exit(traceLogger, CLASS_NAME, "updateClientCode()");
	}

	//***************************************************************************
	// ***********************************************************************//

	public static boolean autoUpdateDisabled() {
		CommonLog.entry(CLASS_NAME, "autoUpdateDisabled");

		// Look for a disable flag file.
		File disablefile = new File(rootDir + File.separator + DISABLE_UPDATE_FILE);
		// The flag file takes precedence over the preference.
		if (disablefile.exists()) {
			if (!DISABLE_UPDATE_LAST) {
				Client.log("Automatic update disabled by presence of " + DISABLE_UPDATE_FILE + " file");
				DISABLE_UPDATE_LAST = true;
			}
			CommonLog.exit(CLASS_NAME, "autoUpdateDisabled");
			return true;
		}
		// Look for a property in the client.pref.
		if (!prefs.getBoolean(ClientPref.CDS_ENABLED)) {
			// DISABLE_UPDATE_LAST makes the reason appear once per switch to disabled. It is
			// cleared below when updates are enabled again, so a later disable logs again.
			if (!DISABLE_UPDATE_LAST) {
				Client.log("Automatic update disabled by value of " + ClientPref.CDS_ENABLED.getKey() + " in client.pref");
				DISABLE_UPDATE_LAST = true;
			}
			CommonLog.exit(CLASS_NAME, "autoUpdateDisabled");
			return true;
		}
		DISABLE_UPDATE_LAST = false;

		CommonLog.exit(CLASS_NAME, "autoUpdateDisabled");
		return false;
	}

	/**
	 * Quick logging method.  Prints messages to stdout and, when debug is enabled, appends them to
	 * the debug log file client.log wrapped with date and time.
	 * @param message
	 */
	public synchronized void log(String message) {
		System.out.println( message );

		// Every message goes to stdout. Only non-blank messages also go to client.log, and only
		// while debug is on.
		if (debug && message != null && message.trim().length() > 0) {
			// Clean of the trailing newline.
			if (message.endsWith("\n"))
				message = message.substring(0, message.length());

			// Continuation lines are indented by the width of the timestamp.
			String dateString = debugFormatter.format(new Date());
			debugStream.print(dateString);
			// StringTokenizer drops empty lines, so "a\n\nb" is written as two lines, "a" and "b".
			StringTokenizer st = new StringTokenizer(message, "\n");
			debugStream.println(st.nextToken());
			while (st.hasMoreTokens()) {
				debugStream.print(debugPadding);
				debugStream.println(st.nextToken());
			}
		}
	}

	public synchronized void log(Throwable t) {
		// Stack traces are written only while debug is on; otherwise they are dropped.
		if (debug)
			t.printStackTrace(debugStream);
	}

	public void setDebug(boolean state) {
		// debugStream and debugPadding are set before debug becomes true. log() uses both as soon
		// as debug is true.
		if (state && !debug) {
			try {
				StringBuffer sb = new StringBuffer();
				// The padding is as wide as one formatted timestamp. "[yyyyMMdd HH:mm:ss.SSS] "
				// always formats to 24 characters, so continuation lines start under the message
				// text.
				for (int i = 0; i < debugFormatter.format( new Date() ).length(); i++)
					sb.append(" ");
				debugPadding = sb.toString();
				// client.log is opened in append mode with autoflush, so entries survive restarts
				// and abrupt exits.
				FileOutputStream fos = new FileOutputStream(rootDir + File.separator + "client.log", true);
				debugStream = new PrintStream(fos, true);
			}
			catch (Exception e) {
				System.out.println("Failed to open debug file: " + e.getMessage());
				// If client.log cannot be opened, debug output falls back to stdout instead of
				// being lost.
				debugStream = new PrintStream(System.out, true);
			}
		}
		if (debug && !state) {
			try {
				debugStream.close();
			}
			catch (Exception e) {}
		}
		debug = state;
	}

	public boolean getDebug() {
		return debug;
	}

	public static boolean isBusy() {
		synchronized (busyLock) {
			return busy;
		}
	}

	public static void setBusy(boolean state) {
		synchronized (busyLock) {
			busy = state;
		}
	}

	public static boolean areCollectorsLoaded() {
		return scheduler.areAllInstancesLoaded();
	}

	public void addClientEventListener(ClientEventListener listener) {
		synchronized (clientEventListeners) {
			clientEventListeners.add(listener);
		}
	}

	public ClientEventListener removeClientEventListener(ClientEventListener listener) {
		synchronized (clientEventListeners) {
			// Removes the first equal entry. Duplicates may have been added, and null is returned
			// when the listener is absent.
			int index = clientEventListeners.indexOf(listener);
			if (index != -1)
				return (ClientEventListener) clientEventListeners.remove(index);
			return null;
		}
	}

	public void fireClientEvent(ClientEvent event) {
		synchronized (clientEventListeners) {
			Iterator i = clientEventListeners.iterator();
			while (i.hasNext()) {
				ClientEventListener listener = (ClientEventListener) i.next();
				// Listeners run while the list lock is held. Registering or removing a listener
				// from inside handleEvent changes the list during iteration, which the ArrayList
				// iterator rejects with ConcurrentModificationException.
				listener.handleEvent(event);
			}
		}
	}

	public String getRootDirectory() {
		return rootDir;
	}

	/**
	 * This is the main method for the SCM client's entry point.  It runs the startup
	 * script, instantiates an instance of the SCMClient class and starts the client.
	 */
	public static void main(String args[]) {
		
		// Make sure TraceLogger refers to the JVM1.3 version.
		TraceLogger.version = "com.ibm.jac.TraceLoggerJVM13";
		
		try {
			
			// run the startup script before the client is created
			SCMClientStartupScript clientscript = new SCMClientStartupScript();
			clientscript.StartScript();

		}catch(Exception e) {
			e.printStackTrace();
			CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "SCMClientStartupScript");
		}
		
		// A failed startup script is logged and the client is still created and started.
		new SCMClient();
		
		// A false result from start() is not acted on; main simply returns.
		try {
			// Really start up the client.
			start();
		}
		catch (Exception e) {
			e.printStackTrace();
			CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "main(String[])");
		}
		catch (Throwable t) {
			t.printStackTrace();
			CommonLog.stackTrace(traceLogger, t, CLASS_NAME, "main(String[])");
		}
	}

	private static void setupTraceLogger(boolean isDebug) {
		// DEBUG in client.pref raises tracing from INFO to DEBUG; nothing else is read here.
		String traceLevel = "INFO";
		if (isDebug)
			traceLevel = "DEBUG";

		TraceLogger.getInstance().setTracingLevel(traceLevel);
		TraceLogger.getInstance().info("Using tracing level: " + TraceLogger.getInstance().getTracingLevel());
	}

	/**
	 * Use this method to tell the client that a shutdown was requested intentionally, so that components
	 * such as the collector scheduler are not started again, e.g. by a lapsed suspension timer.
	 */
	public void requestShutdown() {
		synchronized (shutdownRequestLock) {
			shutdownRequested = true;
		}
	}

	/**
	 * Use this method to check if the shutdown of the client has been requested.
	 * 
	 * @return true if a shutdown has been requested
	 */
	public boolean isShutdownRequested() {
		synchronized (shutdownRequestLock) {
			return shutdownRequested;
		}
	}

}

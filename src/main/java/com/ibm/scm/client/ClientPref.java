/*
 * Declares the client's fixed set of configuration items as public constants. Each one pairs a
 * stanza name, a key and a string default, and a few also carry a hidden flag. The constructors
 * are private, so these constants are the only instances, and they are built in textual order when
 * the class initializes. Other code reads a value by passing a constant to the preferences store,
 * as the outbound push connector does with SERVER and SERVER_PORT. Every default is a string, even
 * the numeric and boolean ones, so callers convert them, for example through getInt for the server
 * port.
 */
package com.ibm.scm.client;

import com.ibm.jac.utils.CommonLog;
import com.ibm.scm.common.ClientCollectorInstance;
import com.ibm.scm.common.PrefItem;

/**
 * PrefItem for client.
 *
 */
public class ClientPref extends PrefItem {
	// Class name for logging.
    private static final String CLASS_NAME = ClientCollectorInstance.class.getName();
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";
	private static final String revision = " @(#)14  1.4  src/java/com/ibm/scm/client/ClientPref.java, hc, scm5112, 080212a  1/11/08  06:57:46 ";
    
	// DOWNLOAD_MODE options.
	public static final String BINARY = "binary";

	/**
	 * Initialize an item with the specified information.
	 * 
	 * @param stanza the stanza
	 * @param name   the item name
	 * @param def    the default value
	*/
	private ClientPref(String stanza, String name, String def)
	{
		super(stanza, name, def);
		// This runs once for each constant as the class initializes, because only the static
		// fields below call these constructors. CLASS_NAME is not a compile-time constant. It
		// therefore has to stay declared above the constants, or it would still be null when these
		// constructors log.
		CommonLog.entryExit(SCMClient.traceLogger, CLASS_NAME, "ClientPref(String, String, String)");
	}
	
	/**
	 * Initialize an item with the specified information.
	 * 
	 * @param stanza the stanza
	 * @param name   the item name
	 * @param def    the default value
	 * @param hidden whether the default value is hidden
	*/
	private ClientPref(String stanza, String name, String def, boolean hidden)
	{
		// The hidden flag is passed through to PrefItem unchanged. In this class only
		// PING_IMPLICIT and LOOKAHEAD set it.
		super(stanza, name, def, hidden);
		CommonLog.entryExit(SCMClient.traceLogger, CLASS_NAME, "ClientPref(String, String, String,boolean)");

	}
	
	
	/**
	 * The outbound push connector splits this value on commas and resolves each trimmed token to
	 * all of its addresses. With the empty default no token is found, so connect() fails with "No
	 * valid SCM servers set". SERVER_PORT below is read with getInt, and the same port is used for
	 * every resolved address.
	 */
	public static final ClientPref SERVER = new ClientPref("server", "server", "");

	// Server port.
	public static final ClientPref SERVER_PORT = new ClientPref("server", "server.port", 
        "1951");
	
	// Client port.
	public static final ClientPref CLIENT_PORT = new ClientPref("client", "client.port", 
	    "1950");
	
	/**
	 * The default is the string "push", which is kept as plain text like the other defaults.
	 */
	public static final ClientPref CLIENT_TYPE = new ClientPref("client", "client.type", 
	    "push");

	// Bind address of outbound push client.
	public static final ClientPref CLIENT_BINDADDR = 
    	new ClientPref("client", 
    	               "bindaddr",
    	               "");
	
	// DNS Resolver Cache Time To Live
    public static final ClientPref CLIENT_RESOLVER_TTL = 
	    new ClientPref("client", "resolver.ttl", "900");

	// App component debug.
	public static final ClientPref DEBUG = new ClientPref("debug", "debug", "false");
	/**
	 * These debug items share the "debug" stanza and default to the string "false", so readers
	 * must parse them to get a boolean.
	 */
	public static final ClientPref DEBUG_NETWORK = new ClientPref("debug", "trace.network", "false");
	public static final ClientPref DEBUG_QUEUE = new ClientPref("debug", "trace.queue", "false");
	/**
	 * The stanza is "debug" but the key is "collector.debug", unlike the "trace." keys just above.
	 */
	public static final ClientPref ACLOGGER_STDOUT  = new ClientPref("debug",  "collector.debug", "false");
	
	// Queue size.
	public static final ClientPref QUEUE_MAX = new ClientPref("queue", "max", "20");
	/**
	 * This value is kept as the string "180". The unit and its meaning are decided by whatever
	 * code reads it.
	 */
	public static final ClientPref FLUSH_INTERVAL = new ClientPref("queue",
															   "flush.interval",
															   "180");
	/**
	 * The default threshold is the string "10", in the same "queue" stanza as QUEUE_MAX and
	 * FLUSH_INTERVAL.
	 */
	public static final ClientPref FLUSH_THRESHOLD = new ClientPref("queue",
    													      "flush.threshold",
    													      "10");
	public static final ClientPref COMPRESS_MESSAGE = 
	    new ClientPref("queue", "compress.message", "false");
	
	// Scheduler options.
	public static final ClientPref PING_INTERVAL = new ClientPref("scheduler",
															  "ping.interval",
															  "60");
    /**
     * This is one of only two items built with hidden set to true. The other is LOOKAHEAD.
     */
    public static final ClientPref PING_IMPLICIT = new ClientPref("scheduler",
                                                                  "ping.implicit",
                                                                  "false", 
                                                                  true);
	public static final ClientPref LOOKAHEAD = new ClientPref("scheduler",
															  "lookahead",
															  "false",
															  true);
	/**
	 * Both scheduler storage switches default to the string "true".
	 */
	public static final ClientPref SCHEDULER_CACHE = 
		new ClientPref("scheduler", "store.locally", "true");
	public static final ClientPref SCHEDULER_OBFUSCATE = 
        new ClientPref("scheduler", "store.obfuscated", "true");
	
	// Client updates.
	public static final ClientPref CDS_ENABLED = new ClientPref("client updates",
														   "update.enabled",
														   "true");
	/**
	 * The default is the string "14400" in the "client updates" stanza, next to the update.enabled
	 * switch.
	 */
	public static final ClientPref CDS_INTERVAL = new ClientPref("client updates",
														   "check.interval",
														   "14400");
    
	/** 
	 * Dynamic address assignment.
	 */
	public static final ClientPref DHCP =
		new ClientPref("client",
				   "dhcp",
				   "false");

	// Alias
	public static final ClientPref ALIAS =
		new ClientPref("client",
				   "alias",
				   "");
    
	/** 
	 * Java max heap.
	 */
	public static final ClientPref JAVA_MAX_HEAP =
    	new ClientPref("jvm",
    				   "jvm.heap.max",
    				   "64m"); 

	/** 
	 * Java Stack size.
	 */
	public static final ClientPref JAVA_STACK =
    	new ClientPref("jvm",
    				   "jvm.thread.stack.size",
    				   ""); 

	/** 
	 * Java initial heap.
	 */
	public static final ClientPref JAVA_INIT_HEAP =
    	new ClientPref("jvm",
    				   "jvm.heap.init",
    				   ""); 

	/** 
	 * Port to listen for JLOG messages on.
	 */
	public static final ClientPref JLOG_PORT =
    	new ClientPref("jlog",
    				   "jlog.port",
    				   "1952"); 

	//NetWare
	public static final ClientPref NETWARE_USERCONTEXT = new ClientPref("netware user context", "user_context", "");	
	/**
	 * Like the other NetWare items, this has its own stanza whose name contains spaces, and it
	 * defaults to empty.
	 */
	public static final ClientPref NETWARE_USERPASSWORD = new ClientPref("netware user password", "user_password", "");
	public static final ClientPref NETWARE_EXTENSION = new ClientPref("netware nds extension", "netware_extension", "");
	
	/**
	 * Collector download mode.
	 */	
	public static final ClientPref COLLECTORS_DOWNLOAD_MODE =
		new ClientPref("collectors", "download.mode", ClientPref.BINARY);

	/**
	 * COLLECTORS_DOWNLOAD_MODE above takes its default from BINARY. That works during static
	 * initialization because BINARY is a compile-time constant string, not a ClientPref.
	 */
	public static final ClientPref COLLECTORS_RUN_WHEN_STARTED =
		new ClientPref("collectors", "run.when.started", "false");

}

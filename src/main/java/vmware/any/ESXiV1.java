/*
 * Runs a compliance scan and returns the results as a set of tables that all share one six-column
 * layout. psExecuteV2 creates one message per table with a header row and checks the PowerShell
 * execution policy. It then finds a config file and parses its connection blocks into JConnection
 * objects. For each connection it runs a PowerShell script and turns the script's marker-delimited
 * output into table rows. executeV2 instead fills tables from comma-separated files in an output
 * folder, with fileContentReader feeding it through the shared columnValues, tables and columns
 * fields. main calls psExecuteV2 and then executeV2 on the same instance, so the second call
 * rebuilds returnMessages from scratch.
 */
package vmware.any;

import any.any.ConfigFileAction;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Inherits its directory constants, log helpers, parameter access, the isNotInitialized flag and
 * initLog4j from WindowsCollector, and uses them without redefining them.
 */
public class ESXiV1 extends WindowsCollector {
	// ~ Static fields/initializers 
	// ---------------------------------------------

	private final String COLLECTOR_NAME = this.getClass().getName();
	private static final String CLIENT_DIR = System.getProperty("user.dir");
	private static final String FILE_SEPARATOR = System
			.getProperty("file.separator");

	/**
	 * Maps message IDs to MessageFormat patterns for logMessage. An ID that is not in this map
	 * produces empty message text.
	 */
	private static Hashtable messages = new Hashtable();
	private static final String[] COMPATIBLE_OS = { "Windows" };
	/**
	 * Defines the single parameter. psExecuteV2 rejects a run that supplies more than one value
	 * for it.
	 */
	private static final String[] PARAMETERS = { "FILE_NAME" };
	/**
	 * The position of a name here is its table index in returnMessages, columns and tables. Index
	 * 0 gets special handling: the intranet flag, the not-connected row and the host name checks.
	 * The script output names its tables by these exact strings. There are 32 entries.
	 */
	private static final String[] TABLE_NAMES = 
									{
										"BusinessUseNotice",
										 "BusinessUseNoticeDCUI"
										 ,"DVFilterBindIPAddress"
										 ,"EncryptionSecurityHost"
										 ,"ESXiVPsDisabledProtocols"
										 ,"ImageProfileAcceptance"
										 ,"LoggingGlobalLogDir"
										 ,"LoggingSysLoggloballogHost"
										 ,"NetworkESXiShell"
										 ,"NetworkNTP"
										 ,"NetworkSNMP"
										 ,"NetworkSSH"
										 ,"NetworkVMKIPDHCP"
										 ,"SecurityAccountLockFailures"
										 ,"SecurityAccountUnlockTimes"
										 ,"SecurityPasswordLength"
										 ,"SSHIDLEtimeout"
										 ,"SSHtimeout"
										 ,"SystemVDPgAllowPromiscuous"
										 ,"SystemVDPgForgedTransmits"
										 ,"SystemVDPgMacChanges"
										 ,"SystemVDpPolicyOverride"
										 ,"SystemVSPgAllowPromiscuous"
										 ,"SystemVSPgForgedTransmits"
										 ,"SystemVSPgMacChanges"
										 ,"SystemVSSAllowPromiscuous"
										 ,"SystemVSSForgedTransmits"
										 ,"SystemVSSMacChanges"
										 ,"TCPIpPorts"
										 ,"UsersDCUI"
										 ,"UsersDCUITimeout"
										 ,"UsersLockdown"
										 };

	/**
	 * Collects the valid connections parsed from the config. psExecuteV2 adds to it and never
	 * clears it.
	 */
	ArrayList connectList = new ArrayList();

	private static Logger log = Logger.getLogger(ESXiV1.class);
	/**
	 * Base file name, without extension, that getTXTorENC looks for inside a directory.
	 * config_name is the fallback name used in the legacy search.
	 */
	private  String middleware_config_name="esxi_vc_config";
	private  String config_name="config";
	/**
	 * Both directories are set in the constructor. getRightConfigFile also substitutes them for
	 * the $VAULT_DIR and $CONFIG_DIR prefixes.
	 */
	private String vaultDir;
	private String configDir;
	/**
	 * Set by getRightConfigFile and read afterwards by psExecuteV2. It stays null when no config
	 * file was found.
	 */
	private  File config_file;

	private static final String NEW_LINE = System.getProperty("line.separator");
	/**
	 * Holds the canonical local host name, resolved once when the class loads. It stays null if
	 * resolution fails, and then no line in fileContentReader can match it.
	 */
	private static String TESTING_SERVER_NAME;
	Map envVars=null;
	Object[] record;
	/**
	 * Cached result of getTables(), set at the start of psExecuteV2 and executeV2.
	 * fileContentReader reads it.
	 */
	CollectorV2.CollectorTable[] tables;

	static {
		messages.put("HCVHC0010E", "Parameter {0} cannot have more than one value.");
		messages.put("HCVHC0000E",
				"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}");
		messages.put("HCVHC0006E", "An error occurred running the {0} command.");
		messages.put("HCVHC0007E", "An error occurred while reading the output from the {0} command.");
		messages.put("HCVHC0012E", "An error occurred attempting to run the following executable file: {0}");
		messages.put("HCVHC0013E",
				"An error occurred when attempting to read the output from the following executable file: {0}");
		messages.put("HCVHC0014E", "The {0} executable file returned the following error message: {1}.");
		messages.put("HCVHC0041W",
				"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.");
		messages.put("HCVHC0046W",
				"A security descriptor without a DACL was found while obtaining the file permissions for file {0}.");
		messages.put("HCVHC0047W",
				"An incorrect SID was encountered while obtaining the file permissions for file {0}.");
		messages.put("HCVHC0048W",
				"An unknown ACE type was encountered while obtaining the file permissions for file {0}.");
		messages.put("HCVHC0050W",
				"An error occurred attempting to run the {0} executable file. The file being processed was: {1} file.");
		messages.put("HCVHC0051W",
				"A memory allocation error occurred in the {0} executable file. The file being processed was: {1}.");
		messages.put("HCVAA0003E", "The filename not found");
		// A host name lookup failure is only logged, so class loading still succeeds.
		try {
			TESTING_SERVER_NAME = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			log.info("The collector can not get the host name.");
		}
		log.info("initialized...");
	}
	
	// ~ constructors
	// ------------------------------------------------------------------
	
	public ESXiV1() {
		// Sets vaultDir to <usr dir>/vault and configDir to <usr dir>/scripts/<class name>/config.
		vaultDir = SYSTEM_USR_DIR + SYSTEM_FILE_SEPARATOR + "vault";
		configDir = SYSTEM_USR_DIR + SYSTEM_FILE_SEPARATOR +
		"scripts" + SYSTEM_FILE_SEPARATOR + COLLECTOR_NAME + SYSTEM_FILE_SEPARATOR+
		"config";
		config_file = null;
		envVars=null;
	}
	
	// ~ methods
	// -----------------------------------------------------------------------

	/**
	 * This method returns the release number.
	 * 
	 * @return the release number
	 */
	public int getReleaseNumber() {
		return 16;
	}

	/**
	 * This method returns the collector's compatible OS.
	 * 
	 * @return the collector's compatible OS
	 */
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	/**
	 * This method returns the collector description.
	 * 
	 * @return the collector description
	 */
	public String getDescription() {
		return "Description: The collector returns xXx information.\n(HH)";
	}

	/**
	 * This method defines the collector's output tables schema. All tables share the same columns.
	 * 
	 * 
	 * @return the collector tables definition
	 */
	public CollectorV2.CollectorTable[] getTables() {
		// Builds new table objects on every call, giving each table the six columns from
		// TABLE_COLUMNS[0]. Callers such as getNumTableByName and formEmptyRunContext therefore
		// rebuild all 32 tables each time they run.
		CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLE_NAMES.length];
		for (int i = 0; i < TABLE_NAMES.length; i++) {
			tables[i] = new CollectorV2.CollectorTable(TABLE_NAMES[i]);
			for (int j = 0; j < TABLE_COLUMNS[0].length; j++) {
				tables[i].addColumn(TABLE_COLUMNS[0][j]);
			}
		}
		return tables;
	}
	/**
	 * Does a linear, case-sensitive search after trimming the argument, and returns -1 when no
	 * table matches. For example, "NetworkNTP " resolves to index 9.
	 */
	public int getNumTableByName(String tableName) {
		int tableNumber = -1;
		CollectorV2.CollectorTable[] tables = getTables();
		for (int i = 0; i < tables.length; i++) {
			if (tables[i].getTableName().equals(tableName.trim())) {
				tableNumber = i;
				break;
			}
		}
		return tableNumber;
	}
	
	/**
	 * One column row is shared by all tables. The script parser treats index 1 as the host name,
	 * index 2 as the host IP and index 4 as scanStatus. For the first table, the last index (5)
	 * holds the "true"/"false" intranet flag.
	 */
	private static final CollectorV2.CollectorTable.Column[][] TABLE_COLUMNS = {
		// columns used by every table
		{ new CollectorV2.CollectorTable.Column(" esxi", java.sql.Types.VARCHAR,
				255, "not null"),
				new CollectorV2.CollectorTable.Column("variable",
						java.sql.Types.VARCHAR, 255, "not null"),
				new CollectorV2.CollectorTable.Column("detectedValue",
						java.sql.Types.VARCHAR, 21844, "not null"),
				new CollectorV2.CollectorTable.Column("expectedValue",
					 	java.sql.Types.VARCHAR, 21844,
						"not null"),
				new CollectorV2.CollectorTable.Column("scanStatus",
						java.sql.Types.VARCHAR, 21844, "not null"),
				new CollectorV2.CollectorTable.Column(
						"additionaldetailInformation",
						java.sql.Types.VARCHAR, 21844, "not null")}
	 };

	
	
	/**
	 * Returns a vector of parameter names for the custom collector.
	 * 
	 * @return a vector of parameter names for this collector
	 */
	public Vector getParameters() {
		// Returns a new Vector on each call, so callers cannot change PARAMETERS through it.
		Vector params = new Vector();
		params.addAll(Arrays.asList(PARAMETERS));
		return params;
	}		
	/**
	 * Only logs the local host name. Any lookup error is swallowed.
	 */
	public void printHostName() {
		try {
			logDebug(log, "Host name: "
					+ java.net.InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
			logDebug(log, "The collector can not get the host name.");
		}
	}
	/**
	 * InetAddress.toString() gives "host/address". When the argument is an IP literal the host
	 * part is empty, so the string starts with "/" and this returns false. An unresolvable name
	 * throws UnknownHostException.
	 */
	private boolean isHostname(String hostname) throws UnknownHostException {
		logDebug(log, "isHostname() called for hostname = " + hostname);
		InetAddress inetAddress = InetAddress.getByName(hostname);
		logDebug(log, "Hostname:"+hostname+" - inetAddress="+inetAddress.toString());
		return !inetAddress.toString().startsWith("/");

	}
/**
 * Runs the script-based scan and returns one message per table, or a single error message. Each
 * table begins with a header row.
 */
public Message[] psExecuteV2(){
    // Initializes log4j only when the base class reports that it has not been initialized yet.
    if(isNotInitialized) {
    	initLog4j();
    }
    
    log = Logger.getLogger(ESXiV1.class);
    log.debug("test logger");
    log.info("test logger");
    
    logDebug(log, COLLECTOR_NAME + ". " + getReleaseNumber());
    printHostName();
    
    logMethodEntry(log, "executeV2()");
    log.info("executeV2()");
    
    // ###################################################################
    // #######  prepare the return messages with the table headers  #######
    // ###################################################################
    
    logMethodEntry(log, "prepareReturnMessages()");
    // Each message's data vector starts with its header row. formEmptyRunContext relies on this,
    // reading a size of 1 as "header only".
    returnMessages = new Message[TABLE_NAMES.length];
    columns = new Vector[TABLE_NAMES.length];
    tables = getTables(); 
    for (int i = 0; i < TABLE_NAMES.length; i++) {
		returnMessages[i] = new Message(TABLE_NAMES[i]);
		columns[i] = tables[i].getColumns();
		headers = new String[columns[i].size()];
		for (int j = 0; j < columns[i].size(); j++) {
			headers[j] = ((CollectorV2.CollectorTable.Column) columns[i]
					.elementAt(j)).getName();
		}
		returnMessages[i].getDataVector().addElement(headers);
	}
    
    // The scan script cannot run under the Restricted or AllSigned execution policy
    boolean keyEqualPol = false;
	// An IOException leaves keyEqualPol at its last assigned value, so a failing first check lets
	// the scan go ahead.
	try {
		keyEqualPol=equalExecPolicy("Restricted");
		log.info("restricted mode in powershell");
		if (!keyEqualPol){
			keyEqualPol=equalExecPolicy("AllSigned");
		}
	} catch (IOException e) {
	}
    // Under Restricted or AllSigned the script is never run. Every table is returned with its
    // header plus one row of nulls.
    if (keyEqualPol){
    	logDebug(log, "The execution policy is restricted or all_signed mode. please switch in less stricted mode.");
		log.info("The execution policy is restricted or all_signed mode. please switch in less stricted mode.");
    	formEmptyRunContext(returnMessages);
    	logMethodExit(log, "executeV2()");
		return returnMessages;
    }
    
    String cfg_params_str;
	// More than one FILE_NAME value replaces all the tables with a single HCVHC0010E error
	// message.
	Vector cfg_params = getParameterValues("FILE_NAME");
	if (cfg_params.size() > 1) {
			returnMessages = logMessage("HCVHC0010E",
				new Object[] { PARAMETERS[0]}, Priority.ERROR);
			return returnMessages;
	} 
	// An empty value means no parameter was given, which tells getRightConfigFile to search the
	// default locations.
	cfg_params_str="";
	if (cfg_params.size() == 1) {
		cfg_params_str=cfg_params.elementAt(0).toString().trim();
	}		
	
	/* Find the config file to process. If the config file name was specified as a parameter, it takes precedence.
	 * Otherwise a check is made for its presence in the default vault and collector config dirs.
	 */
	Message [] conf_msg=null;
	// getRightConfigFile returns null on success, having set config_file, or returns the error
	// messages to send back.
	conf_msg=getRightConfigFile(cfg_params_str);
	
	if(conf_msg!=null){
		logMethodExit(log, "executeV2()");
		return conf_msg;
	}

	/* Parse usernames, passwords and affected hosts and
	 * execute the scan on every host listed in the config
	 */

	String config_file_content=null;
	// config_file can still be null here when nothing was supplied and the default search failed,
	// because getRightConfigFile returns null in that case. The else branch then reports
	// HCVAA0003E.
	if(config_file != null){
		logDebug(log,"executeV2()The config file location is '"+config_file.getAbsolutePath()+"'.");
		
		if(config_file.getAbsolutePath().toLowerCase().endsWith(".txt")){//a .txt file is processed into simple <key>=<value> pairs
			// ConfigFileAction turns the .txt file into key=value lines. A null result aborts the
			// run with HCVHC0000E.
			config_file_content=(new ConfigFileAction()).ProcessConfigFile(config_file);
			if(config_file_content==null){
				Message[] message = logMessage("HCVHC0000E", 
						new Object[] { COLLECTOR_NAME, "executeV2()", "" }, 
						Priority.ERROR);
				logMethodExit(log, "executeV2()");
				return message;}
		}
	}else{
		return logMessage("HCVAA0003E", new Object[] { COLLECTOR_NAME, "executeV2()" }, Priority.ERROR);
	}
	
		
	// StringTokenizer treats NEW_LINE as a set of delimiter characters. "\r\n" therefore splits on
	// either character, and blank lines produce no tokens.
	StringTokenizer tokenizer = new StringTokenizer(config_file_content,NEW_LINE);
	boolean keyNewConnect = false;
	JConnection jConnect = null;
	String temp = null;  
	String hostsInIntranet = "";
	// Reads the config format. Lines starting with # are ignored, and hosts_in_intranet=... is
	// stored, with the last occurrence winning. A connection.new ... connection.close block holds
	// target, login and password lines, each value taken after the first '=' and trimmed. For
	// example, "connection.new / target = host1 / login = u / password = p=1 / connection.close"
	// produces one connection whose password is "p=1".
	while(tokenizer.hasMoreTokens()) {
		temp = tokenizer.nextToken().trim();
		if(!temp.startsWith("#")) {
			// This key is matched case-sensitively. The target, login and password keys are
			// matched as case-insensitive prefixes.
			if(temp.startsWith("hosts_in_intranet")&&(temp.indexOf("=") != -1)) {
				int k = temp.indexOf("=") + 1;
				if(temp.length() > k) {
					logDebug(log,"----------------------------------HOSTS IN INTRANET: "+temp.substring(k).trim());
					hostsInIntranet = temp.substring(k).trim();
				}
				continue;
			}
			if(temp.equalsIgnoreCase("connection.new")) {
				// A second connection.new before a close discards the unfinished block.
				jConnect = new JConnection();
				keyNewConnect = true;
				continue;
			}
			// A connection.close with no open block is ignored. An invalid block is logged and
			// dropped.
			if(temp.equalsIgnoreCase("connection.close") && keyNewConnect) {
				if(jConnect != null) {
					if(jConnect.isValid()) {
						connectList.add(jConnect);					
					} else {
						logDebug(log, "jConnect Object is not valid.");
					}
					jConnect = null;
				}
				keyNewConnect = false;
				continue;
			}
			if(temp.toLowerCase().startsWith("target") && keyNewConnect) {
				if(temp.indexOf("=") != -1) {
					int k = temp.indexOf("=") + 1;
					if(temp.length() > k) {
						if(jConnect != null) {
							jConnect.setTarget(temp.substring(k).trim());
						}
					}
				}
				continue;
			}
			if(temp.toLowerCase().startsWith("login")&& keyNewConnect) {
				if(temp.indexOf("=") != -1) {
					int k = temp.indexOf("=") + 1;
					if(temp.length() > k) {
						if(jConnect != null) {
							jConnect.setLogin(temp.substring(k).trim());
						}
					}
				}
				continue;
			}
			if(temp.toLowerCase().startsWith("password")&& keyNewConnect) {
				if(temp.indexOf("=") != -1) {
					int k = temp.indexOf("=") + 1;
					if(temp.length() > k) {
						if(jConnect != null) {
							jConnect.setPassword(temp.substring(k).trim());
						}
					}
				}
				continue;
			}
		}
	}
	logDebug(log,"Connection List Size = "+connectList.size());
	// With no valid connections, a single localhost connection is scanned. It gets the -Local
	// switch instead of credentials.
	if(connectList.size()==0) {
		jConnect = new JConnection();
		jConnect.setTarget("localhost");
		connectList.add(jConnect);
		log.info("local host connection");
	}
	Iterator iterJConnect = connectList.iterator();
	while(iterJConnect.hasNext()) {
		JConnection jConnectObj = (JConnection) iterJConnect.next();
		
		String password = jConnectObj.getPassword();
		// The password is replaced in the log line wherever it occurs.
		logDebug(log, password == null ? jConnectObj.toString() : jConnectObj.toString().replace(password, "xxxx"));
	
		//Check if the host specified is in fact a hostname and not an IP address
		try {
			// A missing target aborts the whole run. Rows already parsed for earlier connections
			// are dropped, because only the error message is returned.
			if (jConnectObj.getTarget() == null) {
				logDebug(log, "No hostname provided... please check connection parameters");
				
				Message[] message = logMessage("HCVHC0000E", new Object[] { COLLECTOR_NAME, "executeV2()",
				"No hostname provided... please check connection parameters" }, Priority.ERROR);
				logMethodExit(log, "executeV2()");
				return message;
			}
			else {
				// An IP literal aborts the whole run with an error. An unresolvable name only
				// reaches the catch below and is still scanned.
				if (!isHostname(jConnectObj.getTarget())) {
					logDebug(log, jConnectObj.getTarget() + " is not a valid hostname. Please specify only hostnames for connections, IP addresses are not allowed");
					Message[] message = logMessage("HCVHC0000E", new Object[] { COLLECTOR_NAME, "executeV2()",
						"The hostname '" + jConnectObj.getTarget() + "' provided in the config is not valid" } , Priority.ERROR);
					logMethodExit(log, "executeV2()");
					return message;
				}
			}
		} catch (UnknownHostException e) {
			logDebug(log, "Couldn't connect to hostname:" + jConnectObj.getTarget());
		}
		
		String quote = "";
		String protectedClientDir= CLIENT_DIR;
		// getShort returns the last output line of simplifier.bat, or an empty string if that
		// fails. The result becomes the base directory for the script path.
		protectedClientDir= getShort(CLIENT_DIR);
		
		String pathToPSscript = protectedClientDir + FILE_SEPARATOR + "scripts" + FILE_SEPARATOR + "SCM_scan_esxi.ps1";
		//the script path is quoted and run with the call operator
		String scriptCall = "& " + psQuote(pathToPSscript) + " ";
		
		//Build the command line as per connection parameters
		//but first, if the target server is localhost, do not provide the parameters for login password
		if (jConnectObj.getTarget().equalsIgnoreCase("localhost")) {
			// A localhost target gets no credentials on the command line.
			scriptCall += "-Local $true";
		} else {
			// Each value is wrapped by psQuote, so a login of O'Brien becomes 'O''Brien' and
			// cannot end the PowerShell string early.
			scriptCall += "-Server "+psQuote(jConnectObj.getTarget())+" -Login "+psQuote(jConnectObj.getLogin())+" -Password "+psQuote(jConnectObj.getPassword());
		}
		
		//Append the debug flag if debug mode is active
		if (log.isDebugEnabled()) {
			// The debug switch follows the log4j level, so the script's debug output appears only
			// when this logger is at debug.
			scriptCall += " -debug $true";
			log.info("powershell debug enabled");
		}
		
		// Masks the password in its quoted form, matching exactly how it appears in scriptCall.
		logDebug(log, password == null ? scriptCall : scriptCall.replace(psQuote(password), "'xxxx'"));
		
		// -EncodedCommand takes Base64 of UTF-16LE text. Base64 has no spaces or quotes, so the
		// command survives the whitespace split in runPowerShell and the cmd /c layer unchanged.
		String cmdPS = "-EncodedCommand " + Base64.getEncoder().encodeToString(scriptCall.getBytes(StandardCharsets.UTF_16LE));
		
		
		List outPS = null;
		try {
			// runPowerShell returns null on a non-zero exit code. Exceptions are only logged here,
			// which also leaves outPS null.
			outPS = runPowerShell(cmdPS);
		} catch (IOException e) {
			logDebug(log, "IOException");
			logDebug(log, e.getMessage());
			logDebug(log, e.toString() + " "
					+ e.getLocalizedMessage());
		} catch (InterruptedException e) {
			logDebug(log, "Interrupted exception");
			logDebug(log, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			logDebug(log, "Exception");
			logDebug(log, e.getMessage());
			logDebug(log, e.getClass().getCanonicalName());
		}
		// A failed script run returns at once with empty runs filled in, so connections later in
		// the list are not scanned.
		if(outPS==null) {
			formEmptyRunContext(returnMessages);
			logMethodExit(log, "executeV2()");
			logDebug(log, "?????????");
			log.info("powershell output is null");
			return returnMessages;
		}
		
		//Parse the generated outPS list
		Iterator iter=outPS.iterator();
		
		// Parser state: tableName and tableNum describe the open table, while row and numColumn
		// describe the open row and the next cell position.
		boolean newTable = false;
		boolean newRow = false;
		String tableName = "";
		int tableNum = -1;
		Object[] row = null;
		int numColumn = 0;
		
		try {
			boolean connectionIsNotSet=false;
			// After a CONNECTION_IS_NOT_SET line, the rest of this connection's output is skipped.
			while(iter.hasNext()&&!connectionIsNotSet) {
				String str = iter.next().toString().trim();
				
				if (!str.equals("")) {
					logDebug(log, str);
					
					// Adds a row to the first table with the target in column 1, an empty detected
					// value and "not connected" as the scan status. Every other column stays null.
					if (str.contains("CONNECTION_IS_NOT_SET")) {
						logDebug(log, "Coulnd't establish a connection to hostname=" + jConnectObj.getTarget());
						Object[] messageRow=new Object[getTables()[0].getColumns().size()];
						messageRow[1]=jConnectObj.getTarget();
						messageRow[2]="";
						messageRow[4]="not connected";
						returnMessages[0].getDataVector().addElement(messageRow);
						log.info("connection is not set");
						connectionIsNotSet=true;
						continue;
					}
						
					// "TABLE.NEW:NetworkSSH" sets tableName to "NetworkSSH". The table index is
					// resolved only at the next ROW.NEW.
					if(str.startsWith("TABLE.NEW")) {
						if((str.indexOf(":") != -1)&&(str.length() >str.indexOf(":"))) {
							tableName = str.substring(str.indexOf(":")+1).trim();
						}
						newTable = true;	
					}
					if(str.startsWith("ROW.NEW")&&newTable) {
						tableNum = getNumTableByName(tableName);
						logDebug(log,tableNum+"");
						// An unknown table name leaves newRow unset, so that table's cells and
						// ROW.CLOSE lines are ignored.
						if(tableNum == -1) {
							continue;
						}
						int numColumns = getTables()[tableNum].getColumns().size();
						logDebug(log, numColumns+"");
						row = new Object[numColumns];
						
						// Default value "false" for the last column of the first table
						if (tableName.equals(TABLE_NAMES[0]))
							row[TABLE_COLUMNS[0].length-1] = "false";

						// The first table's row starts with "false" in its last column, and
						// ROW.CLOSE may change it to "true".
						newRow = true;
					}
					// While a row is open, any line containing a colon is a cell. Its text after
					// the first colon fills the next column, so "name: host1" stores "host1" at
					// row[numColumn]. Extra cells overflow the row array, and the outer catch then
					// ends parsing for this connection.
					if(newRow&&newTable&& ((str.indexOf(":") != -1)&&(str.length() >str.indexOf(":")))&&(row != null) ) {
						String cell = str.substring(str.indexOf(":")+1).trim();
						
						//Check whether an error log table is already present
		            	boolean isErrorLog=true;
		            	// isErrorLog stays true only while no ERROR_LOG table exists among the
		            	// returned messages.
		            	for (int i=0; i<returnMessages.length; i++){
		            		if (returnMessages[i].getTable().equals("ERROR_LOG")){
		            			isErrorLog=false;
		            		}
		            	}
		                           
		            	//If the host IP is not retrieved, store an empty value
		            	if((isErrorLog)&&(tableNum==0)&&(numColumn==2)){
		            		// "System.Object[]" is how PowerShell stringifies an array, so it is
		            		// treated as a missing host IP and stored as empty.
		            		if((cell == null)||("".equals(cell))||("System.Object[]".equals(cell))) {
		            			logDebug(log, "Host ip is not retrieved");
		            			log.info("host ip is not retrieved");
		            			cell="";
		            		}
		            	}
		            	
		            	//If the host name is not retrieved, append an error message
		            	if((isErrorLog)&&(tableNum==0)&&(numColumn==1)){
		            		if((cell == null)||("".equals(cell))||("System.Object[]".equals(cell))) {
		            			
		            			// Grows returnMessages by one and appends an error. That ID is not
		            			// in the messages map, so its text is just "Host name is not
		            			// retrieved: ". The empty cell is still stored in the row.
		            			Message newMessage[] = new Message[returnMessages.length + 1];
		                        for (int r=0; r<returnMessages.length; r++){
									newMessage[r] = returnMessages[r];
								}
		                        newMessage[newMessage.length - 1] = logMessage("Host name is not retrieved", new Object[] {COLLECTOR_NAME, "executeV2()"}, Priority.ERROR)[0];
		                        returnMessages = newMessage;
		                        for(int r=0; r<returnMessages.length;r++){
		                        	log.debug("table "+returnMessages[r].getTable());
		                        }
		            		}
		            	}
		                    
						log.debug("cell =" + cell + ":");
						if(cell == null)
							cell="";
						
						row[numColumn] = cell;
						numColumn++;
					}
					// For the first table the flag becomes "true" when hostsInIntranet contains
					// row[1] as a substring. With hosts_in_intranet=hostA,hostB, a host name of
					// hostA sets it.
					if(str.startsWith("ROW.CLOSE")&&newRow) {
						//For the first table, set the last column to "true"
						//if the host name is part of the intranet
						if ((tableName.equals(TABLE_NAMES[0]))&& (row.length > 1)) {
							//row[1] is the host name
							if (hostsInIntranet.contains(row[1].toString()))
								row[TABLE_COLUMNS[0].length-1] = "true";
						}
						// The row is added to the table resolved at ROW.NEW, and the row state is
						// then reset for the next ROW.NEW.
						returnMessages[tableNum].getDataVector().addElement(row);
						newRow = false;
						numColumn = 0;
						row = null;
					}
					// Clears the table state, so cells arriving before the next TABLE.NEW cannot
					// start a row.
					if(str.startsWith("TABLE.CLOSE")&&newTable) {
						newTable = false;
						tableName = "";
						tableNum = -1;
					}
				}
			}
		} catch (Exception e) {
			// Any parsing exception ends only this connection's output. The outer loop continues
			// with the next connection.
			logDebug(log, e.toString() + " " +e.getLocalizedMessage());
		}
	}

			
	
	// Tables that got no rows from any connection receive one row of nulls before the results are
	// returned.
	formEmptyRunContext(returnMessages);
	logMethodExit(log, "executeV2()");
	return returnMessages;
}	
public List runPowerShell(String cmdPS) throws IOException, InterruptedException {

	// Sets the CurrentUser execution policy in a separate process that is not waited for, before
	// the script command is started.
	String execP = new String(
			"cmd /c powershell.exe  Set-ExecutionPolicy -Scope CurrentUser -ExecutionPolicy Unrestricted -Force");
	log.info("cmd /c powershell.exe  Set-ExecutionPolicy -Scope CurrentUser -ExecutionPolicy Unrestricted -Force");
	Runtime runtimeP = Runtime.getRuntime();
	Process procP = runtimeP.exec(execP);
	procP.getOutputStream().close();
	logDebug(log, "Execution policy was set");
	

	String cmd = new String("cmd /c powershell.exe " + cmdPS);
	
	// The command is split on whitespace, which is why cmdPS must be a single encoded token.
	StringTokenizer st = new StringTokenizer(cmd);

	String cmdarray[] = new String[st.countTokens()];
	for (int i = 0; st.hasMoreTokens(); i++)
		cmdarray[i] = st.nextToken();

	ProcessBuilder processBuilder = new ProcessBuilder(cmdarray);
	// stderr is merged into stdout, so error text arrives as output lines and one reader drains
	// the whole process.
	Process proc = processBuilder.redirectErrorStream(true).start();
	proc.getOutputStream().close();

	List outPS = new ArrayList();
	InputStream is = proc.getInputStream();
	InputStreamReader isr = new InputStreamReader(is);
	BufferedReader bufR = new BufferedReader(isr);
	String line = "";
	logDebug(log, "START READ PowerShell output");
	log.info("START READ PowerShell output");
	
	Object[] record = new Object[columns[0].size()];
	// Reading to end of stream before waitFor keeps the child from blocking on a full output pipe.
	while ((line = bufR.readLine()) != null) {
		outPS.add(line);
		logDebug(log, "PS_OUT::" + line);
		log.info("PS_OUT::" + line);
		
	}
	logDebug(log, "END READ PowerShell output");
	log.info("END READ PowerShell output");
	
	int exitCode = proc.waitFor();
	
	logDebug(log, "EXIT_CODE of PS=" + exitCode);
	log.info("exit_code of ps"+exitCode);
	// A non-zero exit code discards all the collected lines, and the caller then returns empty
	// runs.
	if (exitCode != 0) {
		logDebug(log,
				"The command wasn't executed correctly, the results would not be processed");
		return null;
	}
	
	
	bufR.close();
	isr.close();
	is.close();
		
	return outPS;
}
/**
 * Runs Get-ExecutionPolicy and keeps only the last output line. That line is compared exactly and
 * case-sensitively, so an output of "Restricted" matches only "Restricted".
 */
public boolean equalExecPolicy(String execPolicy) throws IOException{
	logDebug(log, "GettingExecutedPolicyLevel");
	log.info("GettingExecutedPolicyLevel");
	Runtime runtime = Runtime.getRuntime();
	String [] cmdGet = {  "cmd.exe", "/C", "powershell",  "-ExecutionPolicy Unrestricted",  "Get-ExecutionPolicy" }; 
	Process proc = runtime.exec(cmdGet);
	proc.getOutputStream().close();
	proc.getErrorStream().close();
	InputStream is = proc.getInputStream();
	InputStreamReader isr = new InputStreamReader(is);
	BufferedReader bufR = new BufferedReader(isr);
	String line = "";
	String usagePolicy = "";
	while ((line=bufR.readLine())!=null){
		usagePolicy = line;
	}
	logDebug(log, "UsagePolicy:"+usagePolicy);
	log.info("UsagePolicy:"+usagePolicy);
	boolean keySwPolicy = false;
	if (usagePolicy.equals(execPolicy)){
		keySwPolicy = true;
	}
	logDebug(log, "KeySwPolicy:"+keySwPolicy);
	log.info("KeySwPolicy:"+keySwPolicy);
	return keySwPolicy;
}


/**
 * This method forms an "empty" run context (executeV2() method failed) for
 * the output tables.
 * 
 * @param theMessages
 *            the run context messages
 */
protected Message[] formEmptyRunContext(Message[] theMessages) {
	// Fills tables in place and returns the same array. Only tables holding just their header get
	// one row of nulls.
	logMethodEntry(log, "formEmptyRunContext()");
	log.info("formEmptyRunContext()");
    Object[] row = null;
	// add an empty row to every table that has only its header
    CollectorV2.CollectorTable[] tables = getTables();
    for (int i=0; i<theMessages.length; i++) {
        if (theMessages[i].getDataVector().size() == 1) {
            row = new Object[tables[i].getColumns().size()];
            theMessages[i].getDataVector().add(row);
        }
    }
		
	logMethodExit(log, "formEmptyRunContext()");
	log.info("formEmptyRunContext()");
	return theMessages;
}

/**
 * Formats the pattern only when it contains "{". For HCVHC0010E with FILE_NAME, the result is
 * "HCVHC0010E: Parameter FILE_NAME cannot have more than one value." It logs through the base
 * class and log4j and returns a single error message.
 */
private Message[] logMessage(String aMessageID, Object[] theParams,
		Priority aPriority) {
	String msg = "";
	String text = "";
	if (messages.containsKey(aMessageID)) {
		text = msg = (String) messages.get(aMessageID);
		if (msg.indexOf("{") != -1) {
			text = MessageFormat.format(msg, theParams);
		}
	}
	super.logMessage(aMessageID, "com.ibm.jac.msg.CollectorMessages", msg,
			theParams);

	Message[] returnMessages = { errorMessage(aMessageID + ": " + text) };
	log.log(aPriority, aMessageID + " " + text);
	return returnMessages;
}
/**
 * Returns null when config_file was set, and also when nothing was supplied and nothing was found;
 * the caller treats a null config_file as not found. Otherwise it returns error messages.
 */
private Message[] getRightConfigFile(String tConfigFileValue) {

	try {
		boolean isMiddleWareName=true;
			
		// Prefixes are matched case-insensitively, so "$vault_dir\a.txt" becomes vaultDir +
		// "\a.txt".
		if(tConfigFileValue.toUpperCase().startsWith("$VAULT_DIR")){
			tConfigFileValue=vaultDir+tConfigFileValue.substring("$VAULT_DIR".length());
		}else if(tConfigFileValue.toUpperCase().startsWith("$CONFIG_DIR")){
			tConfigFileValue=configDir+tConfigFileValue.substring("$CONFIG_DIR".length());
		}
		
		
		if(!"".equals(tConfigFileValue) && tConfigFileValue!=null){//a supplied file or directory is used as it is
				config_file=getTXTorENC(tConfigFileValue,isMiddleWareName);            
		}else{//nothing supplied: look in the vault directory first, then in the collector's config directory
				config_file=getTXTorENC(vaultDir,isMiddleWareName);
				if(config_file==null){
					config_file=getTXTorENC(configDir,isMiddleWareName);
				}
		}
        
		// The legacy "config" name is tried only in configDir, and only when no value was
		// supplied.
		if(config_file==null && "".equals(tConfigFileValue)){
			isMiddleWareName=false;//makes getTXTorENC search for the legacy 'config' file name
			log.debug("executeV2()The default [new design] config file is not found. Searching 'config' file in the collector's config folder...");
			log.info("executeV2()The default [new design] config file is not found. Searching 'config' file in the collector's config folder...");
			config_file=getTXTorENC(configDir,isMiddleWareName);
		}
        
		if(config_file==null && !"".equals(tConfigFileValue)){
				Message [] messages = logMessage("HCVHC0000E", 
						new Object[] { COLLECTOR_NAME, "getRightConfigFile() - ", "The config file was not found from the default location, set the CONFIG FILE parameter and try again."}, 
						Priority.ERROR);
				return messages;
		}
	} catch (Exception e) {
		Message []messages=logMessage("HCVHC0000E", 
				new Object[] { COLLECTOR_NAME, "getRightConfigFile() - ", e.getMessage()}, 
				Priority.ERROR);
		logMethodExit(log, "getRightConfigFile() - ");
		return messages;
	}
	
	return null;
}
/**
 * Resolves in this order: the value as a file, as a file inside vaultDir, as a file inside
 * configDir, then as a directory holding <configName>.txt, then <configName>.enc. It returns null
 * when none of these exists.
 */
private File getTXTorENC(String iValue, boolean isMiddleWareName) {
	String configName = middleware_config_name;
	if(!isMiddleWareName){//the config name only matters when looking for the .txt/.enc file inside a directory
		configName=config_name;
	}
	if(new File(iValue).exists() && new File(iValue).isFile()) {//If iValue specifies a file by path directly, then use it
		return new File(iValue);
	} else if(new File(vaultDir + SYSTEM_FILE_SEPARATOR + iValue).exists() && new File(vaultDir + SYSTEM_FILE_SEPARATOR + iValue).isFile()) {//iValue is a file name inside the vault directory
		return new File(vaultDir + SYSTEM_FILE_SEPARATOR + iValue);
	} else if(new File(configDir + SYSTEM_FILE_SEPARATOR + iValue).exists() && new File(configDir + SYSTEM_FILE_SEPARATOR + iValue).isFile()) {//iValue is a file name inside the collector's config folder
		return new File(configDir + SYSTEM_FILE_SEPARATOR + iValue);

	} else if(new File(iValue + SYSTEM_FILE_SEPARATOR + configName + ".txt").exists()) {//iValue is a directory containing the .txt config file
		return new File(iValue + SYSTEM_FILE_SEPARATOR + configName +".txt");
	} else if(new File(iValue + SYSTEM_FILE_SEPARATOR + configName + ".enc").exists()) {//iValue is a directory containing the .enc config file
		return new File(iValue + SYSTEM_FILE_SEPARATOR + configName + ".enc");

	} else {
		return null;
	}
}


/**
 * Single-quotes a value for PowerShell, where single-quoted strings expand no variables.
 * PowerShell also treats the curly quote characters as single quotes, so each of them is doubled
 * along with the plain one.
 */
private static String psQuote(String value) {
	StringBuilder sb = new StringBuilder("'");
	for (int i = 0; i < value.length(); i++) {
		char c = value.charAt(i);
		sb.append(c);
		if (c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201A' || c == '\u201B') {
			sb.append(c);
		}
	}
	return sb.append('\'').toString();
}

/**
 * Runs simplifier.bat with SYSTEM_USR_DIR as its argument. It stops at the first trimmed output
 * line shorter than 5 characters and keeps the last line before that one. It returns an empty
 * string on error or when there is no output.
 */
private String getShort(String path) {
	String retPath = "";
	Runtime runtime = Runtime.getRuntime();
	String [] fpcmd = { SYSTEM_USR_DIR + SYSTEM_FILE_SEPARATOR + "scripts" + SYSTEM_FILE_SEPARATOR + COLLECTOR_NAME + SYSTEM_FILE_SEPARATOR + "simplifier.bat",  SYSTEM_USR_DIR }; 
		
	try {
	    Process proc = runtime.exec(fpcmd);
	    proc.getOutputStream().close();
		proc.getErrorStream().close();
		InputStream is = proc.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader bufR = new BufferedReader(isr);
		String line = "";
		String strIter = "";
		while ((line = bufR.readLine()) != null) { 
			strIter = line.trim();
			logDebug(log, strIter);
			//check this because sometimes code page translating is wrong and the string is encoded wrong
			if (strIter.length() < 5)
				break;
			else
				retPath = strIter;
		}
	} catch (Exception e) {
		logDebug(log, "Error converting to Short: " + e.getMessage());
		log.info("Error converting to Short: " + e.getMessage());
	}
	   	    
	logDebug(log, "SHORT: " + retPath); 
    	
	return retPath;
}


/**
 * Running both scans on one instance means executeV2 rebuilds returnMessages, so main keeps only
 * the file-based results.
 */
public static void main(String[] args) {
	
		ESXiV1 esxiCollector=new ESXiV1();
		log.info("starting main function....");
		esxiCollector.psExecuteV2();
		log.info("powershell connection and ps execution function....");
		esxiCollector.executeV2();
		log.info("execute v2 function finished successfully and message with table is produced");
	
	}

/**
 * These fields are shared by the methods below. executeV2 sets returnMessages and columns, and
 * fileContentReader fills columnValues for executeV2 to read.
 */
String[] headers=null;
Message[] returnMessages;
Vector[] columns;
List columnValues=null;

/**
 * Builds header-only tables, then reads files from scripts/<class name>/config/output. If that
 * folder cannot be listed, it returns the headers only.
 */
public Message[] executeV2() {
	Message[]ret=null;
    
    log = Logger.getLogger(ESXiV1.class);
    log.debug("test logger");
    log.info("test logger");
    
    logDebug(log, COLLECTOR_NAME + ". " + getReleaseNumber());
    printHostName();
    
    logMethodEntry(log, "executeV2()");
    log.info("executeV2()");
    
    logMethodEntry(log, "prepareReturnMessages()");
    log.info("executeV2()");
    
    // ###################################################################
    // #######  prepare the return messages with the table headers  #######
    // ###################################################################
    
    logMethodEntry(log, "prepareReturnMessages()");
    returnMessages = new Message[TABLE_NAMES.length];
    columns = new Vector[TABLE_NAMES.length];
    tables = getTables(); 
    for (int i = 0; i < TABLE_NAMES.length; i++) {
		returnMessages[i] = new Message(TABLE_NAMES[i]);
		columns[i] = tables[i].getColumns();
		headers = new String[columns[i].size()];
		for (int j = 0; j < columns[i].size(); j++) {
			headers[j] = ((CollectorV2.CollectorTable.Column) columns[i]
					.elementAt(j)).getName();
		}
		returnMessages[i].getDataVector().addElement(headers);
	}
    
    log = Logger.getLogger(ESXiV1.class);
    log.info("test logger");
    
    logDebug(log, COLLECTOR_NAME + ". " + getReleaseNumber());
    printHostName();
    
    logMethodEntry(log, "executeV2()");
    log.info("executev2 function....");
    
    String psOutputFolder=SYSTEM_USR_DIR + SYSTEM_FILE_SEPARATOR + "scripts" + SYSTEM_FILE_SEPARATOR + getClass().getName() +  SYSTEM_FILE_SEPARATOR + "config" + SYSTEM_FILE_SEPARATOR + "output" + SYSTEM_FILE_SEPARATOR;
    log.info("ps output folder path.... "+psOutputFolder);
try {
	 File filesInPsFolder = new File(psOutputFolder);
	 if (filesInPsFolder.list() == null) {
		 return returnMessages;
	 }
	 log.info("file creation with psoutput folder"+filesInPsFolder.list().length);
	 columnValues=new ArrayList();
	 if (filesInPsFolder.list().length>0){
		String[] fileContentNames= filesInPsFolder.list();
		log.info("file creation and its size:"+filesInPsFolder.list().length);
		
		log.info("loop starts...");
		// The i-th listed file fills table i, and the loop stops at the first name not starting
		// with "defr". File.list gives no guaranteed order.
		for(int i=0;i<filesInPsFolder.list().length;i++){
		log.info("table:"+i);
	
		File fileContentName= new File(psOutputFolder+fileContentNames[i]);
		if(!fileContentNames[i].startsWith("defr")){
			break;
		}
		columnValues.clear();
		// fileContentReader refills columnValues from the last line that matches this host.
		ret =fileContentReader(i,fileContentName);
		log.info("read the files successfully");
		List outPS = new ArrayList();
		outPS.add(ret);
		int psTempSize=0;
		// The record is six columns wide, and at most five values are copied into it with NUL
		// characters removed. Fields "a","b\0","c" give ["a","b","c",null,null,null].
		Object[] record = new Object[columns[1].size()];
		// copy the first five column values, without NUL characters
		while(psTempSize < columnValues.size()){
			boolean check=columnValues.get(psTempSize).toString().contains("\0");
			if(check){
				record[psTempSize] = columnValues.get(psTempSize).toString().replaceAll("\0","");
			}
			else{
				record[psTempSize] = columnValues.get(psTempSize).toString();
			}
			log.debug("output ps record values"+ record[psTempSize]);
			if(++psTempSize>4){
				
				break;
			}
			
		}
		returnMessages[i].getDataVector().addElement(record);
		log.info("table filled:"+i);
		}
	 }	 
	}   catch (IOException e) {
		log.debug("exception:"+e);

	}
return returnMessages;		
}

//Iterate through the contents of the file, and read values of each column
private Message[] fileContentReader(int tableIndex,File fileContentName) throws IOException{
	BufferedReader br = new BufferedReader(new FileReader(fileContentName));
	String st;
	log.debug("reading filecontent through buffer reader");
	
	
	while((st = br.readLine()) != null) {
		//Strip off leading and trailing spaces
		st=st.trim();
		//Read only the non-empty lines which belong to the testing server which is being scanned
		if(st.isEmpty() || st.length() < 60 || !st.substring(2,60).replaceAll("\0","").equals(TESTING_SERVER_NAME))
			continue;
		//re-initiate the output list of column values for every matching line
		columnValues.clear();
		
		System.out.println("contents"+st);
		log.debug("contents"+st);
		//Remove every whitespace character in the string
		st = st.replaceAll("\\s","");
		log.debug("replacing white spaces");
		String[] fields = st.split(",");
		String[] fieldValues=new String[30];
		String[] cols=new String[10];
		for(int x=0;x<fields.length;x++){
		cols =st.split(",");
		fieldValues[x]= cols[x];
		
		columnValues.add(fieldValues[x]);
		columns[x] = tables[x].getColumns();
		
		}
		columns[tableIndex] = tables[tableIndex].getColumns();
	}
			
	return returnMessages;
}

/**
 * Holds one config connection block. The setters trim their input, so values read back carry no
 * surrounding whitespace.
 */
private class JConnection {
	private String target = null;
	private String login = null;
	private String password = null;

	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target.trim();
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login.trim();
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password.trim();
	}
	public JConnection() {
		super();
	}
	/**
	 * A blank target is invalid. For a non-localhost target, login and password must also be
	 * non-null and non-blank, while a localhost target needs no credentials.
	 */
	public boolean isValid() {
	  if(target == null) return false;
	  if(target.trim().equals("")) return false;
	  if(!target.equalsIgnoreCase("localhost")) {
		  if(login == null) return false;
		  if(login.trim().equals("")) return false;
		  if(password == null) return false;
		  if(!target.equalsIgnoreCase("localhost")) {
			  if(password.trim().equals("")) return false;
		  }
	  }
	  return true;
	}
	/**
	 * Includes the password in its output. psExecuteV2 masks the password before it logs this
	 * string.
	 */
	public String toString() {
		return "JConnection : "+target+"::"+login+"::"+password;
	}
}

}

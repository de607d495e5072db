package com.ibm.jac;

import com.ibm.scm.common.RandomAccessByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
* SCMMessage - Handles the building and parsing of SCMPackets.
*/
public class SCMMessage {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static final String revision = " @(#)06  1.4  src/java/com/ibm/jac/SCMMessage.java, hc, scm5112, 080212a  1/14/08  09:53:16 ";

	public static final String SCMMSG = "scmmsg";

	public static final String PING = "ping";

	public static final String WHOAMI = "whoami";

	public static final String SETID = "setid";

	public static final String COLLECTORINSTANCES = "collectorinstances";

	public static final String GETCOLLECTOR = "getcollector";

	public static final String MESSAGES = "messages";

	public static final String MESSAGE = "message";

	public static final String CLOSE = "close";

	public static final String STARTPULL = "startpull";

	public static final String RESET = "reset";

	public static final String QUIT = "quit";

	public static final String PINGREQUEST = "pingrequest";

	public static final String RUNNOW = "runnow";

	public static final String IMMEDIATEEXECUTE = "immediateexecute";

	public static final String STATUS = "status";

	public static final String SCHEDULE = "schedule";

	public static final String PARAMETER = "parameter";

	public static final String COLLECTORCODE = "collectorcode";

	public static final String FILE = "file";

	public static final String SECINFO = "secinfo";

	public static final String GETUPDATEMANIFEST = "getupdatemanifest";

	public static final String UPDATEMANIFEST = "updatemanifest";

	public static final String GETUPDATEJAR = "getupdatejar";

	public static final String UPDATEJAR = "updatejar";

	public static final String PINGREPLY = "pingreply";

	public static final String SENDOSINFO = "sendosinfo";

	public static final String GETCOLLECTORCONFIG = "getcollectorconfig";

	public static final String COLLECTORCONFIG = "collectorconfig";

	public static final String BINARYFILEHEADER = "binaryfileheader";

	public static final String SUSPEND = "suspend";

	public static final String RESUME = "resume";
	
	public static final String TESTSERVERCONNECTION = "TestServerConnection";

	public static final String VALUE = "value";

	public static final String FINGERPRINT = "fingerprint";

	public static final String COLLECTORNAME = "collectorname";

	public static final String COLLECTORINSTANCE = "collectorinstance";

	public static final String PROVIDERS = "providers";

	public static final String AUTHORIZERS = "authorizers";

	public static final String RESUMETIME = "resumetime";

	// These values are used for schedules.
	public static final String MOY = "moy";

	public static final String DOM = "dom";

	public static final String DOW = "dow";

	public static final String HOD = "hod";

	public static final String MOH = "moh";

	public static final String CLIENTID = "clientid";

	public static final String ALIAS = "alias";

	public static final String DHCP = "dhcp";

	public static final String COLLECTORID = "collectorid";
	
	public static final String INSTANCEID = "instanceid";
	
	public static final String COLLECTORVERSION = "collectorversion";
	
	public static final String COLLECTORCLASSNAME = "collectorclassname";

	public static final String NAME = "name";

	public static final String RELEASE = "release";

	public static final String FP = "fp";

	public static final String CLIENTVERSION = "clientversion";

	public static final String PRIORITY = "priority";

	public static final String ZIP = "zip";

	public static final String TABLENAME = "tablename";

	public static final String FILENAME = "filename";

	public static final String EXECUTABLE = "executable";

	public static final String RANDOM = "random";

	public static final String STATUSCODE = "code";

	public static final String REPLYCODE = "replycode";

	public static final String THRESHOLD = "threshold";

	public static final String VERSION = "version";

	public static final String OSNAME = "osname";

	public static final String OSVERSION = "osversion";

	public static final String OSARCH = "osarch";

	public static final String BINARY = "binary";
	
	public static final String LENGTH = "length";
	
	public static final String POLICY_ID = "policyid";
	
	public static final String TIME = "time";

	public static final String PINGREPLY_OK = "synched";

	public static final String PINGREPLY_DESYNCHED = "desynched";

	public static final String PINGREPLY_SUSPENDED = "suspended";

	public static final String PINGREPLY_NOSERVERCONNECTION = "NoServerConnection";

	public static final String CODE_OK = "ok";

	public static final String CODE_INVALID_ID = "invalid id";

	public static final String CODE_NOT_REGISTERED = "not registered";

	public static final String CODE_ERROR = "error";

	public static final String CODE_BUSY = "busy";

	public static final char S_ACTIVE = 'x';

	public static final char S_INACTIVE = '-';

	/**
	 * Builds the SCMPacket message for a ping.
	 * 
	 * @return The SCMPacket for a ping.
	 */
	public static SCMPacket buildPing(int clientId, String fp,
			String alias, boolean dhcp) {
		SCMPacket packet = new SCMPacket(PING);
		packet.addAttribute(CLIENTID, clientId);
		if (fp != null)
			packet.addAttribute(FP, fp);
		if (alias != null)
			packet.addAttribute(ALIAS, alias);
		if (dhcp == true)
			packet.addAttribute(DHCP, dhcp);
		return packet;
	}
	
	/**
	 * Builds the SCMPacket message for the TestServerConnection.
	 * 
	 * @return The SCMPacket for the TestServerConnection message.
	 */
	public static SCMPacket buildTestServerConnection(int clientId) {
		SCMPacket packet = new SCMPacket(TESTSERVERCONNECTION);
		packet.addAttribute(CLIENTID, clientId);
		return packet;
	}
	
	/**
	 * Builds an SCMPacket message that is sent when the agent starts up. The 
     * whoami message is sent to determine if the agent is in the database.
	 * 
	 * @return The SCMPacket for the whoami message.
	 */
	public static SCMPacket buildWhoAmI(String fp) {
		SCMPacket packet = new SCMPacket(WHOAMI);
		if (fp != null) {
		    packet.addAttribute(FP, fp);
		}
		return packet;
	}

	/**
	 * Builds an SCMPacket to set the client id.
	 * 
	 * @param id
	 *            The clientId to send back.
	 * @return The SCMPacket for the setid message.
	 */
	public static SCMPacket buildSetId(int id) {
		SCMPacket packet = new SCMPacket(SETID);
		packet.addAttribute(CLIENTID, id);
		return packet;
	}

	public static SCMPacket buildGetCollectorConfig(int clientID,
			String fingerprint) {
		SCMPacket packet = new SCMPacket(GETCOLLECTORCONFIG);
		packet.addAttribute(CLIENTID, clientID);
		packet.addAttribute(FP, fingerprint);
		return packet;
	}

	public static SCMPacket buildCollectorConfig(SAMCollectorSecInfo info,
			HashSet instances) {
		SCMPacket packet = new SCMPacket(COLLECTORCONFIG);
		packet.addSubpacket(buildSecInfo(info));
		packet.addSubpacket(buildCollectorInstances(instances));
		return packet;
	}

	/**
	 * buildSecInfo - Builds the security information section of a collector
	 * config message.
	 * 
	 * @param info
	 *            The SAMCollectorSecInfo object to create the packet from.
	 * @return The SCMPacket for the supplied SAMCollectorSecInfo object.
	 */
	public static final SCMPacket buildSecInfo(SAMCollectorSecInfo info) {
		SCMPacket packet = new SCMPacket(SECINFO);
		SCMPacket provsPacket = new SCMPacket(PROVIDERS);
		provsPacket.addAttribute(THRESHOLD, info.getProviderThreshold());
		Iterator i = info.getProviders().iterator();
		while (i.hasNext())
			provsPacket.addSubpacket(new SCMPacket(FINGERPRINT,
					(String) i.next()));
		packet.addSubpacket(provsPacket);
		SCMPacket authsPacket = new SCMPacket(AUTHORIZERS);
		authsPacket.addAttribute(THRESHOLD, info.getAuthorizerThreshold());
		Iterator authIterator = info.getAuthorizers().iterator();
		while (authIterator.hasNext())
			authsPacket.addSubpacket(new SCMPacket(FINGERPRINT,
					(String) authIterator.next()));
		packet.addSubpacket(authsPacket);
		return packet;
	}

	public static SCMPacket buildCollectorInstances(HashSet instances) {
		SCMPacket packet = new SCMPacket(COLLECTORINSTANCES);
		if (instances != null) {
			Iterator i = instances.iterator();
			while (i.hasNext()) {
				packet.addSubpacket(buildCollectorInstance((CollectorInstance)i.next()));
			}
		}
		return packet;
	}

	public static SCMPacket buildCollectorInstance(
			AbstractCollectorInstance instance) {
		SCMPacket instancePacket = new SCMPacket(COLLECTORINSTANCE);

		instancePacket.addAttribute(COLLECTORID, instance.getCollectorID()
				.intValue());
		instancePacket.addAttribute(COLLECTORVERSION, instance
				.getCollectorReleaseNumber().intValue());
		instancePacket.addAttribute(COLLECTORCLASSNAME, instance
				.getCollectorClassName());
		instancePacket.addAttribute(NAME, instance.getName());
		instancePacket.addAttribute(INSTANCEID, instance.getInstanceID()
				.intValue());
		Integer polId = instance.getPolicyID();
		if ( polId != null && polId.intValue() > 0 ) {
			instancePacket.addAttribute(POLICY_ID, polId.intValue());
		}

		SCMPacket schedDetails = new SCMPacket(SCHEDULE);

		schedDetails.addSubpacket(writeArray(instance.getMOYArray(), MOY));
		schedDetails.addSubpacket(writeArray(instance.getDOMArray(), DOM));
		schedDetails.addSubpacket(writeArray(instance.getDOWArray(), DOW));
		schedDetails.addSubpacket(writeArray(instance.getHODArray(), HOD));
		schedDetails.addSubpacket(writeArray(instance.getMOHArray(), MOH));

		instancePacket.addSubpacket(schedDetails);

		Hashtable params = instance.getParameters();
		if (params != null) {
			Iterator j = params.keySet().iterator();
			while (j.hasNext()) {
				String paramName = (String) j.next();
				Vector values = (Vector) params.get(paramName);
				SCMPacket paramPacket = new SCMPacket(PARAMETER);
				paramPacket.addAttribute(NAME, paramName);
				if (values != null) {
					Iterator k = values.iterator();
					while (k.hasNext()) {
						String value = (String) k.next();
						boolean isBinary = false;
						if (value.indexOf('<') != -1 || value.indexOf('>') != -1) {
							isBinary = true;
							value = Base64.encode(value.getBytes());
						}
						SCMPacket valuePacket = new SCMPacket(VALUE,
								value);
						if ( isBinary ) {
							valuePacket.addAttribute(BINARY, isBinary);
						}
						paramPacket.addSubpacket(valuePacket);
					}
				}
				instancePacket.addSubpacket(paramPacket);

			}
		}

		return instancePacket;
	}

	/**
	 * buildGetCollector - Builds the SCMPacket for a get collector message.
	 * 
	 * @param clientId
	 *            The ID of the client.
	 * @param fp
	 *            The fingerprint of the client.
	 * @param collectorId
	 *            The ID of the collector to get.
	 * @return The SCMPacket for the getcollector message.
	 *  
	 */
	public static SCMPacket buildGetCollector(int clientId, String fp,
			int collectorId) {
		SCMPacket packet = new SCMPacket(GETCOLLECTOR);
		packet.addAttribute(CLIENTID, clientId);
		packet.addAttribute(FP, fp);
		packet.addAttribute(COLLECTORID, collectorId);
		return packet;
	}

	/**
	 * Builds a binary get collector message.
	 */
	public static SCMPacket buildGetCollectorBinary(int clientId, String fp,
			int collectorId) {
		SCMPacket packet = new SCMPacket(GETCOLLECTOR);
		packet.addAttribute(CLIENTID, clientId);
		packet.addAttribute(FP, fp);
		packet.addAttribute(COLLECTORID, collectorId);
		packet.addAttribute(BINARY, true);
		return packet;
	}

	/**
	 * buildCollectorCode - Builds the SCMPacket from the supplied
	 * JACFile.
	 * 
	 * @param code
	 *            The JACFile to create the collector code message with.
	 * @return The SCMPacket for the supplied JACFile.
	 *  
	 */
	public static SCMPacket buildCollectorCode(int collectorId, JACFile code) {
		SCMPacket packet = new SCMPacket(COLLECTORCODE);
		packet.addAttribute(COLLECTORID, collectorId);
		SCMPacket codePacket = new SCMPacket(FILE);
		codePacket.addAttribute(FILENAME, code.getName());
		codePacket.addAttribute(EXECUTABLE, code.isExecutable());
		codePacket.setBody(Base64.encode(code.getData()));
		packet.addSubpacket(codePacket);
		return packet;
	}

	public static SCMPacket buildCollectorCodeBinary(int collectorId,
			JACFile code) {
		SCMPacket packet = new SCMPacket(COLLECTORCODE);
		packet.addAttribute(COLLECTORID, collectorId);
		SCMPacket codePacket = new SCMPacket(FILE);
		codePacket.addAttribute(FILENAME, code.getName());
		codePacket.addAttribute(EXECUTABLE, code.isExecutable());
		codePacket.setBody(Base64.encode(code.getData()));
		packet.addSubpacket(codePacket);
		return packet;
	}

	/**
	 * buildMessages - Builds the messages SCMPacket from the Message[].
	 * 
	 * @param clientId
	 *            The ID of the client.
	 * @param fp
	 *            The fingerprint of the client.
	 * @param msgs
	 *            The collection of messages to send.
	 * @param p_zip
	 *            Should the data in the message be zipped.
	 * @return The SCMPacket for the supplied message.
	 * @throws IOException
	 *  
	 */
	public static final SCMPacket buildMessages(int clientId, String fp,
			Message[] msgs, boolean p_zip) throws IOException {
		SCMPacket packet = new SCMPacket(MESSAGES);
		packet.addAttribute(CLIENTID, clientId);
		packet.addAttribute(FP, fp);
		for (int i = 0; i < msgs.length; i++)
			packet.addSubpacket(buildMessage(clientId, fp, msgs[i], p_zip));
		return packet;
	}

	/**
	 * Builds a packet containing a list of subpackets.
	 */
	public static final SCMPacket buildMessages(int clientId, String fp,
			ArrayList messagePackets) {
		SCMPacket packet = new SCMPacket(MESSAGES);
		packet.addAttribute(CLIENTID, clientId);
		packet.addAttribute(FP, fp);
		Iterator i = messagePackets.iterator();
		while ( i.hasNext() ) {
			SCMPacket subPacket = (SCMPacket)i.next();
			packet.addSubpacket(subPacket);
		}
		return packet;
	}

	/**
	 * buildMessage - Builds the SCMPacket for the supplied Message.
	 * 
	 * @param clientId
	 *            The ID of the client.
	 * @param fp
	 *            The fingerprint of the client.
	 * @param msg
	 *            The Message to create the SCMPacket for.
	 * @param p_zip
	 *            Should the data be zipped.
	 * @return The SCMPacket for the supplied Message.
	 * @throws IOException
	 *  
	 */
	public static final SCMPacket buildMessage(int clientId, String fp,
			Message msg, boolean p_zip) throws IOException {
		SCMPacket packet = new SCMPacket(MESSAGE);
		packet.addAttribute(CLIENTID, clientId);
		packet.addAttribute(ALIAS, msg.getAlias());
		packet.addAttribute(FP, fp);
		packet.addAttribute(ZIP, p_zip + "");
		packet.addAttribute(PRIORITY, msg.getPriority());
		packet.addAttribute(TABLENAME, msg.getTable());
		packet.addAttribute(INSTANCEID, msg.getCollectorInstanceId().toString());
		
		RandomAccessByteArrayOutputStream rabaos = new RandomAccessByteArrayOutputStream();
		ObjectOutputStream oos = null;
		if (p_zip) {
			GZIPOutputStream zos = new GZIPOutputStream(rabaos);
			oos = new ObjectOutputStream(zos);
		} else {
			oos = new ObjectOutputStream(rabaos);
		}

		oos.writeObject(msg.getDataVector());
		oos.flush();
		oos.close();
		rabaos.close();
		packet.setBody(Base64.encode(rabaos));
		oos = null;
		rabaos = null;
		return packet;
	}

	public static final SCMPacket buildClose(int clientId, String fp) {
		SCMPacket packet = new SCMPacket(CLOSE);
		packet.addAttribute(CLIENTID, clientId);
		packet.addAttribute(FP, fp);
		return packet;
	}

	public static final SCMPacket buildStartPull() {
		SCMPacket packet = new SCMPacket(STARTPULL);
		return packet;
	}

	public static final SCMPacket buildReset() {
		SCMPacket packet = new SCMPacket(RESET);
		return packet;
	}

	public static final SCMPacket buildQuit() {
		SCMPacket packet = new SCMPacket(QUIT);
		return packet;
	}

	public static final SCMPacket buildImmediateExecute(Integer instanceID) {
		SCMPacket packet = new SCMPacket(IMMEDIATEEXECUTE);
		packet.addSubpacket( new SCMPacket(COLLECTORINSTANCE, instanceID.toString()));
		return packet;
	}
	
	public static final SCMPacket buildRunCollectorNow( Integer[] instanceIDs ) {
		SCMPacket packet = new SCMPacket(RUNNOW);
		for(int i=0;i<instanceIDs.length;i++) {
			SCMPacket subpacket = new SCMPacket( COLLECTORINSTANCE, instanceIDs[i].toString() );
			packet.addSubpacket( subpacket );
		}
		return packet;
	}

	public static SCMPacket buildSendOSInfo(int clientID, String fingerprint,
			String clientVersion) {
		SCMPacket packet = new SCMPacket(SENDOSINFO);
		packet.addAttribute(CLIENTID, clientID);
		packet.addAttribute(FP, fingerprint);
		packet.addAttribute(CLIENTVERSION, clientVersion);
		packet.addAttribute(OSARCH, System.getProperty("os.arch"));
		packet.addAttribute(OSNAME, System.getProperty("os.name"));
		packet.addAttribute(OSVERSION, System.getProperty("os.version"));
		return packet;
	}

	public static final ArrayList parseRunCollectorNow( SCMPacket runNowPacket ) {
		ArrayList instances = runNowPacket.getSubpackets( COLLECTORINSTANCE );
		ArrayList instanceIDs = new ArrayList( instances.size() );
		
		Iterator i = instances.iterator();
		while ( i.hasNext() ) {
			SCMPacket instancePacket = (SCMPacket)i.next();
			instanceIDs.add(new Integer(instancePacket.getBody()));
		}
		
		return instanceIDs;
	}
	
	public static final SCMPacket buildRequestPing() {
		SCMPacket packet = new SCMPacket(PINGREQUEST);
		return packet;
	}

	public static final SCMPacket buildPingReply(String replycode) {
		SCMPacket packet = new SCMPacket(PINGREPLY);
		packet.addAttribute(REPLYCODE, replycode);
		return packet;
	}

	public static final SCMPacket buildPingReply(String replycode, int clientId) {
		SCMPacket packet = new SCMPacket(PINGREPLY);
		packet.addAttribute(REPLYCODE, replycode);
		packet.addSubpacket(buildSetId(clientId));
		return packet;
	}

	public static final SCMPacket buildStatusMessage(String status) {
		return buildStatusMessage(status, null);
	}

	public static final SCMPacket buildStatusMessage(String status, String msg) {
		SCMPacket packet = new SCMPacket(STATUS);
		packet.addAttribute(STATUSCODE, status);
		if (msg != null)
			packet.setBody(msg);
		return packet;
	}

	public static String getStatusMessageCode(SCMPacket statusPacket) {
		return statusPacket.getAttribute(STATUSCODE);
	}

	public static String getStatusMessageMessage(SCMPacket statusPacket) {
		return statusPacket.getBody();
	}

	/**
	 * buildGetUpdateManifest - Builds the SCMPacket for the getupdatemanifest
	 * message.
	 * 
	 * @param clientId
	 *            The ID being used by the client.
	 * @return The built packet.
	 *  
	 */
	public static final SCMPacket buildGetUpdateManifest(int clientId) {
		SCMPacket packet = new SCMPacket(GETUPDATEMANIFEST);
		packet.addAttribute(CLIENTID, clientId);
		return packet;
	}

	/**
	 * buildUpdateManifest - Builds the SCMPacket from the supplied manifestBytes.
	 * The bytes are base64 encoded as the body of the message.
	 * 
	 * @param manifestBytes
	 *            The bytes to send.
	 * @return The packet containing the bytes.
	 *  
	 */
	public static final SCMPacket buildUpdateManifest(byte[] manifestBytes) {
		SCMPacket packet = new SCMPacket(UPDATEMANIFEST);
		packet.setBody(Base64.encode(manifestBytes));
		return packet;
	}

	/**
	 * buildGetUpdateJAR - Builds the SCMPacket for the getupdatejar message.
	 * 
	 * @param clientId
	 *            The ID being used by the client.
	 * @return The built packet.
	 *  
	 */
	public static final SCMPacket buildGetUpdateJAR(int clientId) {
		SCMPacket packet = new SCMPacket(GETUPDATEJAR);
		packet.addAttribute(CLIENTID, clientId);
		return packet;
	}

	/**
	 * buildGetUpdateJARBinary - Builds the SCMPacket for the getupdatejar message.
	 */
	public static final SCMPacket buildGetUpdateJARBinary(int clientId) {
		SCMPacket packet = new SCMPacket(GETUPDATEJAR);
		packet.addAttribute(CLIENTID, clientId);
		packet.addAttribute(BINARY, true);
		return packet;
	}

	/**
	 * buildUpdateJAR - Builds the SCMPacket from the supplied bytes. The bytes 
     * are base64 encoded as the body of the message.
	 * 
	 * @param updateBytes
	 *            The bytes to send.
	 * @return The built packet.
	 *  
	 */
	public static final SCMPacket buildUpdateJAR(byte[] updateBytes) {
		SCMPacket packet = new SCMPacket(UPDATEJAR);
		packet.setBody(Base64.encode(updateBytes));
		return packet;
	}

	/**
	 * buildBinaryFileHeader - Builds a binary file header message.
	 * 
	 * @param length
	 *            The length of the file to be sent.
	 * @return The correctly constructed packet.
	 *  
	 */
	public static final SCMPacket buildBinaryFileHeader(long length) {
		SCMPacket packet = new SCMPacket(BINARYFILEHEADER);
		packet.addAttribute(LENGTH, "" + length);
		return packet;
	}

	/**
	 * buildBinaryFileHeader - Builds a binary file header message.
	 * 
	 * @param file
	 *            The JACFile to create the header from.
	 * @return The correctly constructed packet.
	 *  
	 */
	public static final SCMPacket buildBinaryFileHeader(JACFile file) {
		SCMPacket packet = new SCMPacket(BINARYFILEHEADER);
		packet.addAttribute(LENGTH, "" + file.getData().length);
		packet.addAttribute(NAME, file.getName());
		packet.addAttribute(EXECUTABLE, file.isExecutable());
		return packet;
	}

	public static final SCMPacket buildSuspend(Long until) {
		SCMPacket packet = new SCMPacket(SUSPEND);
		if (until != null && until.longValue() > 0) {
			SCMPacket subPacket = new SCMPacket(RESUMETIME);
			subPacket.addAttribute(TIME, until.longValue());
			packet.addSubpacket(subPacket);
		}
		return packet;
	}

	public static final Long parseSuspend(SCMPacket packet) {
		Long resumeTime = null;
		SCMPacket resumeTimePacket = packet.getSubpacket(RESUMETIME);
		if (resumeTimePacket != null) {
			String time = resumeTimePacket.getAttribute(TIME);
			resumeTime = new Long(time);
		}
		return resumeTime;
	}

	public static final SCMPacket buildResume() {
		SCMPacket packet = new SCMPacket(RESUME);
		return packet;
	}

	/**
	 * parseCollectorInstances - Parses a collectorinstances SCMPacket into
	 * CollectorInstance instances.
	 * 
	 * @param packet The collectorinstances packet to parse.
	 * @return The parsed CollectorInstances.
	 */
	public static final ArrayList parseCollectorInstances(SCMPacket packet) {
		ArrayList instances = new ArrayList();
		ArrayList instanceList = packet.getSubpackets(COLLECTORINSTANCE);
		if (instanceList != null) {
			Iterator i = instanceList.iterator();
			while (i.hasNext()) {
				SCMPacket instancePacket = (SCMPacket)i.next();

				String collectorID = instancePacket.getAttribute(COLLECTORID);
				String collectorVersion = instancePacket
						.getAttribute(COLLECTORVERSION);
				String collectorClassName = instancePacket
						.getAttribute(COLLECTORCLASSNAME);
				String instanceName = instancePacket.getAttribute(NAME);
				String instanceID = instancePacket.getAttribute(INSTANCEID);
				String polId = instancePacket.getAttribute(POLICY_ID);

				// Get the schedule information.
				SCMPacket schedPacket = instancePacket.getSubpacket(SCHEDULE);
				boolean[] moy = readArray(schedPacket.getSubpacket(MOY));
				boolean[] dom = readArray(schedPacket.getSubpacket(DOM));
				boolean[] dow = readArray(schedPacket.getSubpacket(DOW));
				boolean[] hod = readArray(schedPacket.getSubpacket(HOD));
				boolean[] moh = readArray(schedPacket.getSubpacket(MOH));

				// Get the parameters
				ArrayList paramPackets = instancePacket
						.getSubpackets(PARAMETER);
				Hashtable params = new Hashtable();
				// Wouldn't matter if this was null since we just don't do
				// anything later.
				if (paramPackets != null) {
					Iterator j = paramPackets.iterator();
					while (j.hasNext()) {
						SCMPacket paramPacket = (SCMPacket)j.next();
						String paramName = paramPacket.getAttribute(NAME);
						ArrayList paramValues = paramPacket
								.getSubpackets(VALUE);
						Vector values = new Vector();
						// Wouldn't matter if this was null since we just don't
						// do
						// anything later.
						if (paramValues != null) {
							Iterator k = paramValues.iterator();
							while (k.hasNext()) {
								SCMPacket valuePacket = (SCMPacket)k.next();
								String value = valuePacket.getBody();
								String isBinary = valuePacket.getAttribute(BINARY);
								if ( Boolean.valueOf(isBinary).booleanValue() == true ) {
									value = new String(Base64.decode(value));
								}
								values.add(value);
							}
						}
						params.put(paramName, values);
					}
				}

				CollectorInstance instance = new CollectorInstance();
				instance.setCollectorID(new Integer(collectorID));
				instance.setCollectorReleaseNumber(new Integer(collectorVersion));
				instance.setCollectorClassName(collectorClassName);
				instance.setInstanceID(new Integer(instanceID));
				if ( polId != null ) {
					instance.setPolicyID(new Integer(polId));
				}
				instance.setName(instanceName);
				instance.setParameters(params);
				JACSchedule sched = new JACSchedule();
				if (moy != null)
					sched.setMOY(moy);
				if (dom != null)
					sched.setDOM(dom);
				if (dow != null)
					sched.setDOW(dow);
				if (hod != null)
					sched.setHOD(hod);
				if (moh != null)
					sched.setMOH(moh);
				instance.setSchedule(sched);
				instances.add(instance);
			}
		}
		return instances;
	}

	/**
	 * parseMessages - Parses a messages SCMPacket into Message[].
	 * 
	 * @param messagesPacket
	 *            The messages packet to parse.
	 * @return The parsed messages.
	 * @throws OptionalDataException
	 * @throws ClassNotFoundException
	 * @throws IOException
	 *  
	 */
	public static final Message[] parseMessages(SCMPacket messagesPacket)
			throws OptionalDataException, ClassNotFoundException, IOException {
		ArrayList messagePackets = messagesPacket.getSubpackets(MESSAGE);
		Message[] messages = new Message[messagePackets.size()];
		int j = 0;
		Iterator i = messagePackets.iterator();
		while ( i.hasNext() ) {
			messages[j] = parseMessage((SCMPacket)i.next());
			j++;
		}
		return messages;
	}

	/**
	 * parseMessage - Parses a message SCMPacket into a Message.
	 * 
	 * @param packet
	 *            The message packet to parse.
	 * @return The parsed message.
	 * @throws OptionalDataException
	 * @throws ClassNotFoundException
	 * @throws IOException
	 *  
	 */
	public static final Message parseMessage(SCMPacket packet)
			throws OptionalDataException, ClassNotFoundException, IOException {
		String clientString = packet.getAttribute(CLIENTID);
		String tableName = packet.getAttribute(TABLENAME);
		String priority = packet.getAttribute(PRIORITY);
		String zip = packet.getAttribute(ZIP);
		Integer instanceID = new Integer(packet.getAttribute(INSTANCEID));
		String alias = packet.getAttribute(ALIAS);
		Message msg = new Message(new Integer(clientString), tableName);
		if ( alias != null ) {
			msg.setAlias(alias);
		}
		msg.setPriority(Integer.parseInt(priority));
		msg.setCollectorInstanceId(instanceID);
		String body = packet.getBody();
		if (body != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(Base64
					.decode(body));
			ObjectInputStream ois = null;
			if (zip != null && Boolean.valueOf(zip.trim()).booleanValue()) {
				GZIPInputStream zis = new GZIPInputStream(bais);
				ois = newDataInputStream(zis);
			} else {
				ois = newDataInputStream(bais);
			}
			msg.setDataVector((Vector)ois.readObject());
			ois.close();
			bais.close();
		} else {
			msg.setDataVector(new Vector());
		}
		return msg;
	}

	private static ObjectInputStream newDataInputStream(InputStream in)
			throws IOException {
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isAllowedDataClass(desc.getName()))
					throw new InvalidClassException(desc.getName(),
							"class not permitted in message data");
				return super.resolveClass(desc);
			}
		};
	}

	private static boolean isAllowedDataClass(String name) {
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[')
			dims++;
		if (dims > 0) {
			if (dims >= name.length() || name.charAt(dims) != 'L')
				return true;
			name = name.substring(dims + 1, name.length() - 1);
		}
		return name.startsWith("java.lang.") || name.startsWith("java.util.")
				|| name.startsWith("java.math.") || name.startsWith("java.sql.");
	}

	public static final SAMCollectorSecInfo parseSecInfo(SCMPacket packet) {
		SAMCollectorSecInfo info = null;

		SCMPacket provs = packet.getSubpacket(PROVIDERS);
		int provThresh = Integer.parseInt(provs.getAttribute(THRESHOLD));
		ArrayList provsFPs = new ArrayList();
		ArrayList provPacks = provs.getSubpackets(FINGERPRINT);
		if (provPacks != null) {
			Iterator i = provPacks.iterator();
			while ( i.hasNext() ) {
				provsFPs.add(((SCMPacket)i.next()).getBody());
			}
		}

		SCMPacket auths = packet.getSubpacket(AUTHORIZERS);
		int authThresh = Integer.parseInt(auths.getAttribute(THRESHOLD));
		ArrayList authsFPs = new ArrayList();
		ArrayList authPacks = auths.getSubpackets(FINGERPRINT);
		if (authPacks != null) {
			Iterator i = authPacks.iterator();
			while (i.hasNext()) {
				authsFPs.add(((SCMPacket)i.next()).getBody());
			}
		}

		info = new SAMCollectorSecInfo(provsFPs, authsFPs, provThresh,
				authThresh);

		return info;
	}

	/**
	 * Parses the given String into an SCMPacket which may contain multiple
	 * subpackets or just be an attribute.
	 * 
	 * @param s
	 *            The String to parse.
	 * @return The parsed SCMPacket.
	 *  
	 */
	public static SCMPacket parse(String s) {
		int start = 0;
		int end = s.indexOf(">") + 1;
		SCMPacket packet = null;
		if (s == null || s.length() < 1) {
			return null;
		}
		while (start != -1) {
			end = s.indexOf(">", start);
			String substring = s.substring(start, end + 1).trim();
			int tagstart = substring.indexOf('<');
			int tagend = substring.indexOf('>', tagstart);

			if (substring.indexOf("</") == -1) {
				ArrayList attrs = null;
				String codeLine = substring.substring(1, tagend).trim();
				// ok, the combination of code and possible attrs is found
				// above. Split
				// that by a space to find out if we had just the code or not.
				String code = null;
				int spaceIndex = codeLine.indexOf(' ');
				if (spaceIndex != -1) {
					code = codeLine.substring(0, spaceIndex);
					attrs = parseCodeLine(codeLine.substring(spaceIndex).trim());
				} else {
					code = codeLine;
				}
				if (packet == null) {
					packet = new SCMPacket();
					packet.setCode(code);
					if (attrs != null) {
						Iterator i = attrs.iterator();
						while (i.hasNext()) {
							String[] attr = (String[])i.next();
							packet.addAttribute(attr[0], attr[1]);
						}
					}
				} else {
					// we have a code, and we already found one. This means
					// we have a subpacket. Recursively find the end of
					// this packet and parse it from there.
					int subend = s.indexOf("</" + code, start);
					subend = s.indexOf(">", subend) + 1;
					String subbody = s.substring(start, subend);
					SCMPacket sub = parse(subbody);
					packet.addSubpacket(sub);
					end = subend - 1;
				}
			}
			start = s.indexOf("<", end + 1);
			if (end + 1 < start) {
				// in here, we found the next '<' char after
				// the current position we are at. Since there
				// was no '>' char before the '<' char expanded
				// on above in the line representing subend=...
				// we know that this is the beginning of a new
				// packet. Rather than looking for the end and
				// the body in the above chunk, we pull the
				// body out here.
				// We already pulled out the attrs and the code
				// in the above if statement when we found the
				// beginning of the tag.
				String body = s.substring(end + 1, start).trim();
				if (body.length() > 0)
					packet.setBody(body);
			}
		}
		return packet;
	}

	/**
	 * An extra method that will parse out the name-value pairs of an element
	 * line in an xml document.
	 * 
	 * @param line The line to parse.
	 * @return The parsed elements
	 */
	private static ArrayList parseCodeLine(String line) {
		ArrayList attrs = new ArrayList();
		int end = 0;
		int qend;
		// each pair continues after the closing quote of the previous value
		for (int start = 0; start < line.length(); start = qend + 1) {
			end = line.indexOf('=', start);
			String key = line.substring(start, end).trim();
			start = end;
			int qstart = line.indexOf('"', start);
			qend = line.indexOf('"', qstart + 1);
			String value = line.substring(qstart + 1, qend).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
			attrs.add(new String[] { key, value });
		}
		return attrs;
	}

	/**
	 * Writes an array of booleans into a single SCMPacket.
	 * 
	 * @param array
	 *            The array of booleans corresponding to active or inactive
	 *            scheduled times.
	 * @param type
	 *            The type of distinction being dealt with.
	 * @return The SCMPacket containing the parsed array.
	 *  
	 */
	public static SCMPacket writeArray(boolean[] array, String type) {
		SCMPacket packet = new SCMPacket(type);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length - 1; i++)
			if (array[i])
				sb.append(S_ACTIVE);
			else
				sb.append(S_INACTIVE);
		packet.setBody(sb.toString());
		if (array[array.length - 1])
			packet.addAttribute(RANDOM, true);
		return packet;
	}

	/**
	 * Reads the given SCMPacket containing the scheduled items for a certain
	 * type of distinction from the writeArray method.
	 * 
	 * @param packet
	 *            The SCMPacket to read the scheduled items out of.
	 * @return The array containing true for active and false for inactive.
	 */
	public static boolean[] readArray(SCMPacket packet) {
		boolean[] bits = null;
		String array = packet.getBody();
		if (array != null) {
			array = array.trim();
			if (array.length() > 0) {
				bits = new boolean[array.length() + 1];
				for (int i = 0; i < array.length(); i++) {
					char c = array.charAt(i);
					switch (c) {
						case S_ACTIVE:
							bits[i] = true;
							break;
						case S_INACTIVE:
							bits[i] = false;
							break;
						default:
							System.err.println("Invalid character at position: "
									+ i + " (" + c + ")");
					}
				}
				String random = packet.getAttribute(RANDOM);
				bits[bits.length - 1] = false;
				if (random != null && Boolean.valueOf(random).booleanValue())
					bits[bits.length - 1] = true;
			}
		}
		return bits;
	}
}

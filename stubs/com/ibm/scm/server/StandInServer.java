/*
 * Stand-in for the SCM server, which commands many SCM client agents and is not
 * part of this project. It lets the agent (com.ibm.scm.client.SCMClient) run end
 * to end: a TLS server with its own key on server.port (1951) that reads one
 * <scmmsg> request at a time and answers with the project's own SCMPacket /
 * SCMMessage builders, printing each request it gets.
 *
 * Usage: java com.ibm.scm.server.StandInServer serve [settings-dir]
 *        java com.ibm.scm.server.StandInServer send <host> <port> <command> [args...]
 *        (sends one command to an agent's client.port, see send)
 * The settings dir holds standin.properties (see readSettings), the collector
 * JARs and the server key (server.p12, made with keytool on the first start).
 */
package com.ibm.scm.server;

import com.ibm.jac.Base64;
import com.ibm.jac.CollectorInstance;
import com.ibm.jac.JACFile;
import com.ibm.jac.JACSchedule;
import com.ibm.jac.Message;
import com.ibm.jac.SAMCollectorSecInfo;
import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.jac.security.JACKeyStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A plain stand-in SCM server. Modes are chosen by the first argument: serve
 * answers agents' requests, send commands an agent.
 */
public class StandInServer {

	/** Name of the settings file in the settings dir. */
	public static final String SETTINGS_FILE = "standin.properties";

	/** Key store of the server key, in the settings dir. */
	public static final String KEYSTORE_FILE = "server.p12";

	/** Password of the server key store. */
	public static final String KEYSTORE_PASS = "standin";

	private static final String TERMINATOR = "</scmmsg>";

	private final File dir;

	private ServerSocket serverSocket;

	/** The TLS context start() made, kept for send mode's connection to the agent. */
	private SSLContext context;

	/** client id -> time the collector config was last sent to it */
	private final Hashtable configSent = new Hashtable();

	private int nextId = -1;

	public StandInServer(File dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws Exception {
		String mode = args.length > 0 ? args[0] : "serve";
		if (mode.equals("serve")) {
			StandInServer server = new StandInServer(new File(args.length > 1 ? args[1] : "."));
			server.start();
			server.acceptLoop();
		}
		else if (mode.equals("send") && args.length > 3) {
			send(args);
		}
		else {
			System.err.println("usage: StandInServer serve [settings-dir] | send <host> <port> <command> [args...]");
			System.exit(2);
		}
	}

	// -------------------------------------------------------------------------
	// Settings
	// -------------------------------------------------------------------------

	/**
	 * Reads standin.properties again (it is read for every request, so edits take
	 * effect at once). Keys:
	 * <pre>
	 * server.port=1951                 port to listen on
	 * next.client.id=1001              id given to the first new client
	 * collectors.dir=collectors        JARs served as &lt;class name&gt;.jar (relative to the settings dir)
	 * providers.threshold=0            secinfo: signatures of providers a collector JAR needs
	 * providers=FP,FP                  secinfo: provider certificate fingerprints (MD5, 0A:60:...)
	 * authorizers.threshold=0
	 * authorizers=FP,FP
	 * instance.&lt;id&gt;.name=...          collector instances
	 * instance.&lt;id&gt;.collectorid=10
	 * instance.&lt;id&gt;.class=sample.collector.SampleCollector
	 * instance.&lt;id&gt;.version=1          the collector's release number
	 * instance.&lt;id&gt;.schedule=* * * * *  minute hour day-of-month month(1-12) day-of-week(0=Sunday); * , - allowed
	 * instance.&lt;id&gt;.param.&lt;name&gt;=a|b  parameter values, separated by |
	 * update.manifest=file             getupdatemanifest answers with this manifest (else status ok)
	 * update.jar=file                  getupdatejar answers with this archive
	 * </pre>
	 */
	Properties readSettings() throws IOException {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(new File(dir, SETTINGS_FILE));
		try {
			p.load(in);
		}
		finally {
			in.close();
		}
		return p;
	}

	private File settingsFile(Properties p, String key, String def) {
		String name = p.getProperty(key, def).trim();
		if (name.length() == 0)
			return null;
		File f = new File(name);
		return f.isAbsolute() ? f : new File(dir, name);
	}

	private long settingsTime() {
		return new File(dir, SETTINGS_FILE).lastModified();
	}

	/** The instance ids named in the settings, in order. */
	private static TreeSet instanceIds(Properties p) {
		TreeSet ids = new TreeSet();
		for (Iterator i = p.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.startsWith("instance.") && key.indexOf('.', 9) > 0)
				ids.add(new Integer(key.substring(9, key.indexOf('.', 9))));
		}
		return ids;
	}

	/** Builds the collector instances of the settings. */
	static HashSet buildInstances(Properties p) {
		HashSet instances = new HashSet();
		for (Iterator i = instanceIds(p).iterator(); i.hasNext();) {
			Integer id = (Integer) i.next();
			String prefix = "instance." + id + ".";
			CollectorInstance instance = new CollectorInstance();
			instance.setInstanceID(id);
			instance.setName(p.getProperty(prefix + "name", "instance " + id));
			instance.setCollectorID(new Integer(p.getProperty(prefix + "collectorid").trim()));
			instance.setCollectorClassName(p.getProperty(prefix + "class").trim());
			instance.setCollectorReleaseNumber(new Integer(p.getProperty(prefix + "version", "1").trim()));
			instance.setSchedule(parseSchedule(p.getProperty(prefix + "schedule", "* * * * *")));
			Hashtable params = new Hashtable();
			for (Iterator k = p.keySet().iterator(); k.hasNext();) {
				String key = (String) k.next();
				if (key.startsWith(prefix + "param.")) {
					Vector values = new Vector();
					StringTokenizer st = new StringTokenizer(p.getProperty(key), "|");
					while (st.hasMoreTokens())
						values.add(st.nextToken());
					params.put(key.substring((prefix + "param.").length()), values);
				}
			}
			instance.setParameters(params);
			instances.add(instance);
		}
		return instances;
	}

	/** Parses "minute hour day-of-month month day-of-week" into a JACSchedule. */
	static JACSchedule parseSchedule(String spec) {
		StringTokenizer st = new StringTokenizer(spec);
		JACSchedule sched = new JACSchedule();
		sched.setMOH(parseField(st.nextToken(), 60, 0));
		sched.setHOD(parseField(st.nextToken(), 24, 0));
		sched.setDOM(parseField(st.nextToken(), 31, 1));
		sched.setMOY(parseField(st.nextToken(), 12, 1));
		sched.setDOW(parseField(st.nextToken(), 7, 0));
		return sched;
	}

	/** One schedule field: size entries plus the trailing "random" flag (left false). */
	private static boolean[] parseField(String field, int size, int first) {
		boolean[] bits = new boolean[size + 1];
		StringTokenizer st = new StringTokenizer(field, ",");
		while (st.hasMoreTokens()) {
			String part = st.nextToken();
			if (part.equals("*")) {
				for (int i = 0; i < size; i++)
					bits[i] = true;
			}
			else {
				int dash = part.indexOf('-');
				int from = Integer.parseInt(dash < 0 ? part : part.substring(0, dash));
				int to = dash < 0 ? from : Integer.parseInt(part.substring(dash + 1));
				for (int v = from; v <= to; v++)
					bits[v - first] = true;
			}
		}
		return bits;
	}

	private static ArrayList list(String value) {
		ArrayList l = new ArrayList();
		StringTokenizer st = new StringTokenizer(value == null ? "" : value, ", ");
		while (st.hasMoreTokens())
			l.add(st.nextToken());
		return l;
	}

	static SAMCollectorSecInfo buildSecInfo(Properties p) {
		return new SAMCollectorSecInfo(list(p.getProperty("providers")), list(p.getProperty("authorizers")),
				Integer.parseInt(p.getProperty("providers.threshold", "0").trim()),
				Integer.parseInt(p.getProperty("authorizers.threshold", "0").trim()));
	}

	// -------------------------------------------------------------------------
	// TLS and framing (usable by every mode)
	// -------------------------------------------------------------------------

	/**
	 * The server's TLS context: its own key from server.p12 in the settings dir
	 * (made with the JDK's keytool when missing); any peer certificate is
	 * accepted and its fingerprint printed.
	 */
	public static SSLContext sslContext(File dir) throws Exception {
		File ksFile = new File(dir, KEYSTORE_FILE);
		if (!ksFile.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process proc = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
					"-dname", "CN=SCM stand-in server", "-validity", "3650", "-storetype", "PKCS12", "-keystore",
					ksFile.getPath(), "-storepass", KEYSTORE_PASS).inheritIO().start();
			if (proc.waitFor() != 0)
				throw new IOException("keytool failed to make " + ksFile);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(ksFile);
		try {
			ks.load(in, KEYSTORE_PASS.toCharArray());
		}
		finally {
			in.close();
		}
		System.out.println("Server certificate fingerprint: " + fingerprint((X509Certificate) ks.getCertificate("server")));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASS.toCharArray());
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
				log("Peer certificate: " + chain[0].getSubjectX500Principal().getName() + " (" + fingerprint(chain[0]) + ")");
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
				checkClientTrusted(chain, authType);
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), new TrustManager[] { trustAll }, null);
		return context;
	}

	/** MD5 fingerprint in the form the agent uses (0A:60:...). */
	public static String fingerprint(X509Certificate cert) {
		try {
			return JACKeyStore.fingerprintCert(cert);
		}
		catch (Exception e) {
			return e.toString();
		}
	}

	/** Reads one &lt;scmmsg&gt; and returns the packet inside it, or null at end of stream. */
	public static SCMPacket readPacket(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			buf.write(c);
			if (c == '>' && buf.toString("UTF-8").endsWith(TERMINATOR))
				break;
		}
		String text = buf.toString("UTF-8").trim();
		if (text.length() == 0)
			return null;
		if (!text.endsWith(TERMINATOR))
			throw new IOException("Connection closed inside a message");
		SCMPacket wrapper = SCMMessage.parse(text);
		return (SCMPacket) wrapper.getSubpackets().get(0);
	}

	/** Writes the packet wrapped in &lt;scmmsg&gt;. */
	public static void writePacket(OutputStream out, SCMPacket packet) throws IOException {
		SCMPacket wrapper = new SCMPacket(SCMMessage.SCMMSG);
		wrapper.addSubpacket(packet);
		out.write(wrapper.encode());
		out.flush();
	}

	/** Prints the rows of a result message the agent sent. */
	public static void printMessage(Message msg) {
		log("  table " + msg.getTable() + ", instance " + msg.getCollectorInstanceId() + ", alias " + msg.getAlias() + ", "
				+ msg.getDataVector().size() + " rows:");
		for (Iterator i = msg.getDataVector().iterator(); i.hasNext();) {
			Object row = i.next();
			StringBuffer sb = new StringBuffer("    ");
			if (row instanceof Object[]) {
				Object[] cells = (Object[]) row;
				for (int j = 0; j < cells.length; j++)
					sb.append(j > 0 ? " | " : "").append(cells[j]);
			}
			else
				sb.append(row);
			log(sb.toString());
		}
	}

	static synchronized void log(String text) {
		System.out.println(new SimpleDateFormat("[HH:mm:ss] ").format(new Date()) + text);
	}

	// -------------------------------------------------------------------------
	// serve mode
	// -------------------------------------------------------------------------

	/** Opens the TLS server socket on server.port. */
	public void start() throws Exception {
		Properties p = readSettings();
		nextId = Integer.parseInt(p.getProperty("next.client.id", "1001").trim());
		int port = Integer.parseInt(p.getProperty("server.port", "1951").trim());
		context = sslContext(dir);
		SSLServerSocket ss = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port);
		ss.setWantClientAuth(true);
		serverSocket = ss;
		log("Stand-in SCM server listening on port " + ss.getLocalPort() + ", settings " + new File(dir, SETTINGS_FILE));
	}

	/** Accepts connections until the socket is closed; each runs in its own thread. */
	public void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket sock = serverSocket.accept();
				new Thread("StandIn-" + sock.getPort()) {
					public void run() {
						handleConnection(sock);
					}
				}.start();
			}
			catch (IOException e) {
				if (!serverSocket.isClosed())
					log("Accept failed: " + e);
			}
		}
	}

	/** Reads and answers requests until the agent closes the connection. */
	void handleConnection(Socket sock) {
		log("Connection from " + sock.getInetAddress().getHostAddress() + ":" + sock.getPort());
		try {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			SCMPacket req;
			while ((req = readPacket(in)) != null) {
				log("Request:\n" + req.toString().trim());
				answer(req, in, out);
			}
		}
		catch (Exception e) {
			log("Connection ended: " + e);
		}
		finally {
			try {
				sock.close();
			}
			catch (IOException e) {}
		}
	}

	/** Answers one request as the SCM server does. */
	void answer(SCMPacket req, InputStream in, OutputStream out) throws Exception {
		Properties p = readSettings();
		String code = req.getCode();
		int clientId = req.getAttribute(SCMMessage.CLIENTID) == null ? -1 : Integer.parseInt(req.getAttribute(SCMMessage.CLIENTID));
		if (code.equals(SCMMessage.PING)) {
			SCMPacket reply;
			if (clientId == -1) {
				int id = nextId();
				log("New client, id " + id);
				reply = SCMMessage.buildPingReply(SCMMessage.PINGREPLY_OK, id);
			}
			else {
				Long sent = (Long) configSent.get(new Integer(clientId));
				boolean synched = sent != null && sent.longValue() >= settingsTime();
				reply = SCMMessage.buildPingReply(synched ? SCMMessage.PINGREPLY_OK : SCMMessage.PINGREPLY_DESYNCHED);
			}
			send(out, reply);
		}
		else if (code.equals(SCMMessage.SENDOSINFO)) {
			log("  OS info: " + req.getAttribute(SCMMessage.OSNAME) + " " + req.getAttribute(SCMMessage.OSVERSION) + " "
					+ req.getAttribute(SCMMessage.OSARCH) + ", client version " + req.getAttribute(SCMMessage.CLIENTVERSION));
		}
		else if (code.equals(SCMMessage.GETCOLLECTORCONFIG)) {
			configSent.put(new Integer(clientId), new Long(settingsTime()));
			send(out, SCMMessage.buildCollectorConfig(buildSecInfo(p), buildInstances(p)));
		}
		else if (code.equals(SCMMessage.GETCOLLECTOR)) {
			int collectorId = Integer.parseInt(req.getAttribute(SCMMessage.COLLECTORID));
			File jar = collectorJar(p, collectorId);
			if (jar == null || !jar.exists()) {
				send(out, SCMMessage.buildStatusMessage(SCMMessage.CODE_ERROR, "no collector " + collectorId));
			}
			else {
				JACFile file = new JACFile(jar.getName(), Files.readAllBytes(jar.toPath()));
				if (Boolean.valueOf(req.getAttribute(SCMMessage.BINARY)).booleanValue())
					sendBinary(in, out, SCMMessage.buildBinaryFileHeader(file), file.getData());
				else
					send(out, SCMMessage.buildCollectorCode(collectorId, file));
			}
		}
		else if (code.equals(SCMMessage.MESSAGE)) {
			printMessage(SCMMessage.parseMessage(req));
			send(out, SCMMessage.buildStatusMessage(SCMMessage.CODE_OK));
		}
		else if (code.equals(SCMMessage.GETUPDATEMANIFEST)) {
			File manifest = settingsFile(p, "update.manifest", "");
			if (manifest == null)
				send(out, SCMMessage.buildStatusMessage(SCMMessage.CODE_OK));
			else
				send(out, SCMMessage.buildUpdateManifest(Files.readAllBytes(manifest.toPath())));
		}
		else if (code.equals(SCMMessage.GETUPDATEJAR)) {
			File jar = settingsFile(p, "update.jar", "");
			byte[] data = jar == null ? new byte[0] : Files.readAllBytes(jar.toPath());
			if (Boolean.valueOf(req.getAttribute(SCMMessage.BINARY)).booleanValue())
				sendBinary(in, out, SCMMessage.buildBinaryFileHeader(data.length), data);
			else
				send(out, SCMMessage.buildUpdateJAR(data));
		}
		else if (code.equals(SCMMessage.TESTSERVERCONNECTION)) {
			send(out, SCMMessage.buildStatusMessage(SCMMessage.CODE_OK));
		}
		else {
			send(out, SCMMessage.buildStatusMessage(SCMMessage.CODE_ERROR, "unknown request " + code));
		}
	}

	private synchronized int nextId() {
		return nextId++;
	}

	private File collectorJar(Properties p, int collectorId) {
		for (Iterator i = buildInstances(p).iterator(); i.hasNext();) {
			CollectorInstance instance = (CollectorInstance) i.next();
			if (instance.getCollectorID().intValue() == collectorId)
				return new File(settingsFile(p, "collectors.dir", "collectors"), instance.getCollectorClassName() + ".jar");
		}
		return null;
	}

	private void send(OutputStream out, SCMPacket reply) throws IOException {
		log("Reply:\n" + reply.toString().trim());
		writePacket(out, reply);
	}

	/** The binary form: header, the agent's status ok, then the raw bytes. */
	private void sendBinary(InputStream in, OutputStream out, SCMPacket header, byte[] data) throws IOException {
		send(out, header);
		SCMPacket status = readPacket(in);
		log("Request:\n" + (status == null ? "(closed)" : status.toString().trim()));
		if (status != null && SCMMessage.CODE_OK.equals(status.getAttribute(SCMMessage.STATUSCODE))) {
			out.write(data);
			out.flush();
			log("Sent " + data.length + " bytes");
		}
	}

	// -------------------------------------------------------------------------
	// send mode
	// -------------------------------------------------------------------------

	/**
	 * Connects to an agent's client.port, acts as the TLS server of that
	 * connection (the agent's listener is the TLS client), sends one command and
	 * prints the reply. Meanwhile it serves server.port with the settings of the
	 * current dir, since some commands make the agent call back; when a serving
	 * stand-in already holds that port, that one answers. Arguments after the
	 * command: runnow and immediateexecute take instance ids, suspend an optional
	 * resume time (ms since 1970, or +seconds from now); other commands take
	 * name=value attributes, @file (the file Base64 encoded as the body) or a body
	 * text. After startpull the connection is served as the agent's way to the
	 * server until the agent closes it.
	 */
	static void send(String[] args) throws Exception {
		final StandInServer server = new StandInServer(new File("."));
		try {
			server.start();
			Thread accept = new Thread("StandIn-accept") {
				public void run() {
					server.acceptLoop();
				}
			};
			accept.setDaemon(true);
			accept.start();
		}
		catch (BindException e) {
			log("server.port is in use: the stand-in serving it answers the agent's calls");
		}
		String host = args[1];
		int port = Integer.parseInt(args[2]);
		SCMPacket command = buildCommand(args[3], Arrays.copyOfRange(args, 4, args.length));
		log("Sending to " + host + ":" + port + ":\n" + command.toString().trim());
		if (command.getCode().equals(SCMMessage.STARTPULL)) {
			SSLSocket sock = connect(server.context, host, port);
			writePacket(sock.getOutputStream(), command);
			server.handleConnection(sock);
			log("The agent closed the connection");
		}
		else {
			SCMPacket reply = sendCommand(server.context, host, port, command);
			log("Reply:\n" + (reply == null ? "(none, the agent closed the connection)" : reply.toString().trim()));
			if (reply != null && reply.getCode().equals(SCMMessage.MESSAGES)) {
				Message[] msgs = SCMMessage.parseMessages(reply);
				for (int i = 0; i < msgs.length; i++)
					printMessage(msgs[i]);
			}
		}
		System.exit(0);
	}

	/** Connects to an agent's client.port and starts TLS as the server side. */
	static SSLSocket connect(SSLContext context, String host, int port) throws Exception {
		SSLSocket sock = (SSLSocket) context.getSocketFactory().createSocket(new Socket(host, port), host, port, true);
		sock.setUseClientMode(false);
		sock.setWantClientAuth(true);
		return sock;
	}

	/** Sends one command to an agent and returns its reply, or null when the agent closed the connection. */
	public static SCMPacket sendCommand(File dir, String host, int port, SCMPacket command) throws Exception {
		return sendCommand(sslContext(dir), host, port, command);
	}

	static SCMPacket sendCommand(SSLContext context, String host, int port, SCMPacket command) throws Exception {
		SSLSocket sock = connect(context, host, port);
		try {
			writePacket(sock.getOutputStream(), command);
			return readPacket(new BufferedInputStream(sock.getInputStream()));
		}
		finally {
			sock.close();
		}
	}

	/** Builds a command packet from its code and the arguments after it (see send). */
	public static SCMPacket buildCommand(String code, String[] args) throws IOException {
		if ((code.equals(SCMMessage.RUNNOW) || code.equals(SCMMessage.IMMEDIATEEXECUTE)) && args.length > 0) {
			Integer[] ids = new Integer[args.length];
			for (int i = 0; i < ids.length; i++)
				ids[i] = new Integer(args[i]);
			return code.equals(SCMMessage.RUNNOW) ? SCMMessage.buildRunCollectorNow(ids) : SCMMessage.buildImmediateExecute(ids[0]);
		}
		if (code.equals(SCMMessage.SUSPEND)) {
			if (args.length == 0)
				return SCMMessage.buildSuspend(null);
			long time = args[0].startsWith("+") ? System.currentTimeMillis() + 1000 * Long.parseLong(args[0].substring(1)) : Long.parseLong(args[0]);
			return SCMMessage.buildSuspend(new Long(time));
		}
		SCMPacket packet = new SCMPacket(code);
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (args[i].startsWith("@"))
				packet.setBody(Base64.encode(Files.readAllBytes(new File(args[i].substring(1)).toPath())));
			else if (eq > 0)
				packet.addAttribute(args[i].substring(0, eq), args[i].substring(eq + 1));
			else
				packet.setBody(args[i]);
		}
		return packet;
	}
}

package com.ibm.scm.client;

import com.ibm.jac.Base64;
import com.ibm.jac.SCMPacket;
import com.ibm.jac.TraceLogger;
import com.ibm.jac.security.JARAnalyzer;
import com.ibm.jac.utils.CommonLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.Adler32;

/**
* Factory and registry of message handlers. It answers the handshake message
* ("hsh.1"), which checks whether a handler for a given name and hash is
* available (loading it from ./modules if needed), and the update message
* ("update.1"), which stores a Base64 encoded handler jar in ./modules.
*/
public class HandlersFactory extends MessageHandler {
	private final static String CLASS_NAME = HandlersFactory.class.getName();
	
	public final static String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n\n" +
		"Copyright Example Vendor Corp. 2003, 2006.  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";

	private static final String revision = " @(#)13  1.4  src/java/com/ibm/scm/client/HandlersFactory.java, hc.client, scm5112, 080602a  5/29/08  07:43:53 ";
	
	public static TraceLogger log = TraceLogger.getInstance();
	/**
	 * Declared before hf because static fields initialise in text order. The constructor registers
	 * into this map, so swapping the two lines would leave the map null there.
	 */
	private static HashMap messageHandlers = new HashMap();
	/**
	 * This is the single instance, created when the class loads. It serves both "hsh.1" and
	 * "update.1", and the private constructor keeps it the only one.
	 */
	private static HandlersFactory hf = new HandlersFactory();

	private HandlersFactory() {
		super();
		CommonLog.entry(CLASS_NAME, "HandlersFactory()");
			
		log.debug("[MessageHandler] Initializing handlers factory.");

		// Both codes map to this factory, so getMessageHandler for either of them returns it.
		messageHandlers.put("hsh.1", this);
		log.debug("[MessageHandler] Handler loaded for 'hsh.1'");

		messageHandlers.put("update.1", this);
		log.debug("[MessageHandler] Handler loaded for 'update.1'");
		
		CommonLog.exit(CLASS_NAME, "HandlersFactory()");
	}

	private SCMPacket createResponse(String p_code, String p_status) {
		CommonLog.entry(CLASS_NAME, "createResponse()");
		SCMPacket packet = new SCMPacket(p_code);
		packet.addAttribute("status", p_status);
		CommonLog.exit(CLASS_NAME, "createResponse()");
		return packet;
	}

	/**
	 * @return true
	 */
	public boolean isSocketRequired() {
		CommonLog.entryExit(CLASS_NAME, "isSocketRequired()");
		return true;
	}

	/**
	 * The one-argument form does nothing and reports false. These messages are answered only
	 * through the socket form.
	 */
	public boolean processMessage(SCMPacket p_msg) throws IOException {
		CommonLog.entryExit(CLASS_NAME, "processMessage(msg)");
		return false;
	}

	/**
	 * Handles the handshake and update messages and writes the response to the socket.
	 */
	public boolean processMessage(SCMPacket p_msg, CommunicationSocket p_socket) throws IOException {
		CommonLog.entry(CLASS_NAME, "processMessage(msg, cocket)");
		String code = p_msg.getCode();
		SCMPacket response = null;
			
		if ("hsh.1".equals(code)) {
			// Handshake for every handler
			response = handleHandshakeMessage(p_msg, p_socket);
		} else if ("update.1".equals(code)) {
			response = handleUpdateMessage(p_msg, p_socket);
		}
		
		p_socket.writeMessage(response);
		
		CommonLog.exit(CLASS_NAME, "processMessage()");
		// This is always false, so by the base class contract the socket is not held open after
		// the reply.
		return false;
	}

	/**
	 * <p>Handshake message . Data structure:
	 * <p>code: "hsh.1"
	 * <p>attributes:
	 * <li>name: <b>code</b>[mandatory/String] Name of the code 
	 * <li>hash: <b>hash</b>[mandatory/Long] Hash number of the handler jar
	 * @param p_msg Message to handle
	 * @param p_socket Socket to respond
	 * @return response with status "0" if the handler is available, "1" otherwise
	 */
	private SCMPacket handleHandshakeMessage(SCMPacket p_msg, CommunicationSocket p_socket) throws IOException {
		CommonLog.entry(CLASS_NAME, "handleHandshakeMessage()");
		String code = p_msg.getCode();
		String name = p_msg.getAttribute("name");
		String hash = p_msg.getAttribute("hash");
		SCMPacket response = createResponse(code, "1");
		
		// Names with '/' or '\' are refused, so the name cannot add directory levels to
		// "handler.<name>.jar". "hsh.1" is refused; "update.1" is not, and it resolves to this
		// factory from the map.
		if (name != null && hash != null && !"hsh.1".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0) {
			// Now try to check if we got it	
			
			synchronized (messageHandlers) {
				try {
					// A registered handler is returned without checking the hash again, so a jar
					// stored later by "update.1" is not used for a name already loaded.
					MessageHandler handler = getMessageHandler(name);
					
					if (handler == null) {
						handler = loadHandlerFile(name, hash);
						if (handler != null) {
							messageHandlers.put(name, handler);
						}
					}
					if (handler != null) {
						log.debug("[MessageHandler] Handler found: " + name);
						response = createResponse(code, "0");
					}	
				} catch(IllegalArgumentException e) {
					log.error(e.toString());
					CommonLog.stackTrace(e, CLASS_NAME, "handleHandshakeMessage");
				}	
			}	
		} else {
			log.error("[MessageHandler] Incorrect handshake message");
		}	
		
		CommonLog.exit(CLASS_NAME, "handleHandshakeMessage()");
		return response;
	}	

	/**
	 * <p>Update handler. Data structure.
	 * <p>code: "update.1"
	 * <p>data: A Base64 Transmission Syntax encoded jar file
	 * @param p_msg Message to handle
	 * @param p_socket Socket to respond
	 */
	private SCMPacket handleUpdateMessage(SCMPacket p_msg, CommunicationSocket p_socket) throws IOException {
		CommonLog.entry(CLASS_NAME, "handleUpdateMessage()");
		String code = p_msg.getCode();
		String name = p_msg.getAttribute("name");
		String hash = p_msg.getAttribute("hash");
		String jarBodyString = p_msg.getBody();		
		SCMPacket response = createResponse(code, "1");
		
		if (name != null && hash != null && jarBodyString != null
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0) {		
			FileOutputStream fos = null;
			try  {
				byte jarBytes[] = Base64.decode(jarBodyString);
				
				// now save jar to file
				String dirPath = "." + File.separator + "modules";
				File handlersDirectory = new File(dirPath);
				handlersDirectory.mkdirs();
				// This is the same path loadHandlerFile reads, ./modules/handler.<name>.jar, and
				// an existing file is overwritten.
				String jarPath = handlersDirectory.getAbsoluteFile() + File.separator + "handler." + name + ".jar";
				File jarFile = new File(jarPath);

				fos = new FileOutputStream(jarFile);
				fos.write(jarBytes);
				fos.flush();
				fos.close();
				
				// The hash attribute must equal the decimal text of the file's Adler-32. A
				// checksum of 305419896 matches "305419896" only, not "0305419896". On a mismatch
				// the file stays on disk and the reply keeps status "1".
				if (hash.equals("" + getHash(jarFile))) {
					log.debug("[MessageHandler] Handler saved: " + jarPath);
					response = createResponse(code, "0");
				} else {
					log.debug("[MessageHandler] Handler saved: " + jarPath);
				}
			} catch (Exception e) {
				// Any failure, including bad Base64 or a write error, leaves status "1".
				log.error("MessageHandler] Error while saving handler jar: '" + name + "' " + e.getMessage());
				CommonLog.stackTrace(e, CLASS_NAME, "handleUpdateMessage");			
			} finally {
				if (fos != null) {
					fos.close();
				}	
			}	
		} else {
			log.error("[MessageHandler] Incorrect update message");
		}	
		CommonLog.exit(CLASS_NAME, "handleUpdateMessage()");
		return response;
	}	

	/**
	 * Retrieve Handler for currently processed message
	 * @param p_code
	 * @return Message Handler object or null if none exists
	 */
	public static synchronized MessageHandler getMessageHandler(String p_code) {
		CommonLog.entryExit(CLASS_NAME, "getMessageHandler(String)");
		return (MessageHandler) messageHandlers.get(p_code);
	}

	/**
	 * Loads the handler from ./modules/handler.{name}.jar. The file hash must
	 * match, the jar must be valid and its manifest must name the handler class
	 * in the "SCM-Message-Handler-Class" attribute.
	 *
	 * @param p_code Name of the handler
	 * @param p_hash Hash (version) of the handler
	 * @return Loaded instance of the message handler.
	 */
	private static MessageHandler loadHandlerFile(String p_code, String p_hash) {
		CommonLog.entry(CLASS_NAME, "loadHandlerFile()");
		
		MessageHandler handler = null;
		URLClassLoader loader = null;
		Class pluginClass = null;
		JarFile jar = null;
		Manifest mf = null;

		try {
			// The path is relative to the working directory, as in handleUpdateMessage.
			String path = "." + File.separator + "modules" + File.separator + "handler." + p_code + ".jar";
			log.debug("[MessageHandler] Trying to load handler for '" + p_code + "'");
			
			File file = new File(path);
			if (!file.exists()) {
				throw new IllegalArgumentException("[MessageHandler] Handler library does not exist: " + 
					file.getAbsolutePath());
			}

			// This is the same decimal-string comparison as in handleUpdateMessage.
			if (!p_hash.equals("" + getHash(file))) {
				throw new IllegalArgumentException("[MessageHandler] Wrong handler file hash: " + 
					file.getAbsolutePath());
			}

			// Analyze the jar
			JARAnalyzer analyzer = new JARAnalyzer();
			// All checks run before a class loader is created. No class from the jar loads until
			// the file exists, matches the hash and passes JARAnalyzer.
			analyzer.analyze(file);

			if (!analyzer.isValid()) {
				throw new IllegalArgumentException("[MessageHandler] Not valid jar file: " + 
					file.getAbsolutePath());				
			}				
			
			jar = new JarFile(path);
			mf = jar.getManifest();

			if (mf == null) {
				throw new IllegalArgumentException("[MessageHandler] Wrong library (no manifest): " + 
					file.getAbsolutePath());					
			}

			Attributes att = mf.getMainAttributes();

			if (att == null) {
				throw new IllegalArgumentException("[MessageHandler] Wrong library (wrong manifest): " + 
					file.getAbsolutePath());					
			}

			// This main manifest attribute names the class to instantiate. newInstance needs an
			// accessible no-argument constructor.
			Object classname = att.getValue("SCM-Message-Handler-Class");
			if (classname == null) {
				throw new IllegalArgumentException("[MessageHandler] Wrong library (no handler defined): " + 
					file.getAbsolutePath());					
			}	
		
			log.debug("[MessageHandler] Handler classname: " + classname.toString());

			Object o = null;

			try 		   
			{			
				loader = new URLClassLoader(new URL[] { file.toURL()});
				pluginClass = loader.loadClass(classname.toString());
				o = pluginClass.newInstance();
			} catch (Exception e) {
				// Any loading or construction failure becomes IllegalArgumentException, which the
				// outer catch passes on to the caller.
				throw new IllegalArgumentException("[MessageHandler] Error loading handler class.");					
			}

			// A class that loads but is not a MessageHandler only logs an error. The method then
			// returns null without throwing.
			if ((o != null) && (o instanceof MessageHandler)) {
				handler = (MessageHandler) o;
				log.debug("[MessageHandler] Handler loaded for '" + p_code + "' #" + p_hash + "");
			} else {
				log.error("[MessageHandler] Wrong handler class.");
			}
		} catch (IllegalArgumentException ex) {
			CommonLog.exit(CLASS_NAME, "getMessageHandler(String)");
			throw ex;
		} catch (Exception e) {
			// Other failures, such as JarFile failing to open the jar, are logged and give null
			// rather than an exception.
			log.error("[MessageHandler] Error creating handler.");
			CommonLog.stackTrace(e, CLASS_NAME, "loadHandlerFile");
		} finally {
			if (jar != null) {
				try {jar.close();} catch (IOException igrore){}
			}	

			mf = null;
		}
		
		CommonLog.exit(CLASS_NAME, "getMessageHandler(String)");
		return handler;
	}	

	/**
	 * Hashing method (Adler-32 checksum of the file contents)
	 * @param file
	 * @return Hash number of the file, or -1 if it cannot be read
	 */
	public static long getHash (File file) {
		CommonLog.entry(CLASS_NAME, "getHash()");
		FileInputStream in = null;
		
		try {
			Adler32 adler = new Adler32();
			byte[] buffer = new byte[1024];
			in = new FileInputStream(file);	    
			int len = 0;

			// read returns -1 at end of file. Reading 1024 bytes at a time keeps memory fixed for
			// any jar size.
			while ((len = in.read(buffer))> 0){
				adler.update(buffer, 0, len);
			}

			return adler.getValue();
		} catch (FileNotFoundException e){
		} catch (IOException e){
		}  finally {
			if (in != null) {
				try {in.close();} catch (IOException e){}
			}	
		}

		CommonLog.exit(CLASS_NAME, "getHash()");
		// Adler-32 values lie in 0..4294967295, so -1 never equals a real checksum.
		return -1;
	}
}

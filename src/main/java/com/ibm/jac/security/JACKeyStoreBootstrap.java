/*
 * Builds a new master key store and server key store from four lines read on standard input: a
 * base directory, a name, the master password and the server password. main collects these, passes
 * them to createServerKeys, and then loads the server.ini that sits one directory above the base
 * directory. createServerKeys first renames any existing stores aside and then builds a
 * three-level chain. A self-signed master certificate signs the server's authorization
 * certificate, which in turn signs the SSL certificate, and both stores are written at the end.
 */
package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.security.pkcs10.CertificationRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JACKeyStoreBootstrap {

    private static final String CLASS_NAME = "com.ibm.jac.security.JACKeyStoreBootstrap";

    public static final String COPYRIGHT =
          "Licensed Materials - Property of Example Vendor\n\n"
             + "Copyright Example Vendor 2003, 2006.  All Rights Reserved\n\n"
             + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
    + "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    @SuppressWarnings("unused")
    private static final String revision =
        " @(#)06  1.4  src/java/com/ibm/jac/security/JACKeyStoreBootstrap.java, hc, scm5112, 080212a  6/27/06  09:22:22";
    
    static public void main(String[] args) {
       	
        CommonLog.setLoggers("scmServerLogger.trc", "scmServerLogger.msg");
        final String methodName = "main";
        CommonLog.entry(CLASS_NAME, methodName);
        
        String name = null;
        String mpass = null;
        String spass = null;
        String defaultName = null;
        
    	CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, methodName,
                "jacKeystoreBootstrap", "com.ibm.jac.msg.SecurityLabels");
    	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    	// derive a default naming from the hostname
    	try {
    		String hostname = InetAddress.getLocalHost().getHostName();
    		// When the host name has no dot, indexOf returns -1 and substring throws, so the catch
    		// below supplies the fixed default; for "host1.domain" the default is "host1".
    		defaultName = hostname.substring(0,hostname.indexOf('.'));
    	} catch (Exception e) {
    		defaultName = "JAC Server";
    	}
        
        try {
        	String baseDir = in.readLine();
        	name = in.readLine();
        	// A blank line selects the host-derived default, while end of input makes readLine
        	// return null, and the resulting exception is only logged by the handler below.
        	if (name.equals(""))
        		name = defaultName;
        	mpass = in.readLine();
        	spass = in.readLine();        	

        	JACKeyStoreBootstrap ksboot = new JACKeyStoreBootstrap();
        	ksboot.createServerKeys(baseDir, name, mpass, spass);
        	
        	// For a baseDir of "/srv/keys" this reads "/srv/keys/../server.ini", and it runs only
        	// after createServerKeys returns normally.
        	String iniFile = baseDir+File.separator + ".." + File.separator + "server.ini";
        	EncodedProperties.loadProperties(iniFile);

        } catch (Exception e) {
            CommonLog.stackTrace(e, CLASS_NAME, methodName);
        }
        CommonLog.exit(CLASS_NAME, methodName);
    }
     
    public void archiveKeystore(Date now, String prefix) {
    	File store = new File(prefix);
    	if (store.exists()) {
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
    		// The backup name appends the formatted date and time plus ".backup" to the original
    		// path, so a second run within the same second would produce the same name.
    		String rename = prefix+"-" + formatter.format(now)+ ".backup";
    		File f2 = new File(rename);
    		// This exception is not a JACKeyStoreException, so it escapes createServerKeys to
    		// main's handler, and no new stores are built.
    		if (!store.renameTo(f2)) {
    			throw new IllegalStateException("Unable to archive key store " + prefix + " to " + rename);
    		}
    	}
    }
    
    public void createServerKeys(String dir, String name, String mpw, String spw) {
    	
    	final String methodName = "createServerKeys";
        CommonLog.entry(CLASS_NAME, methodName);

    	JACKeyStoreIBM master = new JACKeyStoreIBM();

    	JACKeyStoreIBM server = new JACKeyStoreIBM();
    	String masterStr = "cn="+name+" Master Certificate";
    	String authStr = "cn="+name+" Base Authorization Certificate";
    	String sslStr = "cn="+name+" SSL Certificate";

    	// handle file controls
    	String mksFile = dir+File.separator+"master.jks";
    	String sksFile = dir+File.separator+"server.jks";
    	
    	// archive previous masters and servers
    	Date now = new Date();    	
    	// Both stores are archived with one shared Date so their backup names carry the same
    	// timestamp.
    	archiveKeystore(now, mksFile);
    	archiveKeystore(now, sksFile);
    	
    	try {
    		
    		// create master key store
        	CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, methodName,
        			"creatingMasterKeys", "com.ibm.jac.msg.SecurityLabels");
    		File masterFile = new File(mksFile);

            // The store is created in memory with its password before its file storage is
            // attached, and nothing is written until store() is called.
            master.create(mpw);
    		master.setKeyStorage(new FileKeyStorage(masterFile));
    		X509Certificate masterCert = master.createSelfSignedCert(masterStr, "masterCert", mpw);

    		// create the server key stores
        	CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, methodName,
        			"creatingServerKeys", "com.ibm.jac.msg.SecurityLabels");
    		File serverFile = new File(sksFile);
            server.create(spw);
    		server.setKeyStorage(new FileKeyStorage(serverFile));

    		// store the master certificate to the server
    		server.storeCert("masterCert", masterCert);
    		
    		// create an authorizing cert
    		server.createSelfSignedCert(authStr, "authCert", spw);
    		// The request is generated from the key behind the self-signed authCert entry, so the
    		// master can issue a certificate for that same key.
    		CertificationRequest authreq = server.generateRequest(authStr, "authCert", spw);

    		// . . . sign it with the master cert
    		X509Certificate authCert = master.signRequest(authreq, "masterCert", mpw);
    		// The self-signed entry is replaced by a chain ordered leaf first and ending at the
    		// master root.
    		server.updateKey("authCert", spw, new X509Certificate[]{authCert,masterCert});
    		
    		// create a server cert
    		server.createSelfSignedCert(sslStr, "sslCert", spw);
    		CertificationRequest sslreq = server.generateRequest(sslStr, "sslCert", spw);
    		
    		// and sign it with the authorizing cert
    		X509Certificate sslCert = server.signRequest(sslreq, "authCert", spw);
    		// The SSL chain runs from the leaf through the authorization certificate to the
    		// master, which is three certificates in total.
    		server.updateKey("sslCert", spw, new X509Certificate[]{sslCert,authCert,masterCert});

    		// write both key stores out
    		master.store();
    		server.store();
        	CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, methodName,
        			"done", "com.ibm.jac.msg.SecurityLabels");
    	} catch (JACKeyStoreException e) {
            CommonLog.stackTrace(e, CLASS_NAME, methodName);
    	}
        CommonLog.exit(CLASS_NAME, methodName);
    }
 
}

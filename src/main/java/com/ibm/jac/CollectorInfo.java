/*
 * Holds the metadata the program keeps about one collector class: its description, parameters,
 * table layout, supported OS list, signing certificate chains, per-table maximum data age and
 * default schedule. An instance is built either from a live Collector or from a property map in
 * the shape that serialize() produces, so the two form a round trip through a plain HashMap. Two
 * table layouts exist: version 1 keeps one table name plus a row vector, version 2 keeps an array
 * of CollectorV2.CollectorTable, and getTables() returns both as an array. updateSecurityStatus()
 * sorts the certificate chains into providers, authorizers and others by fingerprint, and sets the
 * installable and deployable flags from the thresholds.
 */
package com.ibm.jac;

import com.ibm.jac.security.JACKeyStore;
import com.ibm.jac.utils.CommonLog;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Identity is the class name alone: toString, hashCode and both equals overloads use only
 * classname.
 */
public class CollectorInfo implements Serializable {

	private static final String revision = " @(#)80  1.6  src/java/com/ibm/jac/CollectorInfo.java, hc, scm5112, 080212a  5/8/07  06:53:03 ";
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor"+ "\n\n" +
			"Copyright Example Vendor 2003, 2006.  All Rights Reserved" + "\n\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure" +"\n" +
			"restricted by GSA ADP Schedule Contract with Example Vendor." +"\n";

	// Used for logging and tracing
	private static final String CLASS_NAME = "com.ibm.jac.CollectorInfo"; //$NON-NLS-1$ 

	// Provides a unique ID for each object serialized by the Java serialization mechanism			
	static final long serialVersionUID = 7113870653362376597L;
	
	/**
	 * -1 marks an instance with no assigned id; the map constructor uses the same value when "id"
	 * is absent.
	 */
	private int colId = -1;
	private String classname;
	private int release;
	private String description;
	private String tablename;
	private Vector parameters;
	/**
	 * Version 1 only: each element is a String[] row read by getTables() as name, numeric length,
	 * then a third field.
	 */
	private Vector tableStructure;
	/**
	 * Version 2 only; left null for version 1 collectors.
	 */
	private CollectorV2.CollectorTable[] tables;	
	private String[] compatibleOS;
	/**
	 * Each element is a Certificate[] chain whose element 0 must be an X509Certificate, since
	 * fingerprinting and getDetails cast it.
	 */
	private Vector certs;
	/**
	 * These three lists partition certs and are rebuilt together by updateSecurityStatus().
	 */
	private ArrayList usedProviders = new ArrayList();
	private ArrayList usedAuthorizers = new ArrayList();
	private ArrayList otherCerts = new ArrayList();
	private boolean installable = false;
	private boolean deployable = false;
	private boolean registered = false;
	/**
	 * Maps table name to an Integer age; the constructors seed one entry per known table, which is
	 * what setMaxDataAge(int) then updates.
	 */
	private HashMap maxDataAge = new HashMap();
	private JACSchedule schedule = null;

	/**
	 * Selects the table layout: 1 uses tablename/tableStructure, 2 uses tables.
	 */
	private int collectorClassVersion = 1;				
				
	public CollectorInfo(Collector col, Vector certs) {
		CommonLog.entry(CLASS_NAME, "CollectorInfo(Collector, Vector)"); //$NON-NLS-1$
		classname = col.getClass().getName();
		release = col.getReleaseNumber();
		Locale locale = Locale.getDefault();
		try {
			// A missing bundle or a missing "description" key both raise MissingResourceException,
			// so the collector's own description is the fallback. For class a.b.Foo the bundle
			// looked up is a.b.FooMessages in the default locale.
			ResourceBundle messages = ResourceBundle.getBundle(classname + "Messages", locale); //$NON-NLS-1$
			description = messages.getString("description"); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			description = col.getDescription();
		}
		
		// The Vector copy constructor takes a shallow copy, so later adds or removes on the
		// caller's vector do not reach this instance.
		this.certs = new Vector(certs);		
		parameters = col.getParameters();

		// The runtime type decides the layout: a CollectorV2 contributes its table array, and any
		// other Collector contributes a single table.
		if(col instanceof CollectorV2) {
			// CollectorV2 collector with multiple tables
			collectorClassVersion = 2;
			tables = ((CollectorV2)col).getTables();
			// Initialize maxDataAge for each table to 0
			for(int i = 0; i < tables.length; i++) {
				maxDataAge.put(tables[i].getTableName(), new Integer(0));
			}
		} else {
			// original collector with a single table
			collectorClassVersion = 1;
			tableStructure = col.getTableStructure();
			tablename = col.getTableName();
			maxDataAge.put(tablename, new Integer(0));
		}
		
		compatibleOS = col.getCompatibleOS();
		
		// Starts with a default JACSchedule; it is not taken from the collector.
		schedule = new JACSchedule();
		CommonLog.exit(CLASS_NAME, "CollectorInfo(Collector, Vector)"); //$NON-NLS-1$
	}

	/**
	 * Creates a CollectorInfo object from a property map in the form produced by {@link #serialize()}
	 * 
	 * @param props The collector properties with the following key-value pairs. 
	 * 
	 * allowed props 
	 * 		"id": Integer
	 * 		"name": String
	 * 		"release": Integer
	 * 		"description": String
	 * 		"parameters": Vector
	 * 		"collectorClassVersion": Integer
	 * 		"tablename": String
	 * 		"tableStructure": Vector
	 * 		"tables": CollectorV2.CollectorTable[]
	 * 		"compatibleOS": String[]
	 * 		"maxDataAge": HashMap
	 * 		"certs": Vector
	 * 		"usedProviders": ArrayList
	 * 		"usedAuthorizers": ArrayList
	 * 		"otherCerts": ArrayList
	 * 		"installable": Boolean
	 * 		"deployable": Boolean
	 * 		"registered": Boolean
	 * 		"moy": boolean[]
	 * 		"dow": boolean[]
	 * 		"dom": boolean[]
	 * 		"hod": boolean[]
	 * 		"moh": boolean[]
	 * 		
	 */
	public CollectorInfo(HashMap props) {
		// Missing scalar keys fall back to defaults (id and release -1, version 1, flags false). A
		// missing collection key leaves its field null, replacing the empty list from the field
		// initializer.
		CommonLog.entry(CLASS_NAME, "CollectorInfo(HashMap)"); //$NON-NLS-1$
		Integer id = (Integer)props.get("id"); //$NON-NLS-1$ 		
		if(id == null) {
			id = new Integer(-1);
		}
		colId = id.intValue();
		
		classname = (String)props.get("name"); //$NON-NLS-1$ 
		
		Integer rel = (Integer)props.get("release"); //$NON-NLS-1$ 		
		if(rel == null) {
			rel = new Integer(-1);
		}
		release = rel.intValue();
		
		Locale locale = Locale.getDefault();
		// A bundle found here takes precedence over the stored "description" value, so a saved
		// description is used only when no localized one exists.
		try {
			ResourceBundle messages = ResourceBundle.getBundle(classname + "Messages", locale); //$NON-NLS-1$
			description = messages.getString("description"); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			description = (String)props.get("description"); //$NON-NLS-1$ 			
		}
		
		parameters = (Vector)props.get("parameters"); //$NON-NLS-1$ 
		
		Integer collectorClassVersion = (Integer)props.get("collectorClassVersion"); //$NON-NLS-1$ 		
		if(collectorClassVersion == null) {
			this.collectorClassVersion = 1;
		} else {
			this.collectorClassVersion = collectorClassVersion.intValue();
		}
		
		// Any version value other than 1 is read as the multi-table layout.
		if(this.collectorClassVersion == 1) {
			tablename = (String)props.get("tablename"); //$NON-NLS-1$ 
			tableStructure = (Vector)props.get("tableStructure"); //$NON-NLS-1$ 
		} else {
			tables = (CollectorV2.CollectorTable[])props.get("tables"); //$NON-NLS-1$ 						
		}
		compatibleOS = (String[])props.get("compatibleOS"); //$NON-NLS-1$ 
		
		// The map and the collections below are stored by reference, so the caller's map and this
		// instance share them.
		maxDataAge = (HashMap)props.get("maxDataAge"); //$NON-NLS-1$ 
			
		certs = (Vector)props.get("certs"); //$NON-NLS-1$ 
		
		usedProviders = (ArrayList)props.get("usedProviders"); //$NON-NLS-1$ 
		usedAuthorizers = (ArrayList)props.get("usedAuthorizers"); //$NON-NLS-1$ 
		otherCerts = (ArrayList)props.get("otherCerts"); //$NON-NLS-1$ 
		
		Boolean inst = (Boolean)props.get("installable"); //$NON-NLS-1$ 
		if(inst == null) {
			inst = new Boolean(false);
		}
		installable = inst.booleanValue();
		
		Boolean dep = (Boolean)props.get("deployable"); //$NON-NLS-1$ 
		if(dep == null) {
			dep = new Boolean(false);
		}
		deployable = dep.booleanValue();

		Boolean reg = (Boolean)props.get("registered"); //$NON-NLS-1$ 
		if(reg == null) {
			reg = new Boolean(false);
		}
		registered = reg.booleanValue();
		
		// Only schedule arrays present in the map are applied; absent ones keep the fresh
		// schedule's own values.
		schedule = new JACSchedule();
		
		boolean[] moy = (boolean[])props.get("moy"); //$NON-NLS-1$ 
		if(moy != null) {
			schedule.setMOY(moy);
		}

		boolean[] dow = (boolean[])props.get("dow"); //$NON-NLS-1$ 
		if(dow != null) {
			schedule.setDOW(dow);
		}

		boolean[] dom = (boolean[])props.get("dom"); //$NON-NLS-1$ 		
		if(dom != null) {
			schedule.setDOM(dom);
		}

		boolean[] hod = (boolean[])props.get("hod"); //$NON-NLS-1$ 		
		if(hod != null) {
			schedule.setHOD(hod);
		}

		boolean[] moh = (boolean[])props.get("moh"); //$NON-NLS-1$ 		
		if(moh != null) {
			schedule.setMOH(moh);
		}
		
		CommonLog.exit(CLASS_NAME, "CollectorInfo(HashMap)"); //$NON-NLS-1$
	}

	
	public String toString() {
		CommonLog.entryExit(CLASS_NAME, "toString"); //$NON-NLS-1$
		return classname;
	}
	public int hashCode() {
		CommonLog.entryExit(CLASS_NAME, "hashCode"); //$NON-NLS-1$
		// Requires a non-null classname, which the map constructor leaves null when "name" is
		// missing.
		return classname.hashCode();
	}
	public boolean equals(CollectorInfo collector) {
		CommonLog.entryExit(CLASS_NAME, "equals(CollectorInfo)"); //$NON-NLS-1$
		return collector.classname.equals(classname);
	}
	public boolean equals(String class_name) {
		CommonLog.entryExit(CLASS_NAME, "equals(String)"); //$NON-NLS-1$
		return class_name.equals(classname);
	}
	
	public String getDescription() {
		CommonLog.entryExit(CLASS_NAME, "getDescription"); //$NON-NLS-1$
		return description;
	}
	public void setDescription(String description) {
		CommonLog.entryExit(CLASS_NAME, "setDescription"); //$NON-NLS-1$
		// A null argument throws NullPointerException from the String copy constructor.
		this.description = new String(description);
	}
	//deployable, installable
	public void updateSecurityStatus(final SAMCollectorSecInfo secInfo) throws Exception{		
		// Rebuilds the three chain lists and recomputes both flags. The certs vector must hold
		// Certificate[] chains, and an Exception from the fingerprint call can leave the lists
		// partly filled and the flags unchanged.
		CommonLog.entry(CLASS_NAME, "updateSecurityStatus"); //$NON-NLS-1$
		
		// remove() consumes each matched fingerprint from these returned lists. A second chain
		// with the same fingerprint is therefore not counted again as a provider; it falls through
		// to the authorizer check or to otherCerts.
		ArrayList providers = secInfo.getProviders();
		ArrayList authorizers = secInfo.getAuthorizers();
		
		usedProviders = new ArrayList();
		usedAuthorizers = new ArrayList();
		otherCerts = new ArrayList();
		
		Iterator i = certs.iterator();
		while(i.hasNext()){ 		
			Certificate[] sigchain = (Certificate[])i.next();
			X509Certificate cert = (X509Certificate)sigchain[0];
			String fp = JACKeyStore.fingerprintCert(cert);
			// A fingerprint listed as both provider and authorizer is taken as a provider, because
			// that branch runs first.
			if(providers.remove(fp)) {
				usedProviders.add(sigchain);
			} else if(authorizers.remove(fp)) {
				usedAuthorizers.add(sigchain);
			} else {
				otherCerts.add(sigchain);
			}
		}

		int foundProviderCount = usedProviders.size();
		int foundAuthorizerCount = usedAuthorizers.size();
		int providerThreshold = secInfo.getProviderThreshold();
		int authorizerThreshold = secInfo.getAuthorizerThreshold();
		
		// Deployable implies installable. With thresholds 2 and 1, finding 2 providers and 0
		// authorizers gives installable only; finding 1 provider and 3 authorizers gives neither.
		installable = false;
		deployable = false;
		if(foundProviderCount >= providerThreshold) {
			installable = true;
			if (foundAuthorizerCount >= authorizerThreshold) {
				deployable = true;
			}
		}
		CommonLog.exit(CLASS_NAME, "updateSecurityStatus"); //$NON-NLS-1$
	}
	
	public boolean isDeployable() {
		CommonLog.entryExit(CLASS_NAME, "isDeployable"); //$NON-NLS-1$
		return deployable;
	}
	
	public boolean isInstallable() {
		CommonLog.entryExit(CLASS_NAME, "isInstallable"); //$NON-NLS-1$
		return installable;
	}
	
	public ArrayList getOtherCerts() {
		CommonLog.entryExit(CLASS_NAME, "getOtherCerts"); //$NON-NLS-1$
		// Returns a shallow copy; the chains themselves are shared.
		return new ArrayList(otherCerts);
	}
	
	public ArrayList getUsedAuthorizerChains(){
		CommonLog.entryExit(CLASS_NAME, "getUsedAuthorizerChains"); //$NON-NLS-1$
		return new ArrayList(usedAuthorizers);
	}
	public ArrayList getUsedProviderChains(){
		CommonLog.entryExit(CLASS_NAME, "getUsedProviderChains"); //$NON-NLS-1$
		return new ArrayList(usedProviders);
	}
	
	public ArrayList getAuthorizerCerts(){
		CommonLog.entry(CLASS_NAME, "getAuthorizerCerts"); //$NON-NLS-1$
		// Collects only element 0 of each chain, the signer certificate, and drops the rest of
		// each chain.
		ArrayList authCerts = new ArrayList();
		Iterator iter = usedAuthorizers.iterator();
		while(iter.hasNext()) {
			Certificate[] elements = (Certificate[])iter.next();
			authCerts.add(elements[0]);
		}
		CommonLog.exit(CLASS_NAME, "getAuthorizerCerts"); //$NON-NLS-1$
		return authCerts;
	}
	
	public ArrayList getProviderCerts(){
		CommonLog.entry(CLASS_NAME, "getProviderCerts"); //$NON-NLS-1$
		ArrayList provCerts = new ArrayList();
		Iterator iter = usedProviders.iterator();
		while(iter.hasNext()) {
			Certificate[] elements = (Certificate[])iter.next();
			provCerts.add(elements[0]);
		}
		CommonLog.exit(CLASS_NAME, "getProviderCerts"); //$NON-NLS-1$
		return provCerts;
	}
		
	public void removeSignature(Object signature) {
		CommonLog.entry(CLASS_NAME, "removeSignature"); //$NON-NLS-1$
		// Removes by equals() from certs only; the partitions and flags stay as last computed
		// until updateSecurityStatus() runs again.
		certs.remove(signature);
		CommonLog.exit(CLASS_NAME, "removeSignature"); //$NON-NLS-1$
	}
	
	public void setCerts(Vector certs) {
		CommonLog.entry(CLASS_NAME, "setCerts"); //$NON-NLS-1$
		// Stores the caller's vector itself, unlike the constructor and getCerts(), which copy.
		this.certs = certs;
		CommonLog.exit(CLASS_NAME, "setCerts"); //$NON-NLS-1$
	}
	
	public Vector getCerts() {
		CommonLog.entryExit(CLASS_NAME, "getCerts"); //$NON-NLS-1$
		return new Vector(certs);
	}

	public String getClassname() {
		CommonLog.entryExit(CLASS_NAME, "getClassname"); //$NON-NLS-1$
		return new String(classname);
	}
	public String[] getCompatibleOS() {
		CommonLog.entryExit(CLASS_NAME, "getCompatibleOS"); //$NON-NLS-1$
		return compatibleOS;
	}
	public int getRelease() {
		CommonLog.entryExit(CLASS_NAME, "getRelease"); //$NON-NLS-1$
		return release;
	}
	
	public void setId(Integer id) {
		CommonLog.entry(CLASS_NAME, "setId"); //$NON-NLS-1$
		// A null id throws NullPointerException on unboxing.
		colId = id.intValue();
		CommonLog.exit(CLASS_NAME, "setId"); //$NON-NLS-1$
	}
	
	public Integer getId() {
		CommonLog.entryExit(CLASS_NAME, "getId"); //$NON-NLS-1$
		return new Integer(colId);
	}
	
	public Vector getParameters() {
		CommonLog.entry(CLASS_NAME, "getParameters"); //$NON-NLS-1$
		// Returns null, not an empty vector, when no parameters were supplied.
		if(parameters != null) {
			CommonLog.exit(CLASS_NAME, "getParameters"); //$NON-NLS-1$
			return new Vector(parameters);
		}
		CommonLog.exit(CLASS_NAME, "getParameters"); //$NON-NLS-1$
		return null;
	}
	public void setMaxDataAge(int age) {
		CommonLog.entry(CLASS_NAME, "setMaxDataAge"); //$NON-NLS-1$
		// Only tables already present as keys are updated. Replacing the value of an existing key
		// does not change the map's structure, so the key iterator stays valid.
		Iterator tableIterator = maxDataAge.keySet().iterator();
		while(tableIterator.hasNext()) {
			maxDataAge.put(tableIterator.next(), new Integer(age));
		}
		CommonLog.exit(CLASS_NAME, "setMaxDataAge"); //$NON-NLS-1$
	}
	public void setMaxDataAge(String tableName, int age) {
		CommonLog.entry(CLASS_NAME, "setMaxDataAge"); //$NON-NLS-1$
		// Adds the table name as a new key if it is not yet present.
		maxDataAge.put(tableName, new Integer(age));
		CommonLog.exit(CLASS_NAME, "setMaxDataAge"); //$NON-NLS-1$		
	}

	public int getMaxDataAge(String tableName) {
		CommonLog.entryExit(CLASS_NAME, "getMaxDataAge"); //$NON-NLS-1$
		// An unknown table name yields 0, the same value the constructors seed.
		int maxAgeValue = 0;
			
		Integer maxAge = (Integer)maxDataAge.get(tableName);
		if(maxAge != null)
			maxAgeValue = maxAge.intValue();
		
		return maxAgeValue;
	}
	public void setRegistered(boolean regState) {
		CommonLog.entry(CLASS_NAME, "setRegistered"); //$NON-NLS-1$
		registered = regState;
		CommonLog.exit(CLASS_NAME, "setRegistered"); //$NON-NLS-1$
	}
	public boolean isRegistered() {
		CommonLog.entryExit(CLASS_NAME, "isRegistered"); //$NON-NLS-1$
		return registered;
	}
	
	public HashMap serialize() {
		CommonLog.entry(CLASS_NAME, "serialize"); //$NON-NLS-1$
		
		// Keys match those read by the map constructor. Collections and arrays are put by
		// reference, so the returned map shares state with this instance.
		HashMap props = new HashMap();
		
		// create an ArrayList from an array
		ArrayList compatArray = new ArrayList();
		for(int i = 0; i < compatibleOS.length; i++) {
			compatArray.add(compatibleOS[i]);
		}
		
		props.put("id", new Integer(colId)); //$NON-NLS-1$ 
		props.put("name", classname); //$NON-NLS-1$ 
		props.put("release", new Integer(release)); //$NON-NLS-1$ 
		props.put("description", description); //$NON-NLS-1$ 
		props.put("parameters", parameters); //$NON-NLS-1$ 

		props.put("collectorClassVersion", new Integer(collectorClassVersion)); //$NON-NLS-1$ 
		
		// Only versions 1 and 2 write table data; any other version value writes neither table
		// key.
		if(collectorClassVersion == 1) {
			props.put("tableStructure", tableStructure); //$NON-NLS-1$ 
			props.put("tablename", tablename); //$NON-NLS-1$ 
		} else if (collectorClassVersion == 2) {
			props.put("tables", tables); //$NON-NLS-1$ 
		}
		props.put("compatibleOS", compatibleOS); //$NON-NLS-1$ 
		props.put("maxDataAge", maxDataAge); //$NON-NLS-1$ 
		props.put("certs", certs); //$NON-NLS-1$ 
		props.put("usedProviders", usedProviders); //$NON-NLS-1$ 
		props.put("usedAuthorizers", usedAuthorizers); //$NON-NLS-1$ 
		props.put("otherCerts", otherCerts); //$NON-NLS-1$ 
		props.put("installable", new Boolean(installable)); //$NON-NLS-1$  
		props.put("deployable", new Boolean(deployable)); //$NON-NLS-1$ 
		props.put("registered", new Boolean(registered)); //$NON-NLS-1$ 
		// Stores the schedule's five arrays under the keys the map constructor passes back to
		// setMOY, setDOW, setDOM, setHOD and setMOH.
		props.put("moy", schedule.getMOYArray()); //$NON-NLS-1$ 
		props.put("dow", schedule.getDOWArray()); //$NON-NLS-1$ 
		props.put("dom", schedule.getDOMArray()); //$NON-NLS-1$ 
		props.put("hod", schedule.getHODArray()); //$NON-NLS-1$ 
		props.put("moh", schedule.getMOHArray()); //$NON-NLS-1$ 
		
		CommonLog.exit(CLASS_NAME, "serialize"); //$NON-NLS-1$
		
		return props;
	}
	
	public String getDetails() {
		CommonLog.entry(CLASS_NAME, "getDetails"); //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		// The first line reads, for example, "a.b.Foo (rel:3 id:-1)", followed by the flag line.
		sb.append(classname).append(" (rel:").append(release).append(" id:").append(colId).append(")\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		sb.append(" install:").append(installable).append("  deploy:").append(deployable).append("  regged:").append(registered).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		sb.append("Certs: \n"); //$NON-NLS-1$ 
		// Each chain is shown by the subject name of its element 0 certificate only.
		Iterator certIter = certs.iterator();
		while(certIter.hasNext()) {
			Certificate[] certA = (Certificate[])certIter.next();
			sb.append("    ").append(((X509Certificate)certA[0]).getSubjectDN().getName()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		sb.append("Providers: \n"); //$NON-NLS-1$ 
		Iterator providerIter = usedProviders.iterator();
		while(providerIter.hasNext()) {
			Certificate[] certA = (Certificate[])providerIter.next();
			sb.append("    ").append(((X509Certificate)certA[0]).getSubjectDN().getName()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		sb.append("Authorizers: \n"); //$NON-NLS-1$ 
		Iterator authorizerIter = usedAuthorizers.iterator();
		while(authorizerIter.hasNext()) {
			Certificate[] certA = (Certificate[])authorizerIter.next();
			sb.append("    ").append(((X509Certificate)certA[0]).getSubjectDN().getName()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		CommonLog.exit(CLASS_NAME, "getDetails"); //$NON-NLS-1$
		return sb.toString();
	}
	
	public int getCollectorClassVersion() {
		return collectorClassVersion;
	}

	public CollectorV2.CollectorTable[] getTables() {
		// The version 1 layout is converted into a new one-table array on every call, so changes
		// to the returned table are not kept. Version 2 returns the stored array itself.
		if(collectorClassVersion == 1) {
			CollectorV2.CollectorTable[] table = new CollectorV2.CollectorTable[1];
			table[0] = new CollectorV2.CollectorTable(tablename);
			Vector columns = tableStructure;
			int size = columns.size();
			for(int rowIndex = 0; rowIndex < size; rowIndex++) {
				String[] row = (String[])columns.elementAt(rowIndex);
				// Every column is typed VARCHAR and row[1] must parse as an int or
				// NumberFormatException is thrown. For example, the row {"HOST","64","Host name"}
				// becomes Column("HOST", VARCHAR, 64, "Host name").
				CollectorV2.CollectorTable.Column column = new CollectorV2.CollectorTable.Column(row[0], Types.VARCHAR, Integer.parseInt(row[1]), row[2]);
				table[0].addColumn(column);
			}
			return table;		
		} else {
			return tables;
		}
	}
	
	/**
	 * Returns the same object as getSchedule(); both accessors and both setters share one field.
	 */
	public JACSchedule getDefaultSchedule() {
		return schedule;
	}
	
	public void setDefaultSchedule(JACSchedule defaultSchedule) {
		this.schedule = defaultSchedule;
	}
	public HashMap getMaxDataAge() {
		// Returns the live map, so callers' changes affect this instance and what serialize()
		// emits.
		return maxDataAge;
	}

	public JACSchedule getSchedule() {
		return schedule;
	}

	public ArrayList getUsedAuthorizers() {
		// Returns the live list, unlike getUsedAuthorizerChains(), which copies.
		return usedAuthorizers;
	}
	
	public ArrayList getUsedProviders() {
		return usedProviders;
	}

	public void setCollectorClassVersion(int version) {
		// Only switches which fields serialize() and getTables() read; it does not convert the
		// stored table data between layouts.
		this.collectorClassVersion = version;
	}


	public void setCompatibleOS(String[] compatibleOS) {
		this.compatibleOS = compatibleOS;
	}

	public void setDeployable(boolean deployable) {
		this.deployable = deployable;
	}

	public void setInstallable(boolean installable) {
		this.installable = installable;
	}

	public void setMaxDataAge(HashMap maxDataAge) {
		this.maxDataAge = maxDataAge;
	}

	public void setOtherCerts(ArrayList otherCerts) {
		this.otherCerts = otherCerts;
	}

	public void setParameters(Vector parameters) {
		this.parameters = parameters;
	}

	public void setRelease(int release) {
		this.release = release;
	}

	public void setSchedule(JACSchedule schedule) {
		this.schedule = schedule;
	}

	public void setTables(CollectorV2.CollectorTable[] tables) {
		this.tables = tables;
	}

	public void setUsedAuthorizers(ArrayList usedAuthorizers) {
		this.usedAuthorizers = usedAuthorizers;
	}

	public void setUsedProviders(ArrayList usedProviders) {
		this.usedProviders = usedProviders;
	}

	public static String getClassnameFromFilename(String filename) {
		// Strips directory parts split by either '/' or '\\', then cuts at the first ".jar" found
		// case-insensitively. For example, "C:\\lib/Foo.JAR" becomes "Foo.JAR" after the '/' step,
		// and the match at index 3 gives "Foo".
		if(filename == null) return null;
		int index = filename.lastIndexOf('/');
		if(index > -1) {
			filename = filename.substring((index+1));
		}		
		index = filename.lastIndexOf('\\');
		if(index > -1) {
			filename = filename.substring((index+1));
		}		
		
		index = filename.toLowerCase().indexOf(".jar"); //$NON-NLS-1$
		// The index > 0 test leaves a name beginning with ".jar" whole, and "a.jar.bak" is cut to
		// "a" because the first match is used.
		if(index > 0) {
			filename = filename.substring(0, index);
		}
		return filename;	
	}
}

package com.ibm.log.mgr;

import com.ibm.log.Handler;
import com.ibm.log.LogComponent;
import com.ibm.log.LogEventFormatter;
import com.ibm.log.LogEventListener;
import com.ibm.log.LogEventProducer;
import com.ibm.log.cmd.CommandServer;
import com.ibm.log.cmd.LogCmdServer;
import com.ibm.log.util.ErrorProtocol;
import com.ibm.log.util.LogUtil;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * A component manager that creates and manages other log components.
 * Another log component may be registered with the manager by including
 * the name of the component and the class that is used to implement that
 * component in a <b>DataStore</b> or representation of configuration information.
 * This class also manages a reference count associated with each component
 * it actually creates and provides methods for returning components so
 * the component resources can be freed.
 * </p>
 * <p>
 * Applications may access log components directly or may use the Java Bean
 * design pattern to provide configuration information and <i>introspection</i>
 * capabilities.  This class provides methods that support management of
 * Java Bean style log components.
 * </p>
 * Selected system properties may be specified using either the <b>DataStore</b>
 * as well as via the system environment.  To set a property via the environment,
 * set jlog.<i>property-name</i> on the command line.  For example,
 * <blockquote><code>-Djlog.noLogCmd=true</code></blockquote>
 * </p>
 *<p>
 * The following system properties are currently supported:
 *<pre>
 * noLogCmd - if true do not start the command server
 * logCmdPort - a valid port number for the command server
 *</pre>
 * </p>
 * 
 * @see LogComponent
 */
public class LogManager implements ConfigChangeListener {
    private static final String CR = "(C) Copyright Sample Vendor 1998, 2001.";

    /**
     * Guards the singleton mgr across all create, merge and delete calls.
     */
    protected static final Object mgrLock = new Object();
    /**
     * Static, so getObject, returnObject and configChange are mutually exclusive across all
     * managers. This keeps cached objects and their in-use counts consistent.
     */
    protected static final Object objLock = new Object();
    protected CommandServer commandServer = null;
    private DataStore dataStore = null;
    /**
     * Maps component name to LogManagerConfig, which holds the cached object and its in-use count.
     * An entry is added only when creation succeeds and is removed when the count drops to zero.
     */
    protected Hashtable fullConfig = new Hashtable();
    protected static LogManager mgr = null;
    private boolean sysPropNoLogCmdServer = false;
    private boolean factoryNoLogCmdServer = false;
    private String port; // is a string to allow setting via system property.
    /**
     * Set only after verifyLogConfigPermission succeeded. Public methods test this flag instead of
     * asking the security manager again on each call.
     */
    private boolean cfgPermission = false;

    /**
     * Construct a log manager instance which does not have a <b>DataStore</b>.
     * If configuration information is available it can be supplied by calling
     * {@link setDataStore LogManager.setDataStore}.
     * 
     * @exception AccessControlException if the object cannot be created.
     */
    protected LogManager()
        throws AccessControlException
    {
        // This constructor never starts the command server.
        super();

        verifyLogConfigPermission();

        cfgPermission = true;
    }

    /**
     * Construct a log manager instance.
     * 
     * @param ds A {@link DataStore} which contains configuration information
     * for the log manager and other log components or <code>null</code>.
     * @exception AccessControlException if the object cannot be created.
     */
    protected LogManager(DataStore ds)
        throws AccessControlException
    {
        // Same as the two-argument constructor with the command server allowed.
        this(ds, true);
    }

    /**
     * Construct a log manager instance.
     * 
     * @param ds A {@link DataStore} with configuration information or <code>null</code>.
     * @param startServer Whether the log command server may be started.
     * @throws AccessControlException if the object cannot be created.
     */
    protected LogManager(DataStore ds, boolean startServer)
        throws AccessControlException
    {
        super();

        verifyLogConfigPermission();

        cfgPermission = true;

        // Setting the data store first lets getSystemProperties read its "jlog" configuration when
        // the command server starts.
        factoryNoLogCmdServer = !startServer;
        
        if (ds != null) {
            setDataStore(ds);
        }
        startCommandServer();
    }

    /**
     * Returns the manager's private noLogCmd flag.
     */
    static boolean access$0(LogManager manager) {
        return manager.sysPropNoLogCmdServer;
    }

    /**
     * Returns the manager's private port string.
     */
    static String access$2(LogManager manager) {
        return manager.port;
    }

    /**
     * This method completes the initialization of log components by
     * adding a reference from a log <b>Handler</b> to the configured
     * error protocol object.
     * 
     * @param handler The <b>Handler</b> to add the error protocol to.
     * @param config The <b>Properties</b> specified for this log component.
     */
    protected void addErrorProtocol(Handler handler, Properties config) {
        // getObject takes a reference on the error protocol, which removeErrorProtocol gives back.
        // An empty errorProtocolName makes getObject throw IllegalArgumentException.
        if (handler != null) {
            // check if there is an error protocol configured
            String errorProtocolName = config.getProperty("errorProtocolName");
            if (errorProtocolName != null) {
                ErrorProtocol errorProtocol = (ErrorProtocol) getObject(errorProtocolName);
                if (errorProtocol != null) {
                    handler.setErrorProtocol(errorProtocol);
                }
            }
        } else {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                               getClass().getName()+".addErrorProtocol"));
        }
    }
    
    /**
     * This method completes the initialization of log components by 
     * adding references from a log <b>Handler</b> to the log event
     * formatter.
     *
     * @param handler The <b>Handler</b> to add the formatter to.
     * @param config The <b>Properties</b> specified for this log component.
     */
    protected void addFormatter(Handler handler, Properties config) {
        // The formatter reference taken here is given back by removeFormatter. An empty
        // formatterName makes getObject throw IllegalArgumentException.
        if (handler != null) {
            // check if there is a log event formatter configured
            String formatterName = config.getProperty("formatterName");
            if (formatterName != null) {
                LogEventFormatter formatter = 
                    (LogEventFormatter) getObject(formatterName);
                if (formatter != null) {
                    handler.setFormatter(formatter);
                }
            }
        } else {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                               getClass().getName()+".addFormatter"));
        }
    }

    /**
     * This method completes the initialization of log components by 
     * adding references from a log event source to the objects on
     * the log event listener list.
     *
     * @param producer The <b>LogEventProducer</b> event source for
     * this listener.
     * @param config The <b>Properties</b> specified for this 
     * log component.
     */
    protected void addListeners(LogEventProducer producer, Properties config) {
        // Brings the producer's listeners in line with listenerNames, which is split on
        // whitespace. A listener that is already registered keeps exactly one reference. A new one
        // is added with the reference getObject took. Registered listeners that are not named are
        // removed and released. A missing listenerNames removes all of them. A name repeated after
        // its first match takes another reference and is added again.
        if (producer != null) {
            // check if there are new listeners
            String listenerNames = config.getProperty("listenerNames");

            // collect the listeners currently registered with the event
            // producer, those that are no longer configured are removed
            // at the end
            Vector oldListeners = new Vector();
            LogEventListener[] listeners = producer.getLogEventListeners();
            if (listeners != null) {
                for (int i = 0; i < listeners.length; i++) {
                    oldListeners.addElement(listeners[i]);
                }
            }

            if (listenerNames != null) {
                StringTokenizer st = new StringTokenizer(listenerNames);
                while (st.hasMoreTokens()) {
                    LogEventListener listener = (LogEventListener) getObject(st.nextToken());
                    if (listener != null) {
                        // contains compares with equals, so "already registered" means equal to
                        // one of the producer's current listeners.
                        if (oldListeners.contains(listener)) {
                            // the listener was not removed, so it is still
                            // in use, return it to decrement the reference
                            // count that was just incremented
                            returnObject(listener);
                            oldListeners.removeElement(listener);
                        } else {
                            producer.addLogEventListener(listener);
                        }
                    }
                }
            }

            // remove and release the listeners that are no longer configured
            Enumeration enumeration = oldListeners.elements();
            while (enumeration.hasMoreElements()) {
                LogEventListener listener = (LogEventListener) enumeration.nextElement();
                producer.removeLogEventListener(listener);
                returnObject(listener);
            }
        } else {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                               getClass().getName()+".addLogEventListeners"));
        }
    }

    /**
     * This method implements the {@link ConfigChangeListener} interface
     * When a change is received the corresponding log component
     * is updated.
     * @param event The <b>ConfigChangeEvent</b> that may cause a log
     * component to be updated.
     */
    public void configChange(ConfigChangeEvent event) {
        // Only components already created through getObject are reconfigured; configurations for
        // other names are ignored and create nothing. The whole update runs under objLock.
        if (!cfgPermission) {
            throw new SecurityException();
        }

        Properties config = event.getConfig();
        String name = config.getProperty("name");
        if (name != null) {
            synchronized (objLock) {
                LogManagerConfig lc = (LogManagerConfig) fullConfig.get(name);

                if (lc == null) {
                    // not a known component, ignore it
                } else {
                    // try to get object from full configuration
                    LogComponent obj = lc.getObject();
                    if (obj != null) {
                        if(System.getSecurityManager() == null) {
                            obj.setConfig(config);
                        } else {
                            try {
                                AccessController.doPrivileged(
                                    new ReconfigureComponentAction(config, obj));
                            } catch (AccessControlException priPr) {
                                LogUtil.errorMsg(
                                    LogUtil.getLogMsg("ERR_INVALID_PERMISSION",
                                    name, priPr.getMessage()));
                                // Rethrown after logging, so the listener and handler updates
                                // below are skipped.
                                throw priPr;
                                }
                        }
                        // check to see if obj that was changed is a source
                        if (obj instanceof LogEventProducer) {
                            // Re-running the wiring brings listeners, formatter and error protocol
                            // in line with the new configuration.
                            addListeners((LogEventProducer) obj, config);
                        }

                        // check to see if obj that was changed is a handler
                        if (obj instanceof Handler) {
                            addFormatter((Handler) obj, config);
                            addErrorProtocol((Handler) obj, config);
                        }
                    }
                }
            }
        } else {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                               getClass().getName()+".configChange"));
        }
    }

    /**
     * Delete the log manager singleton instance, if one exists.
     * Privilege is required to delete the log manager singleton,
     * see <code><i>javaSecurityPermission</i></code> for additional
     * details.
     *
     * @exception AccessControlException if the calling thread does not
     * have <code><i>javaSecurityPermission</i></code> privilege
     */
    public static void deleteManager() {
        // Components held in fullConfig are not returned here; only finalize gives them back.
        verifyLogConfigPermission();

        synchronized (mgrLock) {
            if (mgr != null) {
                // stop the command server first
                mgr.stopCommandServer();
                mgr = null;
            }
        }
    }

    /**
     * Finalize the log manager, including all log components
     * the manager is holding references to.
     */
    protected void finalize() throws Throwable {
        // Gives back one reference per created component. A component whose count is still above
        // zero afterwards stays open.
        Enumeration enumeration = fullConfig.elements();
        while (enumeration.hasMoreElements()) {
            LogComponent obj =
                ((LogManagerConfig) enumeration.nextElement()).getObject();

            // only return those objects that have been created
            if (obj != null) {
                returnObject(obj);
            }
        }
        super.finalize();
    }

    /**
     * Returns the active {@link CommandServer} instance or <code>null</code>.
     *
     * @return The active command server instance or <code>null</code>.
     */
    public CommandServer getCommandServer() {
        return commandServer;
    }

    /**
     * Returns the DataStore used for saving configuration changes
     *
     * @return The data store, can be <code>null</code>
     *
     * @exception SecurityException when the caller's thread does
     * not have necessary permission to perform the operation
     */
    public DataStore getDataStore() {
        if (!cfgPermission) {
            throw new SecurityException();
        }
        return dataStore;
    }

    /**
     * Returns the named {@link LogEventProducer}.  If the log event producer
     * already exists, a reference to the existing object is returned.
     * Otherwise, a new log event producer is created and returned to
     * the caller.
     * 
     * @param name The name of the log event producer.
     *
     * @return A reference to the LogEventProducer or <code>null</code>
     * if none is found.
     *
     * @exception IllegalArgumentException if the name is <code>null</code>.
     * @exception IllegalStateException if a <code>DataStore</code> had not
     * been set.
     * @exception SecurityException when the caller's thread does
     * not have necessary permission to perform the operation
     */
    public LogEventProducer getLogger(String name)
            throws IllegalArgumentException, IllegalStateException {
        // A component that exists but is not a LogEventProducer yields null.
        if (!cfgPermission) {
            throw new SecurityException();
        }
        LogEventProducer loggerOut = null;

        LogComponent o = getObject(name);
        if (o instanceof LogEventProducer) {
            loggerOut = (LogEventProducer) o;
        }

            return loggerOut;
    }

    /**
     * Returns the active instance of the log manager, if one exists,
     * otherwise creates a new log manager instance without a
     * <code>DataStore</code>.
     * 
     * @return The active log manager instance, if one exists, or a new instance
     * of log manager.
     * 
     * @exception AccessControlException if the calling thread does not
     * have <code><i>javaSecurityPermission</i></code> privilege
     */
    public static LogManager getManager() {
        return getManager(null, true);
    }

    /**
     * Returns the active instance of the log manager, if one exists,
     * otherwise creates a new log manager using the specified 
     * <code>DataStore</code>.  If the log manager already exists, the
     * specified <code>DataStore</code> is ignored.
     * 
     * @param ds A {@link DataStore} which contains configuration information
     * for a log manager instance or <code>null</code>.
     * 
     * @return The active log manager instance, if one exists, or a new instance
     * configured using the specified <code>DataStore</code>.
     * 
     * @exception AccessControlException if the calling thread does not
     * have <code><i>javaSecurityPermission</i></code> privilege
     */
    public static LogManager getManager(DataStore ds) {
        return getManager(ds, true);
    }

    /**
     * Returns the active instance of the log manager, if one exists,
     * otherwise creates a new log manager using the specified
     * <code>DataStore</code>.
     * 
     * @param ds A {@link DataStore} with configuration information or <code>null</code>.
     * @param startCmdServer Whether a new log manager may start the command server.
     * @return The active or newly created log manager instance.
     * @throws AccessControlException if the calling thread does not
     * have <code><i>javaSecurityPermission</i></code> privilege
     */
    public static LogManager getManager(DataStore ds, boolean startCmdServer) {
        // Only the first caller's ds and startCmdServer are used. Later callers are only
        // re-checked for permission, because the constructor check covered only the first.
        synchronized (mgrLock) {
            if (mgr == null) {
                mgr = new LogManager(ds, startCmdServer);
            } else {
                verifyLogConfigPermission();
            }
        }

        return mgr;
    }

    /**
     * Same as getManager(null, startServer); startServer matters only if no manager exists yet.
     */
    public static LogManager getManager(boolean startServer) {
        return getManager(null, startServer);
    }

    /**
     * Returns the active {@link LogManager} instance, creating one, if
     * needed, using the specified <b>DataStore</b> configuration information.
     * If the log manager has not already been created or a <b>DataStore</b>
     * is not available, the log manager is configured using the specified
     * <b>DataStore</b>.  If configuration is available already (either using
     * system properties configuration or previously set data store) the
     * new data store's configuration is used to augment the existing <b>DataStore</b>.
     * This behavior differs from {@link getManager LogManager.getManager} which
     * does not use the new <b>DataStore</b>
     * 
     * @param newDataStore A <b>DataStore</b> that contains the configuration
     * of the log manager and other supported log components.
     * @param startCmdServer Indicates the behavior if the log command server
     * is used.
     * 
     * @return The log manager.
     */
    public static LogManager getManagerWithMergedDataStore(
                                        DataStore newDataStore,
                                        boolean startCmdServer) {

        // When a manager already exists, startCmdServer is ignored. Existing configurations win on
        // a name collision. The root "/" collides silently; other collisions are warned about. A
        // null newDataStore leaves an existing store unchanged.
        synchronized (mgrLock) {
            if (mgr == null) {
                mgr = new LogManager(newDataStore, startCmdServer);
            } else {
                verifyLogConfigPermission();

                DataStore existingDataStore = mgr.getDataStore();
                if (existingDataStore == null) {
                    mgr.setDataStore(newDataStore);
                } else if (newDataStore != null) {
                    // check to see if the new configuration overwrites any
                    // configuration already loaded into the existing data store
                    Enumeration dataStoreConfigs = newDataStore.getConfig();
                    DataStoreConfig dataStoreConfig = null;
                    while(dataStoreConfigs.hasMoreElements()) {
                        dataStoreConfig = 
                            (DataStoreConfig) dataStoreConfigs.nextElement();
                        String configName = 
                            dataStoreConfig.getProperty("name");
                        // check whether the configurations collide
                        if (existingDataStore.containsConfig(configName)) {
                            // skip it, warning unless it is the root configuration
                            if (!configName.equals("/")) {
                                LogUtil.errorMsg(
                                    LogUtil.getLogMsg(
                                        "WARN_CFG_NOT_MERGED",
                                        configName));
                            }
                        } else {
                            existingDataStore.addConfig(dataStoreConfig);
                        }
                    }
                }
            }
        }
        return mgr;
    }

    /**
     * Returns the named {@link LogComponent}.  If the log component
     * already exists, a reference to the existing object is returned.
     * Otherwise, a new log component is created and returned to
     * the caller.
     * 
     * @param name The name of the log component.
     *
     * @return A reference to the log component or <code>null</code> if
     * the object cannot be created.
     *
     * @exception IllegalArgumentException if the name is <code>null</code>.
     * @exception IllegalStateException if a <code>DataStore</code> had not
     * been set.
     */
    public LogComponent getObject(String name)
            throws IllegalArgumentException, IllegalStateException {
        // Callers must give back each non-null result once through returnObject, because every
        // successful call increments the in-use count. Null is returned, and nothing cached, when
        // the name has no configuration, no className, fails to create or is refused by
        // permission.
        if (!cfgPermission) {
            throw new SecurityException();
        }

        LogComponent newObj = null;

        DataStore ds = getDataStore();
        LogManagerConfig lc = null;

        // ensure a valid name was supplied
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException(
                LogUtil.getLogMsg("ERR_OBJECT_NAME"));
        }

        // ensure a data store has been set
        if (ds == null) {
            throw new IllegalStateException(LogUtil
                .getLogMsg("ERR_NO_DATA_STORE"));
        }

        synchronized (objLock) {
            // get the current configuration for this object
            lc = (LogManagerConfig) fullConfig.get(name);
            if (lc == null) {
                // the object has not been created yet, start a new entry
                lc = new LogManagerConfig();
            }

            // A new LogManagerConfig stays outside fullConfig until the object has been created
            // and wired.
            newObj = lc.getObject();

            if (newObj == null) {
                // create the object using the class information in the
                // data store
                Properties config = ds.getConfig(name);

                if (config != null) {
                    String className = config.getProperty("className");
                    if (className != null) {
                        if(System.getSecurityManager() == null) {
                            newObj = (LogComponent) LogUtil.createObject(className);
                            if (newObj != null) {
                                newObj.setConfig(config);
                            }
                        } else {
                            try {
                                newObj = (LogComponent) 
                                    AccessController.doPrivileged(
                                        new CreateComponentAction(className, config));

                            } catch (AccessControlException priPr) {
                                LogUtil.errorMsg(
                                    LogUtil.getLogMsg("ERR_INVALID_PERMISSION",
                                    name, priPr.getMessage()));
                                newObj = null; //just to make sure.
                            }
                        }

                        if (newObj != null) {
                            // Wiring calls getObject and returnObject again while objLock is held.
                            // Java monitors allow the same thread to reenter.
                            if (newObj instanceof LogEventProducer) {
                                // register with any listeners configured
                                addListeners((LogEventProducer) newObj, config);
                            }

                            if (newObj instanceof Handler) {
                                addFormatter((Handler) newObj, config);
                                addErrorProtocol((Handler) newObj, config);
                            }

                            // cache this object
                            lc.setObject(newObj);
                            // save the updated configuration
                            fullConfig.put(name, lc);
                        }
                    } else {
                        LogUtil.errorMsg(LogUtil.getLogMsg("ERR_MISSING_CLASS_NAME",
                                                           name));
                    }
                }
            }

            // Runs for both a freshly created and a cached object.
            if (newObj != null) {
                // increment the in-use counter
                lc.incrementInUseCount();
            }

        }
     
        return newObj;
    }

    /*
     * Get the values of the system properties for the log manager
     * from either the data store or the system
     */
    private void getSystemProperties()  throws AccessControlException {
        // get properties from the datastore
        if (dataStore != null && dataStore.containsConfig("jlog") == true) {
            // The data store is read first, so jlog.noLogCmd and jlog.logCmdPort system properties
            // override its values.
            Properties p = dataStore.getConfig("jlog");
            String noCmdSrv = p.getProperty("noLogCmd");
            String cmdPort;
            cmdPort = p.getProperty("logCmdPort");
            if(noCmdSrv != null) {
                // Only "true", in any case, gives true. Any other value gives false and can switch
                // off a true set in the data store.
                sysPropNoLogCmdServer = Boolean.valueOf(noCmdSrv).booleanValue();
            }
            if (cmdPort != null) {
                port = cmdPort;
            }
        }

        // get properties from system
        if (System.getSecurityManager() == null) {
            String noCmdSrv = System.getProperty("jlog.noLogCmd");
            String cmdPort;
            cmdPort = System.getProperty("jlog.logCmdPort");
            if(noCmdSrv != null) {
                sysPropNoLogCmdServer = Boolean.valueOf(noCmdSrv).booleanValue();
            }
            if (cmdPort != null) {
                port = cmdPort;
            }
        } else {
            // Reading system properties under a security manager needs permission, so the read
            // runs in a privileged block. The anonymous class writes this manager's fields.
            AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {
                        String noCmdSrv = System.getProperty("jlog.noLogCmd");
                        String cmdPort;
                        cmdPort = System.getProperty("jlog.logCmdPort");
                        if (noCmdSrv != null) {
                            sysPropNoLogCmdServer = Boolean.valueOf(noCmdSrv).booleanValue();
                        }
                        if (cmdPort != null) {
                            port = cmdPort;
                        }
                        return null;
                    }
                });
        }
    }

    /**
     * Check if the configuration permission was verified at this
     * LogManager's instance creation or not.
     *
     * @return True if the configuration permission was verified at instance
     * construction time
     */
    final protected boolean hasLogConfigPermission() {
        return cfgPermission;
    }


    /**
     * This method completes the termination of log components by
     * removing references from a log <b>Handler</b> to the log 
     * error protocol.
     *
     * @param handler The <b>Handler</b> to remove the error protocol from.
     */
    protected void removeErrorProtocol(Handler handler) {
        // ensure the protocol is safely destroyed
        returnObject(handler.getErrorProtocol());
    }

    /**
     * This method completes the termination of log components by 
     * removing references from a log <b>Handler</b> to the log event
     * formatter.
     *
     * @param handler The <b>Handler</b> to remove the formatter from.
     */
    protected void removeFormatter(Handler handler) {
        // ensure the formatter is safely destroyed
        returnObject(handler.getFormatter());
    }

    /**
     * This method completes the termination of log components by 
     * removing references from a log event source to the objects on
     * the log event listener list. 
     *
     * @param producer The <b>LogEventProducer</b> event source for 
     * the listeners.
     */
    protected void removeListeners(LogEventProducer producer) {
        // Releases the listener references without unregistering them from the producer.
        LogEventListener[] listeners = producer.getLogEventListeners();
        for (int i = 0; i < listeners.length; i++) {
            returnObject(listeners[i]);
        }
    }

    /**
     * Return a {@link LogEventProducer} to the log manager.  The reference count
     * associated with this object is decremented by the log manager.  If
     * the object is managed, the reference count is non-zero the object is
     * not terminated.  Otherwise, the object is terminated and returned
     * to the jvm.
     * 
     * @param obj The component to return.
     */
    public void returnLogger(LogEventProducer obj) {
        returnObject(obj);
        return;
    }

    /**
     * Return a {@link LogComponent} to the log manager.  The reference count
     * associated with this object is decremented by the log manager.  If
     * the object is managed, the reference count is non-zero the object is
     * not terminated.  Otherwise, the object is terminated and returned
     * to the jvm.
     * 
     * @param obj The component to return.
     */
    public void returnObject(LogComponent obj) {
        // The entry is found by obj.getName(), so a component must report the name it was created
        // under; an unknown name is ignored. When the count reaches zero, listeners are released,
        // a handler is closed before its formatter and error protocol are released, and the entry
        // is dropped. The next getObject then creates a new instance.
        if (obj != null) {
            String name = null;
            LogManagerConfig lc = null;
            // synchronize on the shared object lock so
            // getObject and returnObject are mutually exclusive
            synchronized (objLock) {
                name = obj.getName();
                lc = (LogManagerConfig) fullConfig.get(name);
                if (lc != null) {
                    if (lc.decrementInUseCount() == 0) {
                        // no other users of this object, flush it and
                        // reclaim any reusable resources
                        if (obj instanceof LogEventProducer) {
                            removeListeners((LogEventProducer) obj);
                        }

                        if (obj instanceof Handler) {
                            ((Handler) obj).close();
                            removeFormatter((Handler) obj);
                            removeErrorProtocol((Handler) obj);
                        }

                        obj = null;
                        lc.setObject(null);
                        fullConfig.remove(name);
                    }
                }
            }
        }

        return;
    }

    /**
     * Sets the {@link CommandServer} accepted by this <code>LogManager</code>
     * instance.  The default value for a new instance of LogManager is
     * {@link LogCmdServer}.
     *
     * @param newCommandServer The new command server.
     */
    public void setCommandServer(CommandServer newCommandServer) {
        // The previous server is replaced without being stopped.
        if (newCommandServer != null) {
            commandServer = newCommandServer;
        } else {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                               getClass().getName()+".setCommandServer"));
        }
    }

    /**
     * Sets the {@link DataStore} accepted by this <code>LogManager</code>
     * instance.
     *
     * @param newDataStore The new data store.
     *
     * @exception SecurityException when the caller's thread does
     * not have necessary permission to perform the operation
     */
    public void setDataStore(DataStore newDataStore) {
        // The listener is moved from the old store to the new one, so only the current store
        // drives configChange. A null store is logged and the current one kept. Cached components
        // are not rebuilt.
        if (!cfgPermission) {
            throw new SecurityException();
        }

        if (newDataStore != null) {
            if (dataStore != null) {
                dataStore.removeConfigChangeListener(this);
            }
            dataStore = newDataStore;
            dataStore.addConfigChangeListener(this);
        } else {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                               getClass().getName()+".setDataStore"));
        }
    }

    /**
     * Start the command server if it can be.
     */
    protected void startCommandServer() throws AccessControlException {
        // obtain necessary system properties to start command server
        getSystemProperties();        

        // Both the property flag and the factory flag must be false. An unparsable port is logged
        // and DEFAULT_PORT, 9992, is used. Port "0" asks LogCmdServer to search the dynamic range.
        if (sysPropNoLogCmdServer == false && factoryNoLogCmdServer == false) {
            int localPort = LogCmdServer.DEFAULT_PORT;
            // do not start the server is noLogCmd is true
            if(port != null) {
                try {
                    localPort = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    // just go with the default port number 
                    LogUtil.errorMsg(LogUtil.getLogMsg("ERR_CMD_SERVER_PORT", port));
                }
            }            

            if(System.getSecurityManager() == null) {
                commandServer = new LogCmdServer(localPort);
            } else {
                commandServer = (LogCmdServer) 
                    AccessController.doPrivileged(
                        new CreateCommandServerAction(localPort));
            }

            // Also called when no socket could be obtained; the server thread then ends at once.
            commandServer.start();
        }
    }

    /**
     * Stop the command server.
     */
    protected void stopCommandServer() {
        if (commandServer != null) {
            commandServer.stop();
        }
    }

    /**
     * Check if the caller is allowed to access/modify logging configuration.
     *
     * @exception AccessControlException If the caller is not
     *     allowed to access the logging configuration.
     */
    final protected static void verifyLogConfigPermission() 
        throws AccessControlException {
        // With no security manager nothing is checked; with one, LogPermission "config" is
        // required.
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkPermission(new LogPermission("config", null));
        }
    }
}

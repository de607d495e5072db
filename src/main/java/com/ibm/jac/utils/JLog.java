package com.ibm.jac.utils;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.log.mgr.LogManager;
import com.ibm.log.mgr.PropertyFileDataStore;

import java.io.File;
import java.util.Vector;

/**
 * Wrapper class for the logging utility
 *
 * this class abstracts the actual logging implemenation from the calling objects
 *
 */

public class JLog implements JL_interface
{
  // the class name for logging
  private static final String CLASS_NAME = "com.ibm.jac.utils.JLog";

  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" +
                                        "\n" +
                                        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
                                        "\n" +
                                        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
                                        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  private static final String  revision = "@(#)04  1.5  src/java/com/ibm/jac/utils/JLog.java, hc, scm5112, 080314a  3/14/08  09:55:57";

  public LogManager logMgr = null;

  public PDLogger trcLogger = null;

  public PDLogger msgLogger = null;

  public String LOGCFG_FILE;

  public String TRACELOGGER = "scmLogger.trc";

  public String MESSAGELOGGER = "scmLogger.msg";

  public int port;

  /**
   *  name of the system property holding the SCM home directory
   */
  private static final String SCMHOME = "SCMHOME";

  // repeat-message monitors, one per logger
  private Vector lastMessages = new Vector();

  /**
   * gets the matching/proper monitor from lastMessages
   */
  private JLRepeatMsg getMonitor(Object log)
  {
    // Does a linear scan with at most one monitor per distinct logger object. It returns null when
    // this logger has not been seen yet.
    for (int i = 0; i < lastMessages.size(); i++)
    {
      JLRepeatMsg test = (JLRepeatMsg) lastMessages.elementAt(i);

      if (test.isSameLog(log))
      {
        return test;
      }
    }

    return null;
  }

  /**
   *  finalize over write from Object
   */
  protected void finalize()
  {
    // flush stuff
    for (int i = 0; i < lastMessages.size(); i++)
    {
      // Flushes every monitor. This runs only if the garbage collector finalizes this instance.
      JLRepeatMsg test = (JLRepeatMsg) lastMessages.elementAt(i);
      test.flush();
    }
  }

  /**
   * Determines if this is a repeat message
   *
   * @param log        Logger
   * @param lvl           Level
   * @param obj         Object
   * @param method      Method name
   * @param msgKey      Message Key
   */
  protected boolean isRepeatMessage(Object log,
                                    Object lvl,
                                    Object obj,
                                    String method,
                                    String msgKey,
                                    Object[] parms)
  {
    // The first message for a logger only registers a monitor and returns false, so that message
    // is always logged. Later ones are judged by that logger's monitor.
    JLRepeatMsg watch = getMonitor(log);

    boolean isDup = false;

    if (watch == null)
      lastMessages.add(new JLRepeatMsg(this, log, lvl, obj, method, msgKey, parms));
    else
      isDup = watch.isRepeatMessage(log, lvl, obj, method, msgKey, parms);

    return isDup;
  }

  /**
   * Determines if this is a repeat message
   *
   * @param log       Logger reference
   * @param lvl         Level
   * @param obj       Object
   * @param method    Method name
   * @param msgKey    Message Key
   * @param catalog  Message Catalog names
   */
  protected boolean isRepeatMessage(Object log,
                                    Object lvl,
                                    Object obj,
                                    String method,
                                    String msgKey,
                                    String catalog,
                                    Object[] parms)
  {
    // The catalog is not given to the monitor, so it cannot tell apart messages that differ only
    // by catalog.
    return isRepeatMessage(log, lvl, obj, method, msgKey, parms); // ignores the catalog
  }

  /**
   * Constructor
   */
  protected JLog()
  {
    // initialize the logging functionality
    String user_dir = System.getProperty(SCMHOME);

    // An unset or empty SCMHOME falls back to the JVM working directory, so user_dir is never null
    // below.
    if (user_dir == null || user_dir.equals(""))
    {
      user_dir = System.getProperty("user.dir");
    }

    // Adds the trailing separator so the "SCM" suffix test and the path joins below work with or
    // without one.
    if (!user_dir.endsWith(File.separator))
    {
      user_dir = user_dir + File.separator;
    }

    // LOGCFG_FILE must be set before initializeLogger runs, which reads it. With SCMHOME=/opt/SCM
    // this gives /opt/SCM/etc/SCMLogger.properties. With /opt/SCM/bin it gives
    // /opt/SCM/bin/../etc/SCMLogger.properties, the etc directory beside bin.
    if (user_dir.endsWith("SCM" + File.separator))
    {
      LOGCFG_FILE = user_dir + "etc" + File.separator + "SCMLogger.properties";
    }
    else
    {
      LOGCFG_FILE = user_dir + ".." + File.separator + "etc" + File.separator + "SCMLogger.properties";
    }

    // initialize the logging
    initializeLogger();

    // now create the default loggers
    if (logMgr != null)
    {
      // This is reached only when initializeLogger produced a manager. Otherwise both default
      // loggers stay null, and every default-logger call below writes nothing.
      trcLogger = (PDLogger) createLogger(TRACELOGGER);
      msgLogger = (PDLogger) createLogger(MESSAGELOGGER);
    }
  }

  /**
   * Add an 'entry' record to the SCM Trace Logger
   *
   * @param log     Logger
   * @param cname   Class name of the invoking program
   * @param mname   Method name of the invoking program
   *
   */
  public void entry(Object log, Object cname, String mname)
  {
    if (log == null)
      return;

    try
    {
      // A non-PDLogger argument throws ClassCastException here and is silently ignored, as are any
      // logging failures.
      PDLogger logger = (PDLogger) log;

      if (logger.isLogging())
      {
        // Locks the logger so this call's output is serialized with other calls in this class that
        // lock the same logger.
        synchronized (logger)
        {
          logger.entry(Level.DEBUG_MAX, cname, mname);
        }
      }
    }
    catch (Exception e)
    {     
    }
  }

  /**
   * Add an 'entry' record to the SCM Trace Logger
   *
   * @param cname   Class name of the invoking program
   * @param mname   Method name of the invoking program
   *
   */
  public void entry(Object cname, String mname)
  {
    if ((trcLogger != null) && trcLogger.isLogging())
    {
      synchronized (trcLogger)
      {
        trcLogger.entry(Level.DEBUG_MAX, cname, mname);
      }
    }
  }

  /**
   * Add an 'exit' record to the SCM Trace Logger
   *
   * @param log     Logger
   * @param cname   Class name of the invoking program
   * @param mname   Method name of the invoking program
   *
   */
  public void exit(Object log, Object cname, String mname)
  {
    if (log == null)
      return;

    try
    {
      PDLogger logger = (PDLogger) log;

      if (logger.isLogging())
      {
        synchronized (logger)
        {
          logger.exit(Level.DEBUG_MAX, cname, mname);
        }
      }
    }
    catch (Exception e)
    {      
    }
  }

  /**
   * Add an 'exit' record to the SCM Trace Logger
   *
   * @param cname   Class name of the invoking program
   * @param mname   Method name of the invoking program
   *
   */
  public void exit(Object cname, String mname)
  {
    if ((trcLogger != null) && trcLogger.isLogging())
    {
      synchronized (trcLogger)
      {
        trcLogger.exit(Level.DEBUG_MAX, cname, mname);
      }
    }
  }

  /**
   * Add an "exception" record to the SCM Trace Logger
   * Also logs a separate 'text' record with additional info and keywords
   *
   * @param log     Logger
   * @param thrown  Throwable object
   * @param cname   Class name of the invoking program
   * @param mname   Method name of the invoking program
   *
   */
  public void stackTrace(Object log, Throwable thrown, Object cname, String mname)
  {
    if (log == null)
      return;

    try
    {
      PDLogger logger = (PDLogger) log;

      if (logger.isLogging())
      {
        // A null thrown fails here inside the try and is swallowed.
        String thrownMsg = thrown.toString();

        synchronized (logger)
        {
          // The text record is written before the exception record. The lock keeps the two
          // together against other locking callers.
          logger.text(Level.ERROR, cname, mname, "An exception occurred during SCM processing: {0}.", new Object[] { thrownMsg });

          logger.exception(Level.ERROR, cname, mname, thrown, thrownMsg);
        }
      }
    }
    catch (Exception e)
    {
      
    }
  }

  /**
   * Add an "exception" record to the SCM Trace Logger
   * Also logs a separate 'text' record with additional info and keywords
   *
   * @param thrown  Throwable object
   * @param cname   Class name of the invoking program
   * @param mname   Method name of the invoking program
   *
   */
  public void stackTrace(Throwable thrown, Object cname, String mname)
  {
    if (trcLogger == null)
    {
      return;
    }
    else if (trcLogger.isLogging())
    {
      // This overload has no try block, so a null thrown or a logging failure propagates to the
      // caller.
      String thrownMsg = thrown.toString();

      trcLogger.text(Level.ERROR, cname, mname, "An exception occurred during SCM processing: {0}.", new Object[] { thrownMsg });

      trcLogger.exception(Level.ERROR, cname, mname, thrown, thrownMsg);
    }
  }

  /**
   * Add an 'entryExit' record to the SCM Trace Logger
   *
   * @param log     Logger
   * @param cname   Class name of the invoking program
   * @param meth   Method name of the invoking program
   *
   */
  public void entryExit(Object log, Object cname, String meth)
  {
    if (log == null)
      return;

    try
    {
      PDLogger logger = (PDLogger) log;

      if (logger.isLogging())
      {
        synchronized (logger)
        {
          // Both records are written under one lock, so no locked call can come between the entry
          // and the exit.
          logger.entry(Level.DEBUG_MAX, cname, meth);
          logger.exit(Level.DEBUG_MAX, cname, meth);
        }
      }
    }
    catch (Exception e)
    {     
    }
  }

  /**
   * Add an 'entryExit' record to the SCM Trace Logger
   *
   * @param cname   Class name of the invoking program
   * @param meth   Method name of the invoking program
   *
   */
  public void entryExit(Object cname, String meth)
  {
    if ((trcLogger != null) && trcLogger.isLogging())
    {
      trcLogger.entry(Level.DEBUG_MAX, cname, meth);
      trcLogger.exit(Level.DEBUG_MAX, cname, meth);
    }
    else
    {
      return;
    }
  }

  /**
   * a static method for Level comparison - forces the message level and log level to match based on the type of message
   *
   * @param msgString     String
   * @param passedLevel   Level
   *
   * @return Level level to use
   */
  public static Level mapLevel(String msgString, Level passedLevel)
  {
    // Mapping depends only on the last character of the key and is case-sensitive. "ABC0001E"
    // becomes ERROR, while "ABC0001e" or "ABC0001X" keeps passedLevel. A null key throws
    // NullPointerException.
    if (msgString.endsWith("I"))
    {
      return Level.INFO;
    }
    else if (msgString.endsWith("W"))
    {
      return Level.WARN;
    }
    else if (msgString.endsWith("E"))
    {
      return Level.ERROR;
    }
    else
      return passedLevel;
  }

  /**
   * Create a new message-type log entry
   *
   * @param log         Pass by reference
   * @param lvl           Level
   * @param obj         Caller
   * @param method      String
   * @param msgKey      String
   * @param parms       String[]
   *
   */
  protected void logNewMessage(Object log, Object lvl, Object obj, String method, String msgKey, Object[] parms)
  {
    if (log == null)
      return;

    try
    {
      PDLogger logger = (PDLogger) log;

      if (logger.isLogging())
      {
        Level level = (Level) lvl;

        Level mappedLevel = mapLevel(msgKey, level);

        synchronized (logger)
        {
          // A null parms selects the overload without substitution parameters rather than passing
          // null through.
          if (parms != null)
            logger.message(mappedLevel, obj, method, msgKey, parms);
          else
            logger.message(mappedLevel, obj, method, msgKey);
        }
      }
    }
    catch (Exception e)
    {      
    }
  }

  /**
   * Create a new message-type log entry
   *
   * @param log         Pass by reference
   * @param lvl         Level
   * @param obj         Caller
   * @param method      String
   * @param msgKey      String
   * @param catalog     Message Catalog names (comma separated if plural)
   * @param parms       String[]
    *
   */
  protected void logNewMessage(Object log, Object lvl, Object obj, String method, String msgKey, String catalog, Object[] parms)
  {
    if (log == null)
      return;

    try
    {
      PDLogger logger = (PDLogger) log;

      if (logger.isLogging())
      {
        Level level = (Level) lvl;

        // pass it through the "level" filter
        Level mappedLevel = mapLevel(msgKey, level);

        synchronized (logger)
        {
          if (parms != null)
            logger.msg(mappedLevel, obj, method, msgKey, catalog, parms);
          else
            logger.msg(mappedLevel, obj, method, msgKey, catalog);
        }
      }
    }
    catch (Exception e)
    {
   
    }
  }

  /**
   * Add a 'message' record to the SCM Message Logger
   *
   * @param log           Pass by reference
   * @param lvl           Level
   * @param obj           Caller
   * @param method        String
   * @param msgKey        String
   * @param parms         String[]
   *
   */
  public void message(Object log, Object lvl, Object obj, String method, String msgKey, Object[] parms)
  {
    // Checks the repeat with the mapped level, which is the level logNewMessage will actually
    // write. The Level cast and mapLevel are outside any try. A non-Level lvl or a null msgKey
    // throws to the caller.
    if (isRepeatMessage(log, mapLevel(msgKey, (Level) lvl), obj, method, msgKey, parms) == false)
    {
      logNewMessage(log, lvl, obj, method, msgKey, parms);
    }
  }

  /**
   * Add a 'message' record to the default SCM Message Logger
   *
   * @param lvl           Level
   * @param obj           Caller
   * @param method        String
   * @param msgKey        String
   * @param parms         String[]
    *
   */
  public void message(Object lvl, Object obj, String method, String msgKey, Object[] parms)
  {
    message(msgLogger, lvl, obj, method, msgKey, parms);
  }

  /**
   * Add a 'message' record to the SCM Message Logger
   *
   * @param logger        Pass by name
   * @param level         Level
   * @param obj           Caller
   * @param method        String
   * @param msgKey        String
   * @param catalog       Message Catalog names (comma separated if plural)
  * @param parms          String[]
     *
   */
  public void message(Object logger, Object level, Object obj, String method, String msgKey, String catalog, Object[] parms)
  {
    if (logger instanceof String)
    {
      // Only the exact name "scmLogger.trc" is resolved to a logger. Any other String reaches the
      // PDLogger cast in logNewMessage, where the ClassCastException is swallowed and nothing is
      // written.
      if (((String) logger).equals("scmLogger.trc"))
      {
        logger = trcLogger;
      }
    }

    if (isRepeatMessage(logger, mapLevel(msgKey, (Level) level), obj, method, msgKey, catalog, parms) == false)
    {
      logNewMessage(logger, level, obj, method, msgKey, catalog, parms);
    }
  }

  /**
   * Add a 'message' record to the default SCM Message Logger
   *
   * @param level         Level
   * @param obj           Caller
   * @param method        String
   * @param msgKey        String
   * @param catalog       Message Catalog names (comma separated if plural)
  * @param parms          String[]
     *
   */
  public void message(Object level, Object obj, String method, String msgKey, String catalog, Object[] parms)
  {
    message(msgLogger, level, obj, method, msgKey, catalog, parms);
  }

  /**
   * Log a new message with specified level
   *
   * @param log           Pass by reference
   * @param lvl           Level
   * @param obj           Caller
   * @param method        String
   * @param msgKey        String
   * @param parms         String[]
   *
   */
  protected void newMessageWithLevel(Object log, Object lvl, Object obj, String method, String msgKey, Object[] parms)
  {
    if (log == null)
      return;

    try
    {
      PDLogger logger = (PDLogger) log;

      if (logger.isLogging())
      {
        Level level = (Level) lvl;

        synchronized (logger)
        {
          if (parms != null)
            logger.message(level, obj, method, msgKey, parms);
          else
            logger.message(level, obj, method, msgKey);
        }
      }
    }
    catch (Exception e)
    {
     
    }
  }

  /**
   * Add a new specified-level message record to the SCM Message Logger
   *
   * @param log           Pass by reference
   * @param lvl           Level
   * @param obj           Caller
   * @param method        String
   * @param msgKey        String
   * @param parms         String[]
   *
   */
  public void messageWithLevel(Object log, Object lvl, Object obj, String method, String msgKey, Object[] parms)
  {
    // Unlike message, this checks and logs with the level exactly as passed, with no suffix
    // mapping.
    if (isRepeatMessage(log, lvl, obj, method, msgKey, parms) == false)
    {
      newMessageWithLevel(log, lvl, obj, method, msgKey, parms);
    }
  }

  /**
   * Add a new specified-level message record to the default SCM Message Logger
   *
   * @param lvl           Level
   * @param obj           Caller
   * @param method        String
   * @param msgKey        String
   * @param parms         String[]
   *
   */
  public void messageWithLevel(Object lvl, Object obj, String method, String msgKey, Object[] parms)
  {
    messageWithLevel(msgLogger, lvl, obj, method, msgKey, parms);
  }

  /**
   * Log a new message with specified level
   *
   * @param log           Pass by reference
   * @param lvl           Level
   * @param obj           Caller
   * @param method        String
   * @param msgKey        String
   * @param catalog       Message Catalog names (comma separated if plural)
  * @param parms          String[]
     *
   */
  protected void newMessageWithLevel(Object log, Object lvl, Object obj, String method, String msgKey, String catalog, Object[] parms)
  {
    if (log == null)
      return;

    try
    {
      PDLogger logger = (PDLogger) log;

      if (logger.isLogging())
      {
        Level level = (Level) lvl;

        synchronized (logger)
        {
          if (parms != null)
            logger.msg(level, obj, method, msgKey, catalog, parms);
          else
            logger.msg(level, obj, method, msgKey, catalog);
        }
      }
    }
    catch (Exception e)
    {      
    }
  }

  /**
   * Add a new specified-level message record to the SCM Message Logger
   *
   * @param log           Pass by reference
   * @param lvl           Level
   * @param obj           Caller
   * @param method        String
   * @param msgKey        String
   * @param catalog       Message Catalog names (comma separated if plural)
  * @param parms          String[]
     *
   */
  public void messageWithLevel(Object log, Object lvl, Object obj, String method, String msgKey, String catalog, Object[] parms)
  {
    if (isRepeatMessage(log, lvl, obj, method, msgKey, catalog, parms) == false)
    {
      newMessageWithLevel(log, lvl, obj, method, msgKey, catalog, parms);
    }
  }

  /**
   * Add a new specified-level message record to the default SCM Message Logger
   *
   * @param lvl           Level
   * @param obj           Caller
   * @param method        String
   * @param msgKey        String
   * @param catalog       Message Catalog names (comma separated if plural)
   * @param parms         String[]
    *
   */
  public void messageWithLevel(Object lvl, Object obj, String method, String msgKey, String catalog, Object[] parms)
  {
    messageWithLevel(msgLogger, lvl, obj, method, msgKey, catalog, parms);
  }

  /**
   * Add a 'text' record to the SCM Logger
   *
   * @param log           Pass by name
   * @param lvl           Level
   * @param obj           Caller
   * @param method        String
   * @param defMsg        String
   * @param parms         String[]
   *
   */
  public void text(Object log, Object lvl, Object obj, String method, String defMsg, Object[] parms)
  {
    if (log instanceof String)
    {
      // Same rule as message: only "scmLogger.trc" resolves. Other names, or null, fail inside the
      // try and the record is dropped.
      if (((String) log).equals("scmLogger.trc"))
      {
        log = trcLogger;
      }
    }

    try
    {
      PDLogger logger = (PDLogger) log;

      if (logger.isLogging())
      {
        Level level = (Level) lvl;

        synchronized (logger)
        {
          if (parms != null)
            logger.text(level, obj, method, defMsg, parms);
          else
            logger.text(level, obj, method, defMsg);
        }
      }
    }
    catch (Exception e)
    {      
    }
  }

  /**
   * Add a 'text' record to the default SCM Logger
   *
   * @param level         Level
   * @param obj           Caller
   * @param method        String
   * @param defMsg        String
   * @param parms         String[]
   *
   */
  public void text(Object level, Object obj, String method, String defMsg, Object[] parms)
  {
    text(msgLogger, level, obj, method, defMsg, parms);
  }

  /**
   * Initialize logging for SCM
   *
   */
  private void initializeLogger()
  {
    PropertyFileDataStore dataStore = null;

    // Initialize the logger
    try
    {
      // When called from the constructor, trcLogger is still null. A failure here therefore
      // records nothing and leaves logMgr null.
      dataStore = new PropertyFileDataStore(LOGCFG_FILE);
      logMgr = LogManager.getManager(dataStore);
      // The manager is assigned before the port is read. If the command server lookup fails,
      // logMgr is usable but port keeps its default of 0.
      port = logMgr.getCommandServer().getPort();
    }
    catch (Exception e)
    {
      // record the failure if a trace logger is available
      if (trcLogger != null)
        trcLogger.exception(Level.FATAL, CLASS_NAME, "static public void initializeLogger()", e);
    }
  }

  /**
   * Create a new logger using an existing Log Manager
   *
   * @param   logName    Log to create
   * @return  A handle to a new PDLogger to be passed to the <i>Add</i> calls.
   *
   */
  public Object createLogger(String logName)
  {
    if (logMgr != null)
    {
      try
      {
        // Returns null when no manager exists or when the lookup fails. The failure goes to
        // trcLogger, which is still null during construction.
        return (PDLogger) logMgr.getLogger(logName);
      }
      catch (Exception e)
      {
        stackTrace(e, CLASS_NAME, "static public PDLogger createLogger(String)");
      }
    }

    return null;
  }

  /**
   * Create a new Log Manager using the specified config file
   *
   * @param  configFileName SCM Config file to utilize
   * @return A reference to the newly created log manager. Null returned on failure.
   *
   */
  public Object createLogManager(String configFileName)
  {
    LogManager created = null;

    try
    {
      PropertyFileDataStore dataStore = new PropertyFileDataStore(configFileName);

      created = LogManager.getManager(dataStore);

      return created;
    }
    catch (Exception e)
    {
      // Failures are reported to the default trace logger, if one exists, and the caller gets
      // null.
      stackTrace(e, CLASS_NAME, "static public LogManager createLogManager(String)");
    }

    return null;
  }

  /**
   * Create a new log using the specified log manager
   *
   * @param  logName    Log to create
   * @param  manager     LogManager reference
   * @return A reference to the newly created logger. On failure the default trace or message logger is returned.
   *
   */
  public Object createLogger(String logName, Object manager)
  {
    PDLogger created = null;

    try
    {
      LogManager mgr = (LogManager) manager;
      created = (PDLogger) mgr.getLogger(logName);

      return created;
    }
    catch (Exception e)
    {
      stackTrace(e, CLASS_NAME, "static public PDLogger createLogger(String,String)");

      // On any failure, including a null or non-LogManager manager, falls back to a default logger
      // chosen by name. "foo.trc" gets trcLogger, and "foo.msg" gets msgLogger. Either may be
      // null.
      return ((logName.indexOf(".trc") < 0) ? msgLogger : trcLogger);
    }
  }

  /**
   * Get the port number being used by the Log Manager
   * @return  int
   *
   */
  public int getPort()
  {
    return this.port;
  }
}

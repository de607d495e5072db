package com.ibm.scm.client;

import com.ibm.jac.AbstractCollectorInstance;
import com.ibm.jac.Collector;
import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.ByteObfuscater;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientCollectorInstance;
import com.ibm.scm.common.ClientEvent;
import com.ibm.scm.common.InstanceNotFoundException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.zip.DataFormatException;

/**
 * This class is responsible for starting and stopping all the collector
 * instances according to the schedule information sent from the server.
 * 
 */
public class ScheduleManager {

  /**
   * Held in the log calls as the class name.
   */
  private static final String CLASS_NAME = ScheduleManager.class.getName();

  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" + "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n"
      + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  private static final String revision = " @(#)37  1.4  src/java/com/ibm/scm/client/ScheduleManager.java, hc, scm5112, 080314a  3/14/08  09:40:30";

  /** Map of all currently loaded collector instances */
  private HashMap loadedInstances = new HashMap();

  /** The scheduler thread */
  private ScheduleManagerThread schedThread;

  /**
   * Set true as soon as setCollectorInstances starts applying a schedule, before any instance is
   * started. It is reset only by clear.
   */
  private boolean allInstancesLoaded = false;

  /** Indicates whether the thread is running */
  private boolean running = false;

  public static final String mainSchedFileName = "main.sch";

  public static final String postureScheduleFileName = "posture.sch";

  private boolean policyCollectorActive = false;

  /**
   * Creates a new ScheduleManager.
   */
  public ScheduleManager() {
    super();
    loadedInstances = new HashMap();
  }

  /**
   * Starts the schedule manager.
   */
  public synchronized void start() {
    // Guarded by this object's monitor, so a second call while running does not create a second
    // thread.
    if (!running) {
      Client.log("Starting scheduler...");
      schedThread = new ScheduleManagerThread(this);
      schedThread.start();
      running = true;
      Client.log("Scheduler started");
    } else {
      Client.log("Scheduler is already running");
    }
  }

  /**
   * Stops the schedule manager.
   */
  public synchronized void stop() {
    if (running) {
      Client.log("Beginning scheduler shutdown...");
      if (schedThread != null) {
        // Interrupting makes the thread's sleepUntil return false, which ends its run loop.
        schedThread.interrupt();
        schedThread = null;
      }

      // Block all the client's messages while this scheduler is being shutdown.
      // Otherwise, we may end up waiting for a response to a message, and the
      // client may not be able to respond as we have
      // shutdown the schedule and all outstanding instances.
      SCMClient.setBusy(true);
      // clear locks loadedInstances while this monitor is held. getNextSchedules takes the two
      // locks in the same order.
      clear();
      running = false;
      Client.log("Scheduler shutdown complete");

      if (Client.isShutdownRequested()) {
        Thread t = new Thread() {

          public void run() {
            Client.log("Calling client shutdown from scheduler stop");

            // Create a "shutdown" file in the data directory to trigger client shutdown
            File flagfile = new File(Client.getRootDirectory() + File.separator + "shutdown");
            try {
              Client.log("Creating shutdown file");
              flagfile.createNewFile();
              // ScheduleManagerThread polls for this file. Deleting it at JVM exit keeps a
              // leftover file from shutting down the next start.
              flagfile.deleteOnExit();
            } catch (IOException e) {
              Client.log(e);
            }

            SCMClient.shutdown();
          }
        };

        t.start();
      }

    } else {
      Client.log("Scheduler is already stopped");
    }
  }

  /**
   * Stops all collector instances and clears the list of loadedInstances entries.
   */
  public void clear() {
    // Monitors are reentrant, so the stopInstance calls below can lock loadedInstances again.
    synchronized (loadedInstances) {
      // The ids are copied first so that loadedInstances is not iterated while stopInstance writes
      // back to it.
      ArrayList stopList = new ArrayList();
      for (Iterator i = loadedInstances.keySet().iterator(); i.hasNext();) {
        stopList.add(i.next());
      }

      if (stopList.size() > 0) {
        Client.log("Stopping all instances...");
        for (Iterator i = stopList.iterator(); i.hasNext();) {
          stopInstance((Integer) i.next());
        }
        Client.log("All instances stopped.");
      }

      // Entries are dropped whether or not their collector stopped cleanly.
      loadedInstances.clear();
      allInstancesLoaded = false;
      SCMClient.clearCollectors();
    } // sync
  }

  /**
   * Starts the given instance.
   * 
   * @param instance
   * @return
   */
  private boolean startInstance(ClientCollectorInstance instance) {
    boolean started = false;

    Client.log("  Starting instance: " + instance.getName() + " (" + instance.getInstanceID() + ")");
    // If the collector cannot be loaded, no start is attempted. A Throwable from starting is
    // logged, and either case returns false.
    if (SCMClient.loadCollector(instance.getCollectorID(), instance.getCollectorClassName(), instance.getCollectorReleaseNumber())) {
      try {
        Collector startedCollector = SCMClient.startCollectorForInstance(instance, instance.getName());
        instance.setCollector(startedCollector);
        // Randomized only after a successful start. A reused instance keeps its earlier pick,
        // because randomize clears the last flag that requests a pick.
        setRandomValues(instance);
        started = true;
      } catch (Throwable t) {
        Client.log(t);
      }
    } else {
      Client.log("Failed to load collector for: " + instance.getName() + " (" + instance.getInstanceID() + ")");
      started = false;
    }

    return started;
  }

  /**
   * Stops the instance with the given id.
   * 
   * @param id
   * @return
   */
  private boolean stopInstance(Integer id) {
    boolean stopped = false;
    ClientCollectorInstance clientInstance = null;

    // The lock covers only the lookup and the write-back, not c.stop().
    synchronized (loadedInstances) {
      clientInstance = (ClientCollectorInstance) loadedInstances.get(id);
    }

    if (clientInstance != null) {
      try {
        Client.log("  Stopping " + clientInstance.getName() + " (" + clientInstance.getInstanceID() + ")");

        Collector c = clientInstance.getCollector();
        if (c != null) {
          c.stop();
        } else {
          Client.log("Collector not running");
        }

        // A stop counts as successful even when no collector was attached.
        stopped = true;
      } catch (Throwable t) {
        Client.log(t);
      }

      synchronized (loadedInstances) {
        clientInstance.setActive(stopped);
        loadedInstances.put(id, clientInstance);
      }
    }

    return stopped;
  }

  /**
   * Sets the current collector instances with the given list. The list is compared to the current list and only different instances are stopped/started.
   * When finished, this method notifies all listeners of the schedule load complete event.
   * 
   * @param serverInstances
   *          the instances to set
   */
  public void setCollectorInstances(ArrayList serverInstances) {
    Client.log("Configuring collector instances");

    // Block all the client's messages while the schedule is being changed.
    // Otherwise, we may end up waiting for a response to a message, and the
    // client may not be able to respond as we have
    // shutdown the schedule and all outstanding instances.
    SCMClient.setBusy(true);

    synchronized (loadedInstances) {
      boolean suppressLocal = false;
      // Scanning ends at the first instance whose class is the remote PolicyCollector.
      for (Iterator i = serverInstances.iterator(); i.hasNext() && !suppressLocal;) {
        AbstractCollectorInstance instance = (AbstractCollectorInstance) i.next();
        if (instance.getCollectorClassName().equals("com.ibm.scm.nac.posture.PolicyCollector")) {
          Client.log("Found remote PolicyCollector");
          suppressLocal = true;
        }
      }

      // Set before any start below, and also when the list is empty.
      allInstancesLoaded = true;

      List newInstances = new ArrayList();
      List stoppedInstances = new ArrayList();

      // all are initially marked as stopped, remove them as we create new entries
      stoppedInstances.addAll(loadedInstances.keySet());

      // If no remote PolicyCollector was found, load the local one
      if (!suppressLocal) {
        try {
          // This appends to the caller's list, so serverInstances also grows by the entries in
          // posture.sch.
          serverInstances.addAll(loadScheduleFile(postureScheduleFileName));
        } catch (IOException e) {
          Client.log(e);
        }
      }

      // Iterate through server instances and add any new instances or ones with changes.
      // Also remove entries in the stoppedInstances list as we go along, any ids still in the list
      // at the end are instances that have been stopped or removed
      for (Iterator i = serverInstances.iterator(); i.hasNext();) {
        AbstractCollectorInstance newInstance = (AbstractCollectorInstance) i.next();
        ClientCollectorInstance instance = (ClientCollectorInstance) loadedInstances.get(newInstance.getInstanceID());

        if (instance != null) {
          // A changed instance keeps its id in stoppedInstances. The old one is therefore stopped
          // and removed below before its replacement is stored under the same id.
          if (!newInstance.equals(instance)) {
            newInstances.add(new ClientCollectorInstance(newInstance));
          } else {

            // if the collector instance has been stopped for some reason (eg: due to errors),
            // we need to reload it
            if (!instance.isActive()) {
              stoppedInstances.remove(newInstance.getInstanceID());
              // The same object is started again below.
              newInstances.add(instance);
            } else {
              stoppedInstances.remove(newInstance.getInstanceID());
            }
          }
        } else {
          // Entries that are already ClientCollectorInstance objects are kept as they are; others
          // are wrapped.
          if (newInstance instanceof ClientCollectorInstance) {
            newInstances.add(newInstance);
          } else {
            newInstances.add(new ClientCollectorInstance(newInstance));
          }
        }
      }

      // Stop all the remaining instances in the stoppedInstances list.
      if (stoppedInstances.size() > 0) {
        Client.log("Stopping modified and removed instances...");
        for (Iterator i = stoppedInstances.iterator(); i.hasNext();) {
          Integer id = (Integer) i.next();
          // An instance whose stop failed stays in loadedInstances.
          if (stopInstance(id)) {
            loadedInstances.remove(id);
          }
        }
        Client.log("All modified and removed instances stopped.");
      }

      // Start all the instances in the newInstances list
      if (newInstances.size() > 0) {
        Client.log("Processing modified and new instances...");
        for (Iterator i = newInstances.iterator(); i.hasNext();) {
          ClientCollectorInstance instance = (ClientCollectorInstance) i.next();

          // After a shutdown request, instances are stored without being started, and their active
          // flag is left unchanged.
          if (!Client.isShutdownRequested()) {
            boolean started = startInstance(instance);
            instance.setActive(started);
          }
          loadedInstances.put(instance.getInstanceID(), instance);
        }
        Client.log("All modified and new instances processed.");
      }
    }

    // If schedule caching is enabled, the current schedule state is written to disk
    if (SCMClient.prefs.getBoolean(ClientPref.SCHEDULER_CACHE)) {
      try {
        Client.log("Writing instance schedules to disk");
        saveInstances();
      } catch (IOException e) {
        Client.log("Failed to save instance schedules: " + e.getMessage());
      }
    }

    if (Client.isShutdownRequested()) {
      Thread t = new Thread() {

        public void run() {
          Client.log("Calling client shutdown from scheduler load");

          // Create a "shutdown" file in the data directory to trigger client shutdown
          File flagfile = new File(Client.getRootDirectory() + File.separator + "shutdown");
          try {
            Client.log("Creating shutdown file");
            flagfile.createNewFile();
            // As in stop(), the file is removed at JVM exit so it does not trigger shutdown on the
            // next start.
            flagfile.deleteOnExit();
          } catch (IOException e) {
            Client.log(e);
          }

          SCMClient.shutdown();
        }
      };

      t.start();
    }

    Client.fireClientEvent(new ClientEvent(this, "scheduleLoadComplete"));

    // Allow client message processing
    SCMClient.setBusy(false);
  }

  /**
   * Saves all the loaded instances to the local disk file main.sch within the /schedules directory.
   * 
   * @throws IOException
   */
  public void saveInstances() throws IOException {
    // Make sure schedules directory exists.
    File schedDir = new File(Client.getRootDirectory() + File.separator + "schedules");
    // A false result for an existing directory is ignored.
    schedDir.mkdir();

    File schedFile = new File(schedDir, mainSchedFileName);
    // The file is truncated here, before the lock is taken. If encoding then fails, the Throwable
    // is only logged, and a zero-length file loads as an empty schedule.
    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(schedFile));

    synchronized (loadedInstances) {
      // remove the local instances from the copy of the hashmap
      HashMap serverInstances = new HashMap();
      for (Iterator i = loadedInstances.entrySet().iterator(); i.hasNext();) {
        Map.Entry entry = (Map.Entry) i.next();
        ClientCollectorInstance instance = (ClientCollectorInstance) entry.getValue();
        // Instances marked local are left out, so only the remaining ones are cached.
        if (!instance.isLocal()) {
          serverInstances.put(entry.getKey(), instance);
        }
      }

      try {
        SCMPacket packet = SCMClientMessage.buildClientCollectorInstances(serverInstances);

        // Optional obfuscation
        if (SCMClient.prefs.getBoolean(ClientPref.SCHEDULER_OBFUSCATE)) {
          Client.log("Storing obsfucated schedules");
          byte[] buf = ByteObfuscater.obfuscate(packet.encode());
          out.write(buf);
        } else {
          Client.log("Storing plain-text schedules");
          out.write(packet.encode());
        }
      } catch (Throwable t) {
        Client.log(t);
      } finally {
        out.close();
      }
    }
  }

  /**
   * A missing or unreadable main.sch still goes to setCollectorInstances as an empty list. That
   * stops every loaded instance and may add the posture.sch entries.
   */
  public void loadInstances() {
    ArrayList instances = new ArrayList();

    try {
      instances = loadScheduleFile(mainSchedFileName);
    } catch (IOException e) {
      Client.log("Failed loading instances from " + mainSchedFileName);
      Client.log(e);
    }

    setCollectorInstances(instances);
  }

  /**
   * A missing file returns an empty list rather than throwing. Read errors propagate as
   * IOException.
   */
  private ArrayList loadScheduleFile(String name) throws IOException {
    ArrayList instances = new ArrayList();

    File schedFile = new File(Client.getRootDirectory() + File.separator + "schedules" + File.separator + name);

    if (schedFile.exists()) {
      Client.log("Loading schedules from: " + name);
      // Sized from the file length to avoid regrowing; it still grows if the file is longer by the
      // time it is read.
      ByteArrayOutputStream baos = new ByteArrayOutputStream((int) schedFile.length());
      BufferedInputStream in = null;
      try {
        in = new BufferedInputStream(new FileInputStream(schedFile));

        byte[] tbuf = new byte[1024];
        int len = 0;

        while ((len = in.read(tbuf)) != -1) {
          baos.write(tbuf, 0, len);
        }
      } catch (IOException e) {
        e.fillInStackTrace();
        throw e;
      } finally {
        if (in != null) {
          in.close();
        }
      }

      byte[] buf = baos.toByteArray();

      // Check if a non-zero number of bytes was read
      if (buf.length > 0) {
        SCMPacket packet;

        // obfuscation header is present
        if (ByteObfuscater.isObfuscated(buf)) {
          try {
            buf = ByteObfuscater.deobfuscate(buf);
            packet = SCMMessage.parse(new String(buf, "UTF-8"));
          } catch (DataFormatException e) {
            Client.log("Schedule file appears corrupted, aborting load");
            // Decoding failures surface as IOException, so callers treat them like read errors.
            throw new IOException(e.getMessage());
          }
        } else {
          packet = SCMMessage.parse(new String(buf, "UTF-8"));
        }

        instances = SCMClientMessage.parseClientCollectorInstances(packet);
      }
    }

    return instances;
  }

  /**
   * Retrieves the instance that represents the collector with the specified instance id.
   * 
   * @param instanceID
   *          the instance id to find
   * @return the matching ClientCollectorInstance
   * @throws InstanceNotFoundException
   *           if no matching collector is found
   */
  public ClientCollectorInstance getInstance(Integer instanceID) throws InstanceNotFoundException {
    ClientCollectorInstance instance;

    synchronized (loadedInstances) {
      instance = (ClientCollectorInstance) loadedInstances.get(instanceID);
    }

    // An absent id throws rather than returning null.
    if (instance == null) {
      throw new InstanceNotFoundException("Instance not found: " + instanceID.toString());
    }
    return instance;
  }

  /**
   * Gets a list of all collector instances that should currently be run.
   * 
   * @return
   */
  public synchronized ArrayList getNextSchedules() {
    // Locks this, then loadedInstances, the same order stop() uses.
    return getNextSchedulesLinear();
  }

  private ArrayList getNextSchedulesLinear() {
    ArrayList scheds = new ArrayList();
    synchronized (loadedInstances) {
      for (Iterator i = loadedInstances.values().iterator(); i.hasNext();) {
        ClientCollectorInstance instance = (ClientCollectorInstance) i.next();
        // Returns a new list of the due instances, so callers iterate it without holding the lock.
        if (instance.shouldRun()) {
          scheds.add(instance);
        }
      }
    }
    CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "getNextSchedulesLinear()", "schedulerFoundXSchedules",
        "com.ibm.jac.msg.ClientLabels", new Object[] { "" + scheds.size() });
    return scheds;
  }

  private void setRandomValues(ClientCollectorInstance instance) {
    instance.setMOY(randomize(instance.getMOYArray()));
    instance.setDOM(randomize(instance.getDOMArray()));
    instance.setDOW(randomize(instance.getDOWArray()));
    instance.setHOD(randomize(instance.getHODArray()));
    instance.setMOH(randomize(instance.getMOHArray()));
  }

  /**
   * If the last element in the array is true, then the boolean array will be randomized. Then the last element will be set to false.
   * 
   * @param schedule
   *          The list of times to randomize.
   */
  boolean[] randomize(boolean[] schedule) {
    // if last element is true, then randomize otherwise leave it alone
    if (schedule[schedule.length - 1]) {
      // Precondition: the array is non-empty. Example: [F,T,F,T,T] has candidates {1,3}, and the
      // result is [F,T,F,F,F] or [F,F,F,T,F].
      Vector choose_from = new Vector();

      for (int lcv = 0; lcv < schedule.length - 1; lcv++) {
        if (schedule[lcv]) {
          choose_from.addElement(new Integer(lcv));
        }
      }

      // With no candidate slots, the input is returned unchanged, with its last flag still set.
      if (choose_from.size() == 0) {
        return schedule;
      }

      Random random = new Random();

      // nextFloat is in [0,1), so the index stays in 0..size-1. With 3 candidates, 0.7 gives index
      // 2.
      int choosen_entry = (int) (random.nextFloat() * choose_from.size());

      int choosen_one = ((Integer) choose_from.elementAt(choosen_entry)).intValue();
      CommonLog.traceMessage(SCMClient.traceLogger, Level.DEBUG_MIN, CLASS_NAME, "randomize", "randomizerElementPick",
          "com.ibm.jac.msg.ClientLabels", new Object[] { Integer.toString(choosen_one) });

      // A new array is returned, so the input is left as it was. The last slot stays false from
      // default initialization.
      boolean[] new_schedule = new boolean[schedule.length];

      for (int lcv = 0; lcv < new_schedule.length - 1; lcv++) {
        if (lcv == choosen_one) {
          new_schedule[lcv] = true;
        } else {
          new_schedule[lcv] = false;
        }
      }

      return new_schedule;
    }

    return schedule;
  }

  /**
   * Used to check if all the instances have been loaded.
   * 
   * @return true if all the instances have been loaded else false.
   */
  public boolean areAllInstancesLoaded() {
    return allInstancesLoaded;
  }

  public Map getAllInstances() {
    Map map;
    synchronized (loadedInstances) {
      // This is a read-only view backed by loadedInstances, so it reflects later changes.
      map = Collections.unmodifiableMap(loadedInstances);
    }
    return map;
  }
}

/*
 * Runs the client's periodic work on one thread. It first updates client code and pings, and
 * reloads saved schedules if unregistered with caching on. After a one-minute wait it loops,
 * asking the ScheduleManager each pass for instances that should run now and running them; only
 * local instances run while unregistered. Between passes, sleepUntil ticks about once a second,
 * watching for the "shutdown" file and firing code updates, pings and queue flushes once their due
 * times pass. The shutdown file, or an interrupt during a sleep such as ScheduleManager.stop
 * sends, ends the loop.
 */
package com.ibm.scm.client;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientCollectorInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Thread that runs the scheduled collector instances and periodically pings,
 * flushes the queue and updates the client code.
 * 
 */
public class ScheduleManagerThread extends Thread {

  private static final String CLASS_NAME = ScheduleManagerThread.class.getName();

  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" + "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n"
      + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  private static final String revision = " @(#)38  1.2  src/java/com/ibm/scm/client/ScheduleManagerThread.java, hc, scm5112, 080212a  6/27/06  09:07:01";

  private ScheduleManager manager;

  private File flagfile;

  /**
   * Loop flag, set only from the result of sleepUntil.
   */
  private boolean run;

  /**
   * Due times for ping, flush and code update are absolute epoch milliseconds.
   */
  private long nextPing;

  private long nextFlush;

  private long nextCDS;

  private long now;

  /**
   * Intervals are in seconds, read once when run starts, and scaled by 1000 in the compute
   * methods.
   */
  private int pingInterval;

  private int flushInterval;

  private int cdsInterval;

  private FlusherThread flushThread;

  /**
   * Constructor for ScheduleManagerThread
   * 
   * @param parent
   */
  public ScheduleManagerThread(ScheduleManager parent) {
    super("Schedule Manager");
    manager = parent;
    run = false;
    flushThread = new FlusherThread();
  }

  public void run() {
    try {
      // A non-numeric preference throws NumberFormatException here, which falls to the Throwable
      // handler below and exits the process.
      pingInterval = Integer.parseInt(SCMClient.prefs.get(ClientPref.PING_INTERVAL));
      flushInterval = Integer.parseInt(SCMClient.prefs.get(ClientPref.FLUSH_INTERVAL));
      cdsInterval = Integer.parseInt(SCMClient.prefs.get(ClientPref.CDS_INTERVAL));

      // The "shutdown" file in the data directory whose presence triggers client shutdown
      flagfile = new File(Client.getRootDirectory() + File.separator + "shutdown");

      // firstRun comes before the due times are computed, so the first scheduled ping and code
      // update fall one full interval after these initial ones.
      firstRun();

      now = System.currentTimeMillis();
      computeNextPing(now);
      computeNextFlush(now);
      computeNextCDS(now);

      // Wait one minute before running anything.
      run = sleepUntil((now + 60000));

      while (run) {
        now = System.currentTimeMillis();

        if (Client.isRegistered()) {
          ArrayList instances = manager.getNextSchedules();
          Iterator i = instances.iterator();
          while (i.hasNext()) {
            ClientCollectorInstance instance = (ClientCollectorInstance) i.next();

            CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "run()", "runningInstance", "com.ibm.jac.msg.ClientLabels", new Object[] { instance.getName() });
            // run the collector
            Client.runCollector(instance);
            instance.setAsRun();
          }
        } else {
          ArrayList instances = manager.getNextSchedules();
          Iterator i = instances.iterator();
          while (i.hasNext()) {
            ClientCollectorInstance instance = (ClientCollectorInstance) i.next();

            if (instance.isLocal()) {
              CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "run()", "runningInstance", "com.ibm.jac.msg.ClientLabels", new Object[] { instance.getName() });
              // run the collector
              Client.runCollector(instance);
              instance.setAsRun();
            }
          }
        }

        // The wake time is measured from the start of the pass. If running collectors took over 60
        // s, sleepUntil returns true at once without a tick, so no shutdown, ping or flush check
        // happens before the next pass.
        run = sleepUntil(now + 60000);

        now = System.currentTimeMillis();
      }
    } catch (Throwable t) {
      // Any uncaught error, including one thrown by a collector run, ends the JVM with status 1.
      t.printStackTrace();
      System.exit(1);
    }
  }

  public void firstRun() {
    try {
      SCMClient.updateClientCode();
      SCMClient.ping();

      // Saved schedules are reloaded only while unregistered with caching on; loadInstances reads
      // main.sch and passes it to setCollectorInstances.
      if (!Client.isRegistered()) {
        if (SCMClient.prefs.getBoolean(ClientPref.SCHEDULER_CACHE)) {
          Client.log("Attempting to load saved instances");
          manager.loadInstances();
        }
      }
    } catch (Exception e) {
      Client.log(e);
      CommonLog.stackTrace(SCMClient.traceLogger, e, CLASS_NAME, "firstRun()");
    }
  }

  /**
   * Returns true once wakeTime is reached, false when interrupted or when the shutdown file is
   * found.
   */
  private boolean sleepUntil(long wakeTime) {
    CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "sleepUntil(long)");
    long currentTime = System.currentTimeMillis();
    try {
      while (currentTime < wakeTime) {

        // Look for the shutdown file and shutdown if found
        if (flagfile.exists()) {
          System.err.println("File exists: " + flagfile.toString());
          // The file is marked for deletion at JVM exit, not removed now.
          flagfile.deleteOnExit();
          CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "sleepUntil(long)", "shutdownDetected", "com.ibm.jac.msg.ClientLabels");
          SCMClient.shutdown();
          return false;
        }

        // Each task fires only after its due time has passed and then reschedules from this tick's
        // time. For example, with a ping interval of 300, the next ping is due 300000 ms after the
        // tick that pinged.
        if (nextCDS < currentTime) {
          try {
            SCMClient.updateClientCode();
          } catch (Exception e1) {
            Client.log(e1);
            CommonLog.stackTrace(SCMClient.traceLogger, e1, CLASS_NAME, "sleepUntil(long)");
          }
          computeNextCDS(currentTime);
        }

        if (nextPing < currentTime) {
          try {
            CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "sleepUntil(long)", "pinging", "com.ibm.jac.msg.ClientLabels");
            SCMClient.ping();
          } catch (Exception e1) {
            Client.log(e1);
            CommonLog.stackTrace(SCMClient.traceLogger, e1, CLASS_NAME, "sleepUntil(long)");
          }
          computeNextPing(currentTime);
        }
        if (nextFlush < currentTime) {
          try {
            if (Client.isRegistered()) {
              CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "sleepUntil(long)", "flushing", "com.ibm.jac.msg.ClientLabels");
              // A flush still in progress defers this one, yet the due time below is still
              // recomputed, so the next attempt waits a full interval.
              if (flushThread.isRunning()) {
                CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, "sleepUntil(long)", "flushDefered", "com.ibm.jac.msg.ClientLabels");
              } else {
                flushThread.flushQueue();
              }
            }
          } catch (Exception e1) {
            Client.log(e1);
            CommonLog.stackTrace(SCMClient.traceLogger, e1, CLASS_NAME, "sleepUntil(long)");
          }
          computeNextFlush(currentTime);
        }

        // Keeps ticks about one second apart. If the checks took 250 ms it sleeps 750 ms; if they
        // took over 1000 ms it does not sleep.
        long sleepTime = 1000 - (System.currentTimeMillis() - currentTime);
        if (sleepTime > 0) {
          sleep(sleepTime);
        }
        currentTime = System.currentTimeMillis();
      }
    } catch (InterruptedException e) {
      return false;
    }

    return true;
  }

  private void computeNextPing(long from) {
    nextPing = from + (pingInterval * 1000);
  }

  private void computeNextFlush(long from) {
    nextFlush = from + (flushInterval * 1000);
  }

  private void computeNextCDS(long from) {
    nextCDS = from + (cdsInterval * 1000);
  }
}

/*
 * Wraps a QueueInterface, an in-memory one by default, behind synchronized methods so that
 * producers and consumers share it under one lock. Adding messages can trigger an automatic flush.
 * When the flush depth is positive and the queue holds at least that many messages,
 * SCMClient.flushQueue is called while this object's lock is held. The drop depth is handed to the
 * underlying queue as its maximum size.
 */
package com.ibm.scm.client;

import com.ibm.jac.Message;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;

import java.io.IOException;

public class QueueManager
{
    // Logging
   private static final String CLASS_NAME = QueueManager.class.getName();

   public static final String COPYRIGHT =
       "Licensed Materials - Property of Example Vendor\n\n" +
       "Copyright Example Vendor 2003, 2006.  All Rights Reserved\n\n" +
       "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
       "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

   private static final String revision = " @(#)28  1.2  src/java/com/ibm/scm/client/QueueManager.java, hc, scm5112, 080212a  6/27/06  09:06:53";

   private QueueInterface messageQueue;
    /**
     * Queue depth that triggers a flush. Zero or a negative value, including the initial -1, turns
     * the automatic flush off.
     */
    private int flushDepth;


     public QueueManager()
    {
        messageQueue = new MemoryQueue();
         flushDepth = -1;
    }

    /**
     * The whole batch is queued before the threshold is checked, so one call makes at most one
     * flush attempt however large the batch is.
     */
    public synchronized void enqueue(Message[] messages)
    {
        for (int i=0;i<messages.length;i++)
        {
            messageQueue.enqueue(messages[i]);
        }
        if (SCMClient.TRACE_QUEUE)
        {
             messageQueue.printQueue();
        }
         flushIfNeeded();
    }

    private synchronized void flushIfNeeded()
    {
        if (flushDepth > 0)
        {
             if (messageQueue.getDepth() >= flushDepth)
            {
                 try
                {
                    CommonLog.logMessage(SCMClient.msgLogger, Level.INFO,
                                       CLASS_NAME, "flushIfNeeded()",
                                       "flushThresholdExceeded",
                                       "com.ibm.jac.msg.ClientLabels");
                      // An IOException from the flush is logged and swallowed, so neither enqueue
                      // nor setFlushDepth passes it on to its caller.
                      SCMClient.flushQueue();
                }
                  catch (IOException e)
                {
                    Client.log (e);
                     CommonLog.stackTrace(SCMClient.traceLogger, e,
                                          CLASS_NAME, "flushIfNeeded()");
                }
            }
        }
    }

    public synchronized Message peek() throws IOException
    {
        return messageQueue.peek();
    }

    public synchronized Message dequeue() throws IOException
    {
        return messageQueue.dequeue();
    }

    public synchronized void setDropDepth(int depth)
    {
        messageQueue.setMaxSize(depth);
     }

    public synchronized void setFlushDepth(int depth)
    {
        flushDepth = depth;
         // The new threshold is checked at once: lowering it to 10 while 15 messages are queued
         // flushes within this call.
         flushIfNeeded();
    }

    public synchronized int getFlushDepth()
    {
        return flushDepth;
     }

    public synchronized int getDropDepth()
    {
        return messageQueue.getMaxSize();
    }

    public synchronized int getDepth()
    {
        return messageQueue.getDepth();
    }

    public synchronized void printQueue()
    {
        messageQueue.printQueue();
    }
}

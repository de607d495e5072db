package com.ibm.scm.client;

import com.ibm.jac.Message;
import com.ibm.scm.common.Client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This queue is a customized Queue implementation that helps minimize
 * the number of messages that must be transmitted to the Server by
 * identifying and eliminating duplicate messages.
 */
public class MemoryQueue implements QueueInterface
	{
	private static final String CLASS_NAME = MemoryQueue.class.getName();
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";
	private static final String revision = " @(#)24  1.2  src/java/com/ibm/scm/client/MemoryQueue.java, hc, scm5112, 080212a  6/27/06  09:06:36";

	/**
	 * Each instanceId sits at most once, in only one of these two lists. While queued it has a
	 * non-empty message list in instanceMessages. Depth counts ids, not messages.
	 */
	private final LinkedList highQueue = new LinkedList();
	private final LinkedList normalQueue = new LinkedList();
	private final HashMap instanceMessages = new HashMap();
	
	/**
	 * Zero or negative means no limit; trimming happens only when it is positive.
	 */
	private int maxSize = 0;


	/**
	 * Returns the current depth of the queue (LinkedList), which is the number
	 * of instanceIds waiting to be dequeued.
	 */
	public int getDepth()
		{
		return highQueue.size() + normalQueue.size();
		}

	/**
	 * Returns the max size for the queue
	 */
	public int getMaxSize()
		{
		return maxSize;
		}

	/**
	 * Sets the max size allowed for the queue
	 */
	public void setMaxSize(int size)
		{
		this.maxSize = size;
		// Lowering the limit drops ids at once, normal priority first, until the depth fits.
		if (maxSize > 0)
			{
			// trim until the size is allowed
			while(getDepth() > maxSize)
				{
				trim();
				}
			}

		}

   /**
    * Returns the next message from the queue without
    * altering the state of the queue.
    */
    public Message peek() throws IOException 
    	{
    	Message msg = null;
    	Integer id = null;
    	
    	// get instanceId from highQueue if present
    	// or from normalQueue
    	if (!highQueue.isEmpty() )
    		{
    		// High-priority ids are always served before any normal one.
    		id = (Integer)highQueue.getFirst();
    		ArrayList msgs = (ArrayList)instanceMessages.get(id);
    		// get oldest msg from list for the id
    		msg = (Message)msgs.get(0);
    		}
    	else if (!normalQueue.isEmpty()) 
    		{
    		id = (Integer)normalQueue.getFirst();
    		ArrayList msgs = (ArrayList)instanceMessages.get(id);
    		// get oldest msg from list for the id
    		msg = (Message)msgs.get(0);
    		}
    	
    	// This is null when both queues are empty.
    	return msg;
    	}

    /**
     * Returns the next message from the queue
     */
    public Message dequeue() throws IOException 
    	{
    	Message msg = null;
    	Integer id = null;

    	// get instanceId from highQueue if present
    	// or from normalQueue
    	if (!highQueue.isEmpty())
    		{
    		// All messages of the head id are returned, oldest first, before the next id. The id
    		// leaves its queue only when its list empties.
    		id = (Integer)highQueue.getFirst();
    		ArrayList msgs = (ArrayList)instanceMessages.get(id);

    		// get next msg from list for the id
    		msg = (Message)msgs.remove(0);
    		
    		// if the id has no more msgs, remove it from the queues
    		if (msgs.isEmpty())
				{
    			instanceMessages.remove(id);
    			highQueue.removeFirst();
				}

    		}
    	else if (!normalQueue.isEmpty())
    		{
    		id = (Integer)normalQueue.getFirst();
    		ArrayList msgs = (ArrayList)instanceMessages.get(id);

    		// get next msg from list for the id
    		msg = (Message)msgs.remove(0);
    		
    		// if the id has no more msgs, remove it from the queue
    		if (msgs.isEmpty())
				{
    			instanceMessages.remove(id);
    			normalQueue.removeFirst();
				}

    		}  	
    	
    	return msg;
    	
    	}

    /**
     * Adds the specified message to the queue.
     * If the queue already contains messages whose instanceId matches the specified message
     * and the message is for the same table/source then the new message will replace the current
     * message(s) in the queue; queued error messages for the id are replaced as well.
     * If the queue already contains messages whose instanceId matches the specified message
     * and the message is for a different table/source then the new msg will be added 
     * to the other msgs for the id.
     * If the instanceId is not already in the queue, the message will be added to the
     * queue matching its priority.
     * An error message replaces all queued messages for its instanceId, is made high
     * priority and the instanceId is placed at the end of the high priority queue.
     */
    public void enqueue(Message msg) 
    	{
    	Integer id = msg.getCollectorInstanceId();

    	// special case for any queued Error messages
    	// they must be at the end of the queue
    	if (msg.getTable().equals( "ERROR_LOG" ))
			{
    		// An error message always goes to the high queue, whatever priority it came with, and
    		// replaces every message queued for the id.
    		msg.setPriority(1);
    		
        	// replace any queued emessage for this instanceID with the 
    		// single error msg
    		ArrayList msgs = new ArrayList();
    		msgs.add(msg);
    		instanceMessages.put(id, msgs);

    		// remove instance from both queues and put it at the end
    		// of the high priority queue
    		normalQueue.remove(id);
    		highQueue.remove(id);
    		// The id moves to the tail, so the error is sent after ids already waiting at high
    		// priority.
    		highQueue.addLast(id);
    		
			}
    	else
    		{
    		// not error msg
    		
	    	// if the id is not already queued
	    	ArrayList msgs = (ArrayList)instanceMessages.get(id);
	    	
	    	if (msgs == null)
				{
	    		// not in instanceMessages, so create new entries
	    		msgs = new ArrayList();
	        	msgs.add(msg);
	    		// Priority is read only when an id is first queued.
	    		instanceMessages.put(id, msgs);
	    		
		    	// put the instance at the end of the appropriate queue
		    	if (msg.getPriority() == 1)
					highQueue.addLast(id);
		    	else 
					normalQueue.addLast(id);
				}
	    	else
				{
	        	// msgs for the id already exists, the previous msgs should be replaced
	    		// by this latest msg, so first remove previous msgs
	    		// that are for the same table/source
	    		ArrayList removals = new ArrayList();
	    		// An id already queued keeps its queue and position even if this message has
	    		// another priority. Only its message list changes.
	    		String table = msg.getTable();
	    		
	    		for (Iterator i=msgs.iterator(); i.hasNext(); )
					{
	    			Message m = (Message)i.next();
					// Queued error messages are dropped too, so any later message for the id
					// supersedes an error.
					if (m.getTable().equals(table) || m.getTable().equals("ERROR_LOG"))
						{
						removals.add(m);
						}
					}
	    		
	    		// remove everything found to be removed
	    		if (!removals.isEmpty())	
	    			msgs.removeAll(removals);

	    		// finally add this latest msg
	    		msgs.add(msg);
					
				}
    		}  // end error msg

    	// trim if needed 
    	if (maxSize > 0 && getDepth() > maxSize)
    		{
    		// Each enqueue adds at most one id, so a single trim restores the limit.
    		trim();
    		}
    	
    	}

    /**
     * Remove the next instanceId which automatically removes its messages.
     */
    private void trim()
    	{
    	Integer id = null;
    	
    	// get instanceId from normalQueue if present
    	// or from highQueue
    	if (!normalQueue.isEmpty())
    		{
    		// The oldest normal ids are dropped first. High ids are dropped only when no normal id
    		// remains.
    		id = (Integer)normalQueue.removeFirst();
    		if (SCMClient.TRACE_QUEUE)
    			Client.log("Dropped " + id + " from normal queue");
    		}
    	else if (!highQueue.isEmpty())
    		{
    		id = (Integer) highQueue.removeFirst();
    		if (SCMClient.TRACE_QUEUE)
    			Client.log("Dropped " + id + " from high queue");
    		}
    	
    	// remove the id from the map
    	if (id != null)
			instanceMessages.remove(id);
    	}

    /**
     * Prints the contents of the queue to the current Client trace.
     * Note: This can be a lengthy operation, depending on the number
     * of items in the queue.
     */
    public void printQueue()
    	{
    	Client.log("Queue Report:  Utilization: " + getDepth() + "/" + getMaxSize());
    	StringBuffer sb = null;
    	// The index runs on from the high section into the normal one, so the numbers give the
    	// overall dequeue order of ids.
    	int index = 1;
    	
    	// first the high priority 
    	for (Iterator i=highQueue.iterator(); i.hasNext(); index++)
			{
    		Integer id = (Integer)i.next();
    		
    		sb = new StringBuffer();
    		sb.append(index).append("  HIGH    ").append(id).append("  (");
    		
    		ArrayList msgs = (ArrayList)instanceMessages.get(id);
    		boolean first = true;
    		for (Iterator j=msgs.iterator(); j.hasNext(); )
				{
				if (!first) sb.append(", ");
				else first = false;
				
				Message msg = (Message)j.next();
				sb.append(msg.getTable());
				}
    		sb.append(")");
    		
        	 Client.log(sb.toString());
			}
    	
    	// now the normal priority
    	for (Iterator i=normalQueue.iterator(); i.hasNext(); index++)
			{
    		Integer id = (Integer)i.next();
    		
    		sb = new StringBuffer();
    		sb.append(index).append("  NORMAL  ").append(id).append("  (");
    		
    		ArrayList msgs = (ArrayList)instanceMessages.get(id);
    		boolean first = true;
    		for (Iterator j=msgs.iterator(); j.hasNext(); )
				{
				if (!first) sb.append(", ");
				else first = false;
				
				Message msg = (Message)j.next();
				sb.append(msg.getTable());
				}
    		sb.append(")");
    		
    		 Client.log(sb.toString());
			}
    	}

	}

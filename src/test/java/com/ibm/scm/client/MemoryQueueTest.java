package com.ibm.scm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.jac.Message;

import org.junit.Test;

/**
 * The agent's result queue: the drop depth trims whole instances, normal
 * priority first; a newer result for an instance and table replaces the queued
 * one, and an error replaces all of an instance's results.
 */
public class MemoryQueueTest {

	/**
	 * Every message gets the same first constructor argument, so only instance, table and priority
	 * tell them apart.
	 */
	private static Message msg(int instance, String table, int priority) {
		Message m = new Message(new Integer(1), table);
		m.setCollectorInstanceId(new Integer(instance));
		m.setPriority(priority);
		return m;
	}

	@Test
	public void dropDepthTrimsNormalPriorityFirst() throws Exception {
		MemoryQueue q = new MemoryQueue();
		// A limit of 2 makes the third enqueue drop one instance. Instance 1 goes because it is
		// the oldest normal-priority one, while the older high-priority instance 2 stays.
		q.setMaxSize(2);
		q.enqueue(msg(1, "T", Message.NORMAL_PRIORITY));
		q.enqueue(msg(2, "T", Message.HIGH_PRIORITY));
		q.enqueue(msg(3, "T", Message.NORMAL_PRIORITY));

		assertEquals(2, q.getDepth());
		assertEquals(new Integer(2), q.dequeue().getCollectorInstanceId());
		assertEquals(new Integer(3), q.dequeue().getCollectorInstanceId());
		assertNull(q.dequeue());
	}

	@Test
	public void newerResultsReplaceQueuedOnes() throws Exception {
		MemoryQueue q = new MemoryQueue();
		Message first = msg(1, "T", Message.NORMAL_PRIORITY);
		Message second = msg(1, "T", Message.NORMAL_PRIORITY);
		Message other = msg(1, "U", Message.NORMAL_PRIORITY);
		q.enqueue(first);
		q.enqueue(other);
		q.enqueue(second);
		// Depth counts instances, not messages: other and second are both queued under instance 1.
		assertEquals(1, q.getDepth());
		// The replacement queues behind other rather than taking first's place.
		assertSame(other, q.dequeue());
		assertSame(second, q.dequeue());

		q.enqueue(msg(4, "T", Message.NORMAL_PRIORITY));
		Message error = msg(4, "ERROR_LOG", Message.NORMAL_PRIORITY);
		// An ERROR_LOG result for instance 4 removes its queued T result as well.
		q.enqueue(error);
		assertSame(error, q.dequeue());
		assertNull(q.peek());
	}
}

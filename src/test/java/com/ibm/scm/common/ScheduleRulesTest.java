/*
 * Decides when a collector instance is due and what its cached form keeps. Every test builds a
 * schedule with all months, days of month, weekdays and hours on, and varies only the minutes
 * array. It then checks shouldRun against the current minute, a build-and-parse round trip of a
 * randomized minute pick, and instance equality when parameters differ.
 */
package com.ibm.scm.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorInstance;
import com.ibm.jac.JACSchedule;
import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.scm.client.SCMClientMessage;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * When a collector instance is due (ClientCollectorInstance.shouldRun over its
 * JACSchedule), and that the agent's cached schedule form keeps a randomized pick.
 */
public class ScheduleRulesTest {

	/**
	 * Gives size+1 entries with the first size true and the last false; the extra slot is the
	 * random-pick flag, so all(60) marks minutes 0 to 59 and leaves index 60 off.
	 */
	private static boolean[] all(int size) {
		boolean[] bits = new boolean[size + 1];
		Arrays.fill(bits, 0, size, true);
		return bits;
	}

	private static CollectorInstance instance(boolean[] moh) {
		JACSchedule sched = new JACSchedule();
		sched.setMOY(all(12));
		sched.setDOM(all(31));
		sched.setDOW(all(7));
		sched.setHOD(all(24));
		sched.setMOH(moh);
		CollectorInstance base = new CollectorInstance();
		base.setInstanceID(new Integer(1));
		base.setCollectorID(new Integer(10));
		base.setCollectorClassName("sample.collector.SampleCollector");
		base.setCollectorReleaseNumber(new Integer(1));
		base.setName("sample");
		base.setSchedule(sched);
		return base;
	}

	@Test
	public void dueOnlyInScheduledMinutes() {
		// With every minute on, the instance is due whatever the time.
		assertTrue(new ClientCollectorInstance(instance(all(60))).shouldRun());

		boolean[] otherMinutes = all(60);
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		otherMinutes[minute] = false;
		// Both the current and the next minute are turned off, so the check holds even if the
		// clock passes a minute boundary.
		otherMinutes[(minute + 1) % 60] = false; // the minute may turn while the test runs
		assertFalse(new ClientCollectorInstance(instance(otherMinutes)).shouldRun());
	}

	@Test
	public void cachedScheduleKeepsRandomPick() throws Exception {
		boolean[] moh = new boolean[61];
		// Only minutes 5 and 35 are on, and index 60 asks for one of them to be picked.
		moh[5] = moh[35] = true;
		moh[60] = true; // pick one of the set minutes at random
		ClientCollectorInstance instance = new ClientCollectorInstance(instance(moh));
		boolean[] picked = new boolean[61];
		// Stands for a pick of minute 35, which the round trip must keep.
		picked[35] = true;
		instance.setMOH(picked);

		// The instance is encoded to UTF-8 bytes, parsed as a packet and rebuilt.
		SCMPacket saved = SCMMessage.parse(new String(SCMClientMessage.buildClientCollectorInstance(instance).encode(), "UTF-8"));
		ClientCollectorInstance loaded = SCMClientMessage.parseClientCollectorInstance(saved);

		// The full array keeps both minutes and the flag.
		assertTrue(loaded.getMOHArray()[5] && loaded.getMOHArray()[35] && loaded.getMOHArray()[60]);
		// The loaded selection holds minute 35 plus the flag at 60, not just minute 35.
		boolean[] expected = picked.clone();
		expected[60] = true;
		assertArrayEquals(expected, loaded.getSelectedMOHArray());
	}

	/** A parameter the server dropped makes the new instance differ from the loaded one. */
	@Test
	public void parameterRemovedOnServerIsAChange() {
		CollectorInstance loaded = instance(all(60));
		Hashtable params = new Hashtable();
		params.put("ROWS", new Vector(Arrays.asList("alpha")));
		loaded.setParameters(params);
		// Same schedule and ids, but only one side has ROWS, so equals must be false.
		assertFalse(instance(all(60)).equals(loaded));
	}
}

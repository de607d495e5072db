/*
 * Runs collectors built on AbstractSmartCollector, PostureCollector and WindowsCollector and
 * checks the messages they return. listen installs a proxy global client that records the argument
 * of every fireClientEvent call in events and answers null to all other methods. The first two
 * tests then read the Posture event from that list. tearDown removes the proxy.
 */
package com.ibm.scm.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;
import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import vmware.any.WindowsCollector;

/**
 * Collectors built on the bases: STATUS rows, the Posture client event, the empty run context.
 */
public class CollectorBasesTest {

	/** Client events fired through the global client. */
	private List events = new ArrayList();

	/**
	 * The prefix is prepended to each table the collector returns, including its STATUS table.
	 */
	static class Smart extends AbstractSmartCollector {
		public String getPrefix() { return "SMART_"; }
		public int getReleaseNumber() { return 1; }
		public Message[] smartExecute() {
			// Each element made here becomes one STATUS row.
			createElement("firewall").setStatus(PostureElement.STATUS_FAIL, "Firewall is off");
			return new Message[] { new Message("DATA") };
		}
	}

	static class Posture extends PostureCollector {
		public int getReleaseNumber() { return 1; }
		/**
		 * Returning null means no tables of its own, so the run yields only the STATUS table,
		 * without any prefix.
		 */
		public Message[] executePosture() {
			addElement(new PostureElement("antivirus", PostureElement.STATUS_PASS, "Signatures are current"));
			return null;
		}
	}

	private void listen() {
		// Records only the event argument; returning null from every method is enough for this
		// test's calls.
		Client.setGlobalClient((ClientInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ClientInterface.class }, (proxy, method, args) -> {
					if (method.getName().equals("fireClientEvent")) {
						events.add(args[0]);
					}
					return null;
				}));
	}

	@After
	public void tearDown() {
		Client.setGlobalClient(null);
	}

	/** Job: a smart collector's run gives its prefixed tables, a STATUS row per element and a Posture event. */
	@Test
	public void smartCollectorReportsStatusAndPostureEvent() throws Exception {
		listen();
		Smart smart = new Smart();
		Hashtable params = new Hashtable();
		// Both values are one-element Vectors; the Posture event takes its instance id and name
		// from them.
		params.put("__INSTANCE_ID", new Vector(Arrays.asList(new Integer(7))));
		params.put("__INSTANCE_NAME", new Vector(Arrays.asList("desktops")));
		smart.setParameters(params);
		smart.start();
		Message[] msgs = smart.executeV2();

		// The collector's own data comes first, then STATUS; row index 1 is the first data row,
		// holding name, status, an empty column and the text.
		assertEquals("SMART_DATA", msgs[0].getTable());
		assertEquals("SMART_STATUS", msgs[1].getTable());
		assertArrayEquals(new Object[] { "firewall", "FAIL", null, "Firewall is off" }, (Object[]) msgs[1].getDataVector().get(1));
		// The first fired event carries the posture, with the instance details from the parameters
		// and the firewall element.
		ClientEvent event = (ClientEvent) events.get(0);
		assertEquals("Posture", event.getName());
		PostureItem item = PostureItem.getInstance(event.getData());
		assertEquals("desktops", item.getInstanceName());
		assertEquals(new Integer(7), item.getInstanceId());
		assertEquals("firewall", ((PostureElement) item.getElements().get(0)).getName());
	}

	/** A posture collector without its own tables reports only STATUS, named with the instance it was given. */
	@Test
	public void postureCollectorReportsStatus() throws Exception {
		listen();
		Posture posture = new Posture();
		// The instance name given here, "servers", is the one the Posture event reports.
		posture.setInstanceInfo(new Integer(3), "servers", new Integer(9), "Posture");
		Message[] msgs = posture.executeV2();

		assertEquals(1, msgs.length);
		assertEquals("STATUS", msgs[0].getTable());
		assertArrayEquals(new Object[] { "antivirus", "PASS", null, "Signatures are current" }, (Object[]) msgs[0].getDataVector().get(1));
		assertEquals("servers", PostureItem.getInstance(((ClientEvent) events.get(0)).getData()).getInstanceName());
	}

	/** Tables holding only their header get one empty row sized to the table. */
	@Test
	public void windowsCollectorFormsEmptyRunContext() {
		Message header = new Message("A");
		header.getDataVector().add(new Object[] { "c1", "c2", "c3" });
		Message filled = new Message("B");
		filled.getDataVector().add(new Object[] { "c1" });
		filled.getDataVector().add(new Object[] { "x" });
		// The anonymous subclass calls formEmptyRunContext through empty; A is declared with three
		// columns and B with none.
		Message[] msgs = new WindowsCollector() {
			public CollectorTable[] getTables() {
				CollectorTable a = new CollectorTable("A");
				a.addColumn(CollectorTable.Column.createStringColumn("c1", 8));
				a.addColumn(CollectorTable.Column.createStringColumn("c2", 8));
				a.addColumn(CollectorTable.Column.createStringColumn("c3", 8));
				return new CollectorTable[] { a, new CollectorTable("B") };
			}
			Message[] empty(Message[] m) { return formEmptyRunContext(m); }
		}.empty(new Message[] { header, filled });
		// A held only its header, so it gets one row of three nulls, one per declared column; B
		// already has a data row and stays at 2 entries.
		assertArrayEquals(new Object[3], (Object[]) msgs[0].getDataVector().get(1));
		assertEquals(2, msgs[1].getDataVector().size());
	}
}

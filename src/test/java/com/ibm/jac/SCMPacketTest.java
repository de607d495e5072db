package com.ibm.jac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/**
 * The wire form of the protocol: an SCMPacket encoded and parsed back keeps its
 * code, attributes (quotes, ampersands and angle brackets too), sub-packets and long Base64 bodies, and a result message
 * keeps its rows (Base64, gzip, serialized Vector).
 */
public class SCMPacketTest {

	@Test
	public void encodedPacketParsesBackWithLongBody() throws Exception {
		byte[] data = new byte[5000];
		new Random(1).nextBytes(data);
		SCMPacket file = new SCMPacket(SCMMessage.FILE, Base64.encode(data));
		file.addAttribute(SCMMessage.FILENAME, "sample.collector.SampleCollector.jar");
		SCMPacket packet = new SCMPacket(SCMMessage.COLLECTORCODE);
		packet.addAttribute(SCMMessage.COLLECTORID, 10);
		packet.addAttribute(SCMMessage.NAME, "Rows \"A&B\" <1>");
		packet.addSubpacket(file);
		packet.addSubpacket(new SCMPacket(SCMMessage.STATUS, "short body"));

		SCMPacket parsed = SCMMessage.parse(new String(packet.encode(), "UTF-8"));

		assertEquals("10", parsed.getAttribute(SCMMessage.COLLECTORID));
		assertEquals("Rows \"A&B\" <1>", parsed.getAttribute(SCMMessage.NAME));
		SCMPacket parsedFile = parsed.getSubpacket(SCMMessage.FILE);
		assertEquals("sample.collector.SampleCollector.jar", parsedFile.getAttribute(SCMMessage.FILENAME));
		assertArrayEquals(data, Base64.decode(parsedFile.getBody()));
		assertEquals("short body", parsed.getSubpacket(SCMMessage.STATUS).getBody());
		// Base64 bodies split over lines still decode
		assertArrayEquals(data, Base64.decode(java.util.Base64.getMimeEncoder().encodeToString(data)));
	}

	@Test
	public void zippedMessageRowsSurviveTheWire() throws Exception {
		Message msg = new Message(new Integer(1001), "SAMPLE_ROWS");
		msg.setCollectorInstanceId(new Integer(7));
		msg.setAlias("host1");
		msg.getDataVector().add(new String[] { "NAME", "OS_NAME" });
		msg.getDataVector().add(new String[] { "alpha", "Linux" });

		SCMPacket wire = SCMMessage.parse(new String(SCMMessage.buildMessage(1001, "AA:BB", msg, true).encode(), "UTF-8"));
		Message back = SCMMessage.parseMessage(wire);

		assertEquals("SAMPLE_ROWS", back.getTable());
		assertEquals(new Integer(7), back.getCollectorInstanceId());
		assertEquals(2, back.getDataVector().size());
		assertArrayEquals(new String[] { "alpha", "Linux" }, (Object[]) back.getDataVector().get(1));
	}
}

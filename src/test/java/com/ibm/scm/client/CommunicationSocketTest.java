package com.ibm.scm.client;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * The rule the collector download rests on: a binary transfer that ends before its
 * announced length is an error, not a file padded with zeros.
 */
public class CommunicationSocketTest {

	@Test(expected = IOException.class)
	public void shortBinaryIsAnError() throws Exception {
		ServerSocket ss = new ServerSocket(0);
		Socket client = new Socket("localhost", ss.getLocalPort());
		Socket server = ss.accept();
		server.getOutputStream().write(new byte[] { 1, 2, 3 });
		// The server sends 3 bytes and closes. Reading 10 reaches end of stream after 3, and that
		// must throw.
		server.close();
		ss.close();
		new CommunicationSocket(client).readBinaryMessage(10);
	}
}

package example;

import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.scm.client.CommunicationSocket;
import com.ibm.scm.client.MessageHandler;

import java.io.IOException;

/**
 * Example message-handler module (not part of the build: the tests and the
 * README compile it into a JAR whose manifest names it in
 * SCM-Message-Handler-Class). It answers its command with an ok status whose
 * body echoes the command's body.
 */
public class EchoHandler extends MessageHandler {
	/**
	 * Does nothing and returns true; the reply is only sent by the socket form below.
	 */
	public boolean processMessage(SCMPacket p_msg) throws IOException {
		return true;
	}

	public boolean processMessage(SCMPacket p_msg, CommunicationSocket p_socket) throws IOException {
		// For a command with body "hi" the status body reads "echo hi".
		p_socket.writeMessage(SCMMessage.buildStatusMessage("ok", "echo " + p_msg.getBody()));
		return true;
	}

	public boolean isSocketRequired() {
		return true;
	}
}

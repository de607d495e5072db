/*
 * Counts consecutive repeats of a message for one JLog caller and reports the count back through
 * that caller as a single message when the run ends. The constructor records the first message.
 * Each later isRepeatMessage call either extends the run or emits the pending count and starts
 * tracking the new message.
 */
package com.ibm.jac.utils;

// Used by JLog to suppress duplicate messages.
class JLRepeatMsg {
	private static final String CLASS_NAME = "com.ibm.jac.utils.JLMsgMonitor";

	public static final String COPYRIGHT = "Licensed Materials - Property of Acme Ltd.\n\n"
											+ "Copyright Acme Ltd. 2003, 2006.  All Rights Reserved\n\n"
											+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
											+ "restricted by GSA ADP Schedule Contract with Acme Ltd.\n";
		
	private static final String revision = " @(#)02  1.4  src/java/com/ibm/jac/utils/JLRepeatMsg.java, hc, scm5112, 080314a  3/14/08  09:40:25";

	JLog caller;
	Object log;
	JLMsgMonitor lastMsg;
	int repeatCount;

	protected JLRepeatMsg(JLog _caller, Object _log, Object lvl, Object obj, String method, String MsgKey, Object[] p) {
		caller = _caller;
		log = _log;
		repeatCount = 0;
		lastMsg = new JLMsgMonitor(_log, lvl, obj, method, MsgKey, p);
	}

	boolean isSameLog(Object _log) {
		if (log == _log) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Example: logging A four times leaves repeatCount at 3, then logging B sends one message
	 * carrying "3" with A's log, level, object and method, and resets the count.
	 */
	boolean isRepeatMessage(Object log, Object lvl, Object obj, String method, String MsgKey, Object[] p) {
		boolean ret = lastMsg.isRepeatMessage(log, lvl, obj, method, MsgKey, p);
		if (ret) {
			repeatCount++;
		}
		else {
			if (repeatCount > 0) {
				caller.newMessageWithLevel(lastMsg.log, lastMsg.lvl, lastMsg.obj, lastMsg.method,
						"HCVAA0002I", "com.ibm.jac.msg.CommonMessages", 
						new Object[] { String.valueOf(repeatCount)});
			}
			lastMsg = new JLMsgMonitor(log, lvl, obj, method, MsgKey, p);
			repeatCount = 0;
		}
		return ret;
	}

	void flush() {
		if (repeatCount > 0) {
			caller.newMessageWithLevel(lastMsg.log, lastMsg.lvl, lastMsg.obj, lastMsg.method,
					"HCVAA0002I", "com.ibm.jac.msg.CommonMessages",
					new Object[] { String.valueOf(repeatCount)});
			// After this, a following message matches only if its object is also null.
			lastMsg.obj = null;
			repeatCount = 0;
		}
	}

	@Override
	protected void finalize() {
		flush();
	}
}

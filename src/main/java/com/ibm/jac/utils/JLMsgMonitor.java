/*
 * Holds the arguments of one logged message and decides whether a new message repeats it. Logs,
 * levels and objects compare by identity. Method names and message keys compare by equality, with
 * null on either side counting as a match. Parameter arrays compare element by element.
 * JLRepeatMsg keeps one instance as the last message it saw.
 */
package com.ibm.jac.utils;

// Contains data for the last message logged. Is used by JLRepeatMsg.
// Used to check if message currently being logged is same as last one.

class JLMsgMonitor {
	private static final String CLASS_NAME = "com.ibm.jac.utils.JLMsgMonitor";

	public static final String COPYRIGHT = "Licensed Materials - Property of Acme Ltd.\n\n"
											+ "Copyright Acme Ltd. 2003, 2006.  All Rights Reserved\n\n"
											+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
											+ "restricted by GSA ADP Schedule Contract with Acme Ltd.\n";
		
	private static final String revision = " @(#)01  1.4  src/java/com/ibm/jac/utils/JLMsgMonitor.java, hc, scm5112, 080314a  3/14/08  09:40:23";

	Object log;
	Object lvl;
	Object obj;
	String method;
	String msgKey;
	Object[] parms;

	protected JLMsgMonitor(Object log, Object lvl, Object obj, String method, String msgKey, Object[] parms) {
		this.log = log;
		this.lvl = lvl;
		this.obj = obj;
		this.method = method;
		this.msgKey = msgKey;
		this.parms = parms;
	}

	protected boolean isRepeatMessage(Object log, Object lvl, Object obj, String method, String MsgKey, Object[] parms) {
		if (isSameLog(log) && isSameMsgKey(MsgKey) && isSameLvl(lvl) && isSameMethod(method) && isSameObject(obj) && isSameParms(parms))
			return true;
		else
			return false;
	}

	protected boolean isSameLog(Object otherLog) {
		boolean rc = otherLog == log;
		return rc;
	}

	/**
	 * A null method on either side matches anything, so a message logged without a method name can
	 * still count as a repeat.
	 */
	protected boolean isSameMethod(String otherMethod) {
		boolean rc = false;
		if (method == null || otherMethod == null)
			rc = true;
		else
			rc = otherMethod.equals(method);
		return rc;
	}

	protected boolean isSameMsgKey(String other_msgKey) {
		boolean rc = false;
		if (msgKey == null || other_msgKey == null)
			rc = true;
		else
			rc = msgKey.equals(other_msgKey);
		return rc;
	}

	protected boolean isSameParms(Object[] otherP) {
		// A null stored array matches only a null array; the same array reference matches without
		// scanning.
		if (parms == null) {
			return otherP == null;
		}
		if (parms == otherP)
			return true;
		if (otherP == null || parms.length != otherP.length)
			return false;
		// Strings compare by content. If either element is not a String, its cast throws and the
		// comparison falls back to identity, so equal but distinct non-String objects do not
		// match.
		for (int i = 0; i < parms.length; i++) {
			if (parms[i] != null) {
				String myP = "";
				String oP = "";
				try {
					myP = (String)parms[i];
					oP = (String)otherP[i];
					if (!myP.equals(oP))
						return false;
				}
				catch (Exception castNotString) {  /* catching ClassCastException */
					if (parms[i] != otherP[i])
						return false;
				}
			}
			else {
				if (otherP[i] != null)
					return false;
			}
		}
		return true;
	}

	protected boolean isSameObject(Object other) {
		boolean rc = false;
		if (obj == other)
			rc = true;
		return rc;
	}

	protected boolean isSameLvl(Object lvl) {
		boolean rc = this.lvl == lvl;
		return rc;
	}

	protected boolean isSame(JLMsgMonitor other) {
		if (isSameLog(other.log) && isSameMsgKey(other.msgKey) && isSameMethod(other.method) && isSameObject(other.obj) && isSameParms(other.parms))
			return true;
		else
			return false;
	}

}

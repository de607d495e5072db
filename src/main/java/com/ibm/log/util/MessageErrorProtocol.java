/*
 * Reports handler failures as one message on standard error through LogUtil, adding the
 * throwable's message or class name on a new line; cleanup does nothing and is reported as not
 * required.
 */
package com.ibm.log.util;

import com.ibm.log.Handler;
import com.ibm.log.LogEvent;
import com.ibm.log.LogNode;

public class MessageErrorProtocol extends LogNode implements ErrorProtocol
{

  private static final String CR = "(C) Copyright Sample Vendor 2001.";

  static final long serialVersionUID = -8638012215696764324L;

  public MessageErrorProtocol() {
    super();
  }

  public MessageErrorProtocol(String name) {
    super(name);
  }

  public void cleanup(Handler handler) {
    return;
  }

  public void error(Handler handler, LogEvent event) {
    error(handler, event, null);
  }

  public void error(Handler handler, LogEvent event, Throwable t) {
    // If the message catalog failed to load, getLogMsg returns an empty string, so only the
    // throwable part is printed.
    String text = LogUtil.getLogMsg("ERR_WRITE_MSG", handler.getName());

    // If we got a throwable, include its message in the response.
    if (t != null) {
      String tt = t.getMessage();

      if (tt != null) {
        text += System.getProperty("line.separator") + tt;
      } else {
        // A throwable without a message is identified by its class name instead.
        text += System.getProperty("line.separator") + t.getClass().getName();
      }
    }

    LogUtil.errorMsg(text);
  }

  public boolean isCleanupRequired() {
    return false;
  }
}

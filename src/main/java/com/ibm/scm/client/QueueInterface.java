/*
 * Contract for a message queue: it can be read at the head with or without removal, filled one
 * message at a time, capped by a settable maximum size, and dumped for tracing.
 */
package com.ibm.scm.client;

import com.ibm.jac.Message;

import java.io.IOException;

public interface QueueInterface
{
     public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n\n" +
        "Copyright Example Vendor 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

      Message peek() throws IOException;
     Message dequeue() throws IOException;
     int getDepth();
    void setMaxSize(int maxSize);
     int getMaxSize();
    void enqueue(Message message);
    void printQueue();
}

/*
 * Groups the posture elements that one collector gathered for one instance, together with the two
 * ids, an optional collection time and an active flag, and converts the whole group to bytes and
 * back. encode writes the header fields and then each PostureElement's own bytes behind a length.
 * getInstance reads them back in the same order and decodes each element through
 * PostureElement.getInstance. getStatusCounts summarizes the element list by status.
 */
package com.ibm.scm.nac.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PostureItem
{
	public static final String COPYRIGHT =
			"Licensed Materials - Property of IBM\n" +
			"\n" +
			"Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
			"\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static final String revision = " @(#)31  1.2  src/java/com/ibm/scm/nac/common/PostureItem.java, hc, scm5112, 080212a  6/27/06  09:00:33 ";

	private String instanceName;
	private Integer instanceId;
	private String collectorName;
	private Integer collectorId;
	/**
	 * The field stays null until set; encode writes -1 in its place and getInstance reads -1 as no
	 * time.
	 */
	private Timestamp collectionTime = null;
	private List elements;
	private boolean active = true;

	/**
	 * Only getInstance uses this constructor, and it sets the other fields directly from the
	 * stream.
	 */
	private PostureItem()
	{
		elements = new ArrayList();
	}
	
	public PostureItem(String instName,
					   Integer instId,
					   String colName,
					   Integer colId)
	{
		this.instanceName  = instName;
		this.instanceId    = instId;
		this.collectorName = colName;
		this.collectorId   = colId;
		this.elements      = new ArrayList();
	}
	
	public String getInstanceName()
	{
		return instanceName;
	}

	public void setCollectionTime(Timestamp colTime)
	{
		this.collectionTime = colTime;
	}

	public Timestamp getCollectionTime()
	{
		return collectionTime;
	}

	public Integer getInstanceId()
	{
		return instanceId;
	}

	public String getCollectorName()
	{
		return collectorName;
	}

	public Integer getCollectorId()
	{
		return collectorId;
	}

	public void addElement(PostureElement element)
	{
		elements.add(element);
	}

	/**
	 * Returns the live list, so changes made through it alter this item and what encode writes.
	 */
	public List getElements()
	{
		return elements;
	}
	
	public void setActive(boolean state)
	{
		this.active = state;
	}
	
	public boolean isActive()
	{
		return this.active;
	}
	
	/**
	 * Counts elements per status string, keyed by the status itself; elements PASS, FAIL, PASS
	 * give {PASS=2, FAIL=1}. Elements with a null status are counted under a null key, and an item
	 * with no elements gives an empty map.
	 */
	public Map getStatusCounts()
	{
		HashMap statusMap = new HashMap();
		
		Iterator i = this.elements.iterator();
		while (i.hasNext())
		{
			PostureElement element = (PostureElement)i.next();
			String status = element.getStatus();
			Integer lastCount = (Integer)statusMap.get(status);
			int count;
			if (lastCount == null)
				count = 1;
			else
				count = lastCount.intValue() + 1;
				
			statusMap.put(status, new Integer(count));
		}
		
		return statusMap;
	}

	/**
	 * The layout is instance name, instance id, collector name, collector id, the time in
	 * milliseconds, the active flag and the element count, then each element as a length and its
	 * bytes. Null names are written as an empty string and null ids as -1, so after getInstance
	 * they come back as "" and -1 rather than null.
	 */
	public byte [] encode()
		throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		
		if (instanceName != null)
		{
			out.writeUTF(instanceName);
		}
		else
		{
			out.writeUTF("");
		}
		
		if (instanceId != null)
		{
			out.writeInt(instanceId.intValue());
		}
		else
		{
			out.writeInt(-1);
		}
		
		if (collectorName != null)
		{
			out.writeUTF(collectorName);
		}
		else
		{
			out.writeUTF("");
		}
		
		if (collectorId != null)
		{
			out.writeInt(collectorId.intValue());
		}
		else
		{
			out.writeInt(-1);
		}

		if (collectionTime != null)
		{
			out.writeLong(collectionTime.getTime());
		}
		else
		{
			out.writeLong(-1);
		}
		
		out.writeBoolean(active);

		// The count tells getInstance how many length-prefixed elements follow.
		out.writeInt(elements.size());
		Iterator i = elements.iterator();
		while (i.hasNext())
		{
			PostureElement element = (PostureElement)i.next();
			byte [] ebytes = element.encode();
			out.writeInt(ebytes.length);
			out.write(ebytes);
		}

		out.flush();

		return baos.toByteArray();
	}
	
	public static PostureItem getInstance(byte [] data)
		throws IOException, ClassNotFoundException
	{
		PostureItem item = new PostureItem();
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bais);
		
		item.instanceName = in.readUTF();
		item.instanceId   = new Integer(in.readInt());
		item.collectorName = in.readUTF();
		item.collectorId  = new Integer(in.readInt());
		long ts = in.readLong();
		if (ts != -1)
			item.collectionTime = new Timestamp(ts);
		item.active = in.readBoolean();
	
		int elementCount = in.readInt();

		for (int i=0; i < elementCount; i++)
		{
			int elen = in.readInt();
			// The length is checked against the bytes left in the array before the buffer is
			// allocated; readFully then throws EOFException if fewer bytes arrive.
			if (elen < 0 || elen > in.available())
				throw new IOException("Invalid element length: " + elen);
			byte [] ebytes = new byte[elen];
			in.readFully(ebytes);
			PostureElement element = PostureElement.getInstance(ebytes);
			item.elements.add(element);
		}
		
		bais.close();
		
		return item;
	}
}

/*
 * Holds an id, an ordered list of string parameters and a map from attribute name to a list of
 * string values, with helpers for two predefined attribute keys, and converts itself to bytes and
 * back. encode and getInstance share one layout: the id, the parameter count and parameters, then
 * the attribute count and, for each attribute, its name, value count and values. PostureElement
 * nests these bytes inside its own encoding.
 */
package com.ibm.scm.nac.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Workflow
{
	public static final String COPYRIGHT =
			"Licensed Materials - Property of IBM\n" +
			"\n" +
			"Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
			"\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static final String revision = " @(#)33  1.2  src/java/com/ibm/scm/nac/common/Workflow.java, hc, scm5112, 080212a  6/27/06  09:00:38 ";

	/**
	 * addCurrentValue and addRequiredValue use these keys.
	 */
	public static final String ATTR_KEY_CURRENT_VALUES  = "current_values";
	public static final String ATTR_KEY_REQUIRED_VALUES = "required_values";

	private String id;
	private List   params;
	/**
	 * Maps each attribute name to an ArrayList of its values in insertion order.
	 */
	private Map    attrs;

	private Workflow()
	{
		this.params = new ArrayList();
		this.attrs  = new HashMap();
	}

	public Workflow(String id)
	{
		this.id = id;
		this.params = new ArrayList();
		this.attrs  = new HashMap();
	}

	/**
	 * A non-null list is kept as given rather than copied, so later changes by the caller show up
	 * here.
	 */
	public Workflow(String id, List params)
	{
		this.id = id;
		if (params != null)
			this.params = params;
		else
			this.params = new ArrayList();
		this.attrs = new HashMap();
	}

	static Workflow getInstance(byte [] data)
		throws IOException
	{
		Workflow wf = new Workflow();
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bais);

		wf.id = in.readUTF();

		int paramCount = in.readInt();
		for (int i=0; i<paramCount; i++)
			wf.params.add(in.readUTF());

		int keyCount = in.readInt();
		for (int i=0; i<keyCount; i++)
		{
			String key = in.readUTF();

			int valueCount = in.readInt();
			// The count is bounded by the bytes left before the list is sized. Each value needs at
			// least two bytes for its length, so any larger count cannot be valid.
			if (valueCount < 0 || valueCount > in.available())
				throw new IOException("Invalid value count: " + valueCount);
			ArrayList values = new ArrayList(valueCount);
			for (int j=0; j<valueCount; j++)
			{
				String value = in.readUTF();
				values.add(value);
			}
			wf.attrs.put(key, values);
		}

		bais.close();

		return wf;
	}

	public String getId()
	{
		return id;
	}

	public List getParams()
	{
		return params;
	}

	/**
	 * Appends value to the list for name and creates the list on first use. A null name is
	 * ignored, while a null value is stored and later encoded as an empty string.
	 */
	public void addAttribute(String name, String value)
	{
		if (name != null)
		{
			List list = (List)attrs.get(name);
			if (list == null)
				list = new ArrayList();
			list.add(value);
			attrs.put(name, list);
		}
	}

	public void addCurrentValue(String value)
	{
		addAttribute(ATTR_KEY_CURRENT_VALUES, value);
	}

	public void addRequiredValue(String value)
	{
		addAttribute(ATTR_KEY_REQUIRED_VALUES, value);
	}

	public List getAttributes(String name)
	{
		return (List)attrs.get(name);
	}

	/**
	 * Returns a read-only view of the live key set, which also reflects attributes added later.
	 */
	public Set getAttributeNames()
	{
		return Collections.unmodifiableSet(attrs.keySet());
	}

	byte [] encode()
		throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		out.writeUTF(this.id);

		out.writeInt(this.params.size());
		Iterator i = params.iterator();
		while (i.hasNext())
		{
			String s = (String)i.next();
			// Null parameters and values are written as empty strings, so they decode as "" rather
			// than null.
			if (s != null)
				out.writeUTF(s);
			else
				out.writeUTF("");
		}

		out.writeInt(attrs.size());
		for (Iterator j=attrs.entrySet().iterator(); j.hasNext(); )
		{
			Map.Entry entry    = (Map.Entry)j.next();
			String    entryName = (String)entry.getKey();
			if (entryName != null)
				out.writeUTF(entryName);
			else
				out.writeUTF("");

			List values = (List)entry.getValue();

			out.writeInt(values.size());

			for (Iterator k=values.iterator(); k.hasNext(); )
			{
				String s = (String)k.next();
				if (s != null)
					out.writeUTF(s);
				else
					out.writeUTF("");
			}
		}

		out.flush();
		baos.close();

		return baos.toByteArray();
	}
}

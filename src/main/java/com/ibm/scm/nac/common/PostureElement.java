/*
 * Holds one named posture check result, with a status string, an optional message and an optional
 * Workflow, and turns it into bytes and back. encode writes each field behind a presence flag and
 * nests the workflow's own bytes behind a length. getInstance reads the same fields in the same
 * order, so the two methods must change together. PostureItem calls both methods for each element
 * it stores.
 */
package com.ibm.scm.nac.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PostureElement
{
	public static final String COPYRIGHT =
			"Licensed Materials - Property of IBM\n" +
			"\n" +
			"Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
			"\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static final String revision = " @(#)30  1.2  src/java/com/ibm/scm/nac/common/PostureElement.java, hc, scm5112, 080212a  6/27/06  09:00:24 ";

	/**
	 * These are the status values the class offers, but setStatus takes any string and does not
	 * check it against them.
	 */
	public static final String STATUS_PASS  = "PASS";
	public static final String STATUS_WARN  = "WARN";
	public static final String STATUS_FAIL  = "FAIL";
	public static final String STATUS_ERROR = "ERROR";
	
	private String name;
	private String status;
	private String msg;
	private Workflow workflow;
	private boolean selected = true;

	/**
	 * Only getInstance uses this constructor, and it fills the fields straight from the decoded
	 * bytes.
	 */
	private PostureElement()
	{
	}
	
	public PostureElement(String name)
	{
		this(name, null, null);
	}
	
	public PostureElement(String name, String status)
	{
		this(name, status, null);
	}
 
	public PostureElement(String name, String status, String msg)
	{
		this.name = name;
		this.status = status;
		this.msg = msg;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public void setStatus(String status, String msg)
	{
		setStatus(status);
		setMessage(msg);
	}
	
	public void setMessage(String msg)
	{
		this.msg = msg;
	}
	
	public void setWorkflow(Workflow wf)
	{
		this.workflow = wf;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public String getMsg()
	{
		return msg;
	}
	
	public Workflow getWorkflow()
	{
		return workflow;
	}
	
	/**
	 * Each field is written as a boolean that is true when the field is set, followed by the value
	 * via writeUTF, which writes a two-byte length and modified UTF-8 and throws for text over
	 * 65535 encoded bytes. A null field costs one byte, so an element with only the name "x"
	 * encodes to 1+3+1+1+1 = 7 bytes.
	 */
	byte [] encode()
		throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out       = new DataOutputStream(baos);
		
		if (this.name != null)
		{
			out.writeBoolean(true);
			out.writeUTF(this.name);
		}
		else
		{
			out.writeBoolean(false);
		}
		
		if (this.status != null)
		{
			out.writeBoolean(true);
			out.writeUTF(this.status);
		}
		else
		{
			out.writeBoolean(false);
		}
		
		if (this.msg != null)
		{
			out.writeBoolean(true);
			
			
			out.writeUTF(this.msg);
		}
		else
		{
			out.writeBoolean(false);
		}
		
		if (this.workflow != null)
		{
			out.writeBoolean(true);
			// The workflow is encoded on its own and written after its length, so the reader knows
			// how many bytes belong to it.
			byte [] wfBytes = this.workflow.encode();
			out.writeInt(wfBytes.length);
			out.write(wfBytes);
		}
		else
		{
			out.writeBoolean(false);
		}
		
		out.flush();

		return baos.toByteArray();
	}
	
	/**
	 * Reverses encode, and a false flag leaves that field null.
	 */
	static PostureElement getInstance(byte [] data)
		throws IOException
	{
		PostureElement element = new PostureElement();
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bais);
		
		if (in.readBoolean() == true)
		{
			element.name = in.readUTF();
		}
		
		if (in.readBoolean() == true)
		{
			element.status = in.readUTF();
		}
		
		if (in.readBoolean() == true)
		{
			element.msg = in.readUTF();
		}
		
		if (in.readBoolean() == true)
		{
			int len = in.readInt();
			// A negative length, or one larger than the bytes left in the array, is rejected
			// before the buffer is allocated, so a bad length cannot request a huge array.
			if (len < 0 || len > in.available())
				throw new IOException("Invalid workflow length: " + len);
			byte [] wfBytes = new byte[len];
			in.read(wfBytes);
			element.workflow = Workflow.getInstance(wfBytes);
		}
		
		return element;
	}
}

/*
 * Renders posture items and elements as indented text trees and reshapes collector data.
 * itemToString prints the item header and then calls the private elementToString for each element,
 * passing a leader string that keeps the tree's vertical lines aligned. The public elementToString
 * uses the same helper for a single element. messageToValues turns a table of rows into columns
 * keyed by header, convertSubTables rebuilds sub-tables under a name prefix, and
 * removeEmptyStrings trims a vector and drops the blanks.
 */
package com.ibm.scm.nac.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PostureUtils
{ 
	public static final String COPYRIGHT =
			"Licensed Materials - Property of IBM\n" +
			"\n" +
			"Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
			"\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static final String revision = " @(#)32  1.2  src/java/com/ibm/scm/nac/common/PostureUtils.java, hc, scm5112, 080212a  6/27/06  09:00:35 ";

	public static String itemToString(PostureItem item)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("PostureItem\n");
		sb.append(" |-instance : ").append(item.getInstanceName()).append(" (id: ").append(item.getInstanceId()).append(")\n");
		sb.append(" |-collector: ").append(item.getCollectorName()).append(" (id: ").append(item.getCollectorId()).append(")\n");
		sb.append(" |-timestamp: ").append(item.getCollectionTime()).append("\n");
	
		// This leader prefixes every line of an element's subtree: the last element gets spaces,
		// and the others keep a bar so the tree line runs on to the next sibling.
		String leader;
		List elements = item.getElements();
		if (elements != null && elements.size()>0)
		{
			
			for (int i=0; i<elements.size(); i++)
			{
				sb.append(" |\n");
				// With three elements, indexes 0 and 1 get " |--" and the leader " |   ", and
				// index 2 gets " `--" and a leader of five spaces.
				if (i+1 == elements.size())
				{
					sb.append(" `--PostureElement\n");
					leader = "     ";
				}
				else
				{
					sb.append(" |--PostureElement\n");
					leader = " |   ";
				}
				PostureElement element = (PostureElement)elements.get(i);
				elementToString(sb, leader, element);
			}
		}
		
		return sb.toString();
	}
	
	public static String elementToString(PostureElement element)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("PostureElement\n");
		elementToString(sb, " ", element);
		return sb.toString();
	}
	
	/**
	 * Appends the name, status and message. Without a workflow the message is the last branch;
	 * with one it is followed by a Workflow subtree of id, parameters and attributes, each
	 * indented under leader. A null parameter list or name set skips its entries, but its heading
	 * is still printed.
	 */
	private static void elementToString(StringBuffer sb, String leader, PostureElement element)
	{
		sb.append(leader).append("|-name  : ").append(element.getName()).append("\n");
		sb.append(leader).append("|-status: ").append(element.getStatus()).append("\n");
	
		Workflow wf = element.getWorkflow();
		if (wf == null)
		{
			sb.append(leader).append("`-msg   : ");
			String msg = element.getMsg();
			if (msg != null)
				sb.append(msg);
			sb.append("\n");
		}
		else
		{
			sb.append(leader).append("|-msg   : ");
			String msg = element.getMsg();
			if (msg != null)
				sb.append(msg);
			sb.append("\n");
	
			sb.append(leader).append("|\n");
			sb.append(leader).append("`--Workflow\n");
			sb.append(leader).append("    |-id: ").append(wf.getId()).append("\n");
			sb.append(leader).append("    |-parameters\n");
			List l = wf.getParams();
			if (l != null)
			{
				for (int j=0; j<l.size(); j++)
				{
					sb.append(leader);
					if (j+1 == l.size())
						sb.append("    |  `-");
					else
						sb.append("    |  |-");
					sb.append(l.get(j)).append("\n");
				}
			}
	
			sb.append(leader).append("    `-attributes\n");
			Set s = wf.getAttributeNames();
			if (s != null)
			{
				for (Iterator j = s.iterator(); j.hasNext(); )
				{
					String name = (String)j.next();
	
					sb.append(leader).append("       ");
					// j.hasNext() tells whether this attribute is the last one, which picks the
					// branch glyph here and the continuation bar on its values below.
					if (j.hasNext())
						sb.append("|");
					else
						sb.append("`");
	
					sb.append("-attr: ").append(name).append("\n");
	
					List attrs = wf.getAttributes(name);
					if (attrs != null)
					{
						for (Iterator k = attrs.iterator(); k.hasNext(); )
						{
							sb.append(leader).append("       ");
							String value = (String)k.next();
							// Values of a non-last attribute carry "|  " so the bar down to the
							// next attribute stays unbroken, while k.hasNext() picks the glyph for
							// the value itself.
							if (j.hasNext())
								sb.append("|  ");
							else
								sb.append("   ");
							if (k.hasNext())
								sb.append("|");
							else
								sb.append("`");
							sb.append("-").append(value).append("\n");
						}
					}
				}
			}
		}
	}

	/**
	 * Each message's column map is keyed by its table name, so a later message with the same table
	 * name replaces the earlier entry.
	 */
	public static Map messagesToValues(Message [] msgs)
	{
		Map map = new HashMap();

		for (int i=0; i<msgs.length; i++)
			map.put(msgs[i].getTable(), messageToValues(msgs[i]));

		return map;
	}

	/**
	 * Row 0 of the data vector is taken as the headers and the remaining rows as data, giving each
	 * header a list of that column's values. Rows [a,b], [1,2], [3,4] give {a=[1,3], b=[2,4]}, and
	 * a vector holding only the header row gives each header an empty list.
	 */
	public static Map messageToValues(Message msg)
	{
		Map map = new HashMap();

		List data = msg.getDataVector();
		Object [] headers = (Object [])data.get(0);
		ArrayList [] cols = new ArrayList[headers.length];
		for (int i=0; i<cols.length; i++)
			cols[i] = new ArrayList();
			
		for (int i=1; i<data.size(); i++)
		{
			Object [] row = (Object [])data.get(i);
			for (int j=0; j<row.length; j++)
				cols[j].add(row[j]);
		}

		for (int i=0; i<headers.length; i++)
			map.put(headers[i], cols[i]);

		return map;
	}

	/**
	 * Given a table with sub tables create a list of tables
	 * where the sub-table names always start with the prefix plus
	 * the sub-table name, and include all the columns.
	 * 
	 * @param prefix
	 *            to name the new name in case of a sub-table
	 * @param subTables
	 *            array of sub-tables and their columns to convert to tables
	 */
	public static List convertSubTables(String prefix, CollectorV2.CollectorTable [] subTables)
	{
		ArrayList tables = new ArrayList();
		
		// make sure prefix is set, if null then set as empty string
		if (prefix==null)
			prefix = "";
		
		if (subTables!=null)
		{
			for (int i=0; i<subTables.length; i++)
			{
				CollectorV2.CollectorTable table = subTables[i];
				// Each new table takes the prefixed name; for example, prefix "os_" and table
				// "disk" give "os_disk". Each Column of the source table is then passed to
				// addColumn.
				CollectorV2.CollectorTable newTable
					= new CollectorV2.CollectorTable(prefix+table.getTableName()); 
				for (Iterator j=table.getColumns().iterator(); j.hasNext(); )
				{
					newTable.addColumn(
							(CollectorV2.CollectorTable.Column)j.next());
				}
				tables.add(newTable);
			}
		}
		
		return tables;
	}

	//
	// removeEmptyStrings - returns a new vector with the trimmed strings of vecStr,
	// leaving out nulls and strings that are empty after trimming
	//
	public static Vector removeEmptyStrings (Vector vecStr)
	{
		String    strObj;
		Vector    vecFixed = new Vector();
		
		if (vecStr!=null)
		{
			for (int i=0; i<vecStr.size(); i++)
			{
				// Each element must be a String, because any other type fails this cast.
				strObj = (String)vecStr.elementAt(i);
				if (strObj!=null)
				{
					strObj = strObj.trim();
					
					if (strObj.length()>0)
						vecFixed.add(strObj);
				}
			}
		}
		
		return vecFixed;
	}
}

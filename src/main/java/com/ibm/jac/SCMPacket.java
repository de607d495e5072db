package com.ibm.jac;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A packet with a code (tag name), a list of attributes, an optional body
 * and nested sub-packets. It is serialized as XML-like text:
 * <PRE>
 *    &lt;code name="value"&gt;body&lt;/code&gt;
 * </PRE>
 */
public class SCMPacket
{
    /**
     * Trailer that contains copyright stuff.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" + "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    private static final String revision = " @(#)07  1.2  src/java/com/ibm/jac/SCMPacket.java, hc, scm5110  6/27/06  08:49:02 ";

    private String code;

    private ArrayList attrs;

    private ArrayList subPackets;

    private String body; // must be Base 64

    /**
     * Constructor.
     */
    public SCMPacket()
    {
        attrs = new ArrayList();
        subPackets = new ArrayList();
        code = null;
        body = null;

    }

    /**
     * Constructor.
     * 
     * @param code
     */
    public SCMPacket(String code)
    {
        this.code = code;
        attrs = new ArrayList();
        subPackets = new ArrayList();
        body = null;

    }


    /**
     * Constructor.
     * 
     * @param code
     * @param body
     */
    public SCMPacket(String code, String body)
    {
        this.code = code;
        this.body = body;
        attrs = new ArrayList();
        subPackets = new ArrayList();
    }


    /**
     * Set the code of this packet.
     * 
     * @param codename
     */
    public void setCode(String codename)
    {
        code = codename;
    }


    /**
     * Get the code of this packet.
     * 
     * @return String code
     */
    public String getCode()
    {
        return code;
    }


    /**
     * Add an attribute to this packet.
     * 
     * @param name
     * @param value
     */
    public void addAttribute(String name, boolean value)
    {
        addAttribute(name, "" + value);
    }


    /**
     * Add an attribute to this packet.
     * 
     * @param name
     * @param value
     */
    public void addAttribute(String name, int value)
    {
        addAttribute(name, "" + value);
    }


    /**
     * Add an attribute to this packet.
     * 
     * @param name
     * @param value
     */
    public void addAttribute(String name, long value)
    {
        addAttribute(name, "" + value);
    }


    /**
     * Add an attribute to this packet.
     * 
     * @param name
     * @param value
     */
    public void addAttribute(String name, String value)
    {
        attrs.add(new String[] { name, value });
    }


    /**
     * Returns the attribute for a given name
     * 
     * @param name
     */
    public String getAttribute(String name)
    {
        String attr = null;
        Iterator i = attrs.iterator();
        while ((i.hasNext()) && (attr == null))
        {
            String[] element = (String[])i.next();
            if (element[0].equals(name))
                attr = element[1];
        }
        return attr;
    }


    /**
     * Adds a sub-packet to this packet.
     * 
     * @param packet
     */
    public void addSubpacket(SCMPacket packet)
    {
        subPackets.add(packet);
    }


    /**
     * Returns the subpacket matching a given name.
     * 
     * @param name
     * @return SCMPacket
     */
    public SCMPacket getSubpacket(String name)
    {
        SCMPacket packet = null;
        Iterator i = subPackets.iterator();
        while (i.hasNext())
        {
            packet = (SCMPacket)i.next();
            if (packet.getCode().equals(name))
                return packet;
        }
        return null;
    }


    /**
     * Returns the list of all sub packets.
     * 
     * @return ArrayList
     */
    public ArrayList getSubpackets()
    {
        return subPackets;
    }


    /**
     * Returns the list of sub-packets matching a given tag name.
     * 
     * @param name
     * @return ArrayList
     */
    public ArrayList getSubpackets(String name)
    {
        ArrayList packets = null;
        Iterator i = subPackets.iterator();

        while (i.hasNext())
        {
            SCMPacket packet = (SCMPacket)i.next();

            if (packet.getCode().equals(name))
            {
                if (packets == null)
                    packets = new ArrayList();
                packets.add(packet);
            }
        }
        return packets;
    }


    /**
     * Sets the body of this packet
     * 
     * @param body
     */
    public void setBody(String body)
    {
        this.body = body;
    }


    /**
     * Returns the body of this packet
     */
    public String getBody()
    {
        return body;
    }


    /**
     * Returns the byte array serialization of this packet.
     * 
     * @return byte array
     */
    public byte[] encode() throws UnsupportedEncodingException
    {
        return encodePacket(this).getBytes("UTF-8");
    }


    /**
     * Returns the opening tag of this packet, with its attributes (values
     * escaped as in XML).
     * <PRE>
     *    &lt;code name="value"&gt;
     * </PRE>
     * 
     */
    public String getPreEncodePacketHeadString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<").append(code);
        Iterator i = attrs.iterator();
        while (i.hasNext())
        {
            String[] element = (String[])i.next();
            String value = String.valueOf(element[1]).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append(" ").append(element[0]).append("=\"").append(value).append("\"");
        }
        sb.append(">");
        return sb.toString();
    }


    /**
     * Returns the tail part of this packet.
     * <PRE>
     *    &lt;/code&gt;
     * </PRE>
     * 
     */
    public String getPreEncodePacketTailString()
    {
        return "</" + code + ">\r\n";
    }


    private static ArrayList parsePacket(SCMPacket p_packet, ArrayList p_outStrings)
    {
        p_outStrings.add(p_packet.getPreEncodePacketHeadString());
        ArrayList subPackets = p_packet.getSubpackets();
        if (subPackets.size() == 0)
        {
            if (p_packet.getBody() != null)
            {
                p_outStrings.add(p_packet.getBody());
            }
        }
        else
        {
            p_outStrings.add("\r\n");
            if (p_packet.getBody() != null)
            {
                p_outStrings.add(p_packet.getBody());
                p_outStrings.add("\r\n");
            }
            Iterator i = subPackets.iterator();
            while (i.hasNext())
            {
                parsePacket((SCMPacket)i.next(), p_outStrings);
            }
        }
        p_outStrings.add(p_packet.getPreEncodePacketTailString());
        return p_outStrings;
    }

    private static String encodePacket(SCMPacket p_inputPacket)
    {
        ArrayList stringsToMerge = new ArrayList();
        parsePacket(p_inputPacket, stringsToMerge);
        int length = 0;
        for (int i = 0; i < stringsToMerge.size(); i++)
        {
            length += ((String)stringsToMerge.get(i)).length();
        }
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < stringsToMerge.size(); i++)
        {
            sb.append((String)stringsToMerge.get(i));
        }
        return sb.toString();
    }

    /**
     * Indented string representation of this packet. Bodies longer than
     * 100 characters are replaced by a short summary.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return toString(0);
    }

    /**
     * Like toString(), but each line is prefixed with the current thread name.
     * 
     * @return String
     */
    public String toPrettyString()
    {
        return toString(0, true);
    }

    private String toString(int level)
    {
        return toString(level, false);
    }

    private String toString(int level, boolean pretty)
    {
        StringBuffer sb = new StringBuffer();
        String pad = null;
        if (level != -1)
        {
            if (pretty)
                sb.append("[").append(Thread.currentThread().getName()).append("] ");
            for (int i = 0; i < level; i++)
            {
                sb.append("  ");
            }
            pad = sb.toString();
            sb.setLength(0);
            sb.append(pad);
        }
        sb.append("<").append(code);
        Iterator i = attrs.iterator();
        while (i.hasNext())
        {
            String[] element = (String[])i.next();
            sb.append(" ").append(element[0]).append("=\"").append(element[1]).append("\"");
        }
        sb.append(">");
        if (subPackets.size() == 0)
        {
            if (body != null)
            {
                if (pad != null && body.length() > 100)
                    sb.append("{Base64 data: ").append(body.length()).append(" characters}");
                else
                    sb.append(body);
            }
        }
        else
        {
            sb.append("\r\n");
            if (body != null)
            {
                if (pad != null)
                {
                    sb.append(pad);

                    if (body.length() > 100)
                        sb.append("{Base64 data: ").append(body.length()).append(" characters}");
                    else
                        sb.append(body).append("\r\n");
                }
                else
                    sb.append(body).append("\r\n");

            }
            i = subPackets.iterator();
            while (i.hasNext())
            {
                SCMPacket subpacket = (SCMPacket)i.next();
                if (level == -1)
                    sb.append(subpacket.toString(-1, pretty));
                else
                    sb.append(subpacket.toString(level + 1, pretty));
            }
            if (pad != null)
                sb.append(pad);
        }
        sb.append("</").append(code).append(">\r\n");

        return sb.toString();
    }

}

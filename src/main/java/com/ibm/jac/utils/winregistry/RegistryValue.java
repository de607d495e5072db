package com.ibm.jac.utils.winregistry;

/**
 * The RegistryValue class is used to present a object view of a value in a key
 * in the Windows registry. 
 * <p>
 * A RegistryValue is a name-value pair associated with a registry key.
 */
public class RegistryValue {
    public final static String COPYRIGHT =
        "Licensed Materials - Property of Example Corp" + '\n' +
        "\n" + 
        "Copyright Example Corp. 2003, 2006.  All Rights Reserved" + '\n' +
        "\n" + 
        "US Government Users Restricted Rights - Use, duplication or disclosure" + '\n' +
        "restricted by GSA ADP Schedule Contract with Example Corp."+'\n';
    private static final String revision = " @(#)09  1.2  src/java/com/ibm/jac/utils/winregistry/RegistryValue.java, hc, scm5112, 080212a  6/27/06  09:08:03 ";

    //Following are possible registry value types.
    public static final int INT_REG_NONE = 0;
    public static final int INT_REG_SZ = 1;
    public static final int INT_REG_EXPAND_SZ = 2;
    public static final int INT_REG_BINARY = 3;
    public static final int INT_REG_DWORD = 4;
    public static final int INT_REG_DWORD_LITTLE_ENDIAN = 5;
    public static final int INT_REG_DWORD_BIG_ENDIAN = 6;
    public static final int INT_REG_LINK = 7;
    public static final int INT_REG_MULTI_SZ = 8;
    public static final int INT_REG_FULL_RESOURCE_DESCRIPTOR = 9;

    public static final String REG_NONE = "REG_NONE";
    public static final String REG_SZ = "REG_SZ";
    public static final String REG_EXPAND_SZ = "REG_EXPAND_SZ";
    public static final String REG_BINARY = "REG_BINARY";
    public static final String REG_DWORD = "REG_DWORD";
    public static final String REG_DWORD_LITTLE_ENDIAN = "REG_DWORD_LITTLE_ENDIAN";
    public static final String REG_DWORD_BIG_ENDIAN = "REG_DWORD_BIG_ENDIAN";
    public static final String REG_LINK = "REG_LINK";
    public static final String REG_MULTI_SZ = "REG_MULTI_SZ";
    public static final String REG_FULL_RESOURCE_DESCRIPTOR = "REG_FULL_RESOURCE_DESCRIPTOR";



    String type;

    String name;

    String keyName;

    /**
     * Derived from stringData on first getByteData or getByteLength call, then cached.
     */
    byte[] data;
    String stringData;

    private final static boolean DEBUG = false;

    /**
     * Constructs a RegistryValue object with the specified name-value pair.
     * 
     * @param keyName the registry key that owns this value
     * 
     * @param name the name of the value.
     * 
     * @param type the type of the value
     * 
     * @param value the value specified in String
     */
    public RegistryValue (String keyName, String name, String type, String value) 
    {
        this.keyName = keyName;
        this.name = name;
        this.type = type;
        this.stringData = value;
    }

    /**
     * Gets the name of this value.
     * 
     * @return The name of this value.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the type of this value.
     * 
     * @return The type of this value.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the data of this value
     */
    public String getData()
    {
        return stringData;
    }

    /**
     * Gets the data of this value as bytes
     */
    public byte[] getByteData() throws UnsupportedTypeException 
    {
        if (data == null) 
            data = initializeByteData(type, stringData);  //this call may throw UnsupportedTypeException
        return data;
    }

    /**
     * Gets the length of the byte data of this value
     */
    public int getByteLength() throws UnsupportedTypeException 
    {
        if (data == null) 
            data = initializeByteData(type, stringData);  //this call may throw UnsupportedTypeException
        return data.length;
    }


    public String toString() 
    {
        return "RegistryValue KeyName= " + keyName + " ValueName="+name+ " type="+type+" Value="+stringData;
    }

    /*
     * Converts a String type into an int Registry type
     * @param stringType the String type in question
     * @return the int value of the type in question
     */
    static int convertStringType(String stringType) throws UnsupportedTypeException
    {
        int intType = 0;

        if (stringType.equals(REG_SZ)) 
            intType = INT_REG_SZ;
        else if (stringType.equals(REG_EXPAND_SZ)) 
            intType = INT_REG_EXPAND_SZ;
        else if (stringType.equals(REG_BINARY)) 
            intType = INT_REG_BINARY;
        else if (stringType.equals(REG_DWORD)) 
            intType = INT_REG_DWORD;
        else if (stringType.equals(REG_DWORD_LITTLE_ENDIAN)) 
            intType = INT_REG_DWORD_LITTLE_ENDIAN;
        else if (stringType.equals(REG_DWORD_BIG_ENDIAN)) 
            intType = INT_REG_DWORD_BIG_ENDIAN;
        else if (stringType.equals(REG_LINK)) 
            intType = INT_REG_LINK;
        else if (stringType.equals(REG_MULTI_SZ)) 
            intType = INT_REG_MULTI_SZ;
        else if (stringType.equals(REG_NONE)) 
            intType = INT_REG_NONE;
        else if (stringType.equals(REG_FULL_RESOURCE_DESCRIPTOR)) 
            intType = INT_REG_FULL_RESOURCE_DESCRIPTOR;
        else {
            throw new UnsupportedTypeException("Type "+stringType+" is not a supported Windows Registry type.");
        }
        return intType;

    }   //convertStringType

    /**
     * Initializes the byte representation of the data
     * @exception UnsupportedTypeException will be thrown if the type is not supported
     */
    private byte[] initializeByteData(String stringType, String dataString) throws UnsupportedTypeException {
        byte[] ret = null;
        if (stringType.equals(REG_SZ) || stringType.equals(REG_EXPAND_SZ) || 
                        stringType.equals(REG_MULTI_SZ)) {
            // getBytes() uses the platform default charset, so the byte result depends on that
            // charset.
            ret = dataString.getBytes(); 
        } else if (stringType.equals(REG_BINARY) || stringType.equals(REG_NONE) || 
                        stringType.equals(REG_FULL_RESOURCE_DESCRIPTOR) || stringType.equals(REG_LINK)) {
            // every three characters hold two hex digits and a separator;
            // each hex digit is stored in its own byte
            ret = new byte[(dataString.length()+1)*2/3];
            // "0a,ff" (5 chars) gives (5+1)*2/3 = 4 bytes: 0, 10, 15, 15. An empty string gives an
            // empty array.
            int i = 0;
            int j = 0;
            // Each step consumes three characters and fills two bytes. For any length 3n-1 the
            // array size 2n is even.
            while (i < ret.length) {
                ret[i] = Byte.parseByte(dataString.substring(j,j+1),16);
                ret[i+1] = Byte.parseByte(dataString.substring((j+1),j+2),16);
                i = i+2;
                j = j+3;
            }

        } else if (stringType.equals(REG_DWORD) || stringType.equals(REG_DWORD_LITTLE_ENDIAN) || 
                        stringType.equals(REG_DWORD_BIG_ENDIAN)) {
            //skip the two-character prefix and store each of the next eight characters as a byte
            ret = new byte[8];  
            // "0x0000001f" would give 0,0,0,0,0,0,1,15. Data shorter than ten characters throws
            // StringIndexOutOfBoundsException.
            for (int i = 0; i < ret.length; i++) {
                String thisChar = dataString.substring((i+2),(i+3));
                ret[i] = Byte.parseByte(thisChar, 16);
            }

        } else {
            // This reports the field type, which equals stringType when reached through
            // getByteData or getByteLength.
            throw new UnsupportedTypeException("Type "+type+" is not supported.");
        }

        return ret;
    }   //initializeByteData

}

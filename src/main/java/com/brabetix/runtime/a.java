package com.brabetix.runtime;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Resolves classes and methods by name, falling back to an alternative
 * name from a lookup table when the requested one cannot be found.
 */
public class a
{
	private static Hashtable fallbackTable;
	
	/**
	 * Shifts every 7-bit character above 11 by 11 positions (mod 128)
	 * to produce the lookup key.
	 */
	private static final String decodeName(String classname)
	{
		char value[] = classname.toCharArray();
		
		for (int i=value.length-1; i>=0; i--)
		{
			char cc = value[i];
			
			if (cc>11)
			{
				if ( (cc|127)==127 )
				{
					char dc = (char)( (cc+11)&127 );
					value[i] = dc;
				}
			}
		}
		
		return new String(value);
	}
	
	static
	{
		fallbackTable = new Hashtable();
		
		// Pairs of lookup key and replacement name.
		final String classmap_IBM14[] =
		{
			"", "com.ibm.crypto.provider.hb",
			"", "javax.crypto.a",
			"", "com.ibm.crypto.provider.h",
			"", "com.ibm.crypto.provider.e",
			"", "com.ibm.crypto.provider.fb",
			"", "com.ibm.crypto.provider.o",
			"", "",
			"", "com.ibm.crypto.provider.r",
			"", "",
			"", "com.ibm.crypto.provider.s",
			"", "com.ibm.crypto.provider.p",
			"", "com.ibm.security.util.a",
			"", "com.ibm.crypto.provider.bb",
			"", "com.ibm.crypto.provider.jb",
			"", "com.ibm.crypto.provider.cb",
			"", "com.ibm.crypto.provider.z",
			"", "com.ibm.crypto.provider.c",
			"", "com.ibm.crypto.provider.i",
			"", "com.ibm.crypto.provider.t",
			"", "com.ibm.crypto.provider.b",
			"", "com.brabetix.runtime.a",
			"", "com.ibm.crypto.provider.db",
			"", "com.ibm.security.util.b",
			"", "com.ibm.crypto.provider.q",
			"", "com.ibm.crypto.provider.g",
			"", "com.ibm.crypto.provider.x",
			"", "com.ibm.crypto.provider.gb",
			"", "com.ibm.crypto.provider.w",
			"", "com.ibm.crypto.provider.f",
			"", "com.ibm.crypto.provider.lb",
			"", "com.ibm.crypto.provider.m",
			"", "com.ibm.crypto.provider.ib",
			"", "com.ibm.crypto.provider.ab",
			"", "com.ibm.crypto.provider.v",
			"", "com.ibm.crypto.provider.l",
			"", "com.ibm.crypto.provider.d",
			"", "com.ibm.crypto.provider.a",
			"", "com.ibm.crypto.provider.k", 
			"", "com.ibm.crypto.provider.u",
			"", "com.brabetix.runtime.b",
			"", "com.ibm.crypto.provider.kb",
			"", "com.ibm.crypto.provider.y", 
			"", "com.ibm.crypto.provider.j",
			"", "com.ibm.security.util.c",
			"", "com.ibm.crypto.provider.n", 
			"", "",
			"", "com.ibm.crypto.provider.eb"
		};
		
		for (int i=0; i<classmap_IBM14.length; i+=2)
		{
			fallbackTable.put(classmap_IBM14[i],classmap_IBM14[i+1]);
		}
	}
	
	/**
	 * Looks up a public method, falling back to a replacement method name
	 * from the table when the requested one does not exist.
	 * 
	 * @param owner
	 * @param methodName
	 * @param args
	 * @throws NoSuchMethodException
	 */
	public static Method getMethodWithFallback
	(
			Class owner,
			String methodName, 
			Class[] args
	)
		throws NoSuchMethodException
	{
		try
		{
			return owner.getMethod(methodName, args);
		}
		catch (NoSuchMethodException ex)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(owner.getName());
			sb.append('/');
			sb.append(methodName);
			sb.append('(');
			
			if (args!=null)
			{
				for (int i=0; i<args.length; i++)
				{
					Class argClass = args[i];
					
					if (argClass != null)
					{
						sb.append('L');
						sb.append(argClass.getName().replace('.', '/'));
						sb.append(';');
					}
				}
			}
			
			sb.append(')');

			// Now we need to see if we have a transformation for the method name
			String token = decodeName(sb.toString());
			
			String transFormed = (String)fallbackTable.get(token);
			
			if (transFormed != null)
			{
				return owner.getMethod(transFormed, args);
			}
			
			throw ex;
		}
	}
	
	/**
	 * Loads a class, falling back to a replacement class name from the
	 * table when the requested one cannot be found.
	 * 
	 * @param classname
	 * @throws ClassNotFoundException
	 */
	public static Class loadClassWithFallback(String classname)
		throws ClassNotFoundException
	{
		try
		{
			return Class.forName(classname);
		}
		catch (ClassNotFoundException ex)
		{
			// Now we need to see if we have a transformation for the class name
			
			String token = decodeName(classname);
			
			String transFormed = (String)fallbackTable.get(token);
			
			if (transFormed != null)
			{
				return Class.forName(transFormed);
			}
			
			throw ex;
		}
	}
}

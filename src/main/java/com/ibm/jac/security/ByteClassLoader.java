package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A Utility class for instantiating classes using only bytes of a JAR file.
 */
public class ByteClassLoader extends ClassLoader {

    private static final String CLASS_NAME =
        "com.ibm.jac.security.ByteClassLoader";

    public final static String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    private static final String revision =
        " @(#)97  1.2  src/java/com/ibm/jac/security/ByteClassLoader.java, hc, scm5112, 080212a  6/27/06  09:21:51";

    /**
     * Keyed by dotted class name; holds only classes defined from the JAR bytes, never ones found
     * by the system loader.
     */
    HashMap classes = new HashMap();
    byte bytes[];

    /**
     * The JAR bytes are kept by reference and scanned afresh on every lookup; no index of entries
     * is built.
     */
    public ByteClassLoader(byte _bytes[]) {
        CommonLog.entry(CLASS_NAME,"ByteClassLoader");
        classes = new HashMap();
        this.bytes = _bytes;
        CommonLog.exit(CLASS_NAME,"ByteClassLoader");
    }

    @Override
    public Class loadClass(String classname, boolean resolve) 
        throws ClassNotFoundException 
    {
        CommonLog.entry(CLASS_NAME,"loadClass");
        Class currentClass = null;
        // For example "a.b.C" becomes "a/b/C.class", the entry name form used inside the JAR.
        String targetName = classname.replace('.','/') + ".class";

        // our JAR file might happen to contain system classes
        // check to see if that's the case
        try {
            // System classes win, so the JAR can never replace a class the system loader can find.
            currentClass = findSystemClass(classname);
            if (currentClass != null) {
                CommonLog.exit(CLASS_NAME,"loadClass");
                return currentClass;
            }
        } catch (ClassNotFoundException ce) {
            // we expect to always enter here as target classes are not guaranteed
            // to be part of the namespace of the *system* ClassLoader, which is
            // what findSystemClass searches.
        }

        // if the is no system-loadable class with that name,
        // check to see if we already loaded it, and got a class object
        currentClass = (Class)classes.get(classname);
        // Reusing the cached Class matters: defining the same name twice in one loader throws
        // LinkageError.
        if (currentClass != null) {
            CommonLog.exit(CLASS_NAME,"loadClass");
            return currentClass;
        }

        // is the class file in our array of bytes? If so, get ready to read
        // and initialize. If not, throw an exception
        byte entryBytes[] = null;
        try {
            entryBytes = getResourceBytes(targetName);
            if (entryBytes == null) {
                CommonLog.exit(CLASS_NAME,"loadClass");
                throw new ClassNotFoundException(classname);
            }
        } catch (IOException io) {
            CommonLog.exit(CLASS_NAME,"loadClass");
            throw new ClassNotFoundException(classname);
        }

        // create the class. This call will validate for us.
        currentClass = defineClass(classname, entryBytes, 0, entryBytes.length);
        if (currentClass == null) {
            CommonLog.exit(CLASS_NAME,"loadClass");
            throw new ClassNotFoundException(classname);
        }

        // now keep track of the classes we've created so far, so that we can
        // always return Class objects for those we know about
        classes.put(classname, currentClass);

        // load all the other classes that CurrentClass relies on and resolve it 
        if (resolve) {
            // Resolution happens only when asked for. The class is cached before resolution, so a
            // resolve failure still leaves it in the map.
            resolveClass(currentClass);
        }

        CommonLog.exit(CLASS_NAME,"loadClass");
        return currentClass;
    }

    /**
     * Walks the archive from the start on each call, so the cost grows with the entry's position.
     * Returns null when no entry has exactly this name, which is case-sensitive and '/'-separated.
     */
    public byte[] getResourceBytes(String targetName) throws IOException {

        // Open the JAR file
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ZipInputStream zis= new ZipInputStream(bais);
        ZipEntry entry = null;

        // look for the entry with the given name
        try {
            // Stops at the first matching entry, so any later entry with the same name is never
            // seen.
            while((entry = zis.getNextEntry()) != null) {
                if (entry.getName().equals(targetName))
                break;
            }
        } catch (IOException ze) {
            CommonLog.exit(CLASS_NAME,"getResourceAsStream");
            throw ze;
        }

        // no entry with that name
        if (entry == null) {
            CommonLog.exit(CLASS_NAME,"getResourceBytes");
            return null;
        }

        // read the contents of the resource from the JAR
        ByteArrayOutputStream byte_stream= new ByteArrayOutputStream();
        // The buffer size only sets the chunk size; it does not limit the size of the resource.
        byte buffer[] = new byte[1024];
        int num_bytes;

        try {
            // read returns -1 at the end of the current entry, not of the whole archive, so only
            // the matched entry's bytes are copied.
            while((num_bytes = zis.read(buffer)) > 0)
                byte_stream.write(buffer, 0, num_bytes);
        } catch (IOException ie) {
            CommonLog.exit(CLASS_NAME,"getResouceBytes");
            throw ie;
        }
        return byte_stream.toByteArray();
    }

    @Override
    public InputStream getResourceAsStream(String targetName) {
        InputStream in = null;

        try {
            // Any IOException becomes null after the stack trace is logged, so a caller cannot
            // tell a corrupt archive from a missing entry.
            byte[] resourceBytes = getResourceBytes(targetName);
            if (resourceBytes == null) {
                return null;
            }
            in = new ByteArrayInputStream(resourceBytes);
        } catch (IOException io){
            CommonLog.stackTrace(io,this,"getResourceAsStream");
            return null;
        }

        return in;
    }
}

package com.ibm.log.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/**
 * Job: the version and copyright programs print their texts.
 */
public class VersionTest {
    private static String run(String mainClass) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass)
            .redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        p.waitFor();
        return out.toString();
    }

    @Test
    public void printTexts() throws Exception {
        assertTrue(run("com.ibm.log.util.Version").contains("Logging Toolkit for Java Version 3.1.6 20030822A"));
        assertTrue(run("com.ibm.jac.Version").contains("IBM SCM v5.1.1"));
        assertTrue(run("com.ibm.jac.utils.CopyRight").contains("Copyright Northwind Ltd. 2003, 2006."));
    }
}

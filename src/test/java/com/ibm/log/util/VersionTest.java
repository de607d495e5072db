package com.ibm.log.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import vmware.any.JavaRun;

/**
 * Job: the version and copyright programs print their texts.
 */
public class VersionTest {
    private static String run(String mainClass) throws Exception {
        return new JavaRun().run(null, null, mainClass);
    }

    @Test
    public void printTexts() throws Exception {
        // Each program runs and is checked only by its output. contains allows other lines around
        // the expected text.
        assertTrue(run("com.ibm.log.util.Version").contains("Logging Toolkit for Java Version 3.1.6 20030822A"));
        assertTrue(run("com.ibm.jac.Version").contains("IBM SCM v5.1.1"));
        assertTrue(run("com.ibm.jac.utils.CopyRight").contains("Copyright Northwind Ltd. 2003, 2006."));
    }
}

package com.brabetix.runtime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class aTest {

	/** Job: classes and methods are found by their real names; unknown names still fail (the fallback table is empty). */
	@Test
	public void findsByRealName() throws Exception {
		// StringBuffer exists on every JVM, so the lookup must succeed by its real name.
		assertEquals(StringBuffer.class, a.loadClassWithFallback("java.lang.StringBuffer"));
		assertEquals(String.class.getMethod("concat", String.class),
				a.getMethodWithFallback(String.class, "concat", new Class[] { String.class }));
		try {
			// No class of this name exists, so ClassNotFoundException must still reach the caller.
			a.loadClassWithFallback("com.ibm.crypto.provider.NoSuchClass");
			org.junit.Assert.fail();
		} catch (ClassNotFoundException expected) {
		}
		try {
			// With null parameter types and an unknown name, NoSuchMethodException must still be
			// thrown.
			a.getMethodWithFallback(String.class, "noSuchMethod", null);
			org.junit.Assert.fail();
		} catch (NoSuchMethodException expected) {
		}
	}
}

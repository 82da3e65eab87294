/*
 * Inspects the running JVM's specification version.
 */
package com.ibm.security.krb5.internal.util;

public final class JvmCheck
{
    private JvmCheck()
    {
    }

    // true on Java 8 and later ("1.8", "9", "17", ...)
    public static boolean isModern()
    {
        String version = System.getProperty("java.specification.version", "");
        // A version without a "1." prefix counts as modern; "1.x" versions compare as text, so
        // "1.7" is false and "1.8" is true.
        return !version.startsWith("1.") || version.compareTo("1.8") >= 0;
    }
}

/*
 * Exercises Krb5Debug's categories and its output. on() is called statically, so enabled
 * categories are state shared across instances, and off() resets to OFF after each test so nothing
 * carries over. Output is captured with Output.of and is expected only for enabled categories,
 * except that EXCEPTION output appears even when nothing is set.
 */
package com.ibm.security.krb5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.security.Output;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Krb5DebugTest
{
    private final Krb5Debug debug = new Krb5Debug("client");

    @AfterEach
    void off()
    {
        debug.set(Krb5Debug.OFF);
    }

    @Test
    void categories()
    {
        // Nothing is set at the start, and toString gives an empty string.
        assertFalse(Krb5Debug.on());
        assertEquals("", debug.toString());
        debug.set(Krb5Debug.KDC);
        // A category past LAST is ignored: on(LAST + 1) stays false, and once KDC is unset nothing
        // at all is on.
        debug.set(Krb5Debug.LAST + 1);
        assertTrue(Krb5Debug.on());
        assertTrue(Krb5Debug.on(Krb5Debug.KDC));
        assertFalse(Krb5Debug.on(Krb5Debug.LAST + 1));
        debug.unset(Krb5Debug.KDC);
        assertFalse(Krb5Debug.on());
        debug.set(Krb5Debug.ALL);
        assertTrue(Krb5Debug.on(Krb5Debug.TGS));
        debug.unset(Krb5Debug.ALL);
        assertFalse(Krb5Debug.on());
    }

    @Test
    void outputOnlyWhenOn()
    {
        Exception e = new Exception("boom");
        assertEquals("", Output.of(() -> debug.out(Krb5Debug.AS, "hidden")));
        assertEquals("", Output.of(() -> debug.out(Krb5Debug.AS, e)));
        // EXCEPTION output appears although no category has been set.
        assertTrue(Output.of(() -> debug.out(Krb5Debug.EXCEPTION, e)).contains("boom"));
        assertTrue(Output.of(() -> debug.exception(Krb5Debug.EXCEPTION, e)).startsWith("client"));

        debug.set(Krb5Debug.AS);
        // Lines carry this instance's name "client" before the message and end with it plus a
        // newline.
        assertTrue(Output.of(() -> debug.out(Krb5Debug.AS, "shown")).startsWith("client ")
            && Output.of(() -> debug.out(Krb5Debug.AS, "shown")).endsWith(" shown\n"));
        assertTrue(Output.of(() -> debug.out(Krb5Debug.AS, new byte[] {0x41})).contains("41"));
        assertTrue(Output.of(() -> debug.out(Krb5Debug.AS, e)).contains("boom"));
    }
}

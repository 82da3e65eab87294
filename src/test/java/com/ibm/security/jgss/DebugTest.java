/*
 * Checks Debug's category switches. It covers which categories are on by default and when the
 * property value names nothing known, how set and unset change single categories and the OPTS_ALL
 * and OPTS_OFF masks, and that out prints only for enabled categories.
 */
package com.ibm.security.jgss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.security.Output;

import java.lang.reflect.Field;
import java.util.BitSet;

import org.junit.jupiter.api.Test;

class DebugTest
{
    @Test
    void applicationIsTheDefault() throws Exception
    {
        Debug debug = new Debug();
        assertTrue(debug.on(Debug.OPTS_CAT_APPLICATION));
        assertFalse(debug.on(Debug.OPTS_CAT_CONTEXT));
        assertEquals(Debug.class.getName(), debug.toString());

        // The static field property is overwritten by reflection and reset to null in finally, so
        // the value can't leak into other tests.
        Field property = Debug.class.getDeclaredField("property");
        property.setAccessible(true);
        property.set(null, "nothing");
        try
        {
            // With property holding "nothing", only the application category comes out on.
            debug = new Debug(null);
            assertTrue(debug.on(Debug.OPTS_CAT_APPLICATION));
            assertFalse(debug.on(Debug.OPTS_CAT_WRAP));
        }
        finally
        {
            property.set(null, null);
        }
    }

    @Test
    void setUnsetAndOutput()
    {
        Debug debug = new Debug(new BitSet());
        // on() with no argument is true as soon as any category is set.
        assertFalse(debug.on());
        debug.set(Debug.OPTS_CAT_MIC);
        assertTrue(debug.on());
        assertTrue(debug.on(Debug.OPTS_CAT_MIC));
        assertFalse(debug.on(Debug.OPTS_CAT_QOP));

        // The output ends with the message and a newline; for a byte array the bytes appear in
        // hex, so 0x41 0x42 print as "41 42".
        assertTrue(Output.of(() -> debug.out(Debug.OPTS_CAT_MIC, "shown")).endsWith(" shown\n"));
        assertEquals("", Output.of(() -> debug.out(Debug.OPTS_CAT_QOP, "hidden")));
        assertTrue(Output.of(() -> debug.out(Debug.OPTS_CAT_MIC, new byte[] {0x41, 0x42}))
            .contains("41 42"));

        debug.unset(Debug.OPTS_CAT_MIC);
        assertFalse(debug.on());
        debug.set(Debug.OPTS_ALL);
        assertTrue(debug.on(Debug.OPTS_CAT_QOP));
        debug.unset(Debug.OPTS_ALL);
        assertFalse(debug.on());
        debug.set(Debug.OPTS_CAT_WRAP);
        // Setting OPTS_OFF clears categories set earlier, here WRAP.
        debug.set(Debug.OPTS_OFF);
        assertFalse(debug.on());
    }
}

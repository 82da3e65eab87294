/*
 * Runs an action with System.out redirected into a buffer and returns what it printed as a string.
 * The previous stream is put back in finally, even if the action throws.
 */
package com.ibm.security;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class Output
{
    private Output()
    {
    }

    // what the action prints on standard output
    public static String of(Runnable action)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            action.run();
        }
        finally
        {
            System.setOut(old);
        }
        return out.toString();
    }
}

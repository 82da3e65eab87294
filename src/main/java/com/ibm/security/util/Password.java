package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a password or a line of text from an input stream.
 */
public class Password
{
    /**
     * Reads one line of input; null at the end of input. Where the stream is the
     * console's standard input, the line is read without echo.
     */
    public static char[] readPassword(InputStream in) throws IOException
    {
        Console console = System.console();
        if (in == System.in && console != null)
        {
            return console.readPassword();
        }
        String s = readLine(in);
        return s == null ? null : s.toCharArray();
    }

    /**
     * Reads one line of input, a byte at a time so that nothing after it is taken
     * from the stream; null at the end of input.
     */
    public static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
        {
            line.write(c);
        }
        if (c == -1 && line.size() == 0)
        {
            return null;
        }
        String s = new String(line.toByteArray());
        if (s.endsWith("\r"))
        {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}

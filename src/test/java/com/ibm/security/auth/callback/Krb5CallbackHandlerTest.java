/*
 * Drives Krb5CallbackHandler with one callback at a time, feeding each answer through a replaced
 * System.in while System.out and System.err are captured in per-instance buffers. The tests check
 * that name, password and text input land in their callbacks, that prompts go to standard error
 * and messages to standard output, and that an unsupported callback is refused with that callback
 * attached. capture and restore bracket every test, so the swapped standard streams never outlive
 * it.
 */
package com.ibm.security.auth.callback;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Krb5CallbackHandlerTest
{
    /**
     * JUnit creates a new test instance for each test method by default, so the handler and both
     * buffers start fresh every time.
     */
    private final Krb5CallbackHandler handler = new Krb5CallbackHandler();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private InputStream oldIn;
    private PrintStream oldOut;
    private PrintStream oldErr;

    @BeforeEach
    void capture()
    {
        oldIn = System.in;
        oldOut = System.out;
        oldErr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @AfterEach
    void restore()
    {
        System.setIn(oldIn);
        System.setOut(oldOut);
        System.setErr(oldErr);
    }

    private void handle(String input, Callback callback) throws Exception
    {
        // Set before every call so that each callback reads only its own input line.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        handler.handle(new Callback[] {callback});
    }

    @Test
    void promptsAndPrints() throws Exception
    {
        NameCallback name = new NameCallback("Name: ");
        handle("alice\n", name);
        PasswordCallback password = new PasswordCallback("Password: ", false);
        handle("secret\n", password);
        TextInputCallback text = new TextInputCallback("Text: ");
        handle("hello\n", text);
        // Empty input, because an output callback reads nothing.
        handle("", new TextOutputCallback(TextOutputCallback.WARNING, "careful"));
        // A null array is accepted without an exception.
        handler.handle(null);

        assertEquals("alice", name.getName());
        assertArrayEquals("secret".toCharArray(), password.getPassword());
        assertEquals("hello", text.getText());
        // All three prompts are written to standard error without newlines, so they run together.
        assertEquals("Name: Password: Text: ", err.toString());
        assertTrue(out.toString().contains(" careful\n"));
    }

    @Test
    void refusesOtherCallbacks()
    {
        // ChoiceCallback is not among the types the test feeds successfully; the exception must
        // carry this very callback object.
        Callback choice = new ChoiceCallback("Pick", new String[] {"a"}, 0, false);
        UnsupportedCallbackException e = assertThrows(UnsupportedCallbackException.class,
            () -> handle("", choice));
        assertEquals(choice, e.getCallback());
    }
}

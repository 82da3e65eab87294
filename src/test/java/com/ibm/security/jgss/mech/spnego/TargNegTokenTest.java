/*
 * Round-trips SPNEGO target tokens through encode and the DerInputStream constructor, once with
 * every optional field present and once with only the response token. It also checks that an
 * unexpected context tag is rejected, and the behaviour switched on by the
 * com.ibm.security.jgss.msinterop system property.
 */
package com.ibm.security.jgss.mech.spnego;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;

import org.ietf.jgss.Oid;
import org.junit.jupiter.api.Test;

class TargNegTokenTest
{
    private static final String MS_INTEROP = "com.ibm.security.jgss.msinterop";
    private static final byte[] RESPONSE = {1, 2, 3};

    private static TargNegToken roundTrip(TargNegToken token) throws Exception
    {
        // encode's output is parsed straight back, so each use covers both directions.
        return new TargNegToken(new DerInputStream(token.encode()));
    }

    @Test
    void encodesAndParsesPresentAndAbsentFields() throws Exception
    {
        Oid krb5 = new Oid("1.2.840.113554.1.2.2");
        TargNegToken full = roundTrip(new TargNegToken(TargNegToken.ACCEPT_INCOMPLETE, krb5, RESPONSE, new byte[] {9}));
        assertEquals(Integer.valueOf(TargNegToken.ACCEPT_INCOMPLETE), full.getNegResult());
        assertEquals(krb5, full.getMechType());
        assertArrayEquals(RESPONSE, full.getResponseToken());
        assertArrayEquals(new byte[] {9}, full.getMechListMIC());

        // Null arguments mean absent fields, and absent fields come back as null.
        TargNegToken partial = roundTrip(new TargNegToken(null, null, RESPONSE, null));
        assertNull(partial.getNegResult());
        assertNull(partial.getMechType());
        assertArrayEquals(RESPONSE, partial.getResponseToken());
        assertNull(partial.getMechListMIC());
    }

    @Test
    void rejectsUnknownField() throws Exception
    {
        DerOutputStream field = new DerOutputStream();
        field.putOctetString(RESPONSE);
        DerOutputStream seq = new DerOutputStream();
        // Context tag [4] is not one of the token's fields, so a sequence holding it must fail
        // with an IOException.
        seq.putSequence(new DerValue[] {new DerValue(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 4), field.toByteArray())});
        assertThrows(IOException.class, () -> new TargNegToken(new DerInputStream(seq.toByteArray())));
    }

    @Test
    void msInteropCopiesResponseIntoMicAndSkipsMicOnParse() throws Exception
    {
        String saved = System.getProperty(MS_INTEROP);
        System.setProperty(MS_INTEROP, "true");
        try
        {
            // With the property set to "true" and no MIC given, the response bytes are written a
            // second time as the MIC field.
            byte[] encoded = new TargNegToken(TargNegToken.ACCEPT_COMPLETED, null, RESPONSE, null).encode();
            DerValue[] fields = new DerInputStream(encoded).getSequence(3);
            // Since mechType is absent, the third element is the MIC, after negResult and
            // responseToken; 0xA3 is the constructed context tag [3].
            assertEquals((byte) 0xA3, fields[2].getTag());
            assertArrayEquals(RESPONSE, fields[2].getData().getOctetString());

            // Under the same property the parser skips the MIC field, so getMechListMIC stays null
            // although a MIC was encoded.
            TargNegToken parsed = new TargNegToken(new DerInputStream(encoded));
            assertArrayEquals(RESPONSE, parsed.getResponseToken());
            assertNull(parsed.getMechListMIC());
        }
        finally
        {
            // Restores the exact earlier state; an unset property is cleared, because setProperty
            // does not accept a null value.
            if (saved == null)
            {
                System.clearProperty(MS_INTEROP);
            }
            else
            {
                System.setProperty(MS_INTEROP, saved);
            }
        }
    }
}

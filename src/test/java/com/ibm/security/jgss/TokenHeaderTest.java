/*
 * Round-trips GSS token headers: an application tag, a DER length, the mechanism OID and then the
 * mechanism token. Encoding is checked byte for byte against a hand-built array. Parsing is
 * checked from byte arrays and from streams, including long-form lengths, a body that arrives
 * across two reads, and rejected inputs with their GSS major codes.
 */
package com.ibm.security.jgss;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.Test;

class TokenHeaderTest
{
    private static final byte[] KRB5_OID_DER = {0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x12, 0x01, 0x02, 0x02};

    @Test
    void encodesAndParsesShortToken() throws Exception
    {
        Oid krb5 = new Oid("1.2.840.113554.1.2.2");
        byte[] expected = new byte[16];
        expected[0] = 0x60;
        // 14 is the 11 bytes of the mechanism OID element plus 3 token bytes; with the tag and
        // this length byte the whole token is 16 bytes.
        expected[1] = 14;
        System.arraycopy(KRB5_OID_DER, 0, expected, 2, 11);
        expected[13] = 1;
        expected[14] = 2;
        expected[15] = 3;
        TokenHeader header = new TokenHeader(krb5, new byte[] {1, 2, 3});
        assertArrayEquals(expected, header.asn1Encode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header.asn1Encode(out);
        assertArrayEquals(expected, out.toByteArray());
        assertEquals(16, header.getEncodedLength());

        // The true flag makes the parser read the mechanism token as well as the header.
        TokenHeader parsed = new TokenHeader(expected, true);
        assertEquals(krb5, parsed.getMechanism());
        assertEquals(3, parsed.getMechTokenLen());
        assertArrayEquals(new byte[] {1, 2, 3}, parsed.getMechToken());
    }

    @Test
    void parsesLongFormLengthsFromStream() throws Exception
    {
        Oid krb5 = new Oid("1.2.840.113554.1.2.2");
        for (int size : new int[] {200, 300})
        {
            byte[] token = new byte[size];
            token[size - 1] = 7;
            byte[] encoded = new TokenHeader(krb5, token).asn1Encode();
            // Content of 200 + 11 = 211 bytes exceeds 127 but fits in one length byte, hence 0x81;
            // 300 + 11 = 311 needs two bytes, hence 0x82.
            assertEquals(size == 200 ? (byte) 0x81 : (byte) 0x82, encoded[1]);

            ByteArrayInputStream in = new ByteArrayInputStream(encoded);
            TokenHeader parsed = new TokenHeader(in);
            assertEquals(krb5, parsed.getMechanism());
            assertEquals(size, parsed.getMechTokenLen());
            // Without the flag only the header is consumed.
            assertEquals(size, in.available()); // the mech token is left in the stream
            assertArrayEquals(token, new TokenHeader(new ByteArrayInputStream(encoded), true).getMechToken());
            // the body arrives in two chunks
            SequenceInputStream chunked = new SequenceInputStream(new ByteArrayInputStream(encoded, 0, 100),
                new ByteArrayInputStream(encoded, 100, encoded.length - 100));
            // A SequenceInputStream read stops at the boundary between its streams, so this passes
            // only if the parser keeps reading until the whole token has arrived. The split at
            // offset 100 falls inside the token.
            assertArrayEquals(token, new TokenHeader(chunked, true).getMechToken());
        }
    }

    @Test
    void rejectsBadTokens() throws Exception
    {
        byte[] encoded = new TokenHeader(new Oid("1.2.840.113554.1.2.2"), new byte[] {1, 2, 3}).asn1Encode();
        byte[] wrongTag = encoded.clone();
        // 0x61 in place of 0x60 is a wrong tag and gives DEFECTIVE_TOKEN, while a null array gives
        // FAILURE instead.
        wrongTag[0] = 0x61;
        assertEquals(GSSException.DEFECTIVE_TOKEN,
            assertThrows(GSSException.class, () -> new TokenHeader(wrongTag, true)).getMajor());
        assertEquals(GSSException.FAILURE,
            assertThrows(GSSException.class, () -> new TokenHeader((byte[]) null, true)).getMajor());
        // Dropping the last token byte leaves the declared length longer than the data.
        byte[] truncated = java.util.Arrays.copyOf(encoded, encoded.length - 1);
        assertEquals(GSSException.DEFECTIVE_TOKEN,
            assertThrows(GSSException.class, () -> new TokenHeader(truncated, true)).getMajor());
    }
}

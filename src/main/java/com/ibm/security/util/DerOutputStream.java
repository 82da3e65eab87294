/*
 * Collects DER encodings in memory; every put method ends in tlv, which writes the tag, the length
 * and the contents. Output follows call order, so a SEQUENCE body is built in a separate stream
 * and then wrapped, as putSequence and PAData.sequence do.
 */
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DerOutputStream extends ByteArrayOutputStream
{
    static SimpleDateFormat timeFormat()
    {
        // A new formatter per call keeps SimpleDateFormat instances from being shared between
        // threads; non-lenient parsing refuses out-of-range fields such as month 13.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    void tlv(byte tag, byte[] contents)
    {
        write(tag);
        int len = contents.length;
        if (len < 0x80)
        {
            write(len);
        }
        else
        {
            // Lengths of 128 and up use the long form: 300 becomes 82 01 2C, a count byte followed
            // by two length bytes, most significant first.
            int n = len < 0x100 ? 1 : len < 0x10000 ? 2 : len < 0x1000000 ? 3 : 4;
            write(0x80 | n);
            while (n-- > 0)
            {
                // write(int) keeps only the low eight bits of each shifted value.
                write(len >>> (8 * n));
            }
        }
        write(contents, 0, len);
    }

    public void write(byte tag, byte[] contents) throws IOException
    {
        tlv(tag, contents);
    }

    public void putInteger(int i) throws IOException
    {
        putInteger(BigInteger.valueOf(i));
    }

    public void putInteger(BigInteger i) throws IOException
    {
        tlv(DerValue.tag_Integer, i.toByteArray());
    }

    public void putEnumerated(BigInteger i) throws IOException
    {
        tlv(DerValue.tag_Enumerated, i.toByteArray());
    }

    public void putOID(ObjectIdentifier oid) throws IOException
    {
        tlv(DerValue.tag_ObjectId, oid.encoding);
    }

    public void putOctetString(byte[] octets) throws IOException
    {
        tlv(DerValue.tag_OctetString, octets);
    }

    public void putGeneralString(String s) throws IOException
    {
        tlv(DerValue.tag_GeneralString, s.getBytes(StandardCharsets.UTF_8));
    }

    /** YYYYMMDDHHMMSSZ in UTC. */
    public void putGeneralizedTime(Date d) throws IOException
    {
        // Writes whole seconds only; getGeneralizedTime also accepts the fraction that this never
        // produces.
        tlv(DerValue.tag_GeneralizedTime, (timeFormat().format(d) + "Z").getBytes(StandardCharsets.US_ASCII));
    }

    /** Bit string with 0 unused bits. */
    public void putBitString(byte[] bits) throws IOException
    {
        // The leading zero byte states that no bits are unused.
        byte[] b = new byte[bits.length + 1];
        System.arraycopy(bits, 0, b, 1, bits.length);
        tlv(DerValue.tag_BitString, b);
    }

    public void putDerValue(DerValue v) throws IOException
    {
        tlv(v.tag, v.data);
    }

    public void putSequence(DerValue[] seq) throws IOException
    {
        DerOutputStream body = new DerOutputStream();
        for (DerValue v : seq)
        {
            body.putDerValue(v);
        }
        tlv(DerValue.tag_Sequence, body.toByteArray());
    }
}

/*
 * Reads DER values one after another from a byte array. Each typed getter takes the next value
 * through next, checks its tag and decodes the contents, throwing IOException on a different tag.
 * The value is consumed even then, so a failed getter cannot be retried with another type.
 * getSequence returns the elements as DerValues for callers such as PAData.fields to take apart.
 */
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DerInputStream
{
    /**
     * Fourteen digits of date and time, an optional fraction after a dot or comma, and a mandatory
     * Z.
     */
    private static final Pattern TIME = Pattern.compile("(\\d{14})(?:[.,](\\d+))?Z");

    private final ByteArrayInputStream in;

    public DerInputStream(byte[] data)
    {
        in = new ByteArrayInputStream(data);
    }

    public DerValue getDerValue() throws IOException
    {
        return new DerValue(in);
    }

    /** Reads a SEQUENCE and returns its elements; startLen is only a size hint. */
    public DerValue[] getSequence(int startLen) throws IOException
    {
        DerInputStream body = new DerInputStream(next(DerValue.tag_Sequence));
        ArrayList<DerValue> items = new ArrayList<DerValue>(startLen);
        while (body.available() > 0)
        {
            items.add(body.getDerValue());
        }
        return items.toArray(new DerValue[items.size()]);
    }

    private byte[] next(byte tag) throws IOException
    {
        DerValue v = getDerValue();
        if (v.tag != tag)
        {
            throw new IOException("DER tag " + v.tag + " found, " + tag + " expected");
        }
        return v.data;
    }

    private BigInteger integer(byte tag) throws IOException
    {
        byte[] b = next(tag);
        // Empty contents would make BigInteger throw NumberFormatException, so they are turned
        // into an IOException here.
        if (b.length == 0)
        {
            throw new IOException("Empty DER integer");
        }
        return new BigInteger(b);
    }

    public BigInteger getEnumerated() throws IOException
    {
        return integer(DerValue.tag_Enumerated);
    }

    public BigInteger getBigInteger() throws IOException
    {
        return integer(DerValue.tag_Integer);
    }

    public int getInteger() throws IOException
    {
        BigInteger b = getBigInteger();
        // bitLength ignores the sign, so 2147483648 (32 bits) is refused while -2147483648 (31
        // bits) is accepted.
        if (b.bitLength() > 31)
        {
            throw new IOException("DER integer too large");
        }
        return b.intValue();
    }

    public ObjectIdentifier getOID() throws IOException
    {
        return new ObjectIdentifier(next(DerValue.tag_ObjectId));
    }

    public byte[] getOctetString() throws IOException
    {
        return next(DerValue.tag_OctetString);
    }

    public String getGeneralString() throws IOException
    {
        // Contents decode as UTF-8, the same charset putGeneralString writes.
        return new String(next(DerValue.tag_GeneralString), StandardCharsets.UTF_8);
    }

    /** YYYYMMDDHHMMSS[.fff]Z, UTC. */
    public Date getGeneralizedTime() throws IOException
    {
        String s = new String(next(DerValue.tag_GeneralizedTime), StandardCharsets.US_ASCII);
        Matcher m = TIME.matcher(s);
        if (!m.matches())
        {
            throw new IOException("Bad GeneralizedTime " + s);
        }
        try
        {
            // The fraction becomes milliseconds by padding it with "00" and keeping three digits:
            // ".5" gives 500, ".05" gives 50, and ".123456" is cut to 123.
            long ms = m.group(2) == null ? 0 : Long.parseLong((m.group(2) + "00").substring(0, 3));
            return new Date(DerOutputStream.timeFormat().parse(m.group(1)).getTime() + ms);
        }
        catch (ParseException e)
        {
            throw new IOException("Bad GeneralizedTime " + s);
        }
    }

    /** The bit bytes without the unused-bits octet. */
    public byte[] getBitString() throws IOException
    {
        byte[] b = next(DerValue.tag_BitString);
        // The first content byte counts unused bits and must be 0 to 7; it is dropped, so callers
        // get whole bytes only.
        if (b.length == 0 || (b[0] & 0xFF) > 7)
        {
            throw new IOException("Bad DER bit string");
        }
        byte[] bits = new byte[b.length - 1];
        System.arraycopy(b, 1, bits, 0, bits.length);
        return bits;
    }

    public int available()
    {
        return in.available();
    }
}

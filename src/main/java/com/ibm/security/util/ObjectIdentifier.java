/*
 * Converts an object identifier between its dotted text and its DER contents octets, in both
 * directions. Each constructor fills both fields, so either form is available afterwards. Text is
 * parsed arc by arc and each arc is written through putArc as base-128 groups. Bytes are decoded
 * group by group, and the first value is split back into two arcs. Malformed input in either
 * direction ends in an IOException.
 */
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/** An OID; the DER contents hold base-128 arcs, the first two combined as 40 * a1 + a2. */
public final class ObjectIdentifier
{
    private static final BigInteger FORTY = BigInteger.valueOf(40);

    /**
     * Package-private; holds the contents octets only, without tag or length.
     */
    final byte[] encoding;
    /**
     * Kept exactly as given to the text constructor, so toString returns "1.02" as written rather
     * than "1.2".
     */
    private final String dotted;

    public ObjectIdentifier(String dotted) throws IOException
    {
        // The -1 limit keeps trailing empty strings, so "1.2." yields an empty last arc that fails
        // to parse instead of being silently dropped.
        String[] arcs = dotted.split("\\.", -1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            int a = Integer.parseInt(arcs[0]);
            BigInteger b = new BigInteger(arcs[1]);
            // The first arc must be 0, 1 or 2, and below 2 the second must be under 40; otherwise
            // 40 * a1 + a2 could not be split back apart when decoded.
            if (a < 0 || a > 2 || b.signum() < 0 || (a < 2 && b.compareTo(FORTY) >= 0))
            {
                throw new NumberFormatException();
            }
            // For "1.2.840" this writes 40 * 1 + 2 = 42 as one byte; 840 then follows as two
            // groups.
            putArc(out, b.add(BigInteger.valueOf(40 * a)));
            for (int i = 2; i < arcs.length; i++)
            {
                BigInteger arc = new BigInteger(arcs[i]);
                if (arc.signum() < 0)
                {
                    throw new NumberFormatException();
                }
                putArc(out, arc);
            }
        }
        catch (RuntimeException e)
        {
            // A missing second arc (ArrayIndexOutOfBoundsException) and any unparsable or
            // out-of-range arc (NumberFormatException) both end up here as one IOException.
            throw new IOException("Bad OID " + dotted);
        }
        this.encoding = out.toByteArray();
        this.dotted = dotted;
    }

    /** Decodes the DER contents octets. */
    ObjectIdentifier(byte[] enc) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        BigInteger v = BigInteger.ZERO;
        for (byte b : enc)
        {
            // A 0x80 byte while nothing has accumulated is a leading zero group, a non-minimal
            // encoding, and is refused.
            if (v.signum() == 0 && b == (byte) 0x80)
            {
                throw new IOException("Bad OID encoding");
            }
            v = v.shiftLeft(7).or(BigInteger.valueOf(b & 0x7F));
            // Bytes with the top bit set are negative as Java bytes and continue the current arc;
            // only a byte below 0x80 completes it.
            if (b < 0)
            {
                continue;
            }
            if (sb.length() == 0)
            {
                // Undoes 40 * a1 + a2: values under 40 give 0, 40 to 79 give 1, and 80 and up are
                // capped at 2 with the rest in the second arc, so 42 gives "1.2" and 100 gives
                // "2.20".
                int first = Math.min(v.min(BigInteger.valueOf(80)).intValue() / 40, 2);
                sb.append(first).append('.').append(v.subtract(BigInteger.valueOf(40 * first)));
            }
            else
            {
                sb.append('.').append(v);
            }
            v = BigInteger.ZERO;
        }
        // Checked after the loop: an empty array, or a last byte that still has the continuation
        // bit, leaves an arc unfinished.
        if (enc.length == 0 || enc[enc.length - 1] < 0)
        {
            throw new IOException("Truncated OID");
        }
        // Copied so that later changes to the caller's array can't alter this object.
        this.encoding = enc.clone();
        this.dotted = sb.toString();
    }

    private static void putArc(ByteArrayOutputStream out, BigInteger arc)
    {
        // Starts at the number of 7-bit groups minus one, and the max with 1 makes zero write a
        // single 0x00 byte. For 840 (10 bits) k starts at 1, writing 6 | 0x80 = 0x86 and then 72 =
        // 0x48.
        for (int k = (Math.max(arc.bitLength(), 1) + 6) / 7 - 1; k >= 0; k--)
        {
            out.write(arc.shiftRight(7 * k).intValue() & 0x7F | (k > 0 ? 0x80 : 0));
        }
    }

    @Override
    public String toString()
    {
        return dotted;
    }
}

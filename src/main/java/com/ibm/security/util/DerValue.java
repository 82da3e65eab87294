/*
 * Holds one tag and its contents, whether decoded or built, and is the unit both stream classes
 * work in: DerInputStream builds values from its bytes, and DerOutputStream re-encodes them from
 * the package-private tag and data fields.
 */
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** One ASN.1 DER tag-length-value (X.690), definite lengths only, low tag numbers only. */
public class DerValue
{
    public static final byte tag_Integer = 0x02, tag_BitString = 0x03, tag_OctetString = 0x04,
        tag_ObjectId = 0x06, tag_Enumerated = 0x0A, tag_GeneralizedTime = 0x18,
        tag_GeneralString = 0x1B, tag_Sequence = 0x30;
    public static final byte TAG_APPLICATION = 0x40, TAG_CONTEXT = (byte) 0x80;

    byte tag;
    byte[] data;

    public static byte createTag(byte tagClass, boolean constructed, byte number)
    {
        // ORs class, constructed bit and number: createTag(TAG_CONTEXT, true, 2) is 0xA2.
        return (byte) (tagClass | (constructed ? 0x20 : 0) | number);
    }

    /** Reads exactly one TLV from the stream. */
    public DerValue(InputStream in) throws IOException
    {
        read(in);
    }

    public DerValue(byte[] encoding) throws IOException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(encoding);
        read(in);
        // The byte-array form must hold exactly one value; trailing bytes are an error, unlike the
        // stream form, which leaves them for the next read.
        if (in.available() > 0)
        {
            throw new IOException("Extra data after DER value");
        }
    }

    public DerValue(byte tag, byte[] contents)
    {
        this.tag = tag;
        this.data = contents.clone();
    }

    private void read(InputStream in) throws IOException
    {
        int t = in.read();
        if (t < 0)
        {
            throw new IOException("DER value truncated");
        }
        // All five low bits set announce a multi-byte tag number, which this reader refuses.
        if ((t & 0x1F) == 0x1F)
        {
            throw new IOException("Unsupported DER tag " + t);
        }
        tag = (byte) t;
        int len = in.read();
        // Lengths below 0x80 are used as read; 0x81 to 0x84 announce one to four length bytes, so
        // 82 01 2C means 300. 0x80, the indefinite form, and larger counts are refused.
        if (len > 0x80 && len <= 0x84)
        {
            int n = len & 0x7F;
            for (len = 0; n > 0; n--)
            {
                int b = in.read();
                if (b < 0)
                {
                    throw new IOException("DER length truncated");
                }
                len = (len << 8) | b;
            }
        }
        else if (len >= 0x80)
        {
            throw new IOException("Bad DER length");
        }
        // Catches the end of the stream while reading the length byte, and four-byte lengths of
        // 0x80000000 or more that turned negative.
        if (len < 0)
        {
            throw new IOException("Bad DER length");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Contents are read in chunks of at most 4096 bytes, so a large declared length allocates
        // only as data arrives, and a short stream fails as truncated.
        for (int n; len > 0; len -= n)
        {
            n = in.read(buf, 0, Math.min(len, buf.length));
            if (n < 0)
            {
                throw new IOException("DER contents truncated");
            }
            out.write(buf, 0, n);
        }
        data = out.toByteArray();
    }

    public byte getTag()
    {
        return tag;
    }

    /** A stream over the contents; for an EXPLICIT [n] field it yields the inner TLV. */
    public DerInputStream getData()
    {
        return new DerInputStream(data);
    }

    public byte[] toByteArray()
    {
        DerOutputStream out = new DerOutputStream();
        out.tlv(tag, data);
        return out.toByteArray();
    }
}

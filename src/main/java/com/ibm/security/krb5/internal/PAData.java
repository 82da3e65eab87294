/*
 * Holds one pre-authentication element, an integer type plus opaque value bytes, and converts it
 * to and from DER: asn1Encode writes one element and parseSequence reads a whole SEQUENCE OF them.
 * getSaltAndParams and getPreferredEType both scan the PA_ETYPE_INFO2 elements of such an array
 * through etypeInfo2, which parses each element's value as a SEQUENCE of entries. The static
 * helpers at the end build and take apart SEQUENCEs of explicitly context-tagged fields, and the
 * encoding and parsing here go through them.
 */
package com.ibm.security.krb5.internal;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PAData
{
    public static final int PA_ENC_TIMESTAMP = 2;
    public static final int PA_ETYPE_INFO2 = 19;

    private final int type;
    private final byte[] value;

    /**
     * Result of getSaltAndParams; salt or params is null when the matching ETYPE-INFO2 entry
     * leaves out field [1] or [2].
     */
    public static class SaltAndParams
    {
        public final String salt;
        public final byte[] params;

        public SaltAndParams(String salt, byte[] params)
        {
            this.salt = salt;
            this.params = params;
        }
    }

    /**
     * The value array is cloned, so later writes to the caller's array do not change this element;
     * a null value throws NullPointerException.
     */
    public PAData(int type, byte[] value)
    {
        this.type = type;
        this.value = value.clone();
    }

    public byte[] asn1Encode() throws IOException
    {
        // Encodes SEQUENCE { [1] INTEGER type, [2] OCTET STRING value }, with the fields in
        // ascending tag order because sequence writes them in argument order.
        return sequence(field(1, integer(type)), field(2, octets(value)));
    }

    // METHOD-DATA ::= SEQUENCE OF PA-DATA
    public static PAData[] parseSequence(DerInputStream in) throws IOException
    {
        // Elements become PAData in the order they appear, and an empty SEQUENCE gives an empty
        // array.
        DerValue[] seq = in.getSequence(2);
        PAData[] pas = new PAData[seq.length];
        for (int i = 0; i < seq.length; i++)
        {
            // Slots 0 to 2 are collected and [1] and [2] are required, so an element lacking
            // either throws IOException; tags 3 and above are skipped.
            DerInputStream[] f = fields(seq[i], 3, 1, 2);
            pas[i] = new PAData(f[1].getInteger(), f[2].getOctetString());
        }
        return pas;
    }

    public static SaltAndParams getSaltAndParams(int etype, PAData[] pas) throws IOException
    {
        // Returns the first entry, across all ETYPE-INFO2 elements in order, whose etype matches;
        // e[0] is always present because etypeInfo2 requires it.
        for (DerInputStream[] e : etypeInfo2(pas))
        {
            if (e[0].getInteger() == etype)
            {
                return new SaltAndParams(e[1] == null ? null : e[1].getGeneralString(),
                                         e[2] == null ? null : e[2].getOctetString());
            }
        }
        // No matching entry, or no PA_ETYPE_INFO2 element at all, gives null rather than an
        // exception.
        return null;
    }

    public static int getPreferredEType(PAData[] pas, int defaultEType) throws IOException
    {
        List<DerInputStream[]> entries = etypeInfo2(pas);
        // The first entry's etype wins: with entries for 17 then 16 the result is 17, and with
        // none defaultEType is returned unchanged.
        return entries.isEmpty() ? defaultEType : entries.get(0)[0].getInteger();
    }

    // ETYPE-INFO2-ENTRY ::= SEQUENCE { [0] etype, [1] salt OPTIONAL, [2] s2kparams OPTIONAL }
    private static List<DerInputStream[]> etypeInfo2(PAData[] pas) throws IOException
    {
        List<DerInputStream[]> entries = new ArrayList<DerInputStream[]>();
        // A null pas array is treated as empty; entries of several PA_ETYPE_INFO2 elements are
        // concatenated in array order.
        for (int i = 0; pas != null && i < pas.length; i++)
        {
            if (pas[i].type == PA_ETYPE_INFO2)
            {
                for (DerValue e : new DerInputStream(pas[i].value).getSequence(2))
                {
                    entries.add(fields(e, 3, 0));
                }
            }
        }
        return entries;
    }

    // ASN.1 helpers shared by the Kerberos messages

    public static byte tag(int n)
    {
        // Context class with the constructed bit, so tag(1) is 0xA1. n must stay within 0 to 30,
        // since 31 selects the high-tag-number form that DerValue refuses to read and larger
        // values spill into the class bits.
        return DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) n);
    }

    // explicit [n] around value; null stays null (an absent optional field)
    public static byte[] field(int n, byte[] value)
    {
        // Example: field(1, integer(5)) gives A1 03 02 01 05, the whole INTEGER TLV becoming the
        // contents of [1].
        return value == null ? null : new DerValue(tag(n), value).toByteArray();
    }

    /**
     * Returns a complete INTEGER TLV with BigInteger's minimal two's-complement contents, so 128
     * encodes as 02 02 00 80.
     */
    public static byte[] integer(int i) throws IOException
    {
        DerOutputStream out = new DerOutputStream();
        out.putInteger(i);
        return out.toByteArray();
    }

    public static byte[] octets(byte[] b) throws IOException
    {
        DerOutputStream out = new DerOutputStream();
        out.putOctetString(b);
        return out.toByteArray();
    }

    public static byte[] string(String s) throws IOException
    {
        DerOutputStream out = new DerOutputStream();
        out.putGeneralString(s);
        return out.toByteArray();
    }

    // SEQUENCE of the non-null items
    public static byte[] sequence(byte[]... items)
    {
        // Items are written in argument order, so callers pass fields in ascending tag order;
        // skipping nulls drops absent OPTIONAL fields without leaving a gap.
        DerOutputStream body = new DerOutputStream();
        for (byte[] item : items)
        {
            if (item != null)
            {
                body.write(item, 0, item.length);
            }
        }
        return new DerValue(DerValue.tag_Sequence, body.toByteArray()).toByteArray();
    }

    // the inner values of the explicit fields [0]..[n-1] of a SEQUENCE, null where absent
    public static DerInputStream[] fields(DerValue seq, int n, int... required) throws IOException
    {
        if (seq.getTag() != DerValue.tag_Sequence)
        {
            throw new IOException("SEQUENCE expected");
        }
        DerInputStream[] f = new DerInputStream[n];
        DerInputStream in = seq.getData();
        while (in.available() > 0)
        {
            DerValue v = in.getDerValue();
            // Top three bits equal to 0xA0 mean context class and constructed, as tag produces;
            // the low five bits are the field number.
            int number = v.getTag() & 0x1F;
            if ((v.getTag() & 0xE0) != 0xA0)
            {
                throw new IOException("Context tag expected");
            }
            // Field numbers at or above n are ignored, and a repeated number keeps its last
            // occurrence.
            if (number < n)
            {
                f[number] = v.getData();
            }
        }
        // Every index in required must be below n; a missing required field fails the whole parse,
        // with its number in the message.
        for (int r : required)
        {
            if (f[r] == null)
            {
                throw new IOException("Missing field [" + r + "]");
            }
        }
        return f;
    }
}

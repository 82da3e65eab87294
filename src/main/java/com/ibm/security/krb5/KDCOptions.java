/*
 * Keeps the 32 option bits and DER-encodes them as a BIT STRING.
 */
package com.ibm.security.krb5;

import com.ibm.security.util.DerOutputStream;

import java.io.IOException;

// KDCOptions ::= KerberosFlags, a BIT STRING of 32 bits, bit 0 first
public class KDCOptions
{
    private final byte[] bits = new byte[4];

    public void set(int flag, boolean value)
    {
        if (value)
        {
            // Flag n sits in byte n/8 under mask 0x80>>>(n%8), so flag 1 sets 0x40 in byte 0; an n
            // above 31 runs past the array.
            bits[flag / 8] |= 0x80 >>> (flag % 8);
        }
        else
        {
            bits[flag / 8] &= ~(0x80 >>> (flag % 8));
        }
    }

    byte[] asn1Encode() throws IOException
    {
        DerOutputStream out = new DerOutputStream();
        out.putBitString(bits);
        return out.toByteArray();
    }
}

package com.ibm.security.krb5.internal.crypto;

public final class KeyParity
{
    private KeyParity()
    {
    }

    // sets the low bit of each of the eight bytes at offset so that each byte has odd parity
    public static void fixParity(byte[] key, int offset)
    {
        for (int i = offset; i < offset + 8; i++)
        {
            int bits = key[i] & 0xFE;
            key[i] = (byte) (bits | (~Integer.bitCount(bits) & 1));
        }
    }
}

/*
 * Stretches or shrinks a byte string to a chosen length by the n-fold operation; Aes128EType uses
 * it to turn a derivation constant into one AES block. The input is cloned once and can then be
 * folded to several lengths.
 */
package com.ibm.security.krb5.internal.crypto;

import java.nio.charset.StandardCharsets;

// n-fold of RFC 3961 section 5.1
public final class NFold
{
    private final byte[] input;

    public NFold(String input)
    {
        this(input.getBytes(StandardCharsets.UTF_8));
    }

    public NFold(byte[] input)
    {
        this.input = input.clone();
    }

    public byte[] fold(int outputBytes)
    {
        byte[] out = new byte[outputBytes];
        int inBytes = input.length;
        if (inBytes == 0)
        {
            return out;
        }
        int inBits = inBytes << 3;
        int a = outputBytes;
        int b = inBytes;
        while (b != 0)
        {
            int t = a % b;
            a = b;
            b = t;
        }
        // Euclid's loop leaves the gcd in a, and dividing before multiplying keeps the product
        // small. Folding 8 input bytes to 16 gives gcd 8 and lcm 16, so two copies are summed, the
        // second rotated by 13 bits.
        int lcm = outputBytes / a * inBytes;
        // byte i of the lcm-long concatenation of copies, copy k rotated right by 13 * k bits,
        // added into byte i % outputBytes with end-around carry
        int carry = 0;
        for (int i = lcm - 1; i >= 0; i--)
        {
            int msbit = (inBits - 1 + (inBits + 13) * (i / inBytes) + ((inBytes - i % inBytes) << 3)) % inBits;
            int hi = input[(inBytes - 1 - (msbit >>> 3)) % inBytes] & 0xFF;
            int lo = input[(inBytes - (msbit >>> 3)) % inBytes] & 0xFF;
            carry += (((hi << 8) | lo) >>> ((msbit & 7) + 1)) & 0xFF;
            carry += out[i % outputBytes] & 0xFF;
            out[i % outputBytes] = (byte) carry;
            carry >>>= 8;
        }
        // Working from the last byte down lets each carry reach the byte to its left; carry left
        // over from the top byte wraps around into the bottom byte here.
        for (int i = outputBytes - 1; carry != 0 && i >= 0; i--)
        {
            carry += out[i] & 0xFF;
            out[i] = (byte) carry;
            carry >>>= 8;
        }
        return out;
    }
}

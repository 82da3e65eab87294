/*
 * Hands out arrays of random bytes from one shared SecureRandom; Aes128EType takes its 16-byte
 * confounder blocks from here.
 */
package com.ibm.security.krb5.internal.crypto;

import java.security.SecureRandom;

public final class Confounder
{
    private static final SecureRandom random = new SecureRandom();

    private Confounder()
    {
    }

    public static byte[] generate(int size)
    {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }
}

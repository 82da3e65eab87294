/*
 * Checks Des3EType's argument handling. Null data or key, a key other than the 24 bytes in key, an
 * added 16-byte argument, 19 bytes of ciphertext, and null input to stringToKey or deriveKey all
 * throw IllegalArgumentException. Arguments that pass those checks still make encrypt end in
 * KrbCryptoException.
 */
package com.ibm.security.krb5.internal.crypto;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class Des3ETypeTest
{
    private final Des3EType des3 = new Des3EType();
    private final byte[] key = new byte[24];

    @Test
    void badInputsAreRejected()
    {
        assertThrows(IllegalArgumentException.class, () -> des3.encrypt(null, key, 1));
        assertThrows(IllegalArgumentException.class, () -> des3.encrypt(new byte[8], null, 1));
        assertThrows(IllegalArgumentException.class, () -> des3.encrypt(new byte[8], new byte[16], 1));
        assertThrows(IllegalArgumentException.class, () -> des3.encrypt(new byte[8], key, new byte[16], 1));
        assertThrows(IllegalArgumentException.class, () -> des3.decrypt(new byte[19], key, 1));
        assertThrows(IllegalArgumentException.class, () -> Des3EType.stringToKey(null));
        assertThrows(IllegalArgumentException.class, () -> Des3EType.deriveKey(key, (String) null));
    }

    // the cipher name stands in the empty string table
    @Test
    void encryptEndsInCryptoException()
    {
        assertThrows(KrbCryptoException.class, () -> des3.encrypt(new byte[8], key, 1));
    }
}

/*
 * Tests the aes128-cts-hmac-sha1-96 encryption type in three ways. String-to-key is checked
 * against known vectors with explicit and default iteration counts. Encryption and decryption are
 * checked against Apache Kerby in both directions. Changed ciphertext must fail the integrity
 * check.
 */
package com.ibm.security.krb5.internal.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.security.krb5.internal.KrbApErrException;

import java.math.BigInteger;

import org.apache.kerby.kerberos.kerb.crypto.EncryptionHandler;
import org.apache.kerby.kerberos.kerb.type.base.EncryptionKey;
import org.apache.kerby.kerberos.kerb.type.base.EncryptionType;
import org.apache.kerby.kerberos.kerb.type.base.KeyUsage;
import org.junit.jupiter.api.Test;

class Aes128ETypeTest
{
    private static final String SALT = "ATHENA.MIT.EDUraeburn";
    private final Aes128EType aes = new Aes128EType();
    private final byte[] key = "0123456789abcdef".getBytes();
    private final byte[] plain = "twenty plain bytes!!".getBytes();

    private static String s2k(String password, byte[] s2kparams) throws Exception
    {
        // Formats the 16-byte key as 32 hex digits; signum 1 reads the bytes as unsigned, and
        // %032x pads back any leading zero bytes.
        return String.format("%032x", new BigInteger(1, Aes128EType.stringToKey(password.toCharArray(), SALT, s2kparams)));
    }

    // RFC 3962 appendix B; no s2kparams means 4096 iterations
    @Test
    void stringToKeyMatchesRfc3962() throws Exception
    {
        // s2kparams is a big-endian iteration count, so {0,0,0,1} is 1 and {0,0,4,0xb0} is 4 * 256
        // + 176 = 1200.
        assertEquals("42a27ca8d938251dad4fdbbc35be9349", s2k("password", new byte[] {0, 0, 0, 1}));
        assertEquals("4c50e3b4b406215ed4df2506a9640387", s2k("password", new byte[] {0, 0, 4, (byte) 0xb0}));
        // {0,0,16,0} is 16 * 256 = 4096, compared with passing null.
        assertEquals(s2k("pw", new byte[] {0, 0, 16, 0}), s2k("pw", null));
    }

    // round trip through Apache Kerby's implementation of the same etype, both ways
    @Test
    void interoperatesWithKerby() throws Exception
    {
        EncryptionKey kerbyKey = new EncryptionKey(EncryptionType.AES128_CTS_HMAC_SHA1_96, key);
        byte[] cipher = aes.encrypt(plain, key, 3);
        // A 16-byte confounder comes before the 20 plain bytes and a 12-byte truncated HMAC after
        // them, giving 48 bytes in all.
        assertEquals(16 + plain.length + 12, cipher.length);
        // Key usage 3 and Kerby's AS_REP_ENCPART must name the same usage, because keys are
        // derived per usage.
        assertArrayEquals(plain, EncryptionHandler.decrypt(cipher, kerbyKey, KeyUsage.AS_REP_ENCPART));
        aes.decrypt(EncryptionHandler.encrypt(plain, kerbyKey, KeyUsage.AS_REP_ENCPART).getCipher(), key, 3);
        // decrypt keeps its result, and decryptedData hands it back.
        assertArrayEquals(plain, aes.decryptedData(null));
    }

    @Test
    void changedCiphertextFailsIntegrity() throws Exception
    {
        byte[] cipher = aes.encrypt(plain, key, 3);
        // Flips one bit in the encrypted part past the first block, so the checksum no longer
        // matches.
        cipher[20] ^= 1;
        KrbApErrException e = assertThrows(KrbApErrException.class, () -> aes.decrypt(cipher, key, 3));
        // 31 is the integrity-failure code.
        assertEquals(31, e.returnCode());
    }
}

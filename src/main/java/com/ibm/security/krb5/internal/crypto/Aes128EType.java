/*
 * Implements the aes128-cts-hmac-sha1-96 encryption type over JCA primitives. The usage-based
 * encrypt and decrypt derive two subkeys from the base key and usage number through crypt and
 * deriveKey. The confounder plus plaintext is encrypted with AES-CTS under one subkey, and a
 * truncated HMAC-SHA1 under the other is appended. decrypt stores the recovered plaintext in a
 * field that decryptedData returns, so a caller decrypts first and reads the result afterwards on
 * the same instance. stringToKey turns a password and salt into a base key with PBKDF2 and one
 * final derivation.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.security.krb5.internal.Krb5;
import com.ibm.security.krb5.internal.KrbApErrException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

// aes128-cts-hmac-sha1-96 of RFC 3962
public final class Aes128EType extends CryptoType
{
    private static final int KEY_SIZE = 16;
    private static final int BLOCK_SIZE = 16;
    private static final int MAC_SIZE = 12;
    private static final byte[] KERBEROS = "kerberos".getBytes(StandardCharsets.UTF_8);

    /**
     * Set only by a decrypt that passes the integrity check; it stays null before that and keeps
     * the previous plaintext when a later decrypt fails.
     */
    private byte[] decrypted = null;

    @Override
    public int eType()
    {
        // 17 is the registered etype number of aes128-cts-hmac-sha1-96, and 15 below is its
        // HMAC-SHA1-96 checksum type.
        return 17;
    }

    @Override
    public byte[] decryptedData(byte[] data)
    {
        return decrypted;
    }

    @Override
    public int confounderSize()
    {
        return BLOCK_SIZE;
    }

    @Override
    public int minimumPadSize()
    {
        return 0;
    }

    @Override
    public int blockSize()
    {
        return BLOCK_SIZE;
    }

    @Override
    public byte[] calculateChecksum(byte[] data, int size) throws KrbCryptoException
    {
        return null;
    }

    @Override
    public int checksumSize()
    {
        return MAC_SIZE;
    }

    @Override
    public int checksumType()
    {
        return 15;
    }

    @Override
    public int keyType()
    {
        return 17;
    }

    @Override
    public int keySize()
    {
        return KEY_SIZE;
    }

    /**
     * Only the overloads that take a key usage are implemented; those without one throw
     * UnsupportedOperationException.
     */
    @Override
    public byte[] encrypt(byte[] data, byte[] key) throws KrbCryptoException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] key, byte[] ivec) throws KrbCryptoException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void decrypt(byte[] cipher, byte[] key) throws KrbApErrException, KrbCryptoException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void decrypt(byte[] cipher, byte[] key, byte[] ivec)
        throws KrbApErrException, KrbCryptoException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] encrypt(byte[] plain, byte[] key, int usage) throws KrbCryptoException
    {
        return encrypt(plain, key, null, usage);
    }

    @Override
    public void decrypt(byte[] cipher, byte[] key, int usage)
        throws KrbApErrException, KrbCryptoException
    {
        decrypt(cipher, key, null, usage);
    }

    // confounder | plain, AES-CTS encrypted under Ke, then the first 12 bytes of HMAC-SHA1 under Ki
    @Override
    public byte[] encrypt(byte[] plain, byte[] key, byte[] ivec, int usage) throws KrbCryptoException
    {
        checkInputs(plain, key, ivec);
        // The 16-byte confounder guarantees at least one full block, which AES-CTS needs, even for
        // empty plaintext.
        byte[] data = new byte[BLOCK_SIZE + plain.length];
        System.arraycopy(Confounder.generate(BLOCK_SIZE), 0, data, 0, BLOCK_SIZE);
        System.arraycopy(plain, 0, data, BLOCK_SIZE, plain.length);
        // Trace: 5 bytes of plaintext give 21 bytes of data and 21 encrypted bytes, since CTS
        // keeps the length, and the result is 21 + 12 = 33 bytes.
        byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, key, usage, ivec, data);
        byte[] result = Arrays.copyOf(encrypted, encrypted.length + MAC_SIZE);
        // Mode 0 makes crypt compute HMAC-SHA1 over the unencrypted confounder and plaintext; only
        // the first 12 of its 20 bytes are kept.
        System.arraycopy(crypt(0, key, usage, null, data), 0, result, encrypted.length, MAC_SIZE);
        return result;
    }

    @Override
    public void decrypt(byte[] cipher, byte[] key, byte[] ivec, int usage)
        throws KrbApErrException, KrbCryptoException
    {
        checkInputs(cipher, key, ivec);
        if (cipher.length < BLOCK_SIZE + MAC_SIZE)
        {
            throw new IllegalArgumentException("Ciphertext too short");
        }
        int length = cipher.length - MAC_SIZE;
        // Inputs must hold at least 28 bytes, one block plus the MAC; the last 12 bytes are the
        // MAC and are cut off first, so a 33-byte input decrypts 21 bytes and yields 5 bytes of
        // plaintext.
        byte[] data = crypt(Cipher.DECRYPT_MODE, key, usage, ivec, Arrays.copyOf(cipher, length));
        byte[] mac = Arrays.copyOf(crypt(0, key, usage, null, data), MAC_SIZE);
        // The MAC is recomputed over the decrypted data and compared with MessageDigest.isEqual,
        // whose time does not depend on where the bytes first differ; a mismatch throws before
        // decrypted is touched.
        if (!MessageDigest.isEqual(mac, Arrays.copyOfRange(cipher, length, cipher.length)))
        {
            throw new KrbApErrException(Krb5.KRB_AP_ERR_BAD_INTEGRITY);
        }
        decrypted = Arrays.copyOfRange(data, BLOCK_SIZE, data.length);
    }

    public static byte[] stringToKey(char[] password, String salt, byte[] s2kparams)
        throws KrbCryptoException
    {
        // Without s2kparams, 4096 PBKDF2 iterations are used; otherwise the first four bytes are
        // read as a big-endian iteration count. salt must be non-null.
        int iterations = s2kparams == null ? 4096 : ByteBuffer.wrap(s2kparams).getInt();
        try
        {
            PBEKeySpec spec = new PBEKeySpec(password, salt.getBytes(StandardCharsets.UTF_8),
                iterations, KEY_SIZE * 8);
            byte[] tkey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return deriveKey(tkey, KERBEROS);
        }
        catch (GeneralSecurityException e)
        {
            throw new KrbCryptoException(e.toString(), true);
        }
    }

    // DK(key, constant) of RFC 3961: one AES block is a whole 128-bit key, and random-to-key is the identity
    private static byte[] deriveKey(byte[] key, byte[] constant) throws GeneralSecurityException
    {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return aes.doFinal(new NFold(constant).fold(BLOCK_SIZE));
    }

    // AES-CTS under Ke = DK(key, usage|0xAA), or for mode 0 HMAC-SHA1 under Ki = DK(key, usage|0x55)
    private static byte[] crypt(int mode, byte[] key, int usage, byte[] ivec, byte[] data)
        throws KrbCryptoException
    {
        byte[] derived = null;
        try
        {
            byte[] constant = new byte[5];
            Des3EType.intToBytesMSBF(usage, constant);
            // mode is 0 for the MAC, or Cipher.ENCRYPT_MODE or DECRYPT_MODE, neither of which is
            // 0, so one argument selects both the derived subkey and the operation performed.
            constant[4] = mode == 0 ? Des3EType.KD_INTEGRITY : Des3EType.KD_ENCRYPTION;
            derived = deriveKey(key, constant);
            if (mode == 0)
            {
                Mac hmac = Mac.getInstance("HmacSHA1");
                hmac.init(new SecretKeySpec(derived, "HmacSHA1"));
                return hmac.doFinal(data);
            }
            Cipher aes = Cipher.getInstance("AES/CTS/NoPadding");
            aes.init(mode, new SecretKeySpec(derived, "AES"),
                new IvParameterSpec(ivec == null ? new byte[BLOCK_SIZE] : ivec));
            return aes.doFinal(data);
        }
        catch (GeneralSecurityException e)
        {
            throw new KrbCryptoException(e.toString(), true);
        }
        finally
        {
            // The derived subkey is wiped on every path, failures included, after the Mac or
            // Cipher has been initialised from it.
            if (derived != null)
            {
                Arrays.fill(derived, (byte) 0);
            }
        }
    }

    private static void checkInputs(byte[] data, byte[] key, byte[] ivec)
    {
        if (data == null || key == null || key.length != KEY_SIZE
            || (ivec != null && ivec.length != BLOCK_SIZE))
        {
            throw new IllegalArgumentException("Bad data, key or ivec");
        }
    }
}

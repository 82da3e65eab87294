/*
 * Declares what each encryption type must offer: its etype, checksum and key numbers, its size
 * parameters, and encrypt and decrypt overloads with or without an initial vector and a key usage.
 * decrypt returns nothing, and the plaintext is read afterwards with decryptedData, so the two are
 * called in that order on one instance. EType.getInstance returns implementations by etype number.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.security.krb5.internal.KrbApErrException;

public abstract class CryptoType
{
    public abstract int eType();

    // the plaintext of the last successful decrypt
    public abstract byte[] decryptedData(byte[] data);

    public abstract int confounderSize();

    public abstract int minimumPadSize();

    public abstract int blockSize();

    public abstract byte[] calculateChecksum(byte[] data, int size) throws KrbCryptoException;

    public abstract int checksumSize();

    public abstract int checksumType();

    public abstract int keyType();

    public abstract int keySize();

    public abstract byte[] encrypt(byte[] data, byte[] key) throws KrbCryptoException;

    public abstract byte[] encrypt(byte[] data, byte[] key, byte[] ivec) throws KrbCryptoException;

    public abstract byte[] encrypt(byte[] plain, byte[] key, int usage) throws KrbCryptoException;

    public abstract byte[] encrypt(byte[] plain, byte[] key, byte[] ivec, int usage)
        throws KrbCryptoException;

    public abstract void decrypt(byte[] cipher, byte[] key)
        throws KrbApErrException, KrbCryptoException;

    public abstract void decrypt(byte[] cipher, byte[] key, byte[] ivec)
        throws KrbApErrException, KrbCryptoException;

    public abstract void decrypt(byte[] cipher, byte[] key, int usage)
        throws KrbApErrException, KrbCryptoException;

    /**
     * Aes128EType reports a failed integrity check as KrbApErrException and a failure in the
     * underlying cryptography as KrbCryptoException.
     */
    public abstract void decrypt(byte[] cipher, byte[] key, byte[] ivec, int usage)
        throws KrbApErrException, KrbCryptoException;
}

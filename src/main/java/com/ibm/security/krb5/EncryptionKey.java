/*
 * Holds a key type, key bytes and an optional version number, derives keys from passwords and
 * finds them by type. The bytes are copied in and out, and destroy zeroes them in place.
 */
package com.ibm.security.krb5;

import com.ibm.security.krb5.internal.Krb5;
import com.ibm.security.krb5.internal.PAData;
import com.ibm.security.krb5.internal.crypto.Aes128EType;

import java.util.Arrays;

public class EncryptionKey implements Cloneable
{
    private final int eType;
    private final byte[] keyValue;
    private final Integer kvno;

    public EncryptionKey(int eType, byte[] keyValue, Integer kvno)
    {
        this.eType = eType;
        this.keyValue = keyValue.clone();
        this.kvno = kvno;
    }

    public int getEType()
    {
        return eType;
    }

    public byte[] getBytes()
    {
        return keyValue.clone();
    }

    // the salt and parameters sent by the KDC if any, else the principal's default salt
    public static EncryptionKey acquireSecretKey(PrincipalName cname, char[] password, int eType,
                                                 PAData.SaltAndParams snp) throws KrbException
    {
        // A missing salt-and-params, or a null salt inside it, falls back to the principal's salt
        // of realm plus name parts.
        String salt = snp == null || snp.salt == null ? cname.getSalt() : snp.salt;
        return acquireSecretKey(password, salt, eType, snp == null ? null : snp.params);
    }

    public static EncryptionKey acquireSecretKey(char[] password, String salt, int eType,
                                                 byte[] s2kparams) throws KrbException
    {
        // Only type 17 can be derived; any other type fails as KDC_ERR_ETYPE_NOSUPP.
        if (eType != 17)
        {
            throw new KrbException(Krb5.KDC_ERR_ETYPE_NOSUPP);
        }
        byte[] key = Aes128EType.stringToKey(password, salt, s2kparams);
        try
        {
            return new EncryptionKey(eType, key, null);
        }
        finally
        {
            // The constructor copied the derived bytes, so zeroing them here leaves the returned
            // key intact.
            Arrays.fill(key, (byte) 0);
        }
    }

    public static EncryptionKey findKey(int eType, EncryptionKey[] keys)
    {
        for (EncryptionKey key : keys)
        {
            if (key.eType == eType)
            {
                return key;
            }
        }
        return null;
    }

    @Override
    public Object clone()
    {
        // Goes through the constructor, so the clone owns its own byte copy, and destroying one
        // leaves the other intact.
        return new EncryptionKey(eType, keyValue, kvno);
    }

    public void destroy()
    {
        Arrays.fill(keyValue, (byte) 0);
    }
}

/*
 * Chooses encryption types: the default list is fixed whatever configuration name is passed, and
 * getInstance turns an etype number into a fresh CryptoType.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.KrbException;
import com.ibm.security.krb5.internal.Krb5;

import java.util.Arrays;

public final class EType
{
    // aes128-cts-hmac-sha1-96, whatever the configuration name asked for
    private static final int[] DEFAULTS = { 17 };

    private EType()
    {
    }

    public static int[] getDefaults(String configName)
    {
        return DEFAULTS.clone();
    }

    // the defaults for which one of the keys has that etype
    public static int[] getDefaults(String configName, EncryptionKey[] keys)
    {
        // Keeps DEFAULTS order and lists each etype at most once: keys with etypes 16 and 17 give
        // {17}, and keys with only 16 give an empty array.
        int[] found = new int[DEFAULTS.length];
        int count = 0;
        for (int eType : DEFAULTS)
        {
            for (EncryptionKey key : keys)
            {
                if (key.getEType() == eType)
                {
                    found[count++] = eType;
                    break;
                }
            }
        }
        return Arrays.copyOf(found, count);
    }

    public static CryptoType getInstance(int eType) throws KrbException
    {
        // A new object per call matters because Aes128EType keeps the last plaintext in a field;
        // unknown numbers throw KDC_ERR_ETYPE_NOSUPP.
        switch (eType)
        {
            case 17:
                return new Aes128EType();
            case 16:
                return new Des3EType();
            default:
                throw new KrbException(Krb5.KDC_ERR_ETYPE_NOSUPP);
        }
    }
}

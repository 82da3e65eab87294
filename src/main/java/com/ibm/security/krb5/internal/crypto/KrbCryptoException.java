/*
 * Reports crypto failures through KrbException, either by message key and arguments or by detail
 * text plus a flag; Aes128EType passes exception text and true.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.security.krb5.KrbException;

public class KrbCryptoException extends KrbException
{
    private static final long serialVersionUID = -1657367919979982250L;

    public KrbCryptoException(String key, Object[] args)
    {
        super("KrbCryptoException", key, args);
    }

    public KrbCryptoException(String detail, boolean literal)
    {
        super("KrbCryptoException", detail, literal);
    }
}

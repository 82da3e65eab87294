/*
 * Exception for AP-exchange errors, carrying a Kerberos error code with or without a message key
 * and arguments.
 */
package com.ibm.security.krb5.internal;

import com.ibm.security.krb5.KrbException;

public class KrbApErrException extends KrbException
{
    private static final long serialVersionUID = 4806436451421581342L;

    public KrbApErrException(int code)
    {
        super("KrbApErrException", code);
    }

    public KrbApErrException(int code, String key, Object[] args)
    {
        super("KrbApErrException", code, key, args);
    }
}

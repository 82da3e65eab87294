/*
 * Wraps a time in milliseconds since the epoch, read from and written as an ASN.1 GeneralizedTime.
 */
package com.ibm.security.krb5.internal;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.util.Date;

public class KerberosTime
{
    private final long time;

    /**
     * Takes epoch milliseconds, in the same form System.currentTimeMillis gives.
     */
    public KerberosTime(long time)
    {
        this.time = time;
    }

    public KerberosTime(DerInputStream in) throws IOException
    {
        time = in.getGeneralizedTime().getTime();
    }

    public static KerberosTime now()
    {
        return new KerberosTime(System.currentTimeMillis());
    }

    public Date toDate()
    {
        return new Date(time);
    }

    public byte[] asn1Encode() throws IOException
    {
        DerOutputStream out = new DerOutputStream();
        out.putGeneralizedTime(toDate());
        return out.toByteArray();
    }

    @Override
    public String toString()
    {
        // Date.toString prints in the default time zone, so the output differs by machine.
        return toDate().toString();
    }
}

/*
 * Stores one cached ticket with its client and server principals, session key, four times, flag
 * bytes and encoded ticket bytes, all fixed at construction.
 */
package com.ibm.security.krb5.internal.ccache;

import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.KerberosTime;

// A ticket as a credentials-cache entry
public class Credentials
{
    private final PrincipalName cname;
    private final PrincipalName sname;
    private final EncryptionKey key;
    private final KerberosTime authtime;
    private final KerberosTime starttime;
    private final KerberosTime endtime;
    private final KerberosTime renewTill;
    private final byte[] flags;
    private final byte[] ticket;

    public Credentials(PrincipalName cname, PrincipalName sname, EncryptionKey key,
                       KerberosTime authtime, KerberosTime starttime, KerberosTime endtime,
                       KerberosTime renewTill, byte[] flags, byte[] ticket)
    {
        this.cname = cname;
        this.sname = sname;
        this.key = key;
        this.authtime = authtime;
        this.starttime = starttime;
        this.endtime = endtime;
        this.renewTill = renewTill;
        // Both arrays are cloned on the way in and the ticket again on the way out, so no caller
        // shares them with the entry; a null flags or ticket throws NullPointerException.
        this.flags = flags.clone();
        this.ticket = ticket.clone();
    }

    public byte[] getTicket()
    {
        return ticket.clone();
    }
}

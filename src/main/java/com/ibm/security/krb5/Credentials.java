/*
 * Holds one ticket's decoded details: client and server names, session key, flag bits, times and
 * the DER ticket, and toString gives a readable summary. The ticket bytes are copied on the way in
 * and on the way out. The flag bytes are expanded once into booleans.
 */
package com.ibm.security.krb5;

import com.ibm.security.krb5.internal.KerberosTime;

public class Credentials
{
    private static final String[] FLAGS = {
        "RESERVED", "FORWARDABLE", "FORWARDED", "PROXIABLE", "PROXY", "MAY-POSTDATE",
        "POSTDATED", "INVALID", "RENEWABLE", "INITIAL", "PRE-AUTHENT", "HW-AUTHENT",
        "TRANSITED-POLICY-CHECKED", "OK-AS-DELEGATE"
    };

    private final PrincipalName client;
    private final PrincipalName server;
    private final EncryptionKey sessionKey;
    private final boolean[] flags;
    private final KerberosTime authTime;
    private final KerberosTime startTime;
    private final KerberosTime endTime;
    private final KerberosTime renewTill;
    private final byte[] ticket;

    // flags: the TicketFlags bit string; ticket: the DER Ticket
    public Credentials(PrincipalName client, PrincipalName server, EncryptionKey sessionKey,
                       byte[] flags, KerberosTime authTime, KerberosTime startTime,
                       KerberosTime endTime, KerberosTime renewTill, byte[] ticket)
    {
        this.client = client;
        this.server = server;
        this.sessionKey = sessionKey;
        // Each flag byte becomes eight booleans, most significant bit first, so the bit string
        // 0x50 sets indexes 1 and 3, shown as FORWARDABLE and PROXIABLE in toString.
        this.flags = new boolean[flags.length * 8];
        for (int i = 0; i < this.flags.length; i++)
        {
            this.flags[i] = (flags[i / 8] & (0x80 >>> (i % 8))) != 0;
        }
        this.authTime = authTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.renewTill = renewTill;
        this.ticket = ticket.clone();
    }

    public PrincipalName getServer()
    {
        return server;
    }

    public EncryptionKey getSessionKey()
    {
        // Returns the stored key object itself, not a copy, so destroying it also zeroes the key
        // these credentials hold.
        return sessionKey;
    }

    public boolean[] getFlags()
    {
        return flags.clone();
    }

    public byte[] getEncoded()
    {
        return ticket.clone();
    }

    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("Client: ").append(client).append('\n');
        s.append("Server: ").append(server).append('\n');
        s.append("Session key type: ").append(sessionKey.getEType()).append('\n');
        s.append("Flags:");
        // Only the first fourteen bits have names; any higher set bit is left out of the text.
        for (int i = 0; i < flags.length && i < FLAGS.length; i++)
        {
            if (flags[i])
            {
                s.append(' ').append(FLAGS[i]);
            }
        }
        s.append('\n').append("Auth time: ").append(authTime).append('\n');
        // A null start time or renew time is left out of the text.
        if (startTime != null)
        {
            s.append("Start time: ").append(startTime).append('\n');
        }
        s.append("End time: ").append(endTime);
        if (renewTill != null)
        {
            s.append('\n').append("Renew till: ").append(renewTill);
        }
        return s.toString();
    }
}

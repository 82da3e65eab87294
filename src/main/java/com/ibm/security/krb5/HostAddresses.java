/*
 * Holds a copy of a host address list and DER-encodes it as Kerberos HostAddresses.
 */
package com.ibm.security.krb5;

import com.ibm.security.krb5.internal.PAData;

import java.io.IOException;
import java.net.InetAddress;

public class HostAddresses
{
    private final InetAddress[] addresses;

    public HostAddresses(InetAddress[] addresses)
    {
        this.addresses = addresses.clone();
    }

    // SEQUENCE OF HostAddress { [0] addr-type (2 IPv4, 24 IPv6), [1] address OCTET STRING }
    byte[] asn1Encode() throws IOException
    {
        byte[][] items = new byte[addresses.length][];
        for (int i = 0; i < addresses.length; i++)
        {
            byte[] address = addresses[i].getAddress();
            // Uses address type 2 for a four-byte address and 24 for any other length, such as a
            // sixteen-byte IPv6 address.
            items[i] = PAData.sequence(PAData.field(0, PAData.integer(address.length == 4 ? 2 : 24)),
                                       PAData.field(1, PAData.octets(address)));
        }
        return PAData.sequence(items);
    }
}

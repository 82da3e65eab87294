/*
 * Tries each KDC that krb5.conf lists for the realm, in order. It returns the first full reply and
 * moves on after any I/O failure. The last failure is rethrown once every KDC has failed.
 */
package com.ibm.security.krb5;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

// Sends a message to the realm's KDCs over TCP (RFC 4120 7.2.2), one after another
public class KdcComm
{
    private static final int TIMEOUT = 30000;
    private static final int MAX_REPLY = 1 << 20;

    private final String realm;

    public KdcComm(String realm)
    {
        this.realm = realm;
    }

    public byte[] send(byte[] request) throws IOException
    {
        IOException last = new IOException("No KDC for realm " + realm);
        // An error while reading krb5.conf happens outside the try and ends the whole send.
        for (InetSocketAddress kdc : Config.kdcs(realm))
        {
            try (Socket socket = new Socket())
            {
                socket.connect(kdc, TIMEOUT);
                socket.setSoTimeout(TIMEOUT);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                // For TCP framing, a four-byte big-endian length comes before the message, and the
                // reply arrives framed the same way.
                out.writeInt(request.length);
                out.write(request);
                out.flush();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int length = in.readInt();
                // The length is checked before allocating: a negative length, or one over 1<<20
                // (1,048,576) bytes, is refused.
                if (length < 0 || length > MAX_REPLY)
                {
                    throw new IOException("Bad reply length " + length + " from " + kdc);
                }
                byte[] reply = new byte[length];
                in.readFully(reply);
                return reply;
            }
            catch (IOException e)
            {
                last = e;
            }
        }
        throw last;
    }
}

/*
 * Builds the DER AS-REQ once, in the constructor, and keeps its nonce and pre-authentication key
 * so KrbAsRep can check the reply and possibly reuse the key; encoding returns a copy of the
 * bytes.
 */
package com.ibm.security.krb5;

import static com.ibm.security.krb5.internal.PAData.field;
import static com.ibm.security.krb5.internal.PAData.integer;
import static com.ibm.security.krb5.internal.PAData.sequence;

import com.ibm.security.krb5.internal.KerberosTime;
import com.ibm.security.krb5.internal.PAData;
import com.ibm.security.krb5.internal.crypto.Des3EType;
import com.ibm.security.krb5.internal.crypto.EType;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.security.SecureRandom;

// AS-REQ ::= [APPLICATION 10] KDC-REQ (RFC 4120 5.4.1)
public class KrbAsReq
{
    private static final SecureRandom random = new SecureRandom();

    /**
     * Kept as given and not destroyed here, because KrbAsRep may decrypt the reply with it.
     */
    private final EncryptionKey pakey;
    private final int nonce;
    private final byte[] encoding;

    // pakey, if given, makes the PA-ENC-TIMESTAMP pre-authentication
    public KrbAsReq(EncryptionKey pakey, KDCOptions options, PrincipalName cname,
                    PrincipalName sname, KerberosTime from, KerberosTime till,
                    KerberosTime rtime, int[] eTypes, HostAddresses addresses)
        throws KrbException, IOException
    {
        this.pakey = pakey;
        // Masked to a non-negative int, so a raw -1 becomes 2147483647.
        nonce = random.nextInt() & 0x7FFFFFFF;
        String realm = cname.getRealmAsString();
        if (sname == null)
        {
            // With no service given, the ticket asked for is the client realm's TGS, "krbtgt/R@R"
            // for realm R.
            sname = new PrincipalName("krbtgt/" + realm + "@" + realm);
        }
        if (till == null)
        {
            // The default lifetime is one day: 24 × 3600 × 1000 = 86,400,000 ms.
            till = new KerberosTime(System.currentTimeMillis() + 24 * 3600 * 1000L);
        }
        byte[][] etypes = new byte[eTypes.length][];
        for (int i = 0; i < eTypes.length; i++)
        {
            // Each requested encryption type becomes one INTEGER, in the order given.
            etypes[i] = integer(eTypes[i]);
        }
        byte[] body = sequence(
                field(0, (options == null ? new KDCOptions() : options).asn1Encode()),
                field(1, cname.asn1Encode()),
                field(2, PAData.string(realm)),
                field(3, sname.asn1Encode()),
                field(4, from == null ? null : from.asn1Encode()),
                field(5, till.asn1Encode()),
                field(6, rtime == null ? null : rtime.asn1Encode()),
                field(7, integer(nonce)),
                field(8, sequence(etypes)),
                field(9, addresses == null ? null : addresses.asn1Encode()));
        byte[] padata = null;
        if (pakey != null)
        {
            // PA-ENC-TS-ENC ::= SEQUENCE { [0] patimestamp }
            byte[] ts = sequence(field(0, KerberosTime.now().asn1Encode()));
            // The current time is encrypted under pakey with the PA-ENC-TIMESTAMP key usage, which
            // shows the client holds the key.
            byte[] cipher = EType.getInstance(pakey.getEType()).encrypt(ts, pakey.getBytes(),
                    Des3EType.KD_AS_REQ_PA_ENC_TS);
            byte[] encData = sequence(field(0, integer(pakey.getEType())),
                                      field(2, PAData.octets(cipher)));
            padata = field(3, sequence(new PAData(PAData.PA_ENC_TIMESTAMP, encData).asn1Encode()));
        }
        // The KDC-REQ fields are [1] pvno 5, [2] msg-type 10 for AS-REQ, [3] padata only when
        // pre-authenticating, and [4] the body.
        byte[] req = sequence(field(1, integer(5)), field(2, integer(10)), padata, field(4, body));
        encoding = new DerValue(DerValue.createTag(DerValue.TAG_APPLICATION, true, (byte) 10), req)
                .toByteArray();
    }

    public byte[] encoding()
    {
        return encoding.clone();
    }

    EncryptionKey getPAKey()
    {
        return pakey;
    }

    int getNonce()
    {
        return nonce;
    }
}

/*
 * Parses an AS-REP and keeps the client name, the raw ticket and the encrypted part. A caller then
 * picks decryptUsingPassword or decryptUsingKeyTab. Each one chooses a key and calls decrypt,
 * which checks the nonce against the KrbAsReq and builds the Credentials and the cache
 * credentials.
 */
package com.ibm.security.krb5;

import com.ibm.security.jgss.mech.krb5.Krb5Util;
import com.ibm.security.krb5.internal.KRBError;
import com.ibm.security.krb5.internal.KerberosTime;
import com.ibm.security.krb5.internal.Krb5;
import com.ibm.security.krb5.internal.KrbApErrException;
import com.ibm.security.krb5.internal.PAData;
import com.ibm.security.krb5.internal.crypto.CryptoType;
import com.ibm.security.krb5.internal.crypto.Des3EType;
import com.ibm.security.krb5.internal.crypto.EType;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;

import javax.security.auth.kerberos.KeyTab;

// AS-REP ::= [APPLICATION 11] KDC-REP (RFC 4120 5.4.2)
public class KrbAsRep
{
    private final PAData[] pa;
    private final PrincipalName cname;
    private final byte[] ticket;
    private final int eType;
    private final byte[] cipher;
    /**
     * Set only by decrypt, so this and ccreds stay null until a decryption succeeds.
     */
    private Credentials creds;
    private com.ibm.security.krb5.internal.ccache.Credentials ccreds;

    // a KRB-ERROR reply becomes a KrbException carrying it
    public KrbAsRep(byte[] reply) throws KrbException, IOException
    {
        DerValue rep = new DerValue(reply);
        if (rep.getTag() == application(30))
        {
            KRBError error = new KRBError(rep);
            throw new KrbException(error.getErrorCode(), error);
        }
        if (rep.getTag() != application(11))
        {
            throw new Asn1Exception(Krb5.ASN1_BAD_ID);
        }
        // The array is indexed by context tag: [2] padata is optional and null-checked; [3]
        // crealm, [4] cname, [5] ticket and [6] enc-part are read directly; [0] pvno and [1]
        // msg-type are not read.
        DerInputStream[] f = PAData.fields(rep.getData().getDerValue(), 7, 0, 1, 3, 4, 5, 6);
        pa = f[2] == null ? null : PAData.parseSequence(f[2]);
        String crealm = f[3].getGeneralString();
        cname = new PrincipalName(f[4], crealm);
        ticket = f[5].getDerValue().toByteArray();
        // EncryptedData ::= SEQUENCE { [0] etype, [1] kvno OPTIONAL, [2] cipher }
        DerInputStream[] enc = PAData.fields(f[6].getDerValue(), 3, 0, 2);
        eType = enc[0].getInteger();
        cipher = enc[2].getOctetString();
    }

    // the key comes from the reply's ETYPE-INFO2, else is the request's pre-authentication
    // key (made with the KDC's earlier salt), else is made with the principal's salt
    public void decryptUsingPassword(char[] password, KrbAsReq req, PrincipalName client)
        throws KrbException, IOException
    {
        PAData.SaltAndParams snp = PAData.getSaltAndParams(eType, pa);
        EncryptionKey pakey = req.getPAKey();
        // For example, pre-authenticating with type 17 and getting a type-17 reply that carries no
        // salt info reuses the request's key without deriving it again.
        boolean reuse = snp == null && pakey != null && pakey.getEType() == eType;
        EncryptionKey key = reuse ? pakey
                : EncryptionKey.acquireSecretKey(client, password, eType, snp);
        try
        {
            decrypt(key, req);
        }
        finally
        {
            // A reused key belongs to the KrbAsReq and is left alive; only a freshly derived key
            // is destroyed.
            if (!reuse)
            {
                key.destroy();
            }
        }
    }

    public void decryptUsingKeyTab(KeyTab keyTab, KrbAsReq req, PrincipalName client)
        throws KrbException, IOException
    {
        EncryptionKey[] keys = Krb5Util.keysFromJavaxKeyTab(keyTab, client);
        try
        {
            EncryptionKey key = EncryptionKey.findKey(eType, keys);
            if (key == null)
            {
                // When no keytab key has the reply's type, the call fails as KDC_ERR_ETYPE_NOSUPP.
                throw new KrbException(Krb5.KDC_ERR_ETYPE_NOSUPP);
            }
            decrypt(key, req);
        }
        finally
        {
            // Every key read from the keytab is zeroed, including the one used, since decrypt
            // keeps none of them.
            for (EncryptionKey key : keys)
            {
                key.destroy();
            }
        }
    }

    // EncASRepPart ::= [APPLICATION 25] EncKDCRepPart; [APPLICATION 26] is accepted too
    private void decrypt(EncryptionKey key, KrbAsReq req) throws KrbException, IOException
    {
        CryptoType crypto = EType.getInstance(eType);
        // Key usage KD_AS_REP_ENCPART must match the usage the KDC encrypted with; the plaintext
        // is then taken from decryptedData.
        crypto.decrypt(cipher, key.getBytes(), Des3EType.KD_AS_REP_ENCPART);
        DerValue part = new DerInputStream(crypto.decryptedData(cipher)).getDerValue();
        if (part.getTag() != application(25) && part.getTag() != application(26))
        {
            throw new Asn1Exception(Krb5.ASN1_BAD_ID);
        }
        // Indexes follow the EncKDCRepPart tags: [0] key, [2] nonce, [4] flags, [5] authtime, [6]
        // starttime, [7] endtime, [8] renew-till, [9] srealm, [10] sname; starttime and renew-till
        // may be null.
        DerInputStream[] f = PAData.fields(part.getData().getDerValue(), 11, 0, 2, 4, 5, 7, 9, 10);
        // The nonce must equal the one this request sent, which ties the reply to the request; a
        // mismatch is KRB_AP_ERR_MODIFIED.
        if (f[2].getInteger() != req.getNonce())
        {
            throw new KrbApErrException(Krb5.KRB_AP_ERR_MODIFIED);
        }
        // EncryptionKey ::= SEQUENCE { [0] keytype, [1] keyvalue }
        DerInputStream[] k = PAData.fields(f[0].getDerValue(), 2, 0, 1);
        EncryptionKey sessionKey = new EncryptionKey(k[0].getInteger(), k[1].getOctetString(), null);
        byte[] flags = f[4].getBitString();
        KerberosTime authTime = new KerberosTime(f[5]);
        KerberosTime startTime = f[6] == null ? null : new KerberosTime(f[6]);
        KerberosTime endTime = new KerberosTime(f[7]);
        KerberosTime renewTill = f[8] == null ? null : new KerberosTime(f[8]);
        String srealm = f[9].getGeneralString();
        PrincipalName sname = new PrincipalName(f[10], srealm);
        // Both credential objects take the same values; the cache form uses its own argument
        // order, with flags after the times.
        creds = new Credentials(cname, sname, sessionKey, flags, authTime, startTime, endTime,
                                renewTill, ticket);
        ccreds = new com.ibm.security.krb5.internal.ccache.Credentials(cname, sname, sessionKey,
                authTime, startTime, endTime, renewTill, flags, ticket);
    }

    /**
     * Gives the constructed application-class tag byte for n, for example 11 for AS-REP and 30 for
     * KRB-ERROR.
     */
    private static byte application(int n)
    {
        return DerValue.createTag(DerValue.TAG_APPLICATION, true, (byte) n);
    }

    public PAData[] getPA()
    {
        return pa;
    }

    public Credentials getCreds()
    {
        return creds;
    }

    public com.ibm.security.krb5.internal.ccache.Credentials getCCreds()
    {
        return ccreds;
    }
}

/*
 * Builds, sends and completes a Kerberos AS exchange for one client principal, using either a
 * password or a keytab as the long-term secret. Callers set options, target and addresses while
 * the builder is in INIT, then call action(), which moves the builder to REQ_OK, sends the request
 * through sendRequest and decrypts the reply in processResponse. sendRequest retries once with a
 * pre-authentication key when the KDC asks for one. After that, getCreds, getCCreds and
 * getKeys(true) read the result, and destroy marks the builder DESTROYED and blanks its password
 * copy. Each public method checks the state first, so calls made out of this order are rejected.
 */
package com.ibm.security.krb5;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.mech.krb5.Krb5Util;
import com.ibm.security.krb5.internal.KRBError;
import com.ibm.security.krb5.internal.KerberosTime;
import com.ibm.security.krb5.internal.PAData;
import com.ibm.security.krb5.internal.crypto.EType;

import java.io.IOException;
import java.util.Arrays;

import javax.security.auth.kerberos.KeyTab;

public class KrbAsReqBuilder
{
	/**
	 * Client principal, also used for keytab lookups and as the source of the default password
	 * salt.
	 */
	private PrincipalName clientName;
	private PrincipalName serverName;
    private KDCOptions options;
    private KerberosTime startTime;
    private KerberosTime endTime;
    private KerberosTime renewTill;
    private HostAddresses addresses;
    int[] eTypes;
    /**
     * Shared by every instance and created once in the static initializer.
     */
    private static Krb5Debug debug;
    /**
     * Lifecycle of the builder: INIT until action(), then REQ_OK, then DESTROYED after destroy().
     */
    private RequestState state;

    /**
     * Each constructor sets one of password and keyTab and nulls the other, and the rest of the
     * class branches on which one is non-null.
     */
    private final char[] password;
    private final KeyTab keyTab;
    /**
     * Pre-authentication data from the KDC: replaced by the error's PA on a retry and extended
     * with the reply's PA, then searched by getKeys for salts and parameters.
     */
    private PAData[] preauthData;
    /**
     * Kept so processResponse can hand the sent request to the decryption of the reply.
     */
    private KrbAsReq asReq;
    private KrbAsRep asRep;
    
    private void setClient(PrincipalName client) throws KrbException
    {
        clientName = client;
        // Resetting the state here makes both constructors start in INIT.
        state = RequestState.INIT;
    }

    public KrbAsReqBuilder(PrincipalName client, KeyTab ktab) throws KrbException
    {
        setClient(client);
        keyTab = ktab;
        password = null;
    }
    
    public KrbAsReqBuilder(PrincipalName client, char[] pass) throws KrbException
    {
		setClient(client);
		// Cloned so destroy can blank the builder's copy without touching the caller's array.
		password = pass.clone();
        keyTab = null;
    }

    public EncryptionKey[] getKeys(boolean useSubkey) throws KrbException
    {
        // With useSubkey the builder must already have run action(); without it, it must not have.
        checkState(useSubkey ? RequestState.REQ_OK : RequestState.INIT,
                STRINGS[11]);
        if (password != null)
        {
            // Keys are derived in two passes. The first uses KDC-supplied salt and parameters
            // where preauthData has them. The second fills the gaps with one shared salt. For
            // example, with defaults {18, 17} and PA data giving a salt only for 18, key 0 uses
            // that entry and key 1 reuses its salt with no parameters.
            int[] eTypes = EType.getDefaults(STRINGS[12]);
            EncryptionKey[] encKeys = new EncryptionKey[eTypes.length];
            String pwSalt = null;
            try
            {
                // Derive keys using the salt and parameters sent by the KDC
                for (int i = 0; i < eTypes.length; i++)
                {
                    PAData.SaltAndParams snp = PAData.getSaltAndParams(eTypes[i], preauthData);
                    if (snp != null)
                    {
                        // etype 23 (arcfour-hmac) does not use a salt
                        if (eTypes[i] != 23 &&
                                snp.salt != null)
                        {
                            // A later etype's KDC salt overwrites an earlier one, so the last salt
                            // seen is the one shared by the second pass.
                            pwSalt = snp.salt;
                        }
                        encKeys[i] = EncryptionKey.acquireSecretKey(clientName,
                                                                    password,
                                                                    eTypes[i],
                                                                    snp);
                    }
                }

                // Remaining etypes use the KDC salt if one was seen,
                // otherwise the client's default salt
                if (pwSalt == null)
                {
                    // No KDC salt was found for any etype, so the client's default salt is used
                    // for every key still missing.
                    pwSalt = clientName.getSalt();
                }
                for (int i = 0; i < eTypes.length; i++)
                {
                    if (encKeys[i] == null)
                    {
                        encKeys[i] = EncryptionKey.acquireSecretKey(password,
                                                                    pwSalt,
                                                                    eTypes[i],
                                                                    null);
                    }
                }
                return encKeys;
            }
            catch (IOException ioe)
            {
                // Key-derivation I/O failures are reported as KrbException code 909, with the
                // IOException kept as the cause.
                KrbException ke = new KrbException(909);
                ke.initCause(ioe);
                throw ke;
            }
        }
        else
        {
            // Keys can only be derived from a password, so keytab mode ends here.
            I18NException.throwIllegalStateException(STRINGS[13]);
        }
        return null;
    }

    public void setOptions(KDCOptions ko)
    {
        // Options, target and addresses can only be changed before action() runs.
        checkState(RequestState.INIT, STRINGS[6]);
        options = ko;
    }

    public void setTarget(PrincipalName server)
    {
        checkState(RequestState.INIT, STRINGS[0]);
        serverName = server;
    }

    public void setAddresses(HostAddresses ha) {
        checkState(RequestState.INIT, STRINGS[7]);
        addresses = ha;
    }

    /**
     * Creates one AS request. pakey is null on the first attempt, which means no
     * pre-authentication, and is the derived key on the retry.
     */
    private KrbAsReq buildRequest(EncryptionKey pakey)
    	throws KrbException, IOException
    {
        int[] eTypes;
        if (password != null)
        {
            eTypes = EType.getDefaults(STRINGS[4]);
        }
        else
        { // Not prompt
            EncryptionKey[] keys;
            // The keytab's keys are loaded only so the default etype list can be built against
            // them, and then they are destroyed at once.
            keys = Krb5Util.keysFromJavaxKeyTab(keyTab, clientName);
            eTypes = EType.getDefaults(STRINGS[5], keys);
            for (EncryptionKey key : keys)
            {
                key.destroy();
            }
        }

        return new KrbAsReq(pakey,
                options,
                clientName,
                serverName,
                startTime, endTime,
                renewTill,
                eTypes,
                addresses);
    }

    /**
     * Decrypts the reply with the same secret source used for the request, passing asReq along. It
     * then appends any PA data in the reply after what the KDC error supplied. For example, 2
     * stored entries plus 1 from the reply give 3 entries, and the reply's entry goes at index 2.
     */
    private KrbAsReqBuilder processResponse()
        throws KrbException, Asn1Exception, IOException
    {
        if (keyTab != null)
        {
            asRep.decryptUsingKeyTab(keyTab, asReq, clientName);
        }
        else
        {
            asRep.decryptUsingPassword(password, asReq, clientName);
        }
        if (asRep.getPA() != null)
        {   // Pre-authentication info returned
            if (preauthData == null || preauthData.length == 0)
            {
                preauthData = asRep.getPA();
            }
            else
            {
            	int add = asRep.getPA().length;
                if (add > 0)
                {
                	int i = preauthData.length;
                    preauthData = Arrays.copyOf(preauthData,
                    		preauthData.length + add);
                    System.arraycopy(asRep.getPA(), 0, preauthData, i, add);
                }
            }
        }
        return this;
    }

    /**
     * Sends the request, and retries once if the KDC reports code 24 or 25. The KDC's error shows
     * up as a KrbException from the send or from parsing the reply. A second such failure, or any
     * other code, is thrown to the caller.
     */
    private KrbAsReqBuilder sendRequest() throws KrbException, IOException
    {
    	boolean preauthRetried = false;
        // One connection helper for the client's realm serves both the first attempt and the
        // retry.
        KdcComm preauthComm = new KdcComm(clientName.getRealmAsString());
        EncryptionKey pakey = null;

        while (true)
        {
        	try
        	{
                asReq = buildRequest(pakey);
                byte[] reqBytes = asReq.encoding();
                byte[] ans = preauthComm.send(reqBytes);
                asRep = new KrbAsRep(ans);
                break;
            }
        	catch (KrbException e)
        	{
                // 24: pre-authentication failed, 25: pre-authentication required
                if (!preauthRetried && (e.returnCode() == 24 ||
                        e.returnCode() == 25))
                {
                    debug.out(Krb5Debug.AS, STRINGS[3]);
                    preauthRetried = true;
                    KRBError err = e.getError();
                    PAData.SaltAndParams snp;

                    // The etype comes from the KDC's PA data if it prefers one, otherwise it is
                    // the first configured default.
                    int etype = PAData.getPreferredEType(err.getPA(),
                                                         EType.getDefaults(STRINGS[2])[0]);

                    if (password != null)
                    {
                        snp = PAData.getSaltAndParams(etype, err.getPA());
                        pakey = EncryptionKey.acquireSecretKey(clientName,
                                                               password,
                                                               etype,
                                                               snp);
                    }
                    else
                    { // Not prompt
                        EncryptionKey[] keys;
                        keys = Krb5Util.keysFromJavaxKeyTab(keyTab, clientName);
                        // If the keytab has no key of this etype, pakey stays null and the retry
                        // goes out without pre-authentication.
                        pakey = EncryptionKey.findKey(etype, keys);
                        if (pakey != null)
                        {
                            // Cloned because the loop below destroys every key loaded from the
                            // keytab, including the one found here.
                            pakey = (EncryptionKey)pakey.clone();
                        }

                        for (EncryptionKey key : keys)
                        {
                            key.destroy();
                        }
                    }

                    // Replaces any earlier PA data, so processResponse and getKeys see the salts
                    // from this error.
                    preauthData = err.getPA();
                }
                else
                {
                    throw e;
                }
            }
        } // while
        return this;
    }

    public KrbAsReqBuilder action() throws KrbException, Asn1Exception, IOException
    {
        checkState(RequestState.INIT, STRINGS[10]);

        // The state moves to REQ_OK before sending, so a failed exchange still leaves the builder
        // out of INIT and a second action() is rejected.
        state = RequestState.REQ_OK;
        return sendRequest().processResponse();
    }

    public Credentials getCreds() throws Exception
    {
        // Credentials exist only after action() has completed.
        checkState(RequestState.REQ_OK, STRINGS[1]);
        return asRep.getCreds();
    }

    public com.ibm.security.krb5.internal.ccache.Credentials
    getCCreds() {
        checkState(RequestState.REQ_OK, STRINGS[8]);
        return asRep.getCCreds();
    }
    
    /**
     * Marks the builder DESTROYED, so every later state check fails. Only the password copy is
     * blanked; the keytab reference is left as it is.
     */
    public void destroy()
    {
        state = RequestState.DESTROYED;
        if (password != null)
        {
            Arrays.fill(password, ' ');
        }
    }

    /**
     * Compares the current state with the single allowed state. On a mismatch it reports msg, with
     * the expected state's name joined to a suffix as its argument.
     */
    private void checkState(RequestState expected, String msg)
    {
        if (state != expected)
        {
            I18NException.throwIllegalStateException(msg,
                    new String[] {expected + STRINGS[9]});
        }
    }

    /**
     * Message texts and keys, looked up by position throughout the class.
     */
    private static final String[] STRINGS;

    static
    {
        String[] encoded = {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
        };
        String[] strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            strings[index] = decode(encoded[index]);
        }
        STRINGS = strings;
        // The debug prefix includes the name of whichever thread first loads the class, and all
        // instances share it.
        debug = new Krb5Debug(STRINGS[15] +
                              Thread.currentThread().getName() +
                              STRINGS[14]);
    }

    // Removes the XOR masking from a string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length)
        {
            int mask;
            // The mask repeats every five characters. For example, position 7 gives 7 % 5 = 2, so
            // mask 33.
            switch (pos % 5)
            {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 88;
                    break;
                default:
                    mask = 67;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        }
        // Interned so equal constants share one String instance.
        return new String(chars).intern();
    }

}

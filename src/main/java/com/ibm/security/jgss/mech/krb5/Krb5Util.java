/*
 * Converts the keys a javax KeyTab holds for a principal into EncryptionKey objects, keeping each
 * key's type, encoded bytes and version number.
 */
package com.ibm.security.jgss.mech.krb5;

import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.PrincipalName;

import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KeyTab;

public class Krb5Util
{
    private Krb5Util()
    {
    }

    public static EncryptionKey[] keysFromJavaxKeyTab(KeyTab keyTab, PrincipalName principal)
    {
        // The principal is matched by its name@REALM text; when nothing matches, the result is an
        // empty array.
        KerberosKey[] keys = keyTab.getKeys(new KerberosPrincipal(principal.toString()));
        EncryptionKey[] encKeys = new EncryptionKey[keys.length];
        for (int i = 0; i < keys.length; i++)
        {
            encKeys[i] = new EncryptionKey(keys[i].getKeyType(), keys[i].getEncoded(),
                                           keys[i].getVersionNumber());
        }
        return encKeys;
    }
}

/*
 * A Kerberos principal held as name components, a name type and a realm. It is built from text or
 * from DER, and written back as DER, as a password salt or as name@REALM text.
 */
package com.ibm.security.krb5;

import com.ibm.security.krb5.internal.Krb5;
import com.ibm.security.krb5.internal.PAData;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;

public class PrincipalName
{
    private static final int KRB_NT_PRINCIPAL = 1;
    private static final int KRB_NT_SRV_INST = 2;

    private final int nameType;
    private final String[] names;
    private final String realm;

    // name[/instance][@REALM], the realm defaulting to krb5.conf's default_realm
    public PrincipalName(String name) throws KrbException, IOException
    {
        // The last '@' splits off the realm, so "a@b@R" has realm R and the single component
        // "a@b".
        int at = name.lastIndexOf('@');
        realm = at >= 0 ? name.substring(at + 1) : Config.defaultRealm();
        if (realm == null || realm.isEmpty())
        {
            // A name with no '@' and no default_realm, or with an empty realm after '@', fails
            // here.
            throw new KrbException(Krb5.KRB_ERR_GENERIC, "No realm for " + name, true);
        }
        // "host/h@R" gives the components host and h; split drops trailing empty strings, so "a/"
        // gives just a.
        names = (at >= 0 ? name.substring(0, at) : name).split("/");
        // Type 2, a service instance, is used only for krbtgt names; every other name is type 1.
        nameType = names[0].equals("krbtgt") ? KRB_NT_SRV_INST : KRB_NT_PRINCIPAL;
    }

    // PrincipalName ::= SEQUENCE { [0] name-type, [1] SEQUENCE OF KerberosString }
    PrincipalName(DerInputStream in, String realm) throws IOException
    {
        DerInputStream[] f = PAData.fields(in.getDerValue(), 2, 0, 1);
        nameType = f[0].getInteger();
        DerValue[] seq = f[1].getSequence(2);
        names = new String[seq.length];
        for (int i = 0; i < seq.length; i++)
        {
            names[i] = new DerInputStream(seq[i].toByteArray()).getGeneralString();
        }
        // The realm is passed in separately because KDC replies carry it in its own field.
        this.realm = realm;
    }

    byte[] asn1Encode() throws IOException
    {
        byte[][] strings = new byte[names.length][];
        for (int i = 0; i < names.length; i++)
        {
            strings[i] = PAData.string(names[i]);
        }
        return PAData.sequence(PAData.field(0, PAData.integer(nameType)),
                               PAData.field(1, PAData.sequence(strings)));
    }

    public String getRealmAsString()
    {
        return realm;
    }

    public String getSalt()
    {
        // Realm, then components, with no separator: "host/h@R" salts as "Rhosth".
        StringBuilder salt = new StringBuilder(realm);
        for (String name : names)
        {
            salt.append(name);
        }
        return salt.toString();
    }

    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        for (String name : names)
        {
            s.append(s.length() == 0 ? "" : "/").append(name);
        }
        return s.append('@').append(realm).toString();
    }
}

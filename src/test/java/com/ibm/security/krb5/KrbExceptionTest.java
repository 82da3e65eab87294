/*
 * Checks that KrbException and Asn1Exception take their messages from their codes, with no message
 * for an unknown code. It also checks that an attached KRBError takes part in equals and hashCode.
 */
package com.ibm.security.krb5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.security.krb5.internal.KRBError;
import com.ibm.security.util.DerValue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class KrbExceptionTest
{
    // KRB-ERROR with error-code 25, realm R, sname krbtgt/R
    private static final String KRB_ERROR = "7e463044a003020105a10302011ea411180f31393730303130313030303030305a"
        + "a503020100a603020119a9031b0152aa163014a003020101a10d300b1b066b72627467741b0152";

    private static KRBError krbError() throws Exception
    {
        // toByteArray drops leading zero bytes and adds a 0x00 byte when the first byte is 0x80 or
        // more, so this gives the exact bytes only for hex that starts below 0x80, as this one
        // does.
        return new KRBError(new DerValue(new BigInteger(KRB_ERROR, 16).toByteArray()));
    }

    @Test
    void codesCarryBundleMessages()
    {
        KrbException e = new KrbException(25);
        assertEquals(25, e.returnCode());
        assertEquals("Additional pre-authentication required", e.getMessage());
        Asn1Exception asn1 = new Asn1Exception(906);
        assertEquals(906, asn1.returnCode());
        assertEquals("ASN.1 bad identifier", asn1.getMessage());
        // 999 has no message entry, so getMessage is null rather than a placeholder.
        assertNull(new KrbException(999).getMessage());
    }

    @Test
    void errorTakesPartInEquality() throws Exception
    {
        KRBError err = krbError();
        KrbException withError = new KrbException(25, err);
        assertSame(err, withError.getError());
        // A second KRBError parsed separately from the same bytes: equality compares the errors by
        // content, not by identity.
        KrbException same = new KrbException(25, krbError());
        assertEquals(withError, same);
        assertEquals(withError.hashCode(), same.hashCode());
        assertEquals(new KrbException(25), new KrbException(25));
        // An exception with an error and one without differ when compared in either order.
        assertNotEquals(withError, new KrbException(25));
        assertNotEquals(new KrbException(25), withError);
        assertNotEquals(new KrbException(24), new KrbException(25));
    }
}

/*
 * Decodes the error code, optional text and optional data of a KRB-ERROR, and compares errors by
 * those three values.
 */
package com.ibm.security.krb5.internal;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

// KRB-ERROR ::= [APPLICATION 30] SEQUENCE { ... [6] error-code, [11] e-text, [12] e-data }
public class KRBError
{
    private final int errorCode;
    private final String eText;
    private final byte[] eData;

    public KRBError(DerValue encoding) throws IOException
    {
        // Indexed by context tag; only [6] is read unconditionally, while [11] and [12] may be
        // null.
        DerInputStream[] f = PAData.fields(encoding.getData().getDerValue(), 13, 6);
        errorCode = f[6].getInteger();
        eText = f[11] == null ? null : f[11].getGeneralString();
        eData = f[12] == null ? null : f[12].getOctetString();
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    // e-data as METHOD-DATA
    public PAData[] getPA() throws IOException
    {
        // Absent e-data gives null rather than an empty array.
        return eData == null ? null : PAData.parseSequence(new DerInputStream(eData));
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof KRBError))
        {
            return false;
        }
        KRBError other = (KRBError) o;
        return errorCode == other.errorCode && Objects.equals(eText, other.eText)
                && Arrays.equals(eData, other.eData);
    }

    @Override
    public int hashCode()
    {
        // Stays consistent with equals: code 25 with no text and no data hashes to 31 × (31 × 25)
        // = 24025.
        return 31 * (31 * errorCode + Objects.hashCode(eText)) + Arrays.hashCode(eData);
    }
}

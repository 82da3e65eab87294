/*
 * Maps numeric Kerberos error codes to message-key strings held in two tables, one for protocol
 * codes counted from 0 and one for the library's ASN.1 codes counted from 900, and
 * getErrorMessageKey picks the table by range. The public constants are codes that classes such as
 * EType and Aes128EType throw. Each constant equals the index of its own name, so KRB_KEYS[31] is
 * "KRB_AP_ERR_BAD_INTEGRITY".
 */
package com.ibm.security.krb5.internal;

public class Krb5
{
    public static final int KDC_ERR_ETYPE_NOSUPP = 14;
    public static final int KRB_AP_ERR_BAD_INTEGRITY = 31;
    public static final int KRB_AP_ERR_MODIFIED = 41;
    public static final int KRB_ERR_GENERIC = 60;
    public static final int ASN1_BAD_ID = 906;

    // message keys indexed by RFC 4120 error code; null where the RFC defines none
    private static final String[] KRB_KEYS = {
        "KDC_ERR_NONE", "KDC_ERR_NAME_EXP", "KDC_ERR_SERVICE_EXP", "KDC_ERR_BAD_PVNO",
        "KDC_ERR_C_OLD_MAST_KVNO", "KDC_ERR_S_OLD_MAST_KVNO", "KDC_ERR_C_PRINCIPAL_UNKNOWN",
        "KDC_ERR_S_PRINCIPAL_UNKNOWN", "KDC_ERR_PRINCIPAL_NOT_UNIQUE", "KDC_ERR_NULL_KEY",
        "KDC_ERR_CANNOT_POSTDATE", "KDC_ERR_NEVER_VALID", "KDC_ERR_POLICY", "KDC_ERR_BADOPTION",
        "KDC_ERR_ETYPE_NOSUPP", "KDC_ERR_SUMTYPE_NOSUPP", "KDC_ERR_PADATA_TYPE_NOSUPP",
        "KDC_ERR_TRTYPE_NOSUPP", "KDC_ERR_CLIENT_REVOKED", "KDC_ERR_SERVICE_REVOKED",
        "KDC_ERR_TGT_REVOKED", "KDC_ERR_CLIENT_NOTYET", "KDC_ERR_SERVICE_NOTYET",
        "KDC_ERR_KEY_EXPIRED", "KDC_ERR_PREAUTH_FAILED", "KDC_ERR_PREAUTH_REQUIRED",
        "KDC_ERR_SERVER_NOMATCH", "KDC_ERR_MUST_USE_USER2USER", "KDC_ERR_PATH_NOT_ACCEPTED",
        "KDC_ERR_SVC_UNAVAILABLE", null, "KRB_AP_ERR_BAD_INTEGRITY", "KRB_AP_ERR_TKT_EXPIRED",
        "KRB_AP_ERR_TKT_NYV", "KRB_AP_ERR_REPEAT", "KRB_AP_ERR_NOT_US", "KRB_AP_ERR_BADMATCH",
        "KRB_AP_ERR_SKEW", "KRB_AP_ERR_BADADDR", "KRB_AP_ERR_BADVERSION", "KRB_AP_ERR_MSG_TYPE",
        "KRB_AP_ERR_MODIFIED", "KRB_AP_ERR_BADORDER", null, "KRB_AP_ERR_BADKEYVER",
        "KRB_AP_ERR_NOKEY", "KRB_AP_ERR_MUT_FAIL", "KRB_AP_ERR_BADDIRECTION", "KRB_AP_ERR_METHOD",
        "KRB_AP_ERR_BADSEQ", "KRB_AP_ERR_INAPP_CKSUM", "KRB_AP_PATH_NOT_ACCEPTED",
        "KRB_ERR_RESPONSE_TOO_BIG", null, null, null, null, null, null, null, "KRB_ERR_GENERIC",
        "KRB_ERR_FIELD_TOOLONG", "KDC_ERROR_CLIENT_NOT_TRUSTED", "KDC_ERROR_KDC_NOT_TRUSTED",
        "KDC_ERROR_INVALID_SIG", "KDC_ERR_KEY_TOO_WEAK", "KDC_ERR_CERTIFICATE_MISMATCH",
        "KRB_AP_ERR_NO_TGT", "KDC_ERR_WRONG_REALM"
    };

    // the library's own ASN.1 codes, 900 upwards
    private static final String[] ASN1_KEYS = {
        "ASN1_PARSE_ERROR", null, "ASN1_BAD_TAG", null, null, null, "ASN1_BAD_ID", "ASN1_BAD_LENGTH",
        null, "ASN1_BAD_FORMAT"
    };

    public static String getErrorMessageKey(int code)
    {
        // KRB_KEYS has 69 slots, so codes 0 to 68 are looked up directly; code 30 lands on a null
        // slot and yields null.
        if (code >= 0 && code < KRB_KEYS.length)
        {
            return KRB_KEYS[code];
        }
        // The ASN.1 table is offset by 900: code 906 reads slot 6, ASN1_BAD_ID, while 903 to 905
        // and 908 fall on null slots.
        if (code >= 900 && code < 900 + ASN1_KEYS.length)
        {
            return ASN1_KEYS[code - 900];
        }
        // Negative codes, 69 to 899 and 910 upwards have no key, so callers must cope with a null
        // result.
        return null;
    }
}

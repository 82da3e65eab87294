/*
 * Defines a Kerberos exception for ASN.1 errors that passes the caller's error code to
 * KrbException together with one detail message shared by every instance, which the static
 * initializer builds once when the class loads.
 */
package com.ibm.security.krb5;

public class Asn1Exception extends KrbException {
	private static final long serialVersionUID = -1976048972908891791L;


	/**
     * Constructs an Asn1Exception with the given error code.
     * @param code the error code.
     */
    public Asn1Exception(int code) {
	// The static initializer has already set message before any constructor runs, so every
	// instance gets the same text and only the code differs.
	super(message, code);
    }

    //--------------------------------------------------------------------------
    //-
    //---   Static String
    //-
    //--------------------------------------------------------------------------
    static private final String message;

    // decodes the XOR-obfuscated detail message
    static {
        String s = "";
        char[] charArray = s.toCharArray();
        for (int pos = 0; pos < charArray.length; pos++) {
            final char c = charArray[pos];
            int n;
            // The key cycles every five characters; position 7, for example, gives 7 % 5 = 2 and
            // is XORed with 9.
            switch (pos % 5) {
                default:
                    n = 45;
                    break;
                case 0:
                    n = 3;
                    break;
                case 1:
                    n = 117;
                    break;
                case 2:
                    n = 9;
                    break;
                case 3:
                    n = 15;
                    break;
            }
            charArray[pos] = (char)(c ^ n);
        }
        // Interning makes the stored message the canonical pooled String for that text.
        message = new String(charArray).intern();
    }
}

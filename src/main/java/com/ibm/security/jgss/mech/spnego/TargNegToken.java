package com.ibm.security.jgss.mech.spnego;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.Debug;
import com.ibm.security.jgss.GSSUtil;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * NegTokenTarg for SPNEGO [IETF RFC 2478]
 * --    negTokenTarg ::= SEQUENCE {
 * --       negResult               [0] ENUMERATED {
 * --                                      accept-completed    (0),
 * --                                      accept-incomplete   (1),
 * --                                      reject              (2),
 * --                                      request-mic         (3)  -- future extension
 * --                               } OPTIONAL,
 * --       supportedMech   [1]   MechType OPTIONAL,
 * --       responseToken   [2]   OCTET STRING OPTIONAL,
 * --       mechListMIC     [3]   OCTET STRING OPTIONAL
 * --  }
 * 
 */
class TargNegToken {
    // if negResult is null, it means it is absent in the encoded token
    private Integer negResult; // can not use primitive here since we need to represent absent value.
    static final public int ACCEPT_COMPLETED = 0;
    static final public int ACCEPT_INCOMPLETE = 1;
    static final public int REJECT = 2;


    private static Debug debug = new Debug();
    private boolean debugEnabled = debug.on(Debug.OPTS_CAT_CONTEXT);
    private static HexDumpEncoder hexEncoder = new HexDumpEncoder();

    private Oid mechType; // supportedMech

    private byte[] responseToken;
    private byte[] mechListMIC;

    public TargNegToken(Integer result, 
	    Oid mechType, 
	    byte[] responseToken,
	    byte[] mechListMIC) {
	this.negResult = result;
	this.mechType = mechType;

	if (responseToken != null)
	    this.responseToken = responseToken.clone();
	if (mechListMIC != null)
	    this.mechListMIC = mechListMIC.clone();
    }

    /**
     * Parse and create the NegTokenTarg instance
     * 
     * @param targInput
     *            the DerInputStream from which to parse the NegTokenTarg token
     */
    public TargNegToken(DerInputStream targInput) throws IOException, GSSException {
	parse(targInput);
    }

    /* Parses the optional fields of the negTokenTarg; an unknown field tag
     * raises an IOException.
     */
    private void parse(DerInputStream targInput) throws IOException, GSSException {
	DerValue[] der = targInput.getSequence(3);

	// Parse and save the optional fields

	if (der.length <= 0)
	    return; // given sequence is empty

	for (int i = 0; i < der.length; i++) {
	    switch (der[i].getTag() & 0x1F) {
	    case 0:
		try {
		    negResult = new Integer(der[i].getData().getEnumerated().intValue());
		} catch (IOException e) {
		    throw e;
		}
		break;

	    case 1:
		try {
		    mechType = new Oid(der[i].getData().getOID().toString());
		} catch (IOException e) {
		    throw e;
		}
		break;

	    case 2:
		try {
		    responseToken = der[i].getData().getOctetString();
		} catch (IOException e) {
		    throw e;
		}
		break;
	    case 3:
		/*
		 * the MIC field is skipped in MS interop mode
		 */
		if (GSSUtil.useMSInterop()) 
		    break;
		try {
		    mechListMIC = der[i].getData().getOctetString();

		    if (debugEnabled)
			debug.out(Debug.OPTS_CAT_CONTEXT, strings[6] + toHex(mechListMIC));
		} catch (IOException e) {
		    throw e;
		}
		break;

	    default:
		throw new IOException(strings[7]);
	    }
	}
    }

    /**
     * Encode this NegTokenTarg to its binary form.
     * 
     * @return byte array containing the encoded NegTokenTarg
     * @throws IOException
     *             Thrown if encoding one of the fields fails
     */
    public byte[] encode() throws IOException {
	ArrayList items = new ArrayList(); // holds the der values of the fields

	// Create the ASN tag and add the token to our sequence

	if (negResult != null) {
	    DerOutputStream out1 = new DerOutputStream();
	    out1.putEnumerated(new BigInteger(negResult.toString()));

	    items.add(new DerValue(DerValue.createTag(DerValue.TAG_CONTEXT, true,
		    (byte) 0), out1.toByteArray()));
	}

	if (mechType != null) {
	    DerOutputStream out1 = new DerOutputStream();
	    out1.putOID(new ObjectIdentifier(mechType.toString()));

	    items.add(new DerValue(DerValue.createTag(DerValue.TAG_CONTEXT, true,
		    (byte) 1), out1.toByteArray()));
	}
	if (responseToken != null) {
	    DerOutputStream out1 = new DerOutputStream();
	    out1.putOctetString(responseToken);
	    items.add(new DerValue(DerValue.createTag(DerValue.TAG_CONTEXT, true,
		    (byte) 2), out1.toByteArray()));
	}

	if (mechListMIC != null) {
	    DerOutputStream out1 = new DerOutputStream();
	    out1.putOctetString(mechListMIC);
	    items.add(new DerValue(DerValue.createTag(DerValue.TAG_CONTEXT, true,
		    (byte) 3), out1.toByteArray()));
	} else {
	    /*
	     * in MS interop mode the response token is also written
	     * into the MIC field
	     */
	    if (GSSUtil.useMSInterop() && responseToken != null) {
		if (debugEnabled)
		    debug.out(Debug.OPTS_CAT_CONTEXT, strings[8]);

		DerOutputStream out1 = new DerOutputStream();
		out1.putOctetString(responseToken);
		items.add(new DerValue(DerValue.createTag(DerValue.TAG_CONTEXT, true,
			(byte) 3), out1.toByteArray()));
	    }
	}

	DerValue[] der = new DerValue[items.size()];
	items.toArray(der);

	DerOutputStream out = new DerOutputStream();
	out.putSequence(der);
	return out.toByteArray();
    }


    public Integer getNegResult() {
	return negResult;
    }

    public Oid getMechType() {
	return mechType;
    }

    public byte[] getResponseToken() {
	return responseToken;
    }

    public byte[] getMechListMIC() {
	return mechListMIC;
    }

    @Override
    public String toString() {
	StringBuffer result = new StringBuffer();
	result.append(strings[0]);
	if (negResult != null) result.append(strings[2] + negResult.toString());
	if (mechType != null) result.append(strings[4] + mechType.toString());
	if (responseToken != null) result.append(strings[1] + toHex(responseToken));
	if (mechListMIC != null) result.append(strings[3] + toHex(mechListMIC));
	result.append(strings[5]);
	return result.toString();
    }

    private String toHex(byte[] data) {
	return hexEncoder.encode(data).toString();
    }

    //--------------------------------------------------------------------------
    //-
    //---   Static Strings
    //-
    //--------------------------------------------------------------------------
    static private final String[] strings;

    // decodes the XOR-obfuscated message strings
    static {
        final String[] ds = new String[9];
        for (int n = 0; n < ds.length; n++) {
            final char[] charArray = "".toCharArray();
            for (int pos = 0; pos < charArray.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0: {
                        key = ']';
                        break;
                    }
                    case 1: {
                        key = 28;
                        break;
                    }
                    case 2: {
                        key = 7;
                        break;
                    }
                    case 3: {
                        key = 'e';
                        break;
                    }
                    default: {
                        key = 58;
                        break;
                    }
                }
                charArray[pos] = (char) (charArray[pos] ^ key);
            }
            ds[n] = new String(charArray).intern();
        }
        strings = ds;
    }    
}

/*
 * Reads and writes the framing around a GSS mechanism token: a DER application tag 0x60, a DER
 * length, the mechanism's DER-encoded OID, then the raw mechanism token bytes. The parsing
 * constructors run parseHeader, which checks the tag, decodes the length through readLength and
 * decodeLength, reads the OID and derives mechTokenLen. readToken then optionally consumes exactly
 * that many token bytes. The Oid-and-bytes constructor builds an object for output, and asn1Encode
 * wraps the OID and token in the application tag. Error texts come from a static table filled at
 * class load.
 */
package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

///////////////////////////////////////////////////////////////////////
//																	 //
//	TokenHeader														 //
//																	 //
///////////////////////////////////////////////////////////////////////
public class TokenHeader
{
	private static final byte ZERO_BYTE = (byte) 0x00;
	/**
	 * First byte of every token: DER application class (0x40) plus constructed (0x20) with tag
	 * number 0, the same byte asn1Encode produces through DerValue.createTag.
	 */
	private static final byte TOKEN_TAG = (byte) 0x60;

	private Oid		 mechanism	   = null;
	/**
	 * Stays null after parsing unless tokenReadState was true, so getMechToken can return null
	 * while getMechTokenLen is positive.
	 */
	private byte [ ] mechToken	   = null;
	private int		 mechTokenLen  = 0;
	/**
	 * Set only by the encode methods; parsing never sets it, so a parsed header reports 0 here.
	 */
	private int		 encodedLength = 0;


	private Debug debug = new Debug();
	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	TokenHeader														 //
	//	Constructor for TokenHeader.									 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	public TokenHeader(byte[] header) throws GSSException
	{ 
		if (header == null) I18NException.throwGSSException(GSSException.FAILURE,0,strings[21]);
		// Only the header is parsed; any bytes after the OID are left unread in the stream.
		parse(new ByteArrayInputStream(header), false); 
	}
	
	public TokenHeader(byte[] token, boolean tokenReadState) throws GSSException
	{
		if (token == null) I18NException.throwGSSException(GSSException.FAILURE,0,TokenHeader.strings[20]);
		// With tokenReadState true the mechToken that follows the header is read too, and the byte
		// count must match the declared length.
		parse(new ByteArrayInputStream(token), tokenReadState);
	}

	/**
	 * A null stream is rejected inside parseHeader with DEFECTIVE_TOKEN rather than FAILURE.
	 */
	public TokenHeader(InputStream inputStream) throws GSSException  { parse(inputStream, false); }
	public TokenHeader(InputStream inputStream, boolean tokenReadState) throws GSSException  { parse(inputStream, tokenReadState); }
	
	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	parse															 //
	//	parses the token header and, if requested, the mechToken.		 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	private void parse(InputStream inputStream, boolean tokenReadState) throws GSSException
	{
		try
		{
			parseHeader(inputStream);
			if (tokenReadState) readToken(inputStream);
		}
		catch (GSSException e) { throw e; }
	}
	
	/**
	 * No validation happens here; a null mechanism or mechToken is only reported when asn1Encode
	 * runs.
	 */
	public TokenHeader(Oid mechanism, byte mechToken[]) throws GSSException
	{
			this.mechanism = mechanism;
			this.mechToken = mechToken;
			if (mechToken != null) mechTokenLen = mechToken.length;
	}

	public void asn1Encode(OutputStream outputStream) throws GSSException
	{
		try
		{
			if (outputStream == null) I18NException.throwGSSException(GSSException.FAILURE,0,strings[4]);
		}
		catch (Exception e) { throw e; }

		// The byte-array form either returns a non-null array or throws, so the null check below
		// does not normally skip the write.
		byte[]	encodedToken = asn1Encode();

		if (encodedToken != null)
		{
			try
			{
				encodedLength = encodedToken.length;
				// Write and flush failures are rethrown as FAILURE carrying the original exception
				// text.
				outputStream.write(encodedToken);
				outputStream.flush();
			}
			catch (Exception e) { I18NException.throwGSSException(GSSException.FAILURE,0,strings[3],new String[]{e.toString()}); }
		}
	}

	public byte[] asn1Encode() throws GSSException
	{
		try
		 {
				if (mechanism == null)
				{
					// The mechanism oid must not be null.
					throw new GSSException(GSSException.FAILURE,0,strings[14]);
				}
		 }
		 catch (Exception e)
		 {
				throw e;
		 }

		try
		 {
				if (mechToken == null)
				{
					// The mechToken must not be null.
					throw new GSSException(GSSException.FAILURE,0,strings[15]);
				}
		 }
		 catch (Exception e)
		 {
				throw e;
		 }

		 try
		 {
			// getDER yields the complete OID TLV (tag 0x06, length, value), which is what
			// parseHeader later reads back as one DerValue.
			byte[] encodedOid	= mechanism.getDER();
			debug.out(Debug.OPTS_CAT_MARSHAL,strings[12]);
			debug.out(Debug.OPTS_CAT_MARSHAL,encodedOid);

			debug.out(Debug.OPTS_CAT_MARSHAL,strings[17]);
			debug.out(Debug.OPTS_CAT_MARSHAL,mechToken);

			// The body is the OID encoding immediately followed by the token; DerOutputStream adds
			// the outer tag and length.
			byte[] rawToken = new byte[mechToken.length + encodedOid.length];

			System.arraycopy(encodedOid,0,rawToken,0,encodedOid.length);
			System.arraycopy(mechToken,0,rawToken,encodedOid.length,mechToken.length);


			DerOutputStream	derToken = new DerOutputStream();

			derToken.write(DerValue.createTag(DerValue.TAG_APPLICATION,true,(byte)0), rawToken);

			byte[] encodedToken = derToken.toByteArray();

			debug.out(Debug.OPTS_CAT_MARSHAL,strings[13]);
			debug.out(Debug.OPTS_CAT_MARSHAL,encodedToken);

			encodedLength = encodedToken.length;

			return encodedToken;
		 }
		 catch (Exception e)
		 {
			I18NException.throwGSSException(GSSException.FAILURE,0,strings[16],new String[]{e.toString()});
		 }

		return null;
	}

	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	getMechanism													 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	public Oid getMechanism()
	{ return mechanism; }

	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	getMechTokenLen													 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	public int getMechTokenLen()
	{ return mechTokenLen; }

	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	getMechToken													 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	public byte[] getMechToken()
	{ return mechToken; }

	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	headerLength													 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	static int headerLength(Oid mechanism, int mechTokenLen) throws GSSException
	{
		int length = mechTokenLen + mechanism.getDER().length;

		// Adds the length-field size and one byte for the tag, giving the total encoded size.
		// Example: a 9-byte OID encoding plus a 191-byte token makes a 200-byte body, so 200 + 2 +
		// 1 = 203.
		return length + derLengthBytes(length) + 1;
	}

	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	derLengthBytes													 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	private static int derLengthBytes(int bodyLength)
	{
	  // Short form fits in one byte; above that DER uses a 0x8n prefix plus n length bytes, so 200
	  // needs 0x81 0xC8 and 300 needs 0x82 0x01 0x2C.
	  if (bodyLength < 128)
		return 1;

	  if (bodyLength < 256)
		return 2;

	  if (bodyLength < 65536)
		return 3;

	  if (bodyLength < 16777216)
		return 4;

	  return 5;
	}

	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	parseHeader														 //
	//	validates the format of the token header.						 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	private void parseHeader(InputStream inputStream) throws GSSException
	{
		try { if (inputStream == null) I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,0,strings[6]);}
		catch (GSSException e) { throw e; }

		 try
		 {
			// ensure the first byte read is the APP TAG.
			byte tokenTag = (byte)inputStream.read();
			// At end of stream read returns -1, which the byte cast turns into 0xFF, so an empty
			// stream fails this tag check.
			try { if (tokenTag != TOKEN_TAG) I18NException.throwGSSException (GSSException.DEFECTIVE_TOKEN, 0, strings[7], new String[]{Byte.toString(tokenTag)}); }
			catch (GSSException e) { throw e; }

			// Read the length of the token
			int length = readLength(inputStream);
			debug.out(Debug.OPTS_CAT_UNMARSHAL,strings[9]+length);

			// Reads one full TLV from the stream, leaving the stream positioned at the first
			// mechToken byte.
			DerValue encodedMechanism = new DerValue(inputStream);

			byte[] encodedMechanismBytes = encodedMechanism.toByteArray();

				mechanism  = new Oid(encodedMechanismBytes);
			debug.out(Debug.OPTS_CAT_UNMARSHAL,strings[8]+mechanism);

			// The outer length counts both the OID encoding and the token. Example: a length of 37
			// with an 11-byte OID encoding leaves 26 token bytes.
			mechTokenLen = length - encodedMechanismBytes.length;
			debug.out(Debug.OPTS_CAT_UNMARSHAL,strings[10]+mechTokenLen);

			// Catches an indefinite or overflowed length from decodeLength and a declared length
			// too short to hold the OID.
			if (length < 0 || mechTokenLen < 0) throw new GSSException(GSSException.DEFECTIVE_TOKEN);
		 }
		 catch (GSSException e) { throw e; }
		 catch (Exception e) { I18NException.throwGSSException (GSSException.DEFECTIVE_TOKEN, 0, strings[11],new String[]{e.toString()});}
	   }

	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	readToken														 //
	//	reads the mechToken from the inputStream.						 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	private void readToken(InputStream inputStream) throws GSSException
	{
		int read = -1;

		// the buffer grows as the data arrives, which may come in several chunks
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Caps the buffer at 4096; for a zero-length token the loop below never runs and an empty
		// array results.
		byte[] chunk = new byte[Math.min(mechTokenLen, 4096)];

		try
		{
			read = 0;
			// Each read asks for at most the bytes still owed, so nothing past the token is
			// consumed. The loop ends at the declared length or when read returns 0 or -1.
			// Example: 10000 bytes arrive in reads of 4096, 4096 and 1808.
			for (int count; read < mechTokenLen && (count = inputStream.read(chunk,0,Math.min(chunk.length,mechTokenLen - read))) > 0; read += count)
				buffer.write(chunk,0,count);
		}
		catch (Exception e)
		{ I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,0,strings[1],new String[]{e.toString()}); }
		// The bytes are stored before the count check, so on a short stream the partial data is
		// kept even though the call throws.
		mechToken = buffer.toByteArray();

		// verify the correct amount of data was read.
		try { if (read != mechTokenLen) I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,0,strings[2],new Integer[]{new Integer(mechTokenLen),new Integer(read)}); }
		catch (Exception e) { throw e; }

		debug.out(Debug.OPTS_CAT_MARSHAL,strings[0]);
		debug.out(Debug.OPTS_CAT_MARSHAL,mechToken);
	}

	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	readLength														 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	private int readLength(InputStream inputStream) throws GSSException
	{
		try
		{ return decodeLength(inputStream.read(),inputStream); }
		catch (GSSException e) { throw e; }
		catch (Exception e)
		{ I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,0,strings[5],new String[]{e.toString()}); }

		return -1;
	}

	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	decodeLength													 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	private int decodeLength(int head, InputStream is) throws GSSException
	{
		int ret = -1;
		// head is the first length byte as returned by read, so -1 at end of stream has its high
		// bit set and becomes 127 after masking, failing the octet-count check.
		int octets = head;

		if ((octets & 0x080) == 0)
		{
			// Short definite form
			ret = octets;
		}
		else
		{
			octets &= 0x07F;

			// 0x80 alone is the indefinite form; -1 is returned and parseHeader turns it into
			// DEFECTIVE_TOKEN.
			try { if (octets == 0) return -1; }
			catch (Exception e) { throw e; }

			// More than four length bytes cannot fit in an int.
			try { if (octets < 0 || octets > 4) I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,0,strings[18],new Integer[]{new Integer(octets)}); }
			catch (Exception e) { throw e; }


			try
			{
			  ret = 0;
			  while (octets > 0)
			  {
				// accumulate the length octets, most significant first
				ret = ret << 8;
				// Example: 0x82 followed by 0x01 0x2C gives (1 << 8) + 44 = 300. Four octets with
				// the top bit set produce a negative int, which parseHeader rejects.
				ret += 0x0FF & is.read();
				octets--;
			  }
			}
			catch (Exception e)
			{ I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,0,strings[19],new String[]{e.toString()}); }
		}

		return ret;
	}

	///////////////////////////////////////////////////////////////////////
	//																	 //
	//	getEncodedLength												 //
	//	returns the length of the encoded token.						 //
	//																	 //
	///////////////////////////////////////////////////////////////////////
	public int getEncodedLength()
	{ return encodedLength; }

	/**
	 * Message table indexed directly by the throw sites above, which use indexes 0 through 21.
	 */
	private static final String strings[];

	// message table, stored encoded and decoded on class load
	static
	{
		String[] encoded =
		{
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", ""
		};
		strings = new String[encoded.length];
		// Runs once during class initialization, so every message is ready before any constructor
		// can throw.
		for (int i = 0; i < encoded.length; i++) strings[i] = decode(encoded[i]);
	}

	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			// Each character is XORed with one of five masks, picked by its position modulo 5, and
			// the result is interned.
			switch (i % 5)
			{
				case 0:  mask = 79;  break;
				case 1:  mask = 122; break;
				case 2:  mask = 56;  break;
				case 3:  mask = 118; break;
				default: mask = 86;  break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}

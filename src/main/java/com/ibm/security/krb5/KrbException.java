/*
 * A checked exception for Kerberos failures that carries a numeric return code, a message, a
 * className label and, optionally, the KRBError sent by the KDC. Depending on the constructor, the
 * message is looked up from the return code through errorMessage, resolved from a resource key
 * (formatted when arguments are given) or taken literally. The protected constructors let callers
 * replace className when they pass a non-null name. toString formats className, code and message
 * through the general resource bundle, while equals and hashCode use only returnCode and krbError.
 */
package com.ibm.security.krb5;

import com.ibm.security.jgss.i18n.I18NResource;
import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.krb5.internal.KRBError;
import com.ibm.security.krb5.internal.Krb5;

public class KrbException extends Exception
{
    private static final long serialVersionUID = 2128533996461728859L;
    private int returnCode;
    /**
     * Replaces Throwable's detail message and is returned by getMessage. It stays null when no key
     * or code text is found.
     */
    private String message;
    /**
     * Each public constructor sets its own label from STRINGS, and the protected constructors
     * overwrite it when given a non-null name.
     */
    private String className;
    /**
     * Set only by the (int, KRBError) constructor; getError returns null otherwise.
     */
    private KRBError krbError = null;

    protected KrbException(String classname, int i)
    {
        this(i);
        if (classname != null)
        {
            className = classname;
        }
    }

    protected KrbException(String classname, String s, Object obj[])
    {
        this(s, obj);
        if (classname != null)
        {
            className = classname;
        }
    }

    protected KrbException(String classname, int i, String s, Object obj[])
    {
        this(i, s, obj);
        if (classname != null)
        {
            className = classname;
        }
    }

    protected KrbException(String classname, String detail, boolean literal)
    {
        this(detail, literal);
        if (classname != null)
        {
            className = classname;
        }
    }

    /**
     * With a null key the message stays null and returnCode stays 0.
     */
    public KrbException(String s, Object obj[])
    {
        className = STRINGS[1];
        if (s != null)
        {
            PropertyResource exceptionResource = PropertyResource.getExceptionInstance();
            if (obj != null)
            {
                message = exceptionResource.getFormattedString(s, obj);
            }
            else
            {
                message = exceptionResource.getString(s);
            }
        }
    }

	public KrbException(int i)
	{
		className = STRINGS[3];
		returnCode = i;
		// The message is whatever the code maps to, and it may be null.
		message = errorMessage(i);
	}

	public KrbException(int i, KRBError error)
	{
		className = STRINGS[2];
		returnCode = i;
		message = errorMessage(i);
		krbError = error;
	}

	public KrbException(int i, String string, Object[] objects)
	{
		this(string, objects);
		returnCode = i;
	}

    public KrbException(int i, String s, boolean literal)
    {
        className = STRINGS[4];
        if (literal)
        {
            message = s;
        }
        else
        {
            PropertyResource exceptionResource = PropertyResource.getExceptionInstance();
            message = exceptionResource.getString(s);
        }
        returnCode = i;
    }

    public KrbException(String s, boolean literal)
    {
        className = STRINGS[6];
        if (literal)
        {
            message = s;
        }
        else
        {
            PropertyResource exceptionResource = PropertyResource.getExceptionInstance();
            message = exceptionResource.getString(s);
        }
    }

    public KrbException(String s, Object obj[], I18NResource i18nresource)
    {
        className = STRINGS[5];
        // Without a key or resource the exception keeps a null message.
        if (s == null || i18nresource == null)
        {
            return;
        }
        if (obj != null)
        {
            message = i18nresource.getFormattedString(s, obj);
        }
        else
        {
            message = i18nresource.getString(s);
        }
    }

    public KrbException(int i, String s, Object obj[], I18NResource i18nresource)
    {
        this(s, obj, i18nresource);
        returnCode = i;
    }

    protected KrbException(String classname, int i, String obj)
    {
        this(i);
        if (classname != null)
        {
            className = classname;
        }
        // Appends a space and obj to the code's text. If the code has no text, StringBuffer
        // appends "null", so the result is "null detail".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(message);
        stringBuffer.append(" ");
        stringBuffer.append(obj);
        message = stringBuffer.toString();

        returnCode = i;
    }

    /**
     * Only the cause is recorded, so the message is null and toString uses the format without a
     * message.
     */
    public KrbException(Throwable cause)
    {
        super(cause);
        className = STRINGS[0];
    }

    public int returnCode()
    {
        return returnCode;
    }

    /**
     * Recomputed from the code, so it can differ from getMessage when the message came from a key
     * or literal text.
     */
    public String returnCodeMessage()
    {
        return errorMessage(returnCode);
    }

	public static String errorMessage(int i) {
		PropertyResource exceptionResource = PropertyResource.getExceptionInstance();
		// The code is mapped to a resource key, and an unknown code yields null instead of text.
		String key = Krb5.getErrorMessageKey(i);
		if (key != null) {
			return exceptionResource.getString(key);
		}
		return null;
	}

	@Override
	public String toString() {
		PropertyResource generalinstance = PropertyResource.getGeneralInstance();
		if (message != null) {
			// Two formats are used, one with the message and one without.
			Object[] objects = new Object[] { className, new Integer(returnCode),
					message };
			return generalinstance.getFormattedString(STRINGS[7], objects);
		} else {
			Object[] objects = new Object[] { className, new Integer(returnCode) };
			return generalinstance.getFormattedString(STRINGS[8], objects);
		}
	}

    @Override
    public String getMessage()
    {
        return message;
    }

    public KRBError getError()
    {
        return krbError;
    }

	@Override
	public int hashCode() {
		// The hash mixes the same fields that equals compares. For example, code 25 with no
		// KRBError gives 37 * 17 + 25 = 654.
		int result = 17;
		result = 37 * result + returnCode;
		if (krbError != null) {
			result = 37 * result + krbError.hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof KrbException))
			return false;

		KrbException equalsTarget = (KrbException) o;
		// Message, className and cause are ignored, so two exceptions with code 25 and no KRBError
		// are equal.
		if (returnCode != equalsTarget.returnCode) {
			return false;
		}
		if (krbError == null) {
			if (equalsTarget.krbError != null) {
                return false;
            }
        } else {
			return krbError.equals(equalsTarget.krbError);
		}
        return true;
    }
    
    /**
     * Class-name labels and format keys, indexed by position.
     */
    private static final String[] STRINGS;

    static
    {
        String[] encoded = {
            "", "", "", "", "", "", "", "", ""
        };
        String[] strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            strings[index] = decode(encoded[index]);
        }
        STRINGS = strings;
    }

    // Removes the XOR masking from a string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length)
        {
            int mask;
            // Same scheme as in the builder, but with different masks. For example, position 3
            // uses mask 126.
            switch (pos % 5)
            {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 6;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 15;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        }
        return new String(chars).intern();
    }

}

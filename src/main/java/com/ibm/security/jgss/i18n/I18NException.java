/*
 * Static helpers that look up a message by key in the exception bundle, format it when arguments
 * are given, and throw it as a GSSException or a standard runtime exception; none of them returns
 * normally.
 */
package com.ibm.security.jgss.i18n;

import org.ietf.jgss.GSSException;

/**
 * Throws exceptions whose messages come from the exception bundle.
 */
public class I18NException
{
    /**
     * Fetched once when the class loads; a key the bundle lacks becomes the message text itself.
     */
    private static final PropertyResource resource = PropertyResource.getExceptionInstance();

    private I18NException()
    {
    }

    /**
     * A null args takes the plain string, so braces in it are left as written instead of being
     * read as MessageFormat placeholders.
     */
    private static String message(String key, Object[] args)
    {
        return args == null ? resource.getString(key) : resource.getFormattedString(key, args);
    }

    public static void throwGSSException(int major, int minor, String key) throws GSSException
    {
        throwGSSException(major, minor, key, null);
    }

    public static void throwGSSException(int major, int minor, String key, Object[] args) throws GSSException
    {
        throw new GSSException(major, minor, message(key, args));
    }

    public static void throwIllegalStateException(String key)
    {
        throwIllegalStateException(key, null);
    }

    public static void throwIllegalStateException(String key, Object[] args)
    {
        throw new IllegalStateException(message(key, args));
    }

    public static void throwIllegalArgumentException(String key)
    {
        throwIllegalArgumentException(key, null);
    }

    public static void throwIllegalArgumentException(String key, Object[] args)
    {
        throw new IllegalArgumentException(message(key, args));
    }

    public static void throwUnsupportedOperationException(String key)
    {
        throw new UnsupportedOperationException(message(key, null));
    }
}

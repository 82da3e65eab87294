/*
 * Two shared instances front the general and exception bundles; every lookup asks ResourceBundle
 * for the bundle anew, and a missing bundle is handled the same way as a missing key.
 */
package com.ibm.security.jgss.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An I18NResource over a property bundle; a key the bundle lacks comes back as itself.
 */
public class PropertyResource implements I18NResource
{
    private static final PropertyResource general =
        new PropertyResource("com.ibm.security.jgss.i18n.general");
    private static final PropertyResource exception =
        new PropertyResource("com.ibm.security.jgss.i18n.exception");

    private final String bundleName;

    private PropertyResource(String bundleName)
    {
        this.bundleName = bundleName;
    }

    public static PropertyResource getGeneralInstance()
    {
        return general;
    }

    public static PropertyResource getExceptionInstance()
    {
        return exception;
    }

    public String getString(String key)
    {
        try
        {
            return ResourceBundle.getBundle(bundleName).getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    public String getFormattedString(String key, Object[] args)
    {
        // A missing key's text is itself used as the MessageFormat pattern, so key "a {0}" with
        // args {"b"} gives "a b"; single quotes in a pattern act as MessageFormat escapes.
        return MessageFormat.format(getString(key), args);
    }
}

package com.ibm.security.jgss.i18n;

/**
 * Looks up localized messages by key.
 */
public interface I18NResource
{
    String getString(String key);

    String getFormattedString(String key, Object[] args);
}

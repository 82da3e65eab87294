package com.ibm.security.krb5;

import java.security.PrivilegedAction;

/**
 * Reads the debug option property for Krb5Debug.
 */
class Krb5DebugPropertyAction implements PrivilegedAction
{
  public Object run()
  {
    return System.getProperty("com.ibm.security.krb5.Krb5Debug");
  }
}

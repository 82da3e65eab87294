package com.ibm.security.jgss;

import java.security.PrivilegedAction;

/**
 * Reads the debug option property for Debug.
 */
class DebugPropertyAction implements PrivilegedAction
{
	public Object run()
	{
		return System.getProperty("com.ibm.security.jgss.debug");
	}
}

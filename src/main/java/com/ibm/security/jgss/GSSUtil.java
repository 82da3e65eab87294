package com.ibm.security.jgss;

/**
 * Settings shared by the GSS-API mechanisms.
 */
public class GSSUtil
{
	/**
	 * @return true when the system property com.ibm.security.jgss.msinterop is true
	 */
	public static boolean useMSInterop()
	{
		return Boolean.getBoolean("com.ibm.security.jgss.msinterop");
	}
}

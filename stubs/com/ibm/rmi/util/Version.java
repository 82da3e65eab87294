/*
 * Stand-in for the ORB runtime's version class, which no registry serves. It has only the two
 * members that com.ibm.tools.rmic.iiop.Version calls and reports the major version 6144 that
 * these tools are built for.
 */
package com.ibm.rmi.util;

public class Version
{
    public static String getBuildLevel()
    {
        return "stub-runtime";
    }

    public static short getVersionMajor()
    {
        return 6144;
    }
}

package com.ibm.tools.rmic.iiop;

/**
 * Identifies the product and the build level that is currently running.
 * 
 */

public class Version
{
    /**
     * The name of the product.
     */
    public static final String PROJECT_NAME = "IBM Compiler for RMI over IIOP";

    /**
     * The level of the build (eg.: "szs1140.14" )
     */
    public static final String BUILD = getBuildId();

    /**
     * This must follow BUILD, which it reads during class initialization.
     */
    public static final String FULL = PROJECT_NAME + " build " + BUILD ;

    /**
     * Static initializers run in textual order, so these defaults are set before the static block.
     * Declaring them after the block would overwrite the values it stores.
     */
    private static String runtimeBuildLevel = null;

    private static short runtimeVersionMajor = 0;

    private static short inlineVersionMajor = 6144;

    static {
        try {
            // This probe makes a missing runtime fail here as a ClassNotFoundException before the
            // direct calls below are reached.
            Class.forName("com.ibm.rmi.util.Version");
            try {
                runtimeBuildLevel = com.ibm.rmi.util.Version.getBuildLevel();
            }
            catch (NoSuchMethodError nsme ) {
                // The runtime class exists but cannot report a level, so this stays non-null and
                // the runtime still counts as loadable.
                runtimeBuildLevel = "unknown";
            }
            try {
                runtimeVersionMajor = com.ibm.rmi.util.Version.getVersionMajor();
            }
            catch (NoSuchMethodError nsme ) {
                // Runtime does not report a major version; leave it at 0
            }
        }
        catch (ClassNotFoundException rex) {
            runtimeBuildLevel = null;
        }
    }

    /*
     * Read the build Id
     */
    private static String getBuildId() {
        return   "orb80-20151015.00";
    }

    /**
     * @return the product name followed by the build level.
     */
    public static String asString () {
        return FULL;
    }

    public static String getBuildLevel () {
        return BUILD;
    }

    /**
     * @return String that represents the runtime build level. Can be null if no runtime is loadable.
     */
    public static String getRuntimeBuildLevel () {
        return runtimeBuildLevel;
    }

    /**
     * @return boolean return value to indicate whether the runtime is loadable.
     */
    public static boolean runtimeIsLoadable() {
        return runtimeBuildLevel != null;
    }

    /**
     * @return boolean return value to indicate whether the runtime and tools are on the same major version.
     */
    public static boolean runtimeAndToolsAreCompatible() {
        // This is false when no runtime loads or it reports no major, since the runtime value then
        // stays 0.
        return runtimeVersionMajor == inlineVersionMajor;
    }

    /**
     * @return returns the version major from the tools side.
     */
    public static short getVersionMajor() {
        return inlineVersionMajor;
    }

    /**
     * @return returns the version major (from the runtime side).
     */
    public static short getRuntimeVersionMajor() {
        return runtimeVersionMajor;
    }

    public static void main (String[] args) {
        System.out.println(FULL);
    }

}

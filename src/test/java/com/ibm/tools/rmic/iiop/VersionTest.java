/*
 * Checks the rmic tool's Version: main prints the project name and build on one line, and the
 * runtime queries find the runtime class, report its build level and judge it compatible.
 */
package com.ibm.tools.rmic.iiop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.security.Output;

import org.junit.jupiter.api.Test;

class VersionTest
{
    @Test
    void printsBuildAndAnswersFromRuntime()
    {
        assertEquals(Version.PROJECT_NAME + " build " + Version.BUILD + System.lineSeparator(),
            Output.of(() -> Version.main(new String[0])));
        assertTrue(Version.runtimeIsLoadable());
        // Fully qualified, because Version alone names the tool class in this package.
        assertEquals(com.ibm.rmi.util.Version.getBuildLevel(), Version.getRuntimeBuildLevel());
        assertTrue(Version.runtimeAndToolsAreCompatible());
    }
}

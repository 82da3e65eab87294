/*
 * Scans krb5.conf line by line, taking the file from the java.security.krb5.conf property or else
 * /etc/krb5.conf, while tracking the current [section] and the current name = { block;
 * defaultRealm and kdcs both go through values.
 */
package com.ibm.security.krb5;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

// The few krb5.conf entries used here, read anew on each call
class Config
{
    static String defaultRealm() throws IOException
    {
        // The first default_realm at the top level of [libdefaults] wins; when there is none, the
        // result is null.
        List<String> realms = values("libdefaults", null, "default_realm");
        return realms.isEmpty() ? null : realms.get(0);
    }

    // [realms] REALM = { kdc = host[:port] }
    static List<InetSocketAddress> kdcs(String realm) throws IOException
    {
        List<InetSocketAddress> kdcs = new ArrayList<InetSocketAddress>();
        for (String kdc : values("realms", realm, "kdc"))
        {
            String host = kdc;
            int port = 88;
            int colon = kdc.lastIndexOf(':');
            // Splits off a port only when the last colon is the sole one or follows ']': "h:750"
            // gives h and 750, "[::1]:89" gives ::1 and 89, while a bare "::1" stays whole with
            // port 88.
            if (colon > 0 && (kdc.indexOf(':') == colon || kdc.charAt(colon - 1) == ']'))
            {
                host = kdc.substring(0, colon);
                port = Integer.parseInt(kdc.substring(colon + 1));
            }
            if (host.startsWith("["))
            {
                host = host.substring(1, host.length() - 1);
            }
            // InetSocketAddress tries to resolve the host now; if that fails, an unresolved
            // address is still added to the list.
            kdcs.add(new InetSocketAddress(host, port));
        }
        return kdcs;
    }

    // the values of key in section, at the top level (block null) or inside "block = { }"
    private static List<String> values(String section, String block, String key) throws IOException
    {
        String file = System.getProperty("java.security.krb5.conf", "/etc/krb5.conf");
        List<String> values = new ArrayList<String>();
        String currentSection = null;
        String currentBlock = null;
        for (String line : Files.readAllLines(Paths.get(file)))
        {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.startsWith("["))
            {
                currentSection = line.substring(1, line.indexOf(']')).trim();
                currentBlock = null;
            }
            else if (line.startsWith("}"))
            {
                currentBlock = null;
            }
            else if (eq > 0 && !line.startsWith("#") && !line.startsWith(";"))
            {
                String name = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                // An opening brace names the block for the lines that follow, so under [realms]
                // the lines "R = {" then "kdc = h" make values("realms", "R", "kdc") return ["h"].
                if (value.startsWith("{"))
                {
                    currentBlock = name;
                }
                else if (section.equals(currentSection) && key.equals(name)
                        && (block == null ? currentBlock == null : block.equals(currentBlock)))
                {
                    values.add(value);
                }
            }
        }
        return values;
    }
}

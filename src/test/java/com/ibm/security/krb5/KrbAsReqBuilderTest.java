/*
 * Runs KrbAsReqBuilder against an embedded Apache Kerby KDC on loopback TCP that offers only
 * aes128-cts-hmac-sha1-96 (etype 17). startKdc creates a password principal client, a service
 * principal and a keytab for the client. It also writes a krb5.conf whose realm lists a port
 * nothing listens on ahead of the real KDC. The tests get TGTs from a password and from a keytab,
 * compare the keys derived both ways, and check that target, options and addresses apply and then
 * lock once action runs. They also check how wrong passwords, unknown principals and unreachable
 * realms fail.
 */
package com.ibm.security.krb5;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.security.jgss.mech.krb5.Krb5Util;
import com.ibm.security.krb5.internal.PAData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.security.auth.kerberos.KeyTab;

import org.apache.kerby.kerberos.kerb.server.KdcConfigKey;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KrbAsReqBuilderTest
{
    private static final String REALM = "EXAMPLE.COM";
    private static final char[] PASSWORD = "s3cret".toCharArray();

    @TempDir
    static Path dir;
    private static SimpleKdcServer kdc;
    private static File keytab;
    private static PrincipalName client;

    @BeforeAll
    static void startKdc() throws Exception
    {
        int port = freePort();
        int deadPort;
        // Both ports come from sockets that are closed again, so nothing listens on deadPort; the
        // loop makes sure it differs from the KDC's port.
        do
        {
            deadPort = freePort();
        }
        while (deadPort == port);
        kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir.toFile());
        kdc.setKdcRealm(REALM);
        kdc.setKdcHost("127.0.0.1");
        // TCP only, so the unused port refuses the connection outright, which the last test
        // expects as a ConnectException.
        kdc.setAllowUdp(false);
        kdc.setAllowTcp(true);
        kdc.setKdcTcpPort(port);
        // Restricting to etype 17 lets the tests expect that etype for keys, session keys and the
        // hint in the pre-authentication error.
        kdc.getKdcConfig().setString(KdcConfigKey.ENCRYPTION_TYPES, "aes128-cts-hmac-sha1-96");
        kdc.init();
        kdc.start();
        kdc.createPrincipal("client@" + REALM, new String(PASSWORD));
        // Created without a password; it serves as the target in requestSettingsApplyUntilAction.
        kdc.createPrincipal("host/localhost@" + REALM);
        keytab = dir.resolve("client.keytab").toFile();
        // The keytab holds the client's keys derived from PASSWORD, which
        // getKeysGivesPasswordKeysOnly compares with the builder's.
        kdc.exportPrincipal("client@" + REALM, keytab);
        Path conf = dir.resolve("client-krb5.conf");
        // the realm's first KDC is not listening: the request goes to the next one
        String text = "[libdefaults]\n  default_realm = " + REALM + "\n[realms]\n  " + REALM
                + " = {\n    kdc = 127.0.0.1:" + deadPort + "\n    kdc = 127.0.0.1:" + port
                + "\n  }\n  DEAD.REALM = {\n    kdc = 127.0.0.1:" + deadPort + "\n  }\n";
        Files.write(conf, text.getBytes(StandardCharsets.US_ASCII));
        // Points the Kerberos code at this file for the whole JVM until stopKdc clears it.
        System.setProperty("java.security.krb5.conf", conf.toString());
        // Without a realm the name takes default_realm EXAMPLE.COM, as the krbtgt server name in
        // assertTgt confirms.
        client = new PrincipalName("client");
    }

    private static int freePort() throws IOException
    {
        // Port 0 asks the system for any free port; try-with-resources closes the socket, so the
        // port is free again on return.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    @AfterAll
    static void stopKdc() throws Exception
    {
        kdc.stop();
        System.clearProperty("java.security.krb5.conf");
    }

    private static void assertTgt(Credentials creds, KrbAsReqBuilder builder)
    {
        assertEquals("krbtgt/EXAMPLE.COM@EXAMPLE.COM", creds.getServer().toString());
        assertEquals(17, creds.getSessionKey().getEType());
        // The ticket held in the builder's credentials must be exactly the encoding of the
        // returned Credentials.
        assertArrayEquals(creds.getEncoded(), builder.getCCreds().getTicket());
    }

    @Test
    void passwordGetsTgtAfterPreauthRequired() throws Exception
    {
        // A bare AS-REQ with no pre-authentication, asking only for etype 17.
        KrbAsReq plain = new KrbAsReq(null, null, client, null, null, null, null, new int[] {17}, null);
        KrbException required = assertThrows(KrbException.class,
                () -> new KrbAsRep(new KdcComm(REALM).send(plain.encoding())));
        // 25 means pre-authentication is required; the error's padata carries the etype hint, and
        // the preferred etype read from it is 17.
        assertEquals(25, required.returnCode());
        assertEquals(17, PAData.getPreferredEType(required.getError().getPA(), 0)); // ETYPE-INFO2

        // The builder must get past the same error to reach a TGT.
        KrbAsReqBuilder builder = new KrbAsReqBuilder(client, PASSWORD);
        assertTgt(builder.action().getCreds(), builder);
    }

    @Test
    void keyTabGetsTgt() throws Exception
    {
        KrbAsReqBuilder builder = new KrbAsReqBuilder(client, KeyTab.getInstance(keytab));
        assertTgt(builder.action().getCreds(), builder);
    }

    @Test
    void getKeysGivesPasswordKeysOnly() throws Exception
    {
        // The exported keytab holds the key derived from the same password and salt, so its first
        // key is the expected value.
        byte[] expected = Krb5Util.keysFromJavaxKeyTab(KeyTab.getInstance(keytab), client)[0].getBytes();
        KrbAsReqBuilder builder = new KrbAsReqBuilder(client, PASSWORD);
        // Password keys are available before any request is sent; after action, getKeys(true)
        // still gives the same bytes.
        EncryptionKey[] before = builder.getKeys(false);
        EncryptionKey[] after = builder.action().getKeys(true);
        assertEquals(17, before[0].getEType());
        assertArrayEquals(expected, before[0].getBytes());
        assertArrayEquals(expected, after[0].getBytes());
        builder.destroy();
        Field password = KrbAsReqBuilder.class.getDeclaredField("password");
        password.setAccessible(true);
        // destroy overwrites each of the six characters of the builder's password copy with a
        // space.
        assertEquals("      ", new String((char[]) password.get(builder))); // the copy of the password is cleared

        KrbAsReqBuilder keyTabBuilder = new KrbAsReqBuilder(client, KeyTab.getInstance(keytab));
        // A keytab-based builder has no password to derive keys from.
        assertThrows(IllegalStateException.class, () -> keyTabBuilder.getKeys(false));
    }

    @Test
    void requestSettingsApplyUntilAction() throws Exception
    {
        PrincipalName target = new PrincipalName("host/localhost");
        KDCOptions options = new KDCOptions();
        // Bit 1 of KDCOptions is forwardable, and the issued ticket's flags carry it at the same
        // index.
        options.set(1, true); // forwardable
        HostAddresses addresses = new HostAddresses(new InetAddress[] {InetAddress.getLoopbackAddress()});
        KrbAsReqBuilder builder = new KrbAsReqBuilder(client, PASSWORD);
        builder.setTarget(target);
        builder.setOptions(options);
        builder.setAddresses(addresses);

        Credentials creds = builder.action().getCreds();
        assertEquals("host/localhost@EXAMPLE.COM", creds.getServer().toString());
        assertTrue(creds.getFlags()[1]);
        // Once action has sent the request, changing it throws.
        assertThrows(IllegalStateException.class, () -> builder.setTarget(target));
        assertThrows(IllegalStateException.class, () -> builder.setOptions(options));
        assertThrows(IllegalStateException.class, () -> builder.setAddresses(addresses));
    }

    @Test
    void kdcErrorsAndUnreachableKdcsFail() throws Exception
    {
        KrbException wrong = assertThrows(KrbException.class,
                () -> new KrbAsReqBuilder(client, "wrong".toCharArray()).action());
        // Kerby answers an undecryptable PA-ENC-TIMESTAMP with KRB_AP_ERR_BAD_INTEGRITY (31)
        // where MIT's KDC says KDC_ERR_PREAUTH_FAILED (24)
        assertEquals(31, wrong.returnCode());
        assertEquals(31, wrong.getError().getErrorCode());

        KrbException unknown = assertThrows(KrbException.class,
                () -> new KrbAsReqBuilder(new PrincipalName("nobody"), PASSWORD).action());
        // 6 is the KDC's answer for an unknown client principal.
        assertEquals(6, unknown.returnCode());

        // DEAD.REALM lists only the unused port, so the failure comes from the connection itself
        // and not from a KDC error.
        assertThrows(ConnectException.class,
                () -> new KrbAsReqBuilder(new PrincipalName("client@DEAD.REALM"), PASSWORD).action());
    }
}

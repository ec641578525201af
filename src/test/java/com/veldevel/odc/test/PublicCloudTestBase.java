package com.veldevel.odc.test;

import com.veldevel.odc.server.OdcServer;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The server started under publicAliyun on its own port and database, with the stand-in running.
 * Tests that extend it share one started server.
 */
@SpringBootTest(classes = OdcServer.class, webEnvironment = WebEnvironment.DEFINED_PORT)
@ActiveProfiles("publicAliyun")
public abstract class PublicCloudTestBase {
    protected static final int PORT = StandInForTests.freePort();

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // A database name of its own keeps this server's tables apart from the private-cloud
        // server's.
        StandInForTests.register(registry, "odc_test_public", PORT);
    }
}

package com.veldevel.odc.test;

import com.veldevel.standin.CloudStandIn;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * One stand-in and fresh test databases for the whole test run.
 */
public final class StandInForTests {
    public static final CloudStandIn STAND_IN = start();

    private static CloudStandIn start() {
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
                Statement statement = connection.createStatement()) {
            // Dropping the databases before any context starts makes each run begin empty;
            // createDatabaseIfNotExist in register recreates them.
            statement.execute("DROP DATABASE IF EXISTS odc_test_public");
            statement.execute("DROP DATABASE IF EXISTS odc_test_private");
            return CloudStandIn.start(freePort(), Paths.get("stubs/standin-data.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int freePort() {
        // Port 0 lets the OS pick an unused port, which is released again when the socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(DynamicPropertyRegistry registry, String database, int serverPort) {
        registry.add("server.port", () -> serverPort);
        registry.add("odc.cloud.stand-in", () -> "127.0.0.1:" + STAND_IN.port());
        registry.add("spring.datasource.url",
                () -> "jdbc:mariadb://127.0.0.1:3306/" + database + "?createDatabaseIfNotExist=true");
    }
}

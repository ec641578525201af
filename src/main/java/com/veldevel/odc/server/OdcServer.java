/*
 * Starts the Spring Boot application. It scans components anywhere under com.veldevel, JPA
 * entities and repositories under the metadb package, and servlet components under the web
 * package, and it turns on scheduled methods.
 */
package com.veldevel.odc.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = "com.veldevel")
@EntityScan("com.veldevel.odc.metadb")
@EnableJpaRepositories("com.veldevel.odc.metadb")
@ServletComponentScan("com.veldevel.odc.server.web")
@EnableScheduling
public class OdcServer {

    public static void main(String[] args) {
        SpringApplication.run(OdcServer.class, args);
    }
}

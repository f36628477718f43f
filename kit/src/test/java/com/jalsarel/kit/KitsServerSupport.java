package com.jalsarel.kit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads Template through the stand-in server, as it loads the jar, with the plugins folder in a
 * temporary folder, and lets a test type console lines and read what they printed.
 */
abstract class KitsServerSupport {
    @TempDir
    Path folder;
    StandInServer server;
    private ByteArrayOutputStream output;

    @BeforeEach
    void startServer() throws IOException {
        // bStats is off unless a test turns it on, so the tests start no thread of its own.
        final Path metrics = folder.resolve("plugins").resolve("bStats").resolve("config.yml");
        if (!Files.exists(metrics)) {
            Files.createDirectories(metrics.getParent());
            Files.writeString(metrics, "enabled: false\n");
        }
        output = new ByteArrayOutputStream();
        server = new StandInServer(folder.resolve("plugins").toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(getClass().getClassLoader());
        server.join("Steve");
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Stops the server, as the console's "stop" does, and starts a new one on the same folder.
     */
    void restart() throws IOException {
        server.stop();
        startServer();
    }

    /**
     * Runs the console lines and returns what they printed.
     */
    String run(String... lines) {
        final int start = output.toString(StandardCharsets.UTF_8).length();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8).substring(start);
    }

    String all() {
        return output.toString(StandardCharsets.UTF_8);
    }

    Path dataFile(String name) {
        return folder.resolve("plugins").resolve("Kits").resolve(name);
    }

    String read(String name) throws IOException {
        return Files.readString(dataFile(name));
    }

    /**
     * Fills the vip kit from the admin's inventory: a sword in slot 0 and ten bread in slot 5.
     */
    void fillVip() {
        run("op", "give DIAMOND_SWORD 1 0", "give BREAD 10 5", "/kits admin import vip", "clear", "deop");
    }
}

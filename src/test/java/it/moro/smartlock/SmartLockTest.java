package it.moro.smartlock;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

// Each test drives the stand-in server's console with the plug-in loaded, as the README's start does.
class SmartLockTest {
    static final String ALICE = "00000000-0000-0000-0000-000000000001";
    static final String BOB = "00000000-0000-0000-0000-000000000002";

    @TempDir
    File plugins;

    String run(String... actions) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Console(new PrintStream(out, true, UTF_8), plugins).run(new BufferedReader(new StringReader(String.join("\n", actions))));
        return out.toString(UTF_8);
    }

    // Starts from the default config.yml with one setting changed.
    void config(String from, String to) throws Exception {
        String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
        Path file = plugins.toPath().resolve("SmartLock/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, text.replace(from, to));
    }

    // Each line must stand in the output, after the one before it.
    static void expect(String output, String... lines) {
        int at = 0;
        for (String line : lines) {
            at = output.indexOf(line, at);
            assertTrue(at >= 0, "missing \"" + line + "\" in order, in:\n" + output);
        }
    }

    @Test
    void startWritesTheConfigAndListens() throws Exception {
        String out = run("join alice", "join bob", "set 0 64 1 CHEST", "look alice 0 64 1", "cmd alice lock",
                "break bob 0 64 1", "show 0 64 1");
        assertTrue(new File(plugins, "SmartLock/config.yml").isFile());
        expect(out, "[alice] Container locked.", "[bob] This container belongs to alice.", "CHEST {smartlock:smartlock=" + ALICE + "}");
    }
}

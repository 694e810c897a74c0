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

// Each test drives the stand-in server's console with the plug-in loaded, as the README's start does,
// in a world with alice and bob at 0.5 64 0.5, a chest at 0 64 1, a double chest at 2..3 64 1 and a barrel at -2 64 1.
class SmartLockTest {
    static final String ALICE = "00000000-0000-0000-0000-000000000001";
    static final String BOB = "00000000-0000-0000-0000-000000000002";
    static final String WORLD = "join alice\njoin bob\nset 0 64 1 CHEST\nset 2 64 1 CHEST\nset 3 64 1 CHEST\nset -2 64 1 BARREL\n";

    @TempDir
    File plugins;

    String run(String... actions) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String script = WORLD + String.join("\n", actions);
        new Console(new PrintStream(out, true, UTF_8), plugins).run(new BufferedReader(new StringReader(script)));
        return out.toString(UTF_8);
    }

    static String lockedTo(String... uuids) {
        return "{smartlock:smartlock=" + String.join(";", uuids) + "}";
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
        String out = run("look alice 0 64 1", "cmd alice lock", "break bob 0 64 1", "show 0 64 1");
        assertTrue(new File(plugins, "SmartLock/config.yml").isFile());
        expect(out, "[alice] Container locked.", "[bob] This container belongs to alice.", "CHEST " + lockedTo(ALICE));
    }

    // Jobs 2 to 7: the commands.

    @Test
    void lockLocksBothHalvesOfADoubleChest() throws Exception {
        String out = run("look alice 2 64 1", "look bob 3 64 1", "cmd alice lock", "cmd alice lock", "cmd bob lock",
                "show 2 64 1", "show 3 64 1");
        expect(out, "[alice] Container locked.", "[alice] You have already locked this container.",
                "[bob] This container belongs to alice.", lockedTo(ALICE), lockedTo(ALICE));
    }

    @Test
    void unlockUnlocksBothHalvesForTheOwnerOnly() throws Exception {
        String out = run("look alice 2 64 1", "look bob 3 64 1", "cmd alice lock", "cmd bob unlock", "cmd alice unlock",
                "cmd alice unlock", "show 2 64 1", "show 3 64 1");
        expect(out, "[bob] This container belongs to alice.", "[alice] Container unlocked.",
                "[alice] This container is not locked.", "CHEST {}", "CHEST {}");
    }

    @Test
    void addShowsThePanelAndRemoveTakesThePlayerOff() throws Exception {
        String out = run("look alice 0 64 1", "cmd alice lock", "cmd alice lock add bob", "show 0 64 1",
                "cmd alice lock remove bob", "cmd alice lock remove bob", "show 0 64 1");
        expect(out, "[alice] Owner: alice", "[alice] [-]{/lock remove bob world 0 64 1 fB2zP9jK} bob",
                "[alice] bob added to 1 container(s).", lockedTo(ALICE, BOB), "[alice] bob removed.",
                "[alice] That player is not on the list.", lockedTo(ALICE));
    }

    @Test
    void panelButtonsActOnTheirBlock() throws Exception {
        String out = run("look alice 0 64 1", "cmd alice lock", "look alice 2 64 1",
                "cmd alice /lock add bob world 0 64 1 fB2zP9jK", "show 0 64 1",
                "cmd alice /lock remove bob world 0 64 1 fB2zP9jK", "show 0 64 1");
        expect(out, "[alice] bob added to 1 container(s).", lockedTo(ALICE, BOB), "[alice] bob removed.", lockedTo(ALICE));
    }

    @Test
    void addAreaAddsToEveryLockedContainerOfTheOwnerAround() throws Exception {
        String out = run("look alice 2 64 1", "cmd alice lock", "look alice -2 64 1", "cmd alice lock",
                "cmd alice lock addarea bob", "show 2 64 1", "show 3 64 1", "show -2 64 1", "show 0 64 1");
        expect(out, "[alice] bob added to 3 container(s).", lockedTo(ALICE, BOB), lockedTo(ALICE, BOB),
                lockedTo(ALICE, BOB), "CHEST {}");
    }

    @Test
    void unknownOrOfflinePlayersAndWrongFormsAreRefused() throws Exception {
        String out = run("look alice 0 64 1", "cmd alice lock", "quit bob", "cmd alice lock add bob",
                "cmd alice lock remove carl", "cmd alice lock addarea carl", "cmd alice lock add carl world 0 64 1 fB2zP9jK",
                "cmd alice lock add", "cmd alice lock add bob world 0 64 1", "cmd alice unlock now", "show 0 64 1");
        expect(out, "[alice] Player not found.", "[alice] Player not found.", "[alice] Player not found.",
                "[alice] Player not found.", "[alice] /lock [add|remove|addarea <player>]",
                "[alice] /lock [add|remove|addarea <player>]", "[alice] /unlock", lockedTo(ALICE) + "\n");
    }
}

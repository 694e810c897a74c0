/*
 * End-to-end tests: each test feeds a scripted console session to the test Console with the
 * plug-in loaded, then checks the text it printed. run puts the shared world setup before each
 * test's actions. config rewrites the default config.yml in the temporary plugins folder and is
 * called before run in the tests that use it. expect checks that messages appear in order. Each
 * show prints a block's type and its persistent data, and lockedTo builds the lock entry to look
 * for.
 */
package it.moro.smartlock;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
    /**
     * The ids alice and bob carry in this world; lock entries list the owner first, then each
     * added player.
     */
    static final String ALICE = "00000000-0000-0000-0000-000000000001";
    static final String BOB = "00000000-0000-0000-0000-000000000002";
    /**
     * Ends in a newline so the first action of a test starts its own line.
     */
    static final String WORLD = "join alice\njoin bob\nset 0 64 1 CHEST\nset 2 64 1 CHEST\nset 3 64 1 CHEST\nset -2 64 1 BARREL\n";

    /**
     * A new folder for each test, so a config written by one test never reaches another.
     */
    @TempDir
    File plugins;

    String run(String... actions) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String script = WORLD + String.join("\n", actions);
        // The console reads the whole script to its end before the output is returned.
        new Console(new PrintStream(out, true, UTF_8), plugins).run(new BufferedReader(new StringReader(script)));
        return out.toString(UTF_8);
    }

    static String lockedTo(String... uuids) {
        // For example lockedTo(ALICE, BOB) gives {smartlock:smartlock=ALICE;BOB} with the two ids
        // written out, as the key is the lowercased plug-in name and the key name.
        return "{smartlock:smartlock=" + String.join(";", uuids) + "}";
    }

    // Starts from the default config.yml with the settings given as pairs of old and new text.
    void config(String... changes) throws Exception {
        String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
        for (int i = 0; i < changes.length; i += 2) {
            // Plain text replacement: a pair whose old text is not found leaves the file as it
            // was, without an error.
            text = text.replace(changes[i], changes[i + 1]);
        }
        Path file = plugins.toPath().resolve("SmartLock/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    // Each line must stand in the output, after the one before it.
    static void expect(String output, String... lines) {
        int at = 0;
        for (String line : lines) {
            // Searches from the start of the previous match, so equal lines can match the same
            // text; the four Player not found. lines below would pass on one occurrence.
            at = output.indexOf(line, at);
            assertTrue(at >= 0, "missing \"" + line + "\" in order, in:\n" + output);
        }
    }

    @Test
    void startWritesTheConfigAndListens() throws Exception {
        // look aims alice at the chest, and lock acts on the block she looks at.
        String out = run("look alice 0 64 1", "cmd alice lock", "break bob 0 64 1", "show 0 64 1");
        assertTrue(new File(plugins, "SmartLock/config.yml").isFile());
        expect(out, "[alice] Container locked.", "[bob] This container belongs to alice.", "CHEST " + lockedTo(ALICE));
    }

    // The commands.

    @Test
    void lockLocksBothHalvesOfADoubleChestSeenThroughWater() throws Exception {
        // Water at 1 65 1 lies between alice and the chest, so the look must pass through it; bob
        // looks at the other half, so his lock meets alice's.
        String out = run("set 1 65 1 WATER", "look alice 2 64 1", "look bob 3 64 1", "cmd alice lock", "cmd alice lock", "cmd bob lock",
                "show 2 64 1", "show 3 64 1");
        expect(out, "[alice] Container locked.", "[alice] You have already locked this container.",
                "[bob] This container belongs to alice.", lockedTo(ALICE), lockedTo(ALICE));
    }

    @Test
    void unlockUnlocksBothHalvesForTheOwnerOnly() throws Exception {
        // bob's unlock is refused, and alice's second unlock finds nothing to unlock; both halves
        // then print empty data.
        String out = run("look alice 2 64 1", "look bob 3 64 1", "cmd alice lock", "cmd bob unlock", "cmd alice unlock",
                "cmd alice unlock", "show 2 64 1", "show 3 64 1");
        expect(out, "[bob] This container belongs to alice.", "[alice] Container unlocked.",
                "[alice] This container is not locked.", "CHEST {}", "CHEST {}");
    }

    @Test
    void addShowsThePanelAndRemoveTakesThePlayerOff() throws Exception {
        // The second remove is refused because bob is already off the list.
        String out = run("look alice 0 64 1", "cmd alice lock", "cmd alice lock add bob", "show 0 64 1",
                "cmd alice lock remove bob", "cmd alice lock remove bob", "show 0 64 1");
        expect(out, "[alice] Owner: alice", "[alice] [-]{/lock remove bob world 0 64 1 fB2zP9jK} bob",
                "[alice] bob added to 1 container(s).", lockedTo(ALICE, BOB), "[alice] bob removed.",
                "[alice] That player is not on the list.", lockedTo(ALICE));
    }

    @Test
    void panelButtonsActOnTheirBlock() throws Exception {
        // alice looks away before pressing the buttons, so the seven-argument command must act on
        // the coordinates it carries, not on the block in view.
        String out = run("look alice 0 64 1", "cmd alice lock", "look alice 2 64 1",
                "cmd alice /lock add bob world 0 64 1 fB2zP9jK", "show 0 64 1",
                "cmd alice /lock remove bob world 0 64 1 fB2zP9jK", "show 0 64 1");
        expect(out, "[alice] bob added to 1 container(s).", lockedTo(ALICE, BOB), "[alice] bob removed.", lockedTo(ALICE));
    }

    @Test
    void addAreaAddsToEveryLockedContainerOfTheOwnerAround() throws Exception {
        // The double chest and the barrel give 2, the two halves counting once; the unlocked chest
        // at 0 64 1 is left empty.
        String out = run("look alice 2 64 1", "cmd alice lock", "look alice -2 64 1", "cmd alice lock",
                "cmd alice lock addarea bob", "show 2 64 1", "show 3 64 1", "show -2 64 1", "show 0 64 1");
        expect(out, "[alice] bob added to 2 container(s).", lockedTo(ALICE, BOB), lockedTo(ALICE, BOB),
                lockedTo(ALICE, BOB), "CHEST {}");
    }

    @Test
    void unknownOrOfflinePlayersAndWrongFormsAreRefused() throws Exception {
        // bob quits before his add and carl never joins; lock add alone and the panel form without
        // its last token print the usage, as does unlock now.
        String out = run("look alice 0 64 1", "cmd alice lock", "quit bob", "cmd alice lock add bob",
                "cmd alice lock remove carl", "cmd alice lock addarea carl", "cmd alice lock add carl world 0 64 1 fB2zP9jK",
                "cmd alice lock add", "cmd alice lock add bob world 0 64 1", "cmd alice unlock now", "show 0 64 1");
        expect(out, "[alice] Player not found.", "[alice] Player not found.", "[alice] Player not found.",
                "[alice] Player not found.", "[alice] /lock [add|remove|addarea <player>]",
                "[alice] /lock [add|remove|addarea <player>]", "[alice] /unlock", lockedTo(ALICE) + "\n");
    }

    // The panel and the protections.

    @Test
    void ownerSneakLeftClickShowsThePanelAndCancelsTheClickInCreative() throws Exception {
        // bob also sneak-clicks, but as he is not the owner he gets nothing; alice's click is
        // cancelled only once she is in creative mode.
        String out = run("look alice 0 64 1", "cmd alice lock", "sneak alice on", "sneak bob on", "click bob 0 64 1 left",
                "click alice 0 64 1 left", "show 0 64 1", "mode alice CREATIVE", "click alice 0 64 1 left");
        // Keeps only the output of the survival clicks, between the lock message and the first
        // show.
        String survival = out.substring(out.indexOf("Container locked."), out.indexOf("CHEST {"));
        expect(survival, "[alice] Associated players:", "[alice] Owner: alice", "[alice] Nearby players:",
                "[alice] [+]{/lock add bob world 0 64 1 fB2zP9jK} bob", "[alice] -----");
        assertFalse(survival.contains("[bob]") || survival.contains("click cancelled"));
        expect(out, "CHEST {", "[alice] Owner: alice", "click cancelled");
    }

    @Test
    void investigatorsSeeThePanelWithAStick() throws Exception {
        // carl joins holding the smartlock.investigate permission; bob holds a stick too but lacks
        // it.
        String out = run("join carl smartlock.investigate", "look alice 0 64 1", "cmd alice lock", "hold carl STICK",
                "hold bob STICK", "click bob 0 64 1 right", "click carl 0 64 1 right", "click carl -2 64 1 right");
        expect(out, "[carl] Owner: alice", "[carl] This container is not locked.");
        assertFalse(out.contains("[bob]"));
    }

    @Test
    void onlyTheOwnerCollaboratorsAndBypassOpenALockedContainer() throws Exception {
        // The chest set at -1 64 1 beside the locked one is refused to bob and opened by carl, as
        // the locked chest's list rules.
        String out = run("join carl", "join dave smartlock.bypass", "look alice 0 64 1", "cmd alice lock",
                "open bob 0 64 1", "cmd alice lock add carl", "open alice 0 64 1", "open carl 0 64 1", "open dave 0 64 1",
                "set -1 64 1 CHEST", "open bob -1 64 1", "open carl -1 64 1");
        expect(out, "[bob] This container is locked.", "bob did not open it", "alice opened it", "carl opened it",
                "dave opened it", "[bob] This container is locked.", "bob did not open it", "carl opened it");
    }

    @Test
    void othersCannotBreakALockedContainer() throws Exception {
        String out = run("look alice 0 64 1", "cmd alice lock", "break bob 0 64 1", "show 0 64 1", "break alice 0 64 1",
                "show 0 64 1");
        expect(out, "[bob] This container belongs to alice.", "CHEST " + lockedTo(ALICE), "AIR {}");
    }

    @Test
    void explosionsLeaveLockedContainers() throws Exception {
        // tnt fires an entity explosion and blast a block explosion; both must spare the locked
        // chest yet clear the stone and the unlocked barrel.
        String out = run("look alice 0 64 1", "cmd alice lock", "set 0 64 2 STONE", "tnt bob 0 64 2 2", "show 0 64 1",
                "show 0 64 2", "show -2 64 1", "set 0 64 2 STONE", "blast 0 64 2 1", "show 0 64 1", "show 0 64 2");
        expect(out, "CHEST " + lockedTo(ALICE), "AIR", "AIR", "CHEST " + lockedTo(ALICE), "AIR");
    }

    @Test
    void protectionsSwitchedOffLetOthersBreakAndExplosionsDestroy() throws Exception {
        // Switches both protections off by replacing their lines in the default file.
        config("break-protection: true", "break-protection: false", "explosion-protection: true", "explosion-protection: false");
        // Each explosion has radius 0 and is centred on the locked block itself.
        String out = run("look alice 0 64 1", "cmd alice lock", "break bob 0 64 1", "show 0 64 1",
                "look alice 2 64 1", "cmd alice lock", "blast 2 64 1 0", "show 2 64 1", "tnt 3 64 1 0", "show 3 64 1");
        expect(out, "AIR {}", "AIR {}", "AIR {}");
        assertFalse(out.contains("belongs to"));
    }

    // Hoppers, hopper minecarts, autolock and double chests.

    @Test
    void hoppersGoOnlyUnderContainersOfTheirPlacer() throws Exception {
        // The add acts on the block alice looks at last, so bob is on the double chest's list
        // only.
        String out = run("look alice 0 64 1", "cmd alice lock", "look alice 2 64 1", "cmd alice lock", "cmd alice lock add bob",
                "place bob 0 63 1 HOPPER", "show 0 63 1", "place bob 2 63 1 HOPPER", "place alice 0 63 1 HOPPER",
                "show 2 63 1", "show 0 63 1");
        expect(out, "[bob] You can't place a hopper under a locked container.", "AIR {}", "HOPPER {}", "HOPPER {}");
    }

    @Test
    void onlyHopperMinecartsOfCollaboratorsPullFromALockedContainer() throws Exception {
        // The cart is placed under the barrel; pulls are tried before and after a tick, after bob
        // is added, and again after he is removed and offline.
        String out = run("look alice -2 64 1", "cmd alice lock", "hold bob HOPPER_MINECART", "click bob -2 62 1 right UP",
                "pull -2 64 1", "tick", "pull -2 64 1", "cmd alice lock add bob", "pull -2 64 1",
                "cmd alice lock remove bob", "quit bob", "pull -2 64 1");
        expect(out, "blocked", "blocked", "bob added", "moved", "bob removed", "blocked");
    }

    @Test
    void autolockLocksPlacedContainersListedInBothLists() throws Exception {
        // A barrel placed by alice is locked and shows her the panel; a shulker box placed the
        // same way stays unlocked.
        String out = run("place alice 7 64 7 BARREL", "show 7 64 7", "place alice 8 64 8 SHULKER_BOX", "show 8 64 8");
        expect(out, "[alice] Owner: alice", "BARREL " + lockedTo(ALICE), "SHULKER_BOX {}");
    }

    @Test
    void aChestBesideALockedChestTakesItsLockOrIsRefused() throws Exception {
        // After bob is added, his chest beside alice's takes her whole lock; beside the unlocked
        // chest at 5 64 5 both halves get bob's lock, while the chest at 5 64 9, set facing SOUTH,
        // stays unlocked.
        String out = run("look alice 0 64 1", "cmd alice lock", "place bob -1 64 1 CHEST NORTH", "show -1 64 1",
                "cmd alice lock add bob", "place bob -1 64 1 CHEST NORTH", "show -1 64 1",
                "set 5 64 5 CHEST", "place bob 4 64 5 CHEST", "show 4 64 5", "show 5 64 5",
                "set 5 64 9 CHEST SOUTH", "place bob 4 64 9 CHEST", "show 5 64 9");
        expect(out, "[bob] You can't place a chest beside someone else's locked chest.", "AIR {}",
                "CHEST " + lockedTo(ALICE, BOB), "CHEST " + lockedTo(BOB), "CHEST " + lockedTo(BOB), "CHEST {}");
    }

    @Test
    void withoutHopperProtectionAndAutolockNothingIsCheckedOrLocked() throws Exception {
        // The third pair swaps the list just before messages for an empty one, so nothing is
        // autolocked.
        config("hopper-protection: true", "hopper-protection: false", "\n  - CHEST\n  - TRAPPED_CHEST\n  - BARREL\n\nmessages", " []\n\nmessages");
        String out = run("look alice -2 64 1", "cmd alice lock", "place bob -2 63 1 HOPPER", "show -2 63 1",
                "hold bob HOPPER_MINECART", "click bob 0 62 1 right UP", "tick", "look alice 0 64 1", "cmd alice lock",
                "pull 0 64 1", "place alice 7 64 7 BARREL", "show 7 64 7", "set 5 64 5 CHEST", "place bob 4 64 5 CHEST",
                "show 4 64 5");
        // With both off the hopper stays, the cart pulls, and neither the barrel nor the chests
        // are locked.
        expect(out, "HOPPER {}", "moved", "BARREL {}", "CHEST {}");
    }
}

/*
 * Drives the admin commands end to end. Each test makes a fresh game directory and types lines
 * into the console through ServerConsole: plain commands from the console, lines starting with a
 * player's name as that player, and scripted actions such as join, op, attack and info. It then
 * checks the printed lines and the settings file left on disk. Each run starts one server process
 * and stops it, so only files under the game directory carry state from one run to the next.
 */
package net.mcreator.betteradmin;

import static net.mcreator.betteradmin.ServerConsole.assertPrinted;
import static net.mcreator.betteradmin.ServerConsole.info;
import static net.mcreator.betteradmin.ServerConsole.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class AdminCommandsTest {
    /**
     * Loads config/betteradmin/settings.properties from the game directory, so it fails with an
     * IOException if the server never wrote that file.
     */
    static Properties settings(Path game) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(game.resolve("config/betteradmin/settings.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void modLoadsAndStatusWritesAndShowsDefaultSettings() throws IOException {
        Path game = ServerConsole.newGame("status");
        List<String> printed = run(game, "/betteradmin status");
        assertPrinted(printed, "Loaded mod betteradmin",
                "Registered BetterAdminFreezeManager on the game bus",
                "Registered BetterAdminManager on the game bus",
                "Registered BetterAdminTpaManager on the game bus",
                "Server: [BetterAdmin] PvP: enabled. TPA warmup: 10s. TPA cooldown: 30s. Combat timer: 30s.");
        // The map must match exactly, so the first status must have written all five keys,
        // including tpaTagAttackerInCombat, which status never prints.
        assertEquals(Map.of("pvpEnabled", "true", "tpaWarmupSeconds", "10", "tpaCooldownSeconds", "30",
                "tpaCombatTimerSeconds", "30", "tpaTagAttackerInCombat", "true"), settings(game));
    }

    @Test
    void reloadRereadsEditedSettingsWithFallbacksAndClamping() throws IOException {
        Path game = ServerConsole.newGame("reload");
        ServerConsole console = new ServerConsole(game);
        console.type("/betteradmin status");
        // Waiting for the first status means the server has written its file before the test
        // overwrites it, so the server's own write cannot replace the edited values.
        console.await("Server: [BetterAdmin] PvP: enabled. TPA warmup: 10s. TPA cooldown: 30s. Combat timer: 30s.");
        // Each value tests one rule: soon is not a number and falls back to the default 10, 999999
        // is clamped down to 86400, and -5 is raised to 0.
        Files.writeString(game.resolve("config/betteradmin/settings.properties"),
                "pvpEnabled=false\ntpaWarmupSeconds=soon\ntpaCooldownSeconds=999999\ntpaCombatTimerSeconds=-5\n");
        console.type("/betteradmin reload", "/betteradmin status");
        assertPrinted(console.stop(), "Server: [BetterAdmin] Reloaded BetterAdmin settings.",
                "Server: [BetterAdmin] PvP: disabled. TPA warmup: 10s. TPA cooldown: 86400s. Combat timer: 0s.");
    }

    @Test
    void opCommandsAreRefusedToNonOperators() throws IOException {
        List<String> printed = run(ServerConsole.newGame("refused"), "join Bob", "Bob /feed", "Bob /freeze list",
                "Bob /tpasetwarmup 5", "/betteradmin status");
        // Three of Bob's four lines are op commands. Counting exact matches shows each was refused
        // to him, and the console status afterwards shows the warmup is still 10.
        assertEquals(3, printed.stream().filter("Bob: Unknown or incomplete command"::equals).count(), String.join("\n", printed));
        assertPrinted(printed, "Server: [BetterAdmin] PvP: enabled. TPA warmup: 10s. TPA cooldown: 30s. Combat timer: 30s.");
    }

    @Test
    void flyForOneselfAndForTargets() throws IOException {
        // /fly Bob false undoes the earlier true, so Bob ends with mayfly false, and the console's
        // bare /fly true has no player to apply to.
        List<String> printed = run(ServerConsole.newGame("fly"), "join Alice", "join Bob", "op Alice",
                "Alice /fly true", "info Alice", "/fly Bob true", "/fly Bob false", "info Bob", "/fly true");
        assertPrinted(printed, "Alice: [BetterAdmin] Fly enabled for yourself.",
                "Bob: [BetterAdmin] Fly was enabled for you.", "Bob: [BetterAdmin] Fly was disabled for you.",
                "Server: [BetterAdmin] Fly disabled for 1 player(s).",
                "Server: [BetterAdmin] Only players can use /fly without a target.");
        // Alice may fly but is not flying, so the command grants mayfly without starting flight.
        assertTrue(info(printed, "Alice").contains("mayfly true, flying false"));
        assertTrue(info(printed, "Bob").contains("mayfly false, flying false"));
    }

    @Test
    void feedFillsFoodAndSaturation() throws IOException {
        // Nobody is not online, so the target argument fails with the game's own message, No
        // player was found.
        List<String> printed = run(ServerConsole.newGame("feed"), "join Alice", "join Bob", "op Alice",
                "Alice /feed", "/feed Bob", "info Bob", "/feed Nobody");
        assertPrinted(printed, "Alice: [BetterAdmin] Fed yourself.", "Bob: [BetterAdmin] Your hunger was restored.",
                "Server: [BetterAdmin] Fed 1 player(s).", "Server: No player was found");
        // Food and saturation both end at 20. Saturation was 5.0 on join, as the info line in
        // FreezeTest shows.
        assertTrue(info(printed, "Bob").contains("food 20, saturation 20.0"));
    }

    @Test
    void healRestoresHealthAndFood() throws IOException {
        // Bob hits Alice for 7, taking her from 20.0 to 13.0, so the heal has health to restore.
        List<String> printed = run(ServerConsole.newGame("heal"), "join Alice", "join Bob",
                "attack Bob Alice 7", "info Alice", "/heal Alice", "info Alice");
        assertTrue(printed.stream().anyMatch(line -> line.startsWith("Alice at ") && line.contains("health 13.0/20.0")));
        assertPrinted(printed, "Alice: [BetterAdmin] You were healed.", "Server: [BetterAdmin] Healed 1 player(s).");
        // Heal brings health back to the 20.0 maximum and leaves fire ticks at 0, and the next
        // check shows it also fills food and saturation.
        assertTrue(info(printed, "Alice").contains("health 20.0/20.0, fire ticks 0"));
        assertTrue(info(printed, "Alice").contains("food 20, saturation 20.0"));
    }

    @Test
    void speedSetsAbilitiesAndAttributeWithinRange() throws IOException {
        // A multiplier of 2 doubles the 0.1 base movement speed to 0.2, walking speed from 0.1 to
        // 0.2, and flying speed from 0.05 to 0.1. The values 0.05 and 21 fall outside the 0.1 to
        // 20 bounds and are refused while the arguments are parsed.
        List<String> printed = run(ServerConsole.newGame("speed"), "join Alice", "/speed Alice 2", "info Alice",
                "/speed Alice 0.05", "/speed Alice 21");
        assertPrinted(printed, "Alice: [BetterAdmin] Speed multiplier set to 2.0.",
                "Server: Double must not be less than 0.1, found 0.05", "Server: Double must not be more than 20.0, found 21.0");
        assertTrue(info(printed, "Alice").contains("movement speed 0.2,"));
        assertTrue(info(printed, "Alice").contains("walking speed 0.2, flying speed 0.1"));
    }

    @Test
    void pvpDisabledCancelsPlayerDamageToPlayers() throws IOException {
        Path game = ServerConsole.newGame("pvp");
        // Only Bob's hit while PvP is off is canceled. The Zombie's hit on Alice goes through, and
        // so does Bob's second hit after /pvp enable.
        List<String> printed = run(game, "join Alice", "join Bob", "spawn Zombie", "/pvp disable", "/pvp status",
                "attack Bob Alice", "attack Zombie Alice", "/pvp enable", "attack Bob Alice", "info Alice");
        assertPrinted(printed, "Server: [BetterAdmin] PvP disabled.", "Server: [BetterAdmin] PvP is currently disabled.",
                "canceled: attack Bob Alice", "Server: [BetterAdmin] PvP enabled.");
        assertFalse(printed.contains("canceled: attack Zombie Alice"));
        assertEquals(1, printed.stream().filter(line -> line.startsWith("canceled:")).count());
        // Alice lost 2 health in all from the two hits that were not canceled.
        assertTrue(info(printed, "Alice").contains("health 18.0/20.0"));
        // PvP ends enabled, and the file holds true after the disable and enable round trip, so
        // each toggle is saved.
        assertEquals("true", settings(game).getProperty("pvpEnabled"));
    }

    @Test
    void randomTeleportLandsInTheBoxAndRefusesMinimumAboveMaximum() throws IOException {
        List<String> printed = run(ServerConsole.newGame("randomtp"), "join Alice",
                "/randomtp Alice 10 20 70 80 -5 5", "info Alice", "/randomtp Alice 20 10 0 0 0 0");
        assertPrinted(printed, "Alice: [BetterAdmin] You were randomly teleported.",
                "Server: [BetterAdmin] Randomly teleported 1 player(s).",
                "Server: [BetterAdmin] Minimum values cannot be higher than maximum values.");
        // An info line reads "Alice at x y z in ...", so splitting on spaces puts x, y and z at
        // indexes 2, 3 and 4.
        String[] words = info(printed, "Alice").split(" ");
        double x = Double.parseDouble(words[2]);
        double y = Double.parseDouble(words[3]);
        double z = Double.parseDouble(words[4]);
        assertTrue(x >= 10 && x <= 20 && y >= 70 && y <= 80 && z >= -5 && z <= 5, info(printed, "Alice"));
    }
}

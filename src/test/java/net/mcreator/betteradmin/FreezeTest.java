/*
 * Checks freezing through the console: single players, all players, all mobs and everything. Each
 * test moves entities with a move line, then runs a tick to see whether they were put back. It
 * also checks which actions get canceled and what is saved under config/betteradmin for the next
 * run. Only the restart test runs two server processes on one game directory.
 */
package net.mcreator.betteradmin;

import static net.mcreator.betteradmin.ServerConsole.assertPrinted;
import static net.mcreator.betteradmin.ServerConsole.info;
import static net.mcreator.betteradmin.ServerConsole.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class FreezeTest {
    @Test
    void freezePlayerHoldsThemAtTheirSpotAndSavesIt() throws IOException {
        Path game = ServerConsole.newGame("freeze");
        // Alice is frozen at 2 70 3, then moved once within the overworld and once to the same
        // coordinates in the nether. After a tick, both info lines find her back at 2 70 3 in the
        // overworld.
        List<String> printed = run(game, "join Alice", "move Alice 2 70 3", "/freeze Alice true",
                "move Alice 5 64 5", "tick", "info Alice", "move Alice 2 70 3 minecraft:the_nether", "tick", "info Alice");
        assertPrinted(printed, "Server: [Freeze] Froze Alice.", "Alice: [Freeze] You have been frozen by an operator.");
        assertEquals(2, printed.stream().filter(line -> line.startsWith("Alice at 2.0 70.0 3.0 in minecraft:overworld")).count());
        // Properties writes the colon in the dimension id as \:, and the saved value starts with
        // Alice's name, then her dimension and coordinates.
        assertTrue(Files.readString(game.resolve("config/betteradmin/frozen_players.properties"))
                .contains("=Alice;minecraft\\:overworld;2.0;70.0;3.0;0.0;0.0;true"));
    }

    @Test
    void freezePlayersFreezesAndUnfreezesEveryone() throws IOException {
        // While the group freeze is on, Bob's move is undone and he stays at the 0 64 0 join spot.
        // After the freeze is lifted, the same move sticks.
        List<String> printed = run(ServerConsole.newGame("players"), "join Alice", "join Bob", "/freeze players true",
                "move Bob 3 64 3", "tick", "info Bob", "/freeze players false", "move Bob 3 64 3", "tick", "info Bob");
        assertPrinted(printed, "Alice: [Freeze] All players have been frozen by an operator.",
                "Bob: [Freeze] All players have been frozen by an operator.", "Server: [Freeze] Froze all players.",
                "Bob at 0.0 64.0 0.0 in minecraft:overworld, health 20.0/20.0, fire ticks 0, movement speed 0.1, food 20, saturation 5.0, mayfly false, flying false, walking speed 0.1, flying speed 0.05",
                "Alice: [Freeze] All players have been unfrozen.", "Bob: [Freeze] All players have been unfrozen.",
                "Server: [Freeze] Unfroze all players.");
        assertTrue(info(printed, "Bob").startsWith("Bob at 3.0 64.0 3.0 "));
    }

    @Test
    void freezeMobsTurnsTheirAiOffAndHoldsThem() throws IOException {
        // The Cow is unloaded before the unfreeze, so only 2 of the 3 frozen mobs are counted when
        // unfreezing, yet after load the Cow reports noAi false. Statue had no AI before the
        // freeze and still has none afterwards.
        List<String> printed = run(ServerConsole.newGame("mobs"), "join Alice", "spawn Zombie", "spawn Cow",
                "spawn Statue noai", "/freeze mobs true", "move Zombie 4 64 4", "tick", "info Zombie", "attack Zombie Alice",
                "unload Cow", "/freeze mobs false", "load", "move Zombie 4 64 4", "tick", "info Zombie",
                "attack Zombie Alice", "info Cow", "info Statue");
        assertTrue(info(printed, "Cow").endsWith("noAi false") && info(printed, "Statue").endsWith("noAi true"));
        assertPrinted(printed, "Server: [Freeze] Froze 3 mobs.",
                "Zombie at 0.0 64.0 0.0 in minecraft:overworld, health 20.0/20.0, fire ticks 0, movement speed 0.1, noAi true",
                "canceled: attack Zombie Alice", "Server: [Freeze] Unfroze 2 mobs.",
                "Zombie at 4.0 64.0 4.0 in minecraft:overworld, health 20.0/20.0, fire ticks 0, movement speed 0.1, noAi false");
        // Only the frozen Zombie's attack is canceled; its attack after the unfreeze goes through.
        assertEquals(1, printed.stream().filter(line -> line.startsWith("canceled:")).count());
    }

    @Test
    void freezeEverythingCountsPlayersAndMobs() throws IOException {
        // One player and two mobs give the counts in both summary lines.
        List<String> printed = run(ServerConsole.newGame("everything"), "join Alice", "spawn Cow", "spawn Pig",
                "/freeze everything true", "info Pig", "/freeze everything false");
        assertPrinted(printed, "Alice: [Freeze] Everything has been frozen by an operator.",
                "Server: [Freeze] Froze everything. Players: 1, mobs: 2.",
                "Alice: [Freeze] Everything has been unfrozen.", "Server: [Freeze] Unfroze everything. Players: 1, mobs: 2.");
        assertTrue(printed.stream().anyMatch(line -> line.startsWith("Pig at ") && line.endsWith("noAi true")));
    }

    @Test
    void freezeListShowsNothingThenTheGroupsPlayersAndMobs() throws IOException {
        List<String> printed = run(ServerConsole.newGame("list"), "/freeze list", "join Alice", "spawn Cow",
                "/freeze Alice true", "/freeze mobs true", "/freeze list");
        // The last seven lines must appear in this order. The count message uses the singular
        // "mob" for one, and the list reports the group flags, the named frozen players and a
        // count of tracked mobs.
        assertEquals(List.of("Server: [Freeze] Nothing is currently frozen.", "Server: [Freeze] Froze Alice.",
                "Alice: [Freeze] You have been frozen by an operator.", "Server: [Freeze] Froze 1 mob.",
                "Server: [Freeze] Freeze all players: false. Freeze all mobs: true.",
                "Server: [Freeze] Frozen players: Alice", "Server: [Freeze] Frozen mobs tracked: 1."),
                printed.subList(printed.size() - 7, printed.size()));
    }

    @Test
    void aFrozenPlayerCannotBreakClickUseOrAttack() throws IOException {
        // Six of Alice's actions are canceled while she is frozen. Bob does the same actions
        // unfrozen, and the total of 6 shows none of his were canceled.
        List<String> printed = run(ServerConsole.newGame("enforce"), "join Alice", "join Bob", "/freeze Alice true",
                "break Alice", "click Alice left", "click Alice right", "click Alice item", "click Alice entity",
                "attack Alice Bob", "break Bob", "click Bob left", "click Bob item", "attack Bob Alice");
        assertPrinted(printed, "Alice: [Freeze] You cannot break blocks while frozen.", "canceled: break Alice",
                "canceled: click Alice left", "canceled: click Alice right", "canceled: click Alice item",
                "canceled: click Alice entity", "canceled: attack Alice Bob");
        assertEquals(6, printed.stream().filter(line -> line.startsWith("canceled:")).count());
    }

    @Test
    void frozenPlayersAndGroupsSurviveARestart() throws IOException {
        Path game = ServerConsole.newGame("restart");
        // The first run freezes Alice at 7 64 7, turns on both group freezes, then stops.
        run(game, "join Alice", "move Alice 7 64 7", "/freeze Alice true", "/freeze players true", "/freeze mobs true");
        // The second run uses the same directory. After a tick, Alice has been pulled back to 7 64
        // 7, while Bob and the new Cow are held where they appeared, with the Cow's AI off.
        List<String> printed = run(game, "join Alice", "join Bob", "spawn Cow", "tick",
                "move Bob 5 64 5", "move Cow 5 64 5", "tick", "info Alice", "info Bob", "info Cow", "/freeze list");
        assertTrue(info(printed, "Alice").startsWith("Alice at 7.0 64.0 7.0 "));
        assertTrue(info(printed, "Bob").startsWith("Bob at 0.0 64.0 0.0 "));
        assertTrue(info(printed, "Cow").startsWith("Cow at 0.0 64.0 0.0 ") && info(printed, "Cow").endsWith("noAi true"));
        assertPrinted(printed, "Server: [Freeze] Freeze all players: true. Freeze all mobs: true.");
    }
}

/*
 * Exercises /tpa and its companion commands through the console, timing warmups, cooldowns and
 * combat tags in ticks. Twenty ticks make a second, so a 10s warmup takes 200 ticks and a 30s
 * combat timer 600. Tests check the printed lines and, in one case, the saved settings file.
 * Several first run /tpasetcooldown 0 so that one player can send request after request.
 */
package net.mcreator.betteradmin;

import static net.mcreator.betteradmin.ServerConsole.assertPrinted;
import static net.mcreator.betteradmin.ServerConsole.info;
import static net.mcreator.betteradmin.ServerConsole.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class TpaTest {
    @Test
    void tpaSendsARequestAndRefusesConsoleSelfWarmupPendingAndCooldown() throws IOException {
        // Alice's second /tpa fails while her request to Bob is pending, and her third fails
        // during the warmup Bob started by accepting. After tick 200 the warmup is over, and the
        // 30s cooldown shows 20s left, since it has already run for those 10s.
        List<String> printed = run(ServerConsole.newGame("tpa"), "join Alice", "join Bob", "join Carol",
                "/tpa Bob", "Alice /tpa Alice", "Alice /tpa Bob", "Alice /tpa Carol",
                "Bob /tpaccept", "Alice /tpa Carol", "tick 200", "Alice /tpa Carol");
        assertPrinted(printed, "Server: [BetterAdmin] Only players can use /tpa.",
                "Alice: [BetterAdmin] You cannot send a /tpa request to yourself.",
                "Alice: [BetterAdmin] Sent a teleport request to Bob.",
                "Bob: [BetterAdmin] Alice wants to teleport to you. Use /tpaccept, /tpaccept Alice, /tpadecline, or /tpadecline Alice.",
                "Alice: [BetterAdmin] You already have a pending /tpa request.",
                "Alice: [BetterAdmin] You are already in a teleport warmup.",
                "Alice: [BetterAdmin] You must wait 20s before using /tpa again.");
    }

    @Test
    void tpacceptCountsDownTheWarmupThenTeleportsTheSender() throws IOException {
        // Bob stands at 100 70 -20. After 199 ticks Alice is still at 0 64 0, and the single extra
        // tick completes the 200-tick warmup and moves her.
        List<String> printed = run(ServerConsole.newGame("tpaccept"), "join Alice", "join Bob", "move Bob 100 70 -20",
                "Alice /tpa Bob", "Bob /tpaccept Alice", "tick 199", "info Alice", "tick", "info Alice");
        assertPrinted(printed, "Bob: [BetterAdmin] Accepted Alice's teleport request.",
                "Alice: [BetterAdmin] Bob accepted your teleport request.",
                "Alice: [BetterAdmin] Stand still for 10s to teleport.",
                "Alice: [BetterAdmin] Teleporting in 9... Stand still.", "Alice: [BetterAdmin] Teleporting in 1... Stand still.",
                "Alice: [BetterAdmin] Teleported to Bob.", "Bob: [BetterAdmin] Alice teleported to you.");
        // There is one countdown line per remaining whole second, 9 down to 1, making nine; the 10
        // appears only in the Stand still message.
        assertEquals(9, printed.stream().filter(line -> line.startsWith("Alice: [BetterAdmin] Teleporting in")).count());
        assertTrue(printed.stream().anyMatch(line -> line.startsWith("Alice at 0.0 64.0 0.0 in minecraft:overworld")));
        assertTrue(info(printed, "Alice").startsWith("Alice at 100.0 70.0 -20.0 in minecraft:overworld"));
    }

    @Test
    void warmupIsCanceledByMovingChangingDimensionTargetLeavingAndCombat() throws IOException {
        // With the cooldown at 0, Alice can send a fresh request after each cancellation. Each
        // round cancels the warmup a different way: a one-block move, moving to the same spot in
        // the nether, Bob leaving, and Carol hitting her.
        List<String> printed = run(ServerConsole.newGame("warmup"), "join Alice", "join Bob", "join Carol",
                "move Bob 100 70 -20", "/tpasetcooldown 0",
                "Alice /tpa Bob", "Bob /tpaccept", "move Alice 1 64 0", "tick",
                "Alice /tpa Bob", "Bob /tpaccept", "move Alice 1 64 0 minecraft:the_nether", "tick",
                "Alice /tpa Bob", "Bob /tpaccept", "leave Bob", "join Bob",
                "Alice /tpa Bob", "Bob /tpaccept", "attack Carol Alice", "tick 200");
        assertPrinted(printed, "Alice: [BetterAdmin] /tpa canceled because you moved.",
                "Alice: [BetterAdmin] /tpa canceled because you changed dimension.",
                "Alice: [BetterAdmin] /tpa canceled because the target is no longer online.",
                "Alice: [BetterAdmin] /tpa canceled because you entered combat.");
        // The closing 200 ticks would have ended the last warmup if combat had not canceled it.
        assertFalse(printed.contains("Alice: [BetterAdmin] Teleported to Bob."));
    }

    @Test
    void tpadeclineRemovesTheNamedOrLatestRequestAndTellsTheSender() throws IOException {
        // Alice and Carol both send requests. Naming Alice declines hers, the bare /tpadecline
        // then takes Carol's as the latest one left, and the /tpaccept after that finds nothing.
        List<String> printed = run(ServerConsole.newGame("decline"), "join Alice", "join Bob", "join Carol",
                "Alice /tpa Bob", "Carol /tpa Bob", "Bob /tpadecline Alice", "Bob /tpadecline", "Bob /tpaccept");
        assertPrinted(printed, "Bob: [BetterAdmin] Declined the teleport request from Alice.",
                "Alice: [BetterAdmin] Bob declined your teleport request.",
                "Bob: [BetterAdmin] Declined the teleport request from Carol.",
                "Carol: [BetterAdmin] Bob declined your teleport request.",
                "Bob: [BetterAdmin] You do not have a pending /tpa request.");
    }

    @Test
    void tparesetcooldownLetsASecondTpaThrough() throws IOException {
        // Alice is an op and resets her own cooldown. Carol is not, so the console resets hers,
        // and her own /tparesetcooldown is an unknown command.
        List<String> printed = run(ServerConsole.newGame("reset"), "join Alice", "join Bob", "join Carol", "op Alice",
                "Alice /tpa Bob", "Bob /tpadecline", "Alice /tparesetcooldown", "Alice /tpa Bob", "Bob /tpadecline",
                "Carol /tpa Bob", "Bob /tpadecline", "/tparesetcooldown Carol", "Carol /tpa Bob", "Carol /tparesetcooldown");
        assertPrinted(printed, "Alice: [BetterAdmin] Your /tpa cooldown has been reset.",
                "Server: [BetterAdmin] Reset /tpa cooldown for Carol.", "Carol: Unknown or incomplete command");
        assertEquals(2, printed.stream().filter("Alice: [BetterAdmin] Sent a teleport request to Bob."::equals).count());
        assertEquals(2, printed.stream().filter("Carol: [BetterAdmin] Sent a teleport request to Bob."::equals).count());
        // With no "You must wait" line anywhere, each second request got through after its reset.
        assertFalse(printed.stream().anyMatch(line -> line.contains("You must wait")));
    }

    @Test
    void settingCommandsSaveTheSettingsAndAZeroWarmupTeleportsAtOnce() throws IOException {
        Path game = ServerConsole.newGame("settings");
        // A 0s warmup teleports on accept without any tick. 3601 is one over the 3600 cap, so the
        // combat timer stays at 5.
        List<String> printed = run(game, "/tpasetwarmup 0", "/tpasetcooldown 60", "/tpasetcombattimer 5",
                "/tpasetcombattimer 3601", "/betteradmin status",
                "join Alice", "join Bob", "move Bob 5 64 5", "Alice /tpa Bob", "Bob /tpaccept", "info Alice");
        assertPrinted(printed, "Server: [BetterAdmin] Set /tpa warmup to 0s.", "Server: [BetterAdmin] Set /tpa cooldown to 60s.",
                "Server: [BetterAdmin] Set /tpa combat timer to 5s.", "Server: Integer must not be more than 3600, found 3601",
                "Server: [BetterAdmin] PvP: enabled. TPA warmup: 0s. TPA cooldown: 60s. Combat timer: 5s.",
                "Alice: [BetterAdmin] Teleported to Bob.");
        assertTrue(info(printed, "Alice").startsWith("Alice at 5.0 64.0 5.0 "));
        // The cooldown is read back from the settings file, so /tpasetcooldown saves it.
        assertEquals("60", AdminCommandsTest.settings(game).getProperty("tpaCooldownSeconds"));
    }

    @Test
    void combatTagsVictimAndAttackerForTheCombatTimer() throws IOException {
        // Alice hits Bob, tagging both of them, and Bob's /tpaccept of Carol's request is refused
        // as well. After 599 ticks one tick of the 600 remains, shown rounded up as Wait 1s, and
        // the next tick frees Bob.
        List<String> printed = run(ServerConsole.newGame("combat"), "join Alice", "join Bob", "join Carol",
                "attack Alice Bob", "Bob /tpa Carol", "Alice /tpa Carol", "Carol /tpa Bob", "Bob /tpaccept",
                "tick 599", "Bob /tpa Alice", "tick", "Bob /tpa Alice");
        assertPrinted(printed, "Bob: [BetterAdmin] You cannot use /tpa while in combat. Wait 30s.",
                "Alice: [BetterAdmin] You cannot use /tpa while in combat. Wait 30s.",
                "Bob: [BetterAdmin] You cannot use /tpaccept while in combat.",
                "Bob: [BetterAdmin] You cannot use /tpa while in combat. Wait 1s.",
                "Bob: [BetterAdmin] Sent a teleport request to Alice.");

        // newGame makes a new temporary directory even for a reused name. Its settings file holds
        // only tpaTagAttackerInCombat=false, so the attacker Alice may send a /tpa straight away.
        Path game = ServerConsole.newGame("combat");
        Files.createDirectories(game.resolve("config/betteradmin"));
        Files.writeString(game.resolve("config/betteradmin/settings.properties"), "tpaTagAttackerInCombat=false\n");
        printed = run(game, "join Alice", "join Bob", "attack Alice Bob", "Alice /tpa Bob");
        assertPrinted(printed, "Alice: [BetterAdmin] Sent a teleport request to Bob.");
    }

    @Test
    void deathAndLogoutCancelRequestsAndWarmupsTellingTheOtherSide() throws IOException {
        // Alice first dies with a request pending, leaving Bob nothing to accept. She then dies
        // during an accepted warmup, so tick 200 does not teleport her. Finally each side in turn
        // goes offline with a request pending, and the other is told.
        List<String> printed = run(ServerConsole.newGame("death"), "join Alice", "join Bob", "/tpasetcooldown 0",
                "Alice /tpa Bob", "kill Alice", "Bob /tpaccept",
                "Alice /tpa Bob", "Bob /tpaccept", "kill Alice", "tick 200",
                "Alice /tpa Bob", "leave Bob", "join Bob", "Alice /tpa Bob", "leave Alice");
        assertPrinted(printed, "Alice: [BetterAdmin] Your /tpa request was canceled because you died.",
                "Bob: [BetterAdmin] Alice's /tpa request was canceled because they died.",
                "Bob: [BetterAdmin] You do not have a pending /tpa request.",
                "Alice: [BetterAdmin] Bob went offline. Your /tpa request was canceled.",
                "Bob: [BetterAdmin] Alice's /tpa request was canceled because they went offline.");
        assertFalse(printed.contains("Alice: [BetterAdmin] Teleported to Bob."));
    }
}

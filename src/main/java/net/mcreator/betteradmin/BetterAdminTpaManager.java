/*
 * Runs server-side player teleport requests. A sender asks a target with /tpa, and the target
 * accepts or declines. Acceptance either teleports the sender at once or starts a warmup, during
 * which the sender must stand still. A per-sender cooldown and a player-versus-player combat tag
 * can block or cancel the process. All state sits in static maps keyed by player UUID, with time
 * measured as game ticks of the player's current level. The per-player tick handler counts warmups
 * down. Death and logout handlers remove the player's entries and notify the other players
 * involved.
 */
package net.mcreator.betteradmin;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Every handler is static and is found through this annotation on the game event bus, so the class
 * is never instantiated.
 */
@EventBusSubscriber(modid = "betteradmin", bus = EventBusSubscriber.Bus.GAME)
public final class BetterAdminTpaManager {
	/**
	 * This value is a squared distance, so the sender may drift at most 0.1 blocks from the warmup
	 * start point. Comparing squares avoids a square root on every tick.
	 */
	private static final double MOVE_TOLERANCE_SQR = 0.01D;
	/**
	 * Maps a target to its incoming requests, keyed by sender, so one target can hold several
	 * requests at once. An inner map is dropped once it becomes empty, so lookups treat null and
	 * empty alike.
	 */
	private static final Map<UUID, Map<UUID, TpaRequest>> REQUESTS_BY_TARGET = new HashMap<>();
	/**
	 * Reverse index from sender to target, used to allow one outgoing request per sender. Every
	 * add or remove here must be mirrored in REQUESTS_BY_TARGET.
	 */
	private static final Map<UUID, UUID> OUTGOING_BY_SENDER = new HashMap<>();
	/**
	 * Keyed by sender, with an entry only while that sender's warmup is running.
	 */
	private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new HashMap<>();
	/**
	 * Absolute tick at which a player's combat tag ends. Expired entries are pruned lazily by
	 * isCombatTagged, not by a timer.
	 */
	private static final Map<UUID, Long> COMBAT_END_TICKS = new HashMap<>();
	/**
	 * Absolute tick at which a sender may use /tpa again. It is set when a request is sent,
	 * whatever happens to the request afterwards.
	 */
	private static final Map<UUID, Long> COOLDOWN_END_TICKS = new HashMap<>();

	private BetterAdminTpaManager() {
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// Each command with an optional player argument has two branches. The bare form acts on
		// the newest incoming request, and the argument form acts on one named sender.
		event.getDispatcher().register(Commands.literal("tpa")
				.then(Commands.argument("player", EntityArgument.player())
						.executes(BetterAdminTpaManager::runTpa)));
		event.getDispatcher().register(Commands.literal("tpaccept")
				.executes(BetterAdminTpaManager::runTpAcceptAny)
				.then(Commands.argument("player", EntityArgument.player())
						.executes(BetterAdminTpaManager::runTpAcceptSpecific)));
		event.getDispatcher().register(Commands.literal("tpadecline")
				.executes(BetterAdminTpaManager::runTpDeclineAny)
				.then(Commands.argument("player", EntityArgument.player())
						.executes(BetterAdminTpaManager::runTpDeclineSpecific)));
		// Admin commands need permission level 2. Brigadier rejects out-of-range seconds before
		// any handler runs.
		event.getDispatcher().register(Commands.literal("tparesetcooldown")
				.requires(source -> source.hasPermission(2))
				.executes(BetterAdminTpaManager::runResetCooldownSelf)
				.then(Commands.argument("player", EntityArgument.player())
						.executes(BetterAdminTpaManager::runResetCooldownTarget)));
		event.getDispatcher().register(Commands.literal("tpasetwarmup")
				.requires(source -> source.hasPermission(2))
				.then(Commands.argument("seconds", IntegerArgumentType.integer(0, 3600))
						.executes(BetterAdminTpaManager::runSetWarmup)));
		event.getDispatcher().register(Commands.literal("tpasetcooldown")
				.requires(source -> source.hasPermission(2))
				.then(Commands.argument("seconds", IntegerArgumentType.integer(0, 86400))
						.executes(BetterAdminTpaManager::runSetCooldown)));
		event.getDispatcher().register(Commands.literal("tpasetcombattimer")
				.requires(source -> source.hasPermission(2))
				.then(Commands.argument("seconds", IntegerArgumentType.integer(0, 3600))
						.executes(BetterAdminTpaManager::runSetCombatTimer)));
	}

	@SubscribeEvent
	public static void onLivingHurt(LivingIncomingDamageEvent event) {
		// Only damage from one player to another counts. Mobs, environmental damage and
		// self-inflicted hits never tag.
		if (!(event.getEntity() instanceof ServerPlayer victim)) {
			return;
		}
		if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
			return;
		}
		if (attacker.getUUID().equals(victim.getUUID())) {
			return;
		}
		BetterAdminConfig.ensureLoaded();
		// A timer of zero or less turns combat tagging off entirely.
		if (BetterAdminConfig.tpaCombatTimerSeconds <= 0) {
			return;
		}
		// Each hit overwrites the end tick rather than taking the later one. For example, a 15 s
		// timer at tick 1000 gives 1000 + 300 = 1300.
		long endTick = getServerTicks(victim) + (BetterAdminConfig.tpaCombatTimerSeconds * 20L);
		COMBAT_END_TICKS.put(victim.getUUID(), endTick);
		// The attacker shares the victim's end tick only when this config flag is set.
		if (BetterAdminConfig.tpaTagAttackerInCombat) {
			COMBAT_END_TICKS.put(attacker.getUUID(), endTick);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer sender)) {
			return;
		}
		if (sender.level().isClientSide()) {
			return;
		}

		// The cancel checks run in a fixed order: combat, dimension, movement, target offline.
		// Only then does the countdown advance, so a cancelled warmup never sends a countdown
		// message.
		PendingTeleport pending = PENDING_TELEPORTS.get(sender.getUUID());
		if (pending == null) {
			return;
		}

		if (isCombatTagged(sender)) {
			PENDING_TELEPORTS.remove(sender.getUUID());
			sender.sendSystemMessage(BetterAdminManager.errorMessage("/tpa canceled because you entered combat."));
			return;
		}
		if (!sender.level().dimension().equals(pending.startDimension())) {
			PENDING_TELEPORTS.remove(sender.getUUID());
			sender.sendSystemMessage(BetterAdminManager.errorMessage("/tpa canceled because you changed dimension."));
			return;
		}
		double dx = sender.getX() - pending.startX();
		double dy = sender.getY() - pending.startY();
		double dz = sender.getZ() - pending.startZ();
		// For example, drifting 0.05 on both x and z gives 0.005, which passes. Moving 0.11 on one
		// axis gives 0.0121, which cancels.
		if (dx * dx + dy * dy + dz * dz > MOVE_TOLERANCE_SQR) {
			PENDING_TELEPORTS.remove(sender.getUUID());
			sender.sendSystemMessage(BetterAdminManager.errorMessage("/tpa canceled because you moved."));
			return;
		}

		ServerPlayer target = sender.getServer() != null ? sender.getServer().getPlayerList().getPlayer(pending.targetId()) : null;
		if (target == null) {
			PENDING_TELEPORTS.remove(sender.getUUID());
			sender.sendSystemMessage(BetterAdminManager.errorMessage("/tpa canceled because the target is no longer online."));
			return;
		}

		long now = getServerTicks(sender);
		long ticksLeft = pending.finishTick() - now;
		if (ticksLeft > 0L) {
			// Rounding up means a 41-tick remainder shows as 3 seconds, and the count reaches 1
			// rather than 0 before the teleport happens.
			int secondsLeft = (int) Math.ceil(ticksLeft / 20.0D);
			// lastCountdownSecond starts at the configured warmup, so each second is announced
			// once, on the tick it first drops. With a 5 s warmup the first message is "4",
			// because the accept message already stated 5.
			if (secondsLeft < pending.lastCountdownSecond()) {
				// The record is immutable, so the map entry is replaced with an updated copy.
				PENDING_TELEPORTS.put(sender.getUUID(), pending.withLastCountdownSecond(secondsLeft));
				sender.sendSystemMessage(BetterAdminManager.infoMessage("Teleporting in " + secondsLeft + "... Stand still."));
			}
			return;
		}

		// The entry is removed before teleporting, so a later tick cannot fire the same teleport
		// again.
		PENDING_TELEPORTS.remove(sender.getUUID());
		// An empty relative-movement set makes the coordinates and rotation absolute. The sender
		// lands exactly at the target's position, facing, and level.
		sender.teleportTo(target.serverLevel(), target.getX(), target.getY(), target.getZ(), Collections.emptySet(), target.getYRot(), target.getXRot());
		sender.sendSystemMessage(BetterAdminManager.successMessage("Teleported to " + target.getGameProfile().getName() + "."));
		target.sendSystemMessage(BetterAdminManager.infoMessage(sender.getGameProfile().getName() + " teleported to you."));
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		UUID playerId = player.getUUID();
		// A death cancels the player's own warmup and outgoing request. Incoming requests to the
		// dead player stay in place.
		PENDING_TELEPORTS.remove(playerId);
		// The check must come before cancelOutgoingRequest, because that call removes the entry
		// being tested.
		if (OUTGOING_BY_SENDER.containsKey(playerId)) {
			player.sendSystemMessage(BetterAdminManager.infoMessage("Your /tpa request was canceled because you died."));
		}
		cancelOutgoingRequest(player, playerId, player.getGameProfile().getName() + "'s /tpa request was canceled because they died.");
	}

	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		UUID playerId = player.getUUID();
		// A logout clears incoming requests, the outgoing request, the player's own warmup, other
		// players' warmups that head to this player, and the combat tag. The cooldown is left
		// intact, so relogging does not reset it.
		cancelIncomingRequests(player, playerId, player.getGameProfile().getName() + " went offline. Your /tpa request was canceled.");
		cancelOutgoingRequest(player, playerId, player.getGameProfile().getName() + "'s /tpa request was canceled because they went offline.");
		PENDING_TELEPORTS.remove(playerId);
		cancelPendingTeleportsTargeting(player, playerId);
		COMBAT_END_TICKS.remove(playerId);
	}

	private static int runTpa(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		BetterAdminConfig.ensureLoaded();
		if (!(context.getSource().getEntity() instanceof ServerPlayer sender)) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("Only players can use /tpa."));
			return 0;
		}
		// The combat check runs before the target argument is resolved, so a tagged player gets
		// the combat message even when the named player is invalid.
		if (isCombatTagged(sender)) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("You cannot use /tpa while in combat. Wait " + getCombatSecondsLeft(sender) + "s."));
			return 0;
		}

		ServerPlayer target = EntityArgument.getPlayer(context, "player");
		if (sender.getUUID().equals(target.getUUID())) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("You cannot send a /tpa request to yourself."));
			return 0;
		}
		if (PENDING_TELEPORTS.containsKey(sender.getUUID())) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("You are already in a teleport warmup."));
			return 0;
		}
		if (OUTGOING_BY_SENDER.containsKey(sender.getUUID())) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("You already have a pending /tpa request."));
			return 0;
		}

		long now = getServerTicks(sender);
		long cooldownEnd = COOLDOWN_END_TICKS.getOrDefault(sender.getUUID(), 0L);
		if (cooldownEnd > now) {
			// Ceiling division from ticks to seconds: 21 ticks remaining gives (21 + 19) / 20 = 2
			// s.
			long secondsLeft = ((cooldownEnd - now) + 19L) / 20L;
			context.getSource().sendFailure(BetterAdminManager.errorMessage("You must wait " + secondsLeft + "s before using /tpa again."));
			return 0;
		}

		// Requests carry no expiry. createdTick is used only to choose the newest request for the
		// bare accept and decline forms.
		TpaRequest request = new TpaRequest(sender.getUUID(), target.getUUID(), sender.getGameProfile().getName(), now);
		REQUESTS_BY_TARGET.computeIfAbsent(target.getUUID(), ignored -> new HashMap<>()).put(sender.getUUID(), request);
		OUTGOING_BY_SENDER.put(sender.getUUID(), target.getUUID());
		// The cooldown begins when the request is sent, so declined or cancelled requests still
		// count. Negative config values are clamped to zero. For example, 30 s at tick 500 ends at
		// tick 1100.
		COOLDOWN_END_TICKS.put(sender.getUUID(), now + Math.max(0, BetterAdminConfig.tpaCooldownSeconds) * 20L);

		context.getSource().sendSuccess(() -> BetterAdminManager.successMessage("Sent a teleport request to " + target.getGameProfile().getName() + "."), false);
		target.sendSystemMessage(BetterAdminManager.infoMessage(sender.getGameProfile().getName() + " wants to teleport to you. Use /tpaccept, /tpaccept " + sender.getGameProfile().getName() + ", /tpadecline, or /tpadecline " + sender.getGameProfile().getName() + "."));
		return 1;
	}

	private static int runTpAcceptAny(CommandContext<CommandSourceStack> context) {
		if (!(context.getSource().getEntity() instanceof ServerPlayer target)) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("Only players can use /tpaccept."));
			return 0;
		}
		TpaRequest request = getLatestIncomingRequest(target.getUUID());
		if (request == null) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("You do not have a pending /tpa request."));
			return 0;
		}
		return acceptRequest(context, target, request);
	}

	private static int runTpAcceptSpecific(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		if (!(context.getSource().getEntity() instanceof ServerPlayer target)) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("Only players can use /tpaccept <player>."));
			return 0;
		}
		// EntityArgument resolves only online players, so a named sender must be online to be
		// matched.
		ServerPlayer sender = EntityArgument.getPlayer(context, "player");
		TpaRequest request = getIncomingRequest(target.getUUID(), sender.getUUID());
		if (request == null) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("You do not have a pending /tpa request from " + sender.getGameProfile().getName() + "."));
			return 0;
		}
		return acceptRequest(context, target, request);
	}

	private static int acceptRequest(CommandContext<CommandSourceStack> context, ServerPlayer target, TpaRequest request) {
		BetterAdminConfig.ensureLoaded();
		// If the accepting target is in combat, the request stays stored and can be accepted
		// later.
		if (isCombatTagged(target)) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("You cannot use /tpaccept while in combat."));
			return 0;
		}

		ServerPlayer sender = target.getServer() != null ? target.getServer().getPlayerList().getPlayer(request.senderId()) : null;
		if (sender == null) {
			// A request from an offline sender cannot be fulfilled, so it is discarded here.
			removeRequest(request);
			context.getSource().sendFailure(BetterAdminManager.errorMessage("The requesting player is no longer online."));
			return 0;
		}
		// A tagged sender also leaves the request in place; only a successful accept goes on to
		// consume it.
		if (isCombatTagged(sender)) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage(sender.getGameProfile().getName() + " is currently in combat."));
			sender.sendSystemMessage(BetterAdminManager.errorMessage("Your /tpa request could not be accepted because you are in combat."));
			return 0;
		}

		// Removing the request also clears OUTGOING_BY_SENDER. The pending-warmup check in runTpa
		// still keeps the sender from starting another request during the warmup.
		removeRequest(request);

		long warmupTicks = Math.max(0, BetterAdminConfig.tpaWarmupSeconds) * 20L;
		if (warmupTicks <= 0L) {
			sender.teleportTo(target.serverLevel(), target.getX(), target.getY(), target.getZ(), Collections.emptySet(), target.getYRot(), target.getXRot());
			context.getSource().sendSuccess(() -> BetterAdminManager.successMessage("Accepted " + sender.getGameProfile().getName() + "'s teleport request."), false);
			sender.sendSystemMessage(BetterAdminManager.successMessage("Teleported to " + target.getGameProfile().getName() + "."));
			return 1;
		}

		// The sender's current position and dimension are snapshotted as the stand-still
		// reference. The finish tick is an absolute tick, so later config changes do not alter a
		// running warmup.
		PENDING_TELEPORTS.put(sender.getUUID(), new PendingTeleport(
				sender.getUUID(),
				target.getUUID(),
				sender.getX(),
				sender.getY(),
				sender.getZ(),
				sender.level().dimension(),
				getServerTicks(target) + warmupTicks,
				BetterAdminConfig.tpaWarmupSeconds));

		context.getSource().sendSuccess(() -> BetterAdminManager.successMessage("Accepted " + sender.getGameProfile().getName() + "'s teleport request."), false);
		sender.sendSystemMessage(BetterAdminManager.successMessage(target.getGameProfile().getName() + " accepted your teleport request."));
		sender.sendSystemMessage(BetterAdminManager.infoMessage("Stand still for " + BetterAdminConfig.tpaWarmupSeconds + "s to teleport."));
		target.sendSystemMessage(BetterAdminManager.infoMessage(sender.getGameProfile().getName() + " is now teleporting to you."));
		return 1;
	}

	private static int runTpDeclineAny(CommandContext<CommandSourceStack> context) {
		if (!(context.getSource().getEntity() instanceof ServerPlayer target)) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("Only players can use /tpadecline."));
			return 0;
		}
		TpaRequest request = getLatestIncomingRequest(target.getUUID());
		if (request == null) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("You do not have a pending /tpa request."));
			return 0;
		}
		return declineRequest(context, target, request);
	}

	private static int runTpDeclineSpecific(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		if (!(context.getSource().getEntity() instanceof ServerPlayer target)) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("Only players can use /tpadecline <player>."));
			return 0;
		}
		ServerPlayer sender = EntityArgument.getPlayer(context, "player");
		TpaRequest request = getIncomingRequest(target.getUUID(), sender.getUUID());
		if (request == null) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("You do not have a pending /tpa request from " + sender.getGameProfile().getName() + "."));
			return 0;
		}
		return declineRequest(context, target, request);
	}

	private static int declineRequest(CommandContext<CommandSourceStack> context, ServerPlayer target, TpaRequest request) {
		// The stored senderName is used for the reply, so declining works and reads correctly even
		// when the sender is offline.
		removeRequest(request);
		context.getSource().sendSuccess(() -> BetterAdminManager.infoMessage("Declined the teleport request from " + request.senderName() + "."), false);
		ServerPlayer sender = target.getServer() != null ? target.getServer().getPlayerList().getPlayer(request.senderId()) : null;
		if (sender != null) {
			sender.sendSystemMessage(BetterAdminManager.errorMessage(target.getGameProfile().getName() + " declined your teleport request."));
		}
		return 1;
	}

	private static int runResetCooldownSelf(CommandContext<CommandSourceStack> context) {
		if (!(context.getSource().getEntity() instanceof ServerPlayer player)) {
			context.getSource().sendFailure(BetterAdminManager.errorMessage("Only players can use /tparesetcooldown without a target."));
			return 0;
		}
		COOLDOWN_END_TICKS.remove(player.getUUID());
		context.getSource().sendSuccess(() -> BetterAdminManager.successMessage("Your /tpa cooldown has been reset."), true);
		return 1;
	}

	private static int runResetCooldownTarget(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		// There is no player check on the caller, so the console or a command block can reset
		// anyone's cooldown. Passing true broadcasts the result to other operators.
		ServerPlayer target = EntityArgument.getPlayer(context, "player");
		COOLDOWN_END_TICKS.remove(target.getUUID());
		context.getSource().sendSuccess(() -> BetterAdminManager.successMessage("Reset /tpa cooldown for " + target.getGameProfile().getName() + "."), true);
		return 1;
	}

	private static int runSetWarmup(CommandContext<CommandSourceStack> context) {
		BetterAdminConfig.ensureLoaded();
		// The static field is written first and then persisted by save(). Only later accepts read
		// the new value; running warmups keep their finish tick.
		BetterAdminConfig.tpaWarmupSeconds = IntegerArgumentType.getInteger(context, "seconds");
		BetterAdminConfig.save();
		context.getSource().sendSuccess(() -> BetterAdminManager.successMessage("Set /tpa warmup to " + BetterAdminConfig.tpaWarmupSeconds + "s."), true);
		return 1;
	}

	private static int runSetCooldown(CommandContext<CommandSourceStack> context) {
		BetterAdminConfig.ensureLoaded();
		// The new cooldown applies only to later /tpa calls. Existing end ticks in
		// COOLDOWN_END_TICKS are not recomputed.
		BetterAdminConfig.tpaCooldownSeconds = IntegerArgumentType.getInteger(context, "seconds");
		BetterAdminConfig.save();
		context.getSource().sendSuccess(() -> BetterAdminManager.successMessage("Set /tpa cooldown to " + BetterAdminConfig.tpaCooldownSeconds + "s."), true);
		return 1;
	}

	private static int runSetCombatTimer(CommandContext<CommandSourceStack> context) {
		BetterAdminConfig.ensureLoaded();
		// Setting zero immediately disables the combat checks, because isCombatTagged tests the
		// timer before looking at stored end ticks.
		BetterAdminConfig.tpaCombatTimerSeconds = IntegerArgumentType.getInteger(context, "seconds");
		BetterAdminConfig.save();
		context.getSource().sendSuccess(() -> BetterAdminManager.successMessage("Set /tpa combat timer to " + BetterAdminConfig.tpaCombatTimerSeconds + "s."), true);
		return 1;
	}

	/**
	 * Returns the incoming request with the highest createdTick, or null when there are none.
	 */
	private static TpaRequest getLatestIncomingRequest(UUID targetId) {
		Map<UUID, TpaRequest> incoming = REQUESTS_BY_TARGET.get(targetId);
		if (incoming == null || incoming.isEmpty()) {
			return null;
		}
		TpaRequest latest = null;
		for (TpaRequest request : incoming.values()) {
			// A strict comparison keeps the first one seen on a tie. HashMap order is unspecified,
			// so two requests sent in the same tick may resolve to either.
			if (latest == null || request.createdTick() > latest.createdTick()) {
				latest = request;
			}
		}
		return latest;
	}

	private static TpaRequest getIncomingRequest(UUID targetId, UUID senderId) {
		Map<UUID, TpaRequest> incoming = REQUESTS_BY_TARGET.get(targetId);
		return incoming == null ? null : incoming.get(senderId);
	}

	/**
	 * Removes the request from both indexes, keeping them in step. The target's inner map is
	 * dropped once it is empty.
	 */
	private static void removeRequest(TpaRequest request) {
		Map<UUID, TpaRequest> incoming = REQUESTS_BY_TARGET.get(request.targetId());
		if (incoming != null) {
			incoming.remove(request.senderId());
			if (incoming.isEmpty()) {
				REQUESTS_BY_TARGET.remove(request.targetId());
			}
		}
		OUTGOING_BY_SENDER.remove(request.senderId());
	}

	private static void cancelIncomingRequests(ServerPlayer player, UUID playerId, String senderMessage) {
		// Detaching the whole inner map in one step means each request to this player is handled
		// exactly once. Each sender's outgoing link is cleared so they can send again.
		Map<UUID, TpaRequest> incoming = REQUESTS_BY_TARGET.remove(playerId);
		if (incoming == null) {
			return;
		}
		for (TpaRequest request : incoming.values()) {
			OUTGOING_BY_SENDER.remove(request.senderId());
			ServerPlayer sender = player.getServer() != null ? player.getServer().getPlayerList().getPlayer(request.senderId()) : null;
			if (sender != null) {
				sender.sendSystemMessage(BetterAdminManager.infoMessage(senderMessage));
			}
		}
	}

	private static void cancelOutgoingRequest(ServerPlayer player, UUID playerId, String targetMessage) {
		// Removing the reverse index first frees the sender, even if the forward map holds no
		// matching request.
		UUID targetId = OUTGOING_BY_SENDER.remove(playerId);
		if (targetId == null) {
			return;
		}
		Map<UUID, TpaRequest> incoming = REQUESTS_BY_TARGET.get(targetId);
		if (incoming == null) {
			return;
		}
		TpaRequest request = incoming.remove(playerId);
		// An empty inner map is dropped here too, matching removeRequest.
		if (incoming.isEmpty()) {
			REQUESTS_BY_TARGET.remove(targetId);
		}
		// The target is notified only when a request was actually removed.
		if (request == null) {
			return;
		}
		ServerPlayer target = player.getServer() != null ? player.getServer().getPlayerList().getPlayer(targetId) : null;
		if (target != null) {
			target.sendSystemMessage(BetterAdminManager.infoMessage(targetMessage));
		}
	}

	private static void cancelPendingTeleportsTargeting(ServerPlayer player, UUID targetId) {
		// Entries are removed through the iterator, so the map can be changed while it is being
		// looped over.
		Iterator<Map.Entry<UUID, PendingTeleport>> iterator = PENDING_TELEPORTS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingTeleport> entry = iterator.next();
			if (entry.getValue().targetId().equals(targetId)) {
				iterator.remove();
				ServerPlayer sender = player.getServer() != null ? player.getServer().getPlayerList().getPlayer(entry.getKey()) : null;
				if (sender != null) {
					sender.sendSystemMessage(BetterAdminManager.errorMessage("/tpa canceled because the target is no longer online."));
				}
			}
		}
	}

	/**
	 * Answers whether the player is still combat-tagged. As a side effect, it deletes the player's
	 * stored entry once it has expired.
	 */
	private static boolean isCombatTagged(ServerPlayer player) {
		BetterAdminConfig.ensureLoaded();
		// A timer of zero or less reports no tag, even if old end ticks are still stored.
		if (BetterAdminConfig.tpaCombatTimerSeconds <= 0) {
			return false;
		}
		long now = getServerTicks(player);
		long endTick = COMBAT_END_TICKS.getOrDefault(player.getUUID(), 0L);
		if (endTick <= now) {
			COMBAT_END_TICKS.remove(player.getUUID());
			return false;
		}
		return true;
	}

	private static int getCombatSecondsLeft(ServerPlayer player) {
		long now = getServerTicks(player);
		long endTick = COMBAT_END_TICKS.getOrDefault(player.getUUID(), 0L);
		if (endTick <= now) {
			return 0;
		}
		// Rounds up, so a single remaining tick still reports 1 second.
		return (int) (((endTick - now) + 19L) / 20L);
	}

	private static long getServerTicks(ServerPlayer player) {
		// Every tick comparison uses the game time of the player's current level.
		return player.serverLevel().getGameTime();
	}

	private record TpaRequest(UUID senderId, UUID targetId, String senderName, long createdTick) {
	}

	/**
	 * Holds a warmup in progress: the stand-still reference point and dimension, the absolute
	 * finish tick, and the last countdown second already announced.
	 */
	private record PendingTeleport(UUID senderId, UUID targetId, double startX, double startY, double startZ, ResourceKey<Level> startDimension, long finishTick, int lastCountdownSecond) {
		/**
		 * Copies every field except the announced second, for replacing the map entry.
		 */
		public PendingTeleport withLastCountdownSecond(int second) {
			return new PendingTeleport(senderId, targetId, startX, startY, startZ, startDimension, finishTick, second);
		}
	}
}

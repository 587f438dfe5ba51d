/*
 * Registers chat commands for flight, hunger, healing, movement speed, PvP toggling and random
 * teleport, and blocks player-on-player damage while PvP is off. Every command tree requires
 * permission level 2 at its root. The handlers share a few private helpers that change player
 * state, and all chat feedback goes through the prefixed message builders at the end. PvP and
 * timing values live in static fields of BetterAdminConfig: readers call ensureLoaded first, and
 * the PvP toggle sets the field and then calls save. The damage listener reads the same flag on
 * every incoming damage event, so a toggle takes effect on the next hit.
 */
package net.mcreator.betteradmin;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "betteradmin", bus = EventBusSubscriber.Bus.GAME)
public final class BetterAdminManager {
    /**
     * One shared generator serves every randomtp call; it is created without a fixed seed.
     */
    private static final Random RANDOM = new Random();
    /**
     * Base walking speed that the speed command scales; a multiplier of 2 gives a base movement
     * speed of 0.2, and 1 restores 0.1.
     */
    private static final double DEFAULT_WALK_SPEED = 0.1D;
    /**
     * Base flying speed scaled by the same multiplier; 2 gives 0.1.
     */
    private static final float DEFAULT_FLY_SPEED = 0.05F;

    /**
     * Holds only static members, so instances are never needed.
     */
    private BetterAdminManager() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check on the root literal also guards its reload and status children.
        event.getDispatcher().register(Commands.literal("betteradmin")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("reload")
                        .executes(ctx -> {
                            // Passing true to sendSuccess lets the confirmation also reach other
                            // operators and the server log, not just the caller.
                            BetterAdminConfig.reload();
                            ctx.getSource().sendSuccess(() -> successMessage("Reloaded BetterAdmin settings."), true);
                            return 1;
                        }))
                .then(Commands.literal("status")
                        .executes(ctx -> {
                            // Loads settings if needed so the fields read below are populated; the
                            // false flag keeps this report private to the caller.
                            BetterAdminConfig.ensureLoaded();
                            ctx.getSource().sendSuccess(() -> infoMessage(
                                    "PvP: " + (BetterAdminConfig.pvpEnabled ? "enabled" : "disabled")
                                            + ". TPA warmup: " + BetterAdminConfig.tpaWarmupSeconds + "s."
                                            + " TPA cooldown: " + BetterAdminConfig.tpaCooldownSeconds + "s."
                                            + " Combat timer: " + BetterAdminConfig.tpaCombatTimerSeconds + "s."
                            ), false);
                            return 1;
                        })));

        // Two forms: /fly <enabled> acts on the caller, /fly <targets> <enabled> acts on selected
        // players.
        event.getDispatcher().register(Commands.literal("fly")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            // A console or command-block source has no player entity, so the self
                            // form reports failure and returns 0.
                            if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
                                ctx.getSource().sendFailure(errorMessage("Only players can use /fly without a target."));
                                return 0;
                            }
                            boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                            setFly(player, enabled);
                            ctx.getSource().sendSuccess(() -> successMessage("Fly " + (enabled ? "enabled" : "disabled") + " for yourself."), false);
                            return 1;
                        }))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                                    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                    // Each target is changed and told individually, and the caller
                                    // gets one summary.
                                    for (ServerPlayer target : targets) {
                                        setFly(target, enabled);
                                        target.sendSystemMessage(infoMessage("Fly was " + (enabled ? "enabled" : "disabled") + " for you."));
                                    }
                                    int amount = targets.size();
                                    ctx.getSource().sendSuccess(() -> successMessage("Fly " + (enabled ? "enabled" : "disabled") + " for " + amount + " player(s)."), true);
                                    // Returns the number of players affected, so a selector
                                    // matching 3 players yields a command result of 3.
                                    return amount;
                                }))));

        // With no arguments /feed acts on the caller; with a selector it acts on every matched
        // player.
        event.getDispatcher().register(Commands.literal("feed")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
                        ctx.getSource().sendFailure(errorMessage("Only players can use /feed without a target."));
                        return 0;
                    }
                    feed(player);
                    ctx.getSource().sendSuccess(() -> successMessage("Fed yourself."), false);
                    return 1;
                })
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ctx -> {
                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                            for (ServerPlayer target : targets) {
                                feed(target);
                                target.sendSystemMessage(infoMessage("Your hunger was restored."));
                            }
                            int amount = targets.size();
                            ctx.getSource().sendSuccess(() -> successMessage("Fed " + amount + " player(s)."), true);
                            return amount;
                        })));

        // Same shape as /feed; heal also restores food through feed.
        event.getDispatcher().register(Commands.literal("heal")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
                        ctx.getSource().sendFailure(errorMessage("Only players can use /heal without a target."));
                        return 0;
                    }
                    heal(player);
                    ctx.getSource().sendSuccess(() -> successMessage("Healed yourself."), false);
                    return 1;
                })
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ctx -> {
                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                            for (ServerPlayer target : targets) {
                                heal(target);
                                target.sendSystemMessage(infoMessage("You were healed."));
                            }
                            int amount = targets.size();
                            ctx.getSource().sendSuccess(() -> successMessage("Healed " + amount + " player(s)."), true);
                            return amount;
                        })));

        // Only the targets form exists here; there is no self-only variant.
        event.getDispatcher().register(Commands.literal("speed")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("multiplier", DoubleArgumentType.doubleArg(0.1D, 20.0D))
                                .executes(ctx -> {
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                                    double multiplier = DoubleArgumentType.getDouble(ctx, "multiplier");
                                    for (ServerPlayer target : targets) {
                                        setSpeed(target, multiplier);
                                        target.sendSystemMessage(infoMessage("Speed multiplier set to " + multiplier + "."));
                                    }
                                    int amount = targets.size();
                                    ctx.getSource().sendSuccess(() -> successMessage("Set speed multiplier to " + multiplier + " for " + amount + " player(s)."), true);
                                    return amount;
                                }))));

        // enable and disable share runPvp and persist the change; status only reads.
        event.getDispatcher().register(Commands.literal("pvp")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("enable")
                        .executes(ctx -> runPvp(ctx, true)))
                .then(Commands.literal("disable")
                        .executes(ctx -> runPvp(ctx, false)))
                .then(Commands.literal("status")
                        .executes(ctx -> {
                            BetterAdminConfig.ensureLoaded();
                            ctx.getSource().sendSuccess(() -> infoMessage("PvP is currently " + (BetterAdminConfig.pvpEnabled ? "enabled." : "disabled.")), false);
                            return 1;
                        })));

        // All six bounds are required and given in x, y, z order, each as a min then max pair.
        event.getDispatcher().register(Commands.literal("randomtp")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("xMin", DoubleArgumentType.doubleArg())
                                .then(Commands.argument("xMax", DoubleArgumentType.doubleArg())
                                        .then(Commands.argument("yMin", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("yMax", DoubleArgumentType.doubleArg())
                                                        .then(Commands.argument("zMin", DoubleArgumentType.doubleArg())
                                                                .then(Commands.argument("zMax", DoubleArgumentType.doubleArg())
                                                                        .executes(ctx -> {
                                                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                                                                            double xMin = DoubleArgumentType.getDouble(ctx, "xMin");
                                                                            double xMax = DoubleArgumentType.getDouble(ctx, "xMax");
                                                                            double yMin = DoubleArgumentType.getDouble(ctx, "yMin");
                                                                            double yMax = DoubleArgumentType.getDouble(ctx, "yMax");
                                                                            double zMin = DoubleArgumentType.getDouble(ctx, "zMin");
                                                                            double zMax = DoubleArgumentType.getDouble(ctx, "zMax");
                                                                            // Validating all three ranges before the loop means
                                                                            // no player is moved when any pair is inverted.
                                                                            if (xMin > xMax || yMin > yMax || zMin > zMax) {
                                                                                ctx.getSource().sendFailure(errorMessage("Minimum values cannot be higher than maximum values."));
                                                                                return 0;
                                                                            }
                                                                            // Coordinates are drawn per target, so players
                                                                            // matched by one selector land at different points.
                                                                            for (ServerPlayer target : targets) {
                                                                                double x = randomBetween(xMin, xMax);
                                                                                double y = randomBetween(yMin, yMax);
                                                                                double z = randomBetween(zMin, zMax);
                                                                                // An empty relative-flag set makes x, y, z absolute;
                                                                                // the player stays in their current level and keeps
                                                                                // their facing.
                                                                                target.teleportTo(target.serverLevel(), x, y, z, Collections.emptySet(), target.getYRot(), target.getXRot());
                                                                                target.sendSystemMessage(infoMessage("You were randomly teleported."));
                                                                            }
                                                                            int amount = targets.size();
                                                                            ctx.getSource().sendSuccess(() -> successMessage("Randomly teleported " + amount + " player(s)."), true);
                                                                            return amount;
                                                                        })))))))));
    }

    /**
     * Runs for damage to any living entity, so the cheap PvP flag check comes first and returns
     * early when PvP is on.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        BetterAdminConfig.ensureLoaded();
        if (BetterAdminConfig.pvpEnabled) {
            return;
        }
        // Only player victims are protected, so players can still hurt mobs and mobs can still
        // hurt players.
        if (!(event.getEntity() instanceof ServerPlayer)) {
            return;
        }
        DamageSource source = event.getSource();
        // getEntity is the responsible entity rather than the direct one, so a player-shot arrow
        // is blocked too, while environmental damage with no entity still applies.
        if (source.getEntity() instanceof ServerPlayer) {
            event.setCanceled(true);
        }
    }

    /**
     * Sets permission to fly; when disabling, also clears the flying state so the player drops
     * instead of hovering, and onUpdateAbilities sends the new abilities to the client.
     */
    private static void setFly(ServerPlayer player, boolean enabled) {
        player.getAbilities().mayfly = enabled;
        if (!enabled) {
            player.getAbilities().flying = false;
        }
        player.onUpdateAbilities();
    }

    /**
     * Sets food to 20 (a full hunger bar) and saturation to 20.
     */
    private static void feed(ServerPlayer player) {
        FoodData foodData = player.getFoodData();
        foodData.setFoodLevel(20);
        foodData.setSaturation(20.0F);
    }

    /**
     * Restores health to the current maximum, refills hunger via feed, then puts out any fire;
     * both fire calls run so no burn ticks remain.
     */
    private static void heal(ServerPlayer player) {
        player.setHealth(player.getMaxHealth());
        feed(player);
        player.clearFire();
        player.setRemainingFireTicks(0);
    }

    /**
     * Sets both the movement-speed attribute base and the ability walk speed, then the fly speed,
     * all from the same multiplier; the attribute step is skipped if the player lacks that
     * attribute. For a multiplier of 1.5, walk becomes 0.15 and fly 0.075.
     */
    private static void setSpeed(ServerPlayer player, double multiplier) {
        AttributeInstance speedAttribute = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttribute != null) {
            speedAttribute.setBaseValue(DEFAULT_WALK_SPEED * multiplier);
        }
        player.getAbilities().setWalkingSpeed((float) (DEFAULT_WALK_SPEED * multiplier));
        player.getAbilities().setFlyingSpeed((float) (DEFAULT_FLY_SPEED * multiplier));
        // Sends the updated ability speeds to the client.
        player.onUpdateAbilities();
    }

    /**
     * Loads settings first, then sets the flag and saves it so the choice persists; the true flag
     * broadcasts the change to other operators.
     */
    private static int runPvp(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        BetterAdminConfig.ensureLoaded();
        BetterAdminConfig.pvpEnabled = enabled;
        BetterAdminConfig.save();
        ctx.getSource().sendSuccess(() -> successMessage("PvP " + (enabled ? "enabled" : "disabled") + "."), true);
        return 1;
    }

    /**
     * Equal bounds return min directly; otherwise nextDouble in [0, 1) maps into [min, max), e.g.
     * min 10, max 20 and a draw of 0.25 give 12.5.
     */
    private static double randomBetween(double min, double max) {
        if (min == max) {
            return min;
        }
        return min + (RANDOM.nextDouble() * (max - min));
    }

    /**
     * Builds the "[BetterAdmin] " tag with dark gray brackets around a bold aqua name; a new
     * component is built on each call because callers append to it.
     */
    public static MutableComponent prefix() {
        return Component.literal("[").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("BetterAdmin").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Prefix followed by green text, used for confirmations.
     */
    public static MutableComponent successMessage(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.GREEN));
    }

    /**
     * Prefix followed by yellow text, used for status reports and notices to target players.
     */
    public static MutableComponent infoMessage(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.YELLOW));
    }

    /**
     * Prefix followed by red text, used with sendFailure for rejected commands.
     */
    public static MutableComponent errorMessage(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.RED));
    }
}

/*
 * Holds players and mobs in place on the server by operator command, and keeps the player side
 * across restarts in a properties file under the config folder. The /freeze commands change shared
 * static state: two global flags, a set of individually frozen player UUIDs, and per-UUID freeze
 * locations for players and for mobs. On each server-side entity tick, a frozen entity has its
 * motion zeroed and is teleported back if it has drifted from its stored location. Event handlers
 * cancel damage, block and item interaction by frozen entities. Commands, the tick handler and the
 * frozen checks call ensureLoaded first, so saved state is read before any flag or map is
 * consulted, and changes are written back through saveFrozenPlayers.
 */
package net.mcreator.betteradmin;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "betteradmin", bus = EventBusSubscriber.Bus.GAME)
public final class BetterAdminFreezeManager {
    private static final String MODID = "betteradmin";

    /**
     * Resolves to a betteradmin subfolder of the loader's config directory; both load and save
     * create it on demand.
     */
    private static final Path CONFIG_FOLDER = FMLPaths.CONFIGDIR.get().resolve(MODID);
    /**
     * Only player state and the two global flags are stored here; mob positions never are.
     */
    private static final Path FROZEN_PLAYERS_FILE = CONFIG_FOLDER.resolve("frozen_players.properties");

    /**
     * Maps a player UUID to the position that player is held at. Entries also exist for players
     * frozen only by the global flag, so a key here does not by itself mean the player is frozen;
     * isPlayerFrozen decides that.
     */
    private static final Map<UUID, FreezeLocation> PLAYER_FREEZE_LOCATIONS = new HashMap<>();
    /**
     * UUIDs frozen by /freeze <player>. Each is saved as the eighth field of its line, and the set
     * is cleared whenever the global player freeze is switched off.
     */
    private static final Set<UUID> INDIVIDUAL_FROZEN_PLAYERS = new HashSet<>();

    /*
     * Mobs are runtime-only. Their freeze locations are not saved to disk and
     * only cover mobs that are currently loaded. A mob whose AI a freeze
     * turned off keeps FROZEN_MOB_TAG, which is saved with the mob.
     */
    private static final Map<UUID, FreezeLocation> MOB_FREEZE_LOCATIONS = new HashMap<>();
    /**
     * Marks mobs whose AI this code turned off, so unfreezing restores AI only on those and leaves
     * mobs that already had no AI untouched.
     */
    private static final String FROZEN_MOB_TAG = MODID + "_frozen";

    /**
     * While true, every online player counts as frozen, whether or not they are in
     * INDIVIDUAL_FROZEN_PLAYERS.
     */
    private static boolean freezeAllPlayers = false;
    /**
     * Mob freezing depends on this flag alone; there is no per-mob freeze command.
     */
    private static boolean freezeAllMobs = false;

    /**
     * Set once by ensureLoaded, even after a failed read, and never reset by this code, so the
     * file is read at most once per process.
     */
    private static boolean loaded = false;

    // Squared distance a frozen entity may drift before it is teleported back.
    private static final double MOVE_TOLERANCE_SQR = 0.0004D;

    /**
     * Holds only static members and is never instantiated.
     */
    private BetterAdminFreezeManager() {
    }

    /**
     * Snapshot of where an entity is held: a name for /freeze list, the dimension as a resource
     * location string, the position, and yaw and pitch. Fields appear in the same order as in the
     * semicolon-separated saved value.
     */
    private record FreezeLocation(
            String name,
            String dimension,
            double x,
            double y,
            double z,
            float yRot,
            float xRot
    ) {
    }

    /**
     * Builds the /freeze tree at permission level 2. The list, players, mobs and everything
     * subcommands each take a boolean, as does the player argument used for single-player freezes.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("freeze")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("list")
                                .executes(BetterAdminFreezeManager::runFreezeList))
                        .then(Commands.literal("players")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(BetterAdminFreezeManager::runFreezePlayers)))
                        .then(Commands.literal("mobs")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(BetterAdminFreezeManager::runFreezeMobs)))
                        .then(Commands.literal("everything")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(BetterAdminFreezeManager::runFreezeEverything)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(BetterAdminFreezeManager::runFreezePlayer)))
        );
    }

    /**
     * EntityArgument.getPlayer throws CommandSyntaxException when the selector matches no single
     * player, so the command fails before any state changes.
     */
    private static int runFreezePlayer(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        boolean enabled = BoolArgumentType.getBool(context, "enabled");

        return setIndividualPlayerFrozen(context, target, enabled);
    }

    /**
     * Turning the flag on snapshots each online player's current position and overwrites any older
     * location. Turning it off also drops individual freezes and all stored locations, so every
     * player is released.
     */
    private static int runFreezePlayers(CommandContext<CommandSourceStack> context) {
        boolean enabled = BoolArgumentType.getBool(context, "enabled");

        ensureLoaded();

        // Set before the branches so that saveFrozenPlayers below records the new flag value.
        freezeAllPlayers = enabled;

        if (enabled) {
            for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
                PLAYER_FREEZE_LOCATIONS.put(player.getUUID(), createLocation(player));

                freezePlayerNow(player);
                player.sendSystemMessage(errorMessage("All players have been frozen by an operator."));
            }

            saveFrozenPlayers();
            context.getSource().sendSuccess(() -> successMessage("Froze all players."), true);
            return 1;
        }

        // Cleared before saving so the file written holds only the two flags.
        PLAYER_FREEZE_LOCATIONS.clear();
        INDIVIDUAL_FROZEN_PLAYERS.clear();
        saveFrozenPlayers();

        for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
            unfreezePlayerNow(player);
            player.sendSystemMessage(successMessage("All players have been unfrozen."));
        }

        context.getSource().sendSuccess(() -> successMessage("Unfroze all players."), true);
        return 1;
    }

    /**
     * Freezing records the position of every mob loaded in any level; mobs that load later are
     * picked up by handleMobFreezeTick. Unfreezing restores AI on tagged mobs that are loaded now,
     * and tagged mobs loaded later are restored on their first tick while the flag is off.
     */
    private static int runFreezeMobs(CommandContext<CommandSourceStack> context) {
        boolean enabled = BoolArgumentType.getBool(context, "enabled");

        ensureLoaded();

        freezeAllMobs = enabled;

        if (enabled) {
            // Clearing first drops entries for mobs that are no longer loaded, so the tracked
            // count matches this pass.
            MOB_FREEZE_LOCATIONS.clear();

            int count = 0;

            for (ServerLevel level : context.getSource().getServer().getAllLevels()) {
                for (Entity entity : level.getAllEntities()) {
                    if (!(entity instanceof Mob mob)) {
                        continue;
                    }

                    MOB_FREEZE_LOCATIONS.put(mob.getUUID(), createLocation(mob));

                    freezeMobNow(mob);
                    count++;
                }
            }

            // Only the _freezeAllMobs flag reaches the file here; mob locations are not written.
            saveFrozenPlayers();

            // A lambda passed to sendSuccess needs an effectively final variable, so the loop
            // counter is copied.
            final int frozenCount = count;
            context.getSource().sendSuccess(
                    () -> successMessage("Froze " + frozenCount + " mob" + (frozenCount == 1 ? "" : "s") + "."),
                    true
            );

            return 1;
        }

        // The count covers every loaded mob visited, not only those that carried the tag. With 10
        // loaded mobs, 3 of them frozen by this code, the message reads "Unfroze 10 mobs."
        int count = unfreezeAllLoadedMobs(context.getSource().getServer());

        MOB_FREEZE_LOCATIONS.clear();
        saveFrozenPlayers();

        context.getSource().sendSuccess(
                () -> successMessage("Unfroze " + count + " mob" + (count == 1 ? "" : "s") + "."),
                true
        );

        return 1;
    }

    /**
     * Combines the players and mobs commands, with one save at the end and a single summary
     * message.
     */
    private static int runFreezeEverything(CommandContext<CommandSourceStack> context) {
        boolean enabled = BoolArgumentType.getBool(context, "enabled");

        ensureLoaded();

        freezeAllPlayers = enabled;
        freezeAllMobs = enabled;

        if (enabled) {
            int playerCount = 0;
            int mobCount = 0;

            for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
                PLAYER_FREEZE_LOCATIONS.put(player.getUUID(), createLocation(player));

                freezePlayerNow(player);
                player.sendSystemMessage(errorMessage("Everything has been frozen by an operator."));

                playerCount++;
            }

            MOB_FREEZE_LOCATIONS.clear();

            for (ServerLevel level : context.getSource().getServer().getAllLevels()) {
                for (Entity entity : level.getAllEntities()) {
                    if (!(entity instanceof Mob mob)) {
                        continue;
                    }

                    MOB_FREEZE_LOCATIONS.put(mob.getUUID(), createLocation(mob));

                    freezeMobNow(mob);
                    mobCount++;
                }
            }

            saveFrozenPlayers();

            final int finalPlayerCount = playerCount;
            final int finalMobCount = mobCount;

            context.getSource().sendSuccess(
                    () -> successMessage("Froze everything. Players: " + finalPlayerCount + ", mobs: " + finalMobCount + "."),
                    true
            );

            return 1;
        }

        // Mobs are released before the maps are cleared, and the reported mob count comes from
        // unfreezeAllLoadedMobs with the same counting rule.
        int mobCount = unfreezeAllLoadedMobs(context.getSource().getServer());

        PLAYER_FREEZE_LOCATIONS.clear();
        INDIVIDUAL_FROZEN_PLAYERS.clear();
        MOB_FREEZE_LOCATIONS.clear();
        saveFrozenPlayers();

        int playerCount = 0;

        for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
            unfreezePlayerNow(player);
            player.sendSystemMessage(successMessage("Everything has been unfrozen."));

            playerCount++;
        }

        final int finalPlayerCount = playerCount;

        context.getSource().sendSuccess(
                () -> successMessage("Unfroze everything. Players: " + finalPlayerCount + ", mobs: " + mobCount + "."),
                true
        );

        return 1;
    }

    /**
     * Freezing adds the UUID and records the current position, replacing any earlier one.
     * Unfreezing keeps the stored location while freezeAllPlayers is on, because that flag still
     * freezes the player through isPlayerFrozen and the tick handler needs a location to hold them
     * at.
     */
    private static int setIndividualPlayerFrozen(CommandContext<CommandSourceStack> context, ServerPlayer target, boolean frozen) {
        ensureLoaded();

        if (frozen) {
            INDIVIDUAL_FROZEN_PLAYERS.add(target.getUUID());
            PLAYER_FREEZE_LOCATIONS.put(target.getUUID(), createLocation(target));

            saveFrozenPlayers();
            freezePlayerNow(target);

            context.getSource().sendSuccess(
                    () -> successMessage("Froze " + target.getGameProfile().getName() + "."),
                    true
            );

            target.sendSystemMessage(errorMessage("You have been frozen by an operator."));
            return 1;
        }

        INDIVIDUAL_FROZEN_PLAYERS.remove(target.getUUID());

        if (!freezeAllPlayers) {
            PLAYER_FREEZE_LOCATIONS.remove(target.getUUID());
        }

        saveFrozenPlayers();
        unfreezePlayerNow(target);

        context.getSource().sendSuccess(
                () -> successMessage("Unfroze " + target.getGameProfile().getName() + "."),
                true
        );

        target.sendSystemMessage(successMessage("You have been unfrozen."));
        return 1;
    }

    /**
     * Player names come from stored locations, so every saved player entry is listed: players
     * frozen only by the global flag, and offline players restored from the file. The mob line
     * counts tracked entries, which can include mobs that have since unloaded.
     */
    private static int runFreezeList(CommandContext<CommandSourceStack> context) {
        ensureLoaded();

        // The early reply happens only when no locations are stored and both flags are off.
        if (PLAYER_FREEZE_LOCATIONS.isEmpty() && MOB_FREEZE_LOCATIONS.isEmpty() && !freezeAllPlayers && !freezeAllMobs) {
            context.getSource().sendSuccess(() -> infoMessage("Nothing is currently frozen."), false);
            return 1;
        }

        context.getSource().sendSuccess(
                () -> infoMessage("Freeze all players: " + freezeAllPlayers + ". Freeze all mobs: " + freezeAllMobs + "."),
                false
        );

        if (!PLAYER_FREEZE_LOCATIONS.isEmpty()) {
            StringBuilder players = new StringBuilder();

            for (FreezeLocation location : PLAYER_FREEZE_LOCATIONS.values()) {
                // Checking isEmpty puts a separator only between names, giving "A, B".
                if (!players.isEmpty()) {
                    players.append(", ");
                }

                players.append(location.name());
            }

            context.getSource().sendSuccess(
                    () -> infoMessage("Frozen players: " + players),
                    false
            );
        }

        if (!MOB_FREEZE_LOCATIONS.isEmpty()) {
            int count = MOB_FREEZE_LOCATIONS.size();

            context.getSource().sendSuccess(
                    () -> infoMessage("Frozen mobs tracked: " + count + "."),
                    false
            );
        }

        return 1;
    }

    /**
     * Runs after every entity tick on both sides; client-side levels are skipped so that state is
     * only touched on the server. Calling ensureLoaded here means the saved file is read on the
     * first server tick if no command has read it yet.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();

        if (entity.level().isClientSide()) {
            return;
        }

        ensureLoaded();

        // Players return early so the Mob branch never sees them.
        if (entity instanceof ServerPlayer player) {
            handlePlayerFreezeTick(player);
            return;
        }

        if (entity instanceof Mob mob) {
            handleMobFreezeTick(mob);
        }
    }

    /**
     * A frozen player with no stored location, such as one who joined while the global freeze was
     * on, is held wherever this first tick finds them, and that location is saved. After that,
     * motion is zeroed every tick and the player is pulled back once they move outside the
     * tolerance.
     */
    private static void handlePlayerFreezeTick(ServerPlayer player) {
        if (!isPlayerFrozen(player)) {
            return;
        }

        FreezeLocation location = PLAYER_FREEZE_LOCATIONS.get(player.getUUID());

        if (location == null) {
            location = createLocation(player);
            PLAYER_FREEZE_LOCATIONS.put(player.getUUID(), location);
            saveFrozenPlayers();
        }

        freezePlayerNow(player);

        if (shouldTeleportBack(player, location)) {
            teleportBack(player, location);
        }
    }

    /**
     * While mob freezing is off, this calls unfreezeMobNow for every mob on every tick. That
     * restores mobs still carrying the saved tag after a reload; untagged mobs return at once.
     */
    private static void handleMobFreezeTick(Mob mob) {
        if (!freezeAllMobs) {
            unfreezeMobNow(mob);
            return;
        }

        FreezeLocation location = MOB_FREEZE_LOCATIONS.get(mob.getUUID());

        // Mobs loaded after the freeze command are held at their first-tick position, and these
        // entries are never saved.
        if (location == null) {
            location = createLocation(mob);
            MOB_FREEZE_LOCATIONS.put(mob.getUUID(), location);
        }

        freezeMobNow(mob);

        if (shouldTeleportBack(mob, location)) {
            teleportBack(mob, location);
        }
    }

    /**
     * Cancels damage whose source entity is a frozen player or a frozen mob, so held entities
     * cannot hurt others. Damage taken by a frozen entity is not blocked here.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        Entity attacker = event.getSource().getEntity();

        if (attacker instanceof ServerPlayer player && isPlayerFrozen(player)) {
            event.setCanceled(true);
            return;
        }

        // isMobFrozen also needs a tracked location, so a mob that has not ticked since freeze-all
        // was set can still deal damage.
        if (attacker instanceof Mob mob && isMobFrozen(mob)) {
            event.setCanceled(true);
        }
    }

    /**
     * The only interaction handler that tells the player why the action was blocked; the others
     * cancel silently.
     */
    @SubscribeEvent
    public static void onBreakBlock(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();

        if (player instanceof ServerPlayer serverPlayer && isPlayerFrozen(serverPlayer)) {
            event.setCanceled(true);
            serverPlayer.sendSystemMessage(errorMessage("You cannot break blocks while frozen."));
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isPlayerFrozen(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isPlayerFrozen(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && isPlayerFrozen(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && isPlayerFrozen(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isPlayerFrozen(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * True for any player while the global flag is on, otherwise only for individually frozen
     * UUIDs. A stored location alone freezes no one.
     */
    private static boolean isPlayerFrozen(ServerPlayer player) {
        ensureLoaded();
        return freezeAllPlayers || INDIVIDUAL_FROZEN_PLAYERS.contains(player.getUUID());
    }

    /**
     * Both conditions must hold: freeze-all is on and the mob already has a tracked location.
     */
    private static boolean isMobFrozen(Mob mob) {
        ensureLoaded();
        return freezeAllMobs && MOB_FREEZE_LOCATIONS.containsKey(mob.getUUID());
    }

    /**
     * Zeroes velocity, stops sprinting and resets fall distance every tick, so being held in
     * mid-air does not build up fall damage. Flying is switched off and onUpdateAbilities is
     * called to apply the change, and the teleport-back then keeps the player in place.
     */
    private static void freezePlayerNow(ServerPlayer player) {
        player.setDeltaMovement(Vec3.ZERO);
        player.setSprinting(false);
        player.fallDistance = 0.0F;

        if (player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
    }

    /**
     * Resets only motion and fall distance; flight and sprinting removed by freezing are not
     * restored.
     */
    private static void unfreezePlayerNow(ServerPlayer player) {
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
    }

    /**
     * Clearing the target drops any attack target the mob had. The tag is added only when this
     * call turns AI off, so repeated ticks do not tag again, and a mob that already had no AI
     * stays untagged.
     */
    private static void freezeMobNow(Mob mob) {
        mob.setDeltaMovement(Vec3.ZERO);
        mob.fallDistance = 0.0F;
        mob.setTarget(null);

        if (!mob.isNoAi()) {
            mob.addTag(FROZEN_MOB_TAG);
            mob.setNoAi(true);
        }
    }

    /**
     * removeTag returns false when the tag was absent, so untagged mobs keep their AI setting and
     * nothing about them changes.
     */
    private static void unfreezeMobNow(Mob mob) {
        if (!mob.removeTag(FROZEN_MOB_TAG)) {
            return;
        }

        mob.setDeltaMovement(Vec3.ZERO);
        mob.fallDistance = 0.0F;
        mob.setNoAi(false);
    }

    /**
     * A null server yields 0 and touches nothing.
     */
    private static int unfreezeAllLoadedMobs(MinecraftServer server) {
        int count = 0;

        if (server == null) {
            return 0;
        }

        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof Mob mob) {
                    unfreezeMobNow(mob);
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Players are named by their game profile name rather than getName(), so the list shows
     * account names.
     */
    private static FreezeLocation createLocation(Entity entity) {
        String name = entity.getName().getString();

        if (entity instanceof ServerPlayer player) {
            name = player.getGameProfile().getName();
        }

        return new FreezeLocation(
                name,
                entity.level().dimension().location().toString(),
                entity.getX(),
                entity.getY(),
                entity.getZ(),
                entity.getYRot(),
                entity.getXRot()
        );
    }

    /**
     * A different dimension always counts as drift. Otherwise the squared distance is compared
     * with 0.0004, which is 0.02 blocks: an offset of (0.01, 0.01, 0.01) gives 0.0003 and the
     * entity stays, while (0.02, 0.01, 0) gives 0.0005 and it is pulled back.
     */
    private static boolean shouldTeleportBack(Entity entity, FreezeLocation location) {
        if (!entity.level().dimension().location().toString().equals(location.dimension())) {
            return true;
        }

        double dx = entity.getX() - location.x();
        double dy = entity.getY() - location.y();
        double dz = entity.getZ() - location.z();

        return dx * dx + dy * dy + dz * dz > MOVE_TOLERANCE_SQR;
    }

    /**
     * Teleports to the stored dimension and absolute coordinates, since the empty set marks no
     * component as relative, and restores yaw and pitch. If the saved dimension cannot be parsed
     * or is not loaded, the entity is left where it is.
     */
    private static void teleportBack(Entity entity, FreezeLocation location) {
        if (entity.level().isClientSide()) {
            return;
        }

        ServerLevel targetLevel = findLevel(entity, location.dimension());

        if (targetLevel == null) {
            return;
        }

        entity.teleportTo(
                targetLevel,
                location.x(),
                location.y(),
                location.z(),
                Collections.emptySet(),
                location.yRot(),
                location.xRot()
        );
    }

    /**
     * Returns null for a malformed id, a missing server, or when no loaded level has that id.
     */
    private static ServerLevel findLevel(Entity entity, String dimensionString) {
        ResourceLocation dimensionId = ResourceLocation.tryParse(dimensionString);

        if (dimensionId == null || entity.getServer() == null) {
            return null;
        }

        for (ServerLevel level : entity.getServer().getAllLevels()) {
            if (level.dimension().location().equals(dimensionId)) {
                return level;
            }
        }

        return null;
    }

    /**
     * Player maps are cleared first so a load never merges with entries made earlier. If the file
     * is missing, the current state is written out to create it. On IOException the maps stay
     * empty, the flags keep their current values, and loading is still marked done.
     */
    private static void ensureLoaded() {
        if (loaded) {
            return;
        }

        PLAYER_FREEZE_LOCATIONS.clear();
        INDIVIDUAL_FROZEN_PLAYERS.clear();

        try {
            Files.createDirectories(CONFIG_FOLDER);

            if (!Files.exists(FROZEN_PLAYERS_FILE)) {
                saveFrozenPlayers();
                loaded = true;
                return;
            }

            Properties properties = new Properties();
            try (BufferedReader reader = Files.newBufferedReader(FROZEN_PLAYERS_FILE, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }

            freezeAllPlayers = Boolean.parseBoolean(properties.getProperty("_freezeAllPlayers", "false"));
            freezeAllMobs = Boolean.parseBoolean(properties.getProperty("_freezeAllMobs", "false"));

            for (String key : properties.stringPropertyNames()) {
                // Keys starting with an underscore are the global flags, not UUIDs.
                if (key.startsWith("_")) {
                    continue;
                }

                try {
                    UUID uuid = UUID.fromString(key);
                    // The -1 limit keeps trailing empty fields, so an empty name or dimension
                    // still gives the expected field count.
                    String[] parts = properties.getProperty(key, "").split(";", -1);

                    if (parts.length < 7) {
                        continue;
                    }

                    FreezeLocation location = new FreezeLocation(
                            parts[0],
                            parts[1],
                            Double.parseDouble(parts[2]),
                            Double.parseDouble(parts[3]),
                            Double.parseDouble(parts[4]),
                            Float.parseFloat(parts[5]),
                            Float.parseFloat(parts[6])
                    );

                    PLAYER_FREEZE_LOCATIONS.put(uuid, location);

                    // The eighth field says whether the freeze was individual.
                    // "Name;minecraft:overworld;1.5;64.0;-3.0;90.0;0.0;false" restores a location
                    // but no individual freeze, while a line with only seven fields is treated as
                    // individual.
                    if (parts.length >= 8 && !Boolean.parseBoolean(parts[7])) {
                        continue;
                    }

                    INDIVIDUAL_FROZEN_PLAYERS.add(uuid);
                } catch (Exception ignored) {
                    // Invalid saved line; skip it.
                }
            }

            loaded = true;
        } catch (IOException ignored) {
            loaded = true;
        }
    }

    /**
     * Rewrites the whole file from memory each time: the two flags, plus one line per stored
     * player location with the individual flag as the eighth field. An IOException is ignored and
     * the in-memory state stays as it is.
     */
    private static void saveFrozenPlayers() {
        try {
            Files.createDirectories(CONFIG_FOLDER);

            Properties properties = new Properties();
            properties.setProperty("_freezeAllPlayers", Boolean.toString(freezeAllPlayers));
            properties.setProperty("_freezeAllMobs", Boolean.toString(freezeAllMobs));

            for (Map.Entry<UUID, FreezeLocation> entry : PLAYER_FREEZE_LOCATIONS.entrySet()) {
                UUID uuid = entry.getKey();
                FreezeLocation location = entry.getValue();
                boolean individual = INDIVIDUAL_FROZEN_PLAYERS.contains(uuid);

                properties.setProperty(
                        uuid.toString(),
                        location.name() + ";"
                                + location.dimension() + ";"
                                + location.x() + ";"
                                + location.y() + ";"
                                + location.z() + ";"
                                + location.yRot() + ";"
                                + location.xRot() + ";"
                                + individual
                );
            }

            try (BufferedWriter writer = Files.newBufferedWriter(FROZEN_PLAYERS_FILE, StandardCharsets.UTF_8)) {
                properties.store(
                        writer,
                        "BetterAdmin frozen players and freeze groups"
                );
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Shared "[Freeze] " prefix: bold aqua text between dark gray brackets.
     */
    private static MutableComponent prefix() {
        return Component.literal("[")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("Freeze")
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .append(Component.literal("] ")
                        .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Green marks confirmations; infoMessage and errorMessage differ only in using yellow and red.
     */
    private static MutableComponent successMessage(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.GREEN));
    }

    private static MutableComponent infoMessage(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.YELLOW));
    }

    private static MutableComponent errorMessage(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.RED));
    }
}

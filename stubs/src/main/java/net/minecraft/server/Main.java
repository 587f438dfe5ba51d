/*
 * Stand-in for Minecraft 1.21.1's dedicated server under NeoForge. It loads the mods found on the class path
 * as NeoForge does, then reads console lines from standard input until "stop" or the end of input. It keeps
 * players and mobs with a position and state, and posts the game's events for what the lines say happens;
 * there is no world, network or game logic. README.md lists the lines.
 */
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class Main {
    private final MinecraftServer server = new MinecraftServer();
    private final IEventBus bus = BusBuilder.builder().build();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Set<String> operators = new HashSet<>();
    private final List<Entity> unloaded = new ArrayList<>();

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        // The game logs through log4j-core; without it the bus's log4j API logs simply, without a warning.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Main main = new Main();
        main.loadMods();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                main.handle(line.trim());
            }
        }
    }

    // As NeoForge does: construct each @Mod class, register each game-bus @EventBusSubscriber, then post RegisterCommandsEvent.
    private void loadMods() throws ReflectiveOperationException {
        try (ScanResult scan = new ClassGraph().enableAnnotationInfo().scan()) {
            for (Class<?> mod : scan.getClassesWithAnnotation(Mod.class).loadClasses()) {
                // Only a public no-argument constructor is used here; NeoForge can also pass a
                // mod's IEventBus, ModContainer and Dist.
                mod.getConstructor().newInstance();
                System.out.println("Loaded mod " + mod.getAnnotation(Mod.class).value());
            }
            for (Class<?> subscriber : scan.getClassesWithAnnotation(EventBusSubscriber.class).loadClasses()) {
                // Mod-bus subscribers are skipped here; NeoForge registers them on the mod's own
                // bus.
                if (subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.GAME) {
                    bus.register(subscriber);
                    System.out.println("Registered " + subscriber.getSimpleName() + " on the game bus");
                }
            }
        }
        bus.post(new RegisterCommandsEvent(dispatcher));
    }

    private void handle(String line) {
        String[] words = line.split(" +");
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "op" -> operators.add(words[1].toLowerCase(Locale.ROOT));
                // The mob joins with no EntityJoinLevelEvent posted, which NeoForge posts whenever
                // an entity is added to a level.
                case "spawn" -> new Mob(server.overworld(), words[1]).setNoAi(words.length > 2 && words[2].equals("noai"));
                case "move" -> move(find(words[1]), words);
                case "attack" -> attack(find(words[1]), find(words[2]), words.length > 3 ? Float.parseFloat(words[3]) : 1.0F, line);
                case "kill" -> kill(player(words[1]));
                case "leave" -> leave(player(words[1]));
                case "unload" -> unload(find(words[1]));
                case "load" -> load();
                case "break" -> post(new BlockEvent.BreakEvent(player(words[1])), line);
                case "click" -> post(click(player(words[1]), words[2]), line);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "info" -> System.out.println(info(find(words[1])));
                default -> run(line);
            }
        } catch (IndexOutOfBoundsException e) {
            System.out.println("error: missing words in '" + line + "'");
        } catch (IllegalArgumentException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    // "/<command>" is the console's, "<player> /<command>" a player's.
    private void run(String line) {
        String[] parts = line.split(" +", 2);
        CommandSourceStack source = new CommandSourceStack(server, null, 4, "Server");
        String command = line;
        if (!line.startsWith("/")) {
            if (parts.length < 2 || !parts[1].startsWith("/")) {
                throw new IllegalArgumentException("unknown line '" + line + "'");
            }
            ServerPlayer player = player(parts[0]);
            String name = player.getGameProfile().getName();
            source = new CommandSourceStack(server, player, operators.contains(name.toLowerCase(Locale.ROOT)) ? 4 : 0, name);
            command = parts[1];
        }
        // Only CommandSyntaxException is reported to the source; other exceptions reach handle or
        // end main, whereas the game reports any exception to the source as a failed command.
        try {
            dispatcher.execute(command.substring(1), source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    // Players log in at 0 64 0 in the overworld; their UUID comes from the name, as on an offline-mode server.
    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // No PlayerLoggedInEvent is posted here; the game posts it when a player joins.
        server.getPlayerList().getPlayers().add(new ServerPlayer(server, new GameProfile(id, name)));
    }

    private void move(LivingEntity entity, String[] words) {
        ServerLevel level = words.length > 5 ? server.getLevel(new ResourceKey<>(ResourceLocation.tryParse(words[5]))) : (ServerLevel) entity.level();
        if (level == null) {
            throw new IllegalArgumentException("no dimension " + words[5]);
        }
        // A player changing dimension posts no PlayerChangedDimensionEvent here, which the game
        // posts.
        entity.teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Set.of(), entity.getYRot(), entity.getXRot());
    }

    private void attack(LivingEntity attacker, LivingEntity victim, float amount, String line) {
        if (attacker instanceof Player player && post(new AttackEntityEvent(player), line)) {
            return;
        }
        if (!post(new LivingIncomingDamageEvent(victim, new DamageSource(attacker)), line)) {
            // The raw amount is taken, with no armor or death: reaching zero health posts no
            // LivingDeathEvent here, unlike the game.
            victim.setHealth(victim.getHealth() - amount);
        }
    }

    private void kill(ServerPlayer player) {
        bus.post(new LivingDeathEvent(player));
        // The same object is restored to full health; the game respawns the player as a new
        // ServerPlayer, posting PlayerEvent.Clone and PlayerRespawnEvent.
        player.setHealth(player.getMaxHealth());
    }

    private void leave(ServerPlayer player) {
        bus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        player.serverLevel().getAllEntities().remove(player);
    }

    // The mob's chunk unloads: it leaves its level and keeps its state, as it would in the chunk's save, until "load".
    private void unload(LivingEntity entity) {
        if (entity instanceof Player) {
            throw new IllegalArgumentException("players leave, they are not unloaded");
        }
        ((ServerLevel) entity.level()).getAllEntities().remove(entity);
        unloaded.add(entity);
    }

    private void load() {
        for (Entity entity : unloaded) {
            ((ServerLevel) entity.level()).getAllEntities().add(entity);
        }
        unloaded.clear();
    }

    private Event click(Player player, String kind) {
        return switch (kind) {
            case "left" -> new PlayerInteractEvent.LeftClickBlock(player);
            case "right" -> new PlayerInteractEvent.RightClickBlock(player);
            case "item" -> new PlayerInteractEvent.RightClickItem(player);
            case "entity" -> new PlayerInteractEvent.EntityInteract(player);
            default -> throw new IllegalArgumentException("click takes left, right, item or entity");
        };
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickCount++;
            List<Entity> entities = new ArrayList<>();
            for (ServerLevel level : server.getAllLevels()) {
                entities.addAll(level.getAllEntities());
            }
            for (Entity entity : entities) {
                // Only Post tick events are posted; NeoForge also posts EntityTickEvent.Pre and
                // PlayerTickEvent.Pre before each tick.
                bus.post(new EntityTickEvent.Post(entity));
            }
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                bus.post(new PlayerTickEvent.Post(player));
            }
        }
    }

    private String info(LivingEntity entity) {
        String text = entity.getName().getString() + " at " + entity.getX() + " " + entity.getY() + " " + entity.getZ()
                + " in " + entity.level().dimension().location() + ", health " + entity.getHealth() + "/" + entity.getMaxHealth()
                + ", fire ticks " + entity.getRemainingFireTicks()
                + ", movement speed " + entity.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue();
        if (entity instanceof Player player) {
            Abilities abilities = player.getAbilities();
            text += ", food " + player.getFoodData().getFoodLevel() + ", saturation " + player.getFoodData().getSaturationLevel()
                    + ", mayfly " + abilities.mayfly + ", flying " + abilities.flying
                    + ", walking speed " + abilities.getWalkingSpeed() + ", flying speed " + abilities.getFlyingSpeed();
        }
        if (entity instanceof Mob mob) {
            text += ", noAi " + mob.isNoAi();
        }
        return text;
    }

    // Prints "canceled: <line>" when a listener canceled the event.
    private boolean post(Event event, String line) {
        bus.post(event);
        boolean canceled = event instanceof ICancellableEvent cancellable && cancellable.isCanceled();
        if (canceled) {
            System.out.println("canceled: " + line);
        }
        return canceled;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private LivingEntity find(String name) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof LivingEntity living && entity.getName().getString().equalsIgnoreCase(name)) {
                    return living;
                }
            }
        }
        throw new IllegalArgumentException("no player or mob named " + name);
    }
}

/*
 * Keeps BetterAdmin's settings as public static fields, backed by settings.properties in a
 * betteradmin folder under the loader's config directory. ensureLoaded reads the file once. If the
 * file is absent, it first writes the current field values to it. reload clears the flag and reads
 * again. save writes whatever the fields hold, so a change made in code lasts only once save is
 * called. I/O exceptions are caught and leave the fields unchanged.
 */
package net.mcreator.betteradmin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

public final class BetterAdminConfig {
    private static final String MODID = "betteradmin";
    /**
     * Resolved during class initialization, the first time this class is used.
     */
    private static final Path CONFIG_FOLDER = FMLPaths.CONFIGDIR.get().resolve(MODID);
    private static final Path SETTINGS_FILE = CONFIG_FOLDER.resolve("settings.properties");
    private static boolean loaded = false;

    public static boolean pvpEnabled = true;
    public static int tpaWarmupSeconds = 10;
    public static int tpaCooldownSeconds = 30;
    public static int tpaCombatTimerSeconds = 30;
    public static boolean tpaTagAttackerInCombat = true;

    private BetterAdminConfig() {
    }

    public static void ensureLoaded() {
        if (loaded) {
            return;
        }
        try {
            Files.createDirectories(CONFIG_FOLDER);
            // On the first run, this writes the field initializers as the file's defaults.
            if (!Files.exists(SETTINGS_FILE)) {
                save();
            }
            load();
            loaded = true;
        } catch (IOException ignored) {
            loaded = true;
        }
    }

    public static void reload() {
        loaded = false;
        ensureLoaded();
    }

    public static void save() {
        try {
            Files.createDirectories(CONFIG_FOLDER);
            Properties properties = new Properties();
            properties.setProperty("pvpEnabled", Boolean.toString(pvpEnabled));
            properties.setProperty("tpaWarmupSeconds", Integer.toString(tpaWarmupSeconds));
            properties.setProperty("tpaCooldownSeconds", Integer.toString(tpaCooldownSeconds));
            properties.setProperty("tpaCombatTimerSeconds", Integer.toString(tpaCombatTimerSeconds));
            properties.setProperty("tpaTagAttackerInCombat", Boolean.toString(tpaTagAttackerInCombat));
            try (BufferedWriter writer = Files.newBufferedWriter(SETTINGS_FILE, StandardCharsets.UTF_8)) {
                properties.store(writer, "BetterAdmin settings");
            }
        } catch (IOException ignored) {
        }
    }

    private static void load() {
        Properties properties = new Properties();
        try {
            if (Files.exists(SETTINGS_FILE)) {
                try (BufferedReader reader = Files.newBufferedReader(SETTINGS_FILE, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
            }
            // parseBoolean gives true only for "true" in any case, so a value like "yes" turns PvP
            // off; only a missing key falls back to true.
            pvpEnabled = Boolean.parseBoolean(properties.getProperty("pvpEnabled", "true"));
            // For example, "5000" clamps to 3600, "-3" clamps to 0, and "ten" or a missing key
            // gives 10.
            tpaWarmupSeconds = parseInt(properties.getProperty("tpaWarmupSeconds"), 10, 0, 3600);
            tpaCooldownSeconds = parseInt(properties.getProperty("tpaCooldownSeconds"), 30, 0, 86400);
            tpaCombatTimerSeconds = parseInt(properties.getProperty("tpaCombatTimerSeconds"), 30, 0, 3600);
            tpaTagAttackerInCombat = Boolean.parseBoolean(properties.getProperty("tpaTagAttackerInCombat", "true"));
        } catch (IOException ignored) {
        }
    }

    // Parses and clamps to [min, max]; missing or malformed values yield the fallback.
    private static int parseInt(String raw, int fallback, int min, int max) {
        try {
            // A null, malformed or beyond-int value such as "99999999999" throws here and yields
            // the fallback, not max.
            int value = Integer.parseInt(raw);
            return Math.max(min, Math.min(max, value));
        } catch (Exception ignored) {
            return fallback;
        }
    }
}

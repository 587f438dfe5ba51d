// Stand-in for Minecraft 1.21.1's MinecraftServer: the three dimensions, the player list and the tick count.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    int tickCount;

    public MinecraftServer() {
        // Only the three vanilla dimensions exist here, while Minecraft also creates levels for
        // datapack dimensions.
        for (String dimension : new String[] {"overworld", "the_nether", "the_end"}) {
            ResourceKey<Level> key = new ResourceKey<>(new ResourceLocation("minecraft", dimension));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.values().iterator().next();
    }

    public int getTickCount() {
        return tickCount;
    }
}

// Stand-in for Minecraft 1.21.1's ServerLevel: the entities in one dimension and the game time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension);
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public long getGameTime() {
        return getServer().getTickCount();
    }
}

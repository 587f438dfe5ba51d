// Stand-in for Minecraft 1.21.1's Level: a dimension of the server (always the server's side here).
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;

public abstract class Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public boolean isClientSide() {
        return false;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }
}

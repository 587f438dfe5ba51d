// Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command (a player or the console), with
// what permission level; the messages it receives are printed on the console.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Entity getEntity() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        System.out.println(textName + ": " + message.getString());
    }
}

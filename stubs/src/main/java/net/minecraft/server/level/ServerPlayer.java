// Stand-in for Minecraft 1.21.1's ServerPlayer: a logged-in player; its messages are printed on the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(MinecraftServer server, GameProfile gameProfile) {
        super(server.overworld(), gameProfile);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message) {
        System.out.println(getGameProfile().getName() + ": " + message.getString());
    }
}

// Stand-in for Minecraft 1.21.1's EntityArgument: a player name, @a or @s, resolved against the source's server.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static EntityArgument players() {
        return new EntityArgument();
    }

    @Override
    public String parse(String word) {
        return word;
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> found = switch (selector) {
            case "@a" -> List.copyOf(source.getServer().getPlayerList().getPlayers());
            case "@s" -> source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
            default -> Stream.ofNullable(source.getServer().getPlayerList().getPlayerByName(selector)).toList();
        };
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return found;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> players = getPlayers(context, name);
        // Minecraft's player() rejects a selector such as @a when parsing. Here player() and
        // players() are identical, and this check fails only when more than one player is actually
        // found.
        if (players.size() > 1) {
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        }
        return players.iterator().next();
    }
}

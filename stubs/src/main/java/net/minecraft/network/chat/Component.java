// Stand-in for Minecraft 1.21.1's Component: a chat message.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}

// Stand-in for Minecraft 1.21.1's MutableComponent: text with appended parts; styles are not kept.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    /**
     * Ignores the formats and returns this; Minecraft applies them to the component's style.
     */
    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text);
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }
}

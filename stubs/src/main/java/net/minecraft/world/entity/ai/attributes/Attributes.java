// Stand-in for Minecraft 1.21.1's Attributes: the attribute the mod sets.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final String MOVEMENT_SPEED = "minecraft:generic.movement_speed";

    private Attributes() {
    }
}

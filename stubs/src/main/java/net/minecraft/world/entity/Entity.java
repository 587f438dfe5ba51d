// Stand-in for Minecraft 1.21.1's Entity: a named thing with a position, rotation, level, fire ticks and tags.
// There is no physics here: motion and sprinting are not simulated.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final UUID uuid;
    private final String name;
    private ServerLevel level;
    private double x;
    private double y = 64.0D;
    private double z;
    private float yRot;
    private float xRot;
    private int remainingFireTicks;
    private final Set<String> tags = new HashSet<>();
    public float fallDistance;

    // The entity appears at 0 64 0 in the level.
    protected Entity(ServerLevel level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
        // Construction adds the entity to its level here; in the game, constructing does not,
        // addFreshEntity does.
        level.getAllEntities().add(this);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relativeMovements, float yRot, float xRot) {
        // The same object crosses levels; the game copies a non-player into a new entity.
        if (level != this.level) {
            this.level.getAllEntities().remove(this);
            level.getAllEntities().add(this);
            this.level = level;
        }
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        return true;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
    }

    public void setSprinting(boolean sprinting) {
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int remainingFireTicks) {
        this.remainingFireTicks = remainingFireTicks;
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    // Tags are kept with the entity, as the game saves them with it.
    public boolean addTag(String tag) {
        // Unlimited here; the game refuses new tags once 1024 are held.
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }
}

// Stand-in for Minecraft 1.21.1's LivingEntity: health and the movement-speed attribute.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public abstract class LivingEntity extends Entity {
    private final AttributeInstance movementSpeed = new AttributeInstance(0.1D);
    private float health = getMaxHealth();

    protected LivingEntity(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    /**
     * Fixed at 20 in this stub, while Minecraft reads it from the max-health attribute.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    public AttributeInstance getAttribute(String attribute) {
        return Attributes.MOVEMENT_SPEED.equals(attribute) ? movementSpeed : null;
    }
}

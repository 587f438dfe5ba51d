// Stand-in for Minecraft 1.21.1's Abilities: flight and speeds of a player.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean mayfly;
    public boolean flying;
    private float walkingSpeed = 0.1F;
    private float flyingSpeed = 0.05F;

    public float getWalkingSpeed() {
        return walkingSpeed;
    }

    public void setWalkingSpeed(float walkingSpeed) {
        this.walkingSpeed = walkingSpeed;
    }

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlyingSpeed(float flyingSpeed) {
        this.flyingSpeed = flyingSpeed;
    }
}

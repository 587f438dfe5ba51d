// Stand-in for Minecraft 1.21.1's Mob: a living entity whose AI can be turned off (there is no AI here).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public class Mob extends LivingEntity {
    private boolean noAi;

    public Mob(ServerLevel level, String name) {
        super(level, UUID.randomUUID(), name);
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    /**
     * The target is not kept here.
     */
    public void setTarget(LivingEntity target) {
    }
}

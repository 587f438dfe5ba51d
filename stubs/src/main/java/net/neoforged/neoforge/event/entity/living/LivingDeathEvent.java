// Stand-in for NeoForge 21.1's LivingDeathEvent: an entity died.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class LivingDeathEvent extends EntityEvent {
    public LivingDeathEvent(LivingEntity entity) {
        super(entity);
    }
}

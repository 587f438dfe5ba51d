// Stand-in for NeoForge 21.1's LivingIncomingDamageEvent: an entity is about to be hurt; canceling prevents it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class LivingIncomingDamageEvent extends EntityEvent implements ICancellableEvent {
    private final DamageSource source;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }
}

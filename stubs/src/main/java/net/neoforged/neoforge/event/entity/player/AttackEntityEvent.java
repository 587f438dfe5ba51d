// Stand-in for NeoForge 21.1's AttackEntityEvent: a player attacks an entity; canceling stops the attack.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class AttackEntityEvent extends PlayerEvent implements ICancellableEvent {
    /**
     * Holds no target, while NeoForge's event has getTarget().
     */
    public AttackEntityEvent(Player player) {
        super(player);
    }
}

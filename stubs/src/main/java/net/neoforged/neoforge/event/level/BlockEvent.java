// Stand-in for NeoForge 21.1's BlockEvent and its BreakEvent: a player breaks a block; canceling keeps the block.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        /**
         * No level, position or block state here.
         */
        public BreakEvent(Player player) {
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }
}

// Stand-in for NeoForge's BlockEvent: a block told its neighbours of a change, was broken or was placed.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.neoforged.bus.api.Event;

/**
 * NeoForge's also carry level and state.
 */
public abstract class BlockEvent extends Event {
    private final BlockPos pos;

    protected BlockEvent(BlockPos pos) { this.pos = pos; }

    public BlockPos getPos() { return pos; }

    public static class NeighborNotifyEvent extends BlockEvent {
        public NeighborNotifyEvent(BlockPos pos) { super(pos); }
    }

    public static class BreakEvent extends BlockEvent {
        public BreakEvent(BlockPos pos) { super(pos); }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        public EntityPlaceEvent(BlockPos pos) { super(pos); }
    }
}

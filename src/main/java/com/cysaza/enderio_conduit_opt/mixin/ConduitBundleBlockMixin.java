/*
 * Replaces the bundle block's neighbor-change handling. On every neighbor change it refreshes
 * neighbor redstone and the bundle's connections. It then invalidates capabilities at the bundle's
 * position only when the redstone signal flipped or the neighbor block differs from the bundle's
 * own block.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlock;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Invalidates capabilities on neighbor changes only when the redstone state changed
 * or a different block caused the update.
 */
@Mixin(value = ConduitBundleBlock.class, remap = false)
public class ConduitBundleBlockMixin {

    /**
     * Overwrite logic, changed 'updateConnections' to unconditionally execute.
     */
    @Overwrite
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!(level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle)) {
            return;
        }
        // The signal is sampled before and after the two updates so that a change in it can be
        // detected.
        boolean oldRedstone = bundle.hasRedstoneSignal(null);
        bundle.updateNeighborRedstone();
        bundle.updateConnections(level, pos, neighborPos, true);
        boolean newRedstone = bundle.hasRedstoneSignal(null);
        // Another bundle of the same block type changing without a redstone change skips
        // invalidation.
        if (oldRedstone != newRedstone || state.getBlock() != neighborBlock) {
            level.invalidateCapabilities(pos);
        }
    }
}
